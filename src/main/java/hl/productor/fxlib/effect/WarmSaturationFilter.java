/*
 * Warms and mutes input 0 in one fragment pass. Red and blue are lifted toward 1 and the colour is
 * scaled by (1.0, 0.891, 0.733). It is then converted to HSV with saturation cut to 55% and
 * converted back. Next it goes through a luma-anchored saturation matrix, and the same scale is
 * applied again, keeping the source alpha. updateValue binds only the input to unit 0, draws and
 * disables the program.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class WarmSaturationFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;
	FxFrame loader1 = null;
	FxFrame loader2 = null;

	public WarmSaturationFilter() {
		super();
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		
        String verShader="";
        // For (0.6, 0.5, 0.4), rgbToHsv gives s = 0.333 and h ≈ 0.083. After s * 0.55 = 0.183,
        // hsvToRgb picks sector 0 and returns (0.6, 0.545, 0.49). saturation() builds a
        // column-major matrix computing L + v * (c - L), where L is the weighted luma and v =
        // 1.65. For (0.6, 0.5, 0.4), L ≈ 0.514, so red becomes 0.656 and blue 0.326.
        String frgShader= 
                 	"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+

				"vec3 rgbToHsv(vec3 color) {\n"+
				"vec3 hsv;\n"+
				"float mmin = min(color.r, min(color.g, color.b));\n"+
				"float mmax = max(color.r, max(color.g, color.b));\n"+
				"float delta = mmax - mmin;\n"+
				"hsv.z = mmax;\n"+
				"hsv.y = delta / mmax;\n"+
				"if (color.r == mmax) {\n"+
				"hsv.x = (color.g - color.b) / delta;\n"+    
				"} else if (color.g == mmax) {\n"+
				"hsv.x = 2.0 + (color.b - color.r) / delta;\n"+
				"} else {\n"+
				"hsv.x = 4.0 + (color.r - color.g) / delta;\n"+
				"}\n"+
				"hsv.x *= 0.166667;\n"+
				"if (hsv.x < 0.0) {\n"+
				"hsv.x += 1.0;\n"+
				"}\n"+
				"return hsv;\n"+
				"}\n"+

				"vec3 hsvToRgb(vec3 hsv) {\n"+
				"vec3 rgbvec =vec3(1.0,1.0,1.0);\n"+
				"if (hsv.y == 0.0) {\n"+
				"rgbvec = vec3(hsv.z);\n"+
				"}\n"+
				"else {\n"+
				"float i;\n"+
				"float aa, bb, cc, f;\n"+
				"float h = hsv.x;\n"+
				"float s = hsv.y;\n"+
				"float b = hsv.z;\n"+
				"if (h == 1.0) {\n"+
				"h = 0.0;\n"+
				"}\n"+
				"h *= 6.0;\n"+
				"i = floor(h);\n"+
				"f = h - i;\n"+
				"aa = b * (1.0 - s);\n"+
				"bb = b * (1.0 - (s * f));\n"+
				"cc = b * (1.0 - (s * (1.0 - f)));\n"+
				"if (i == 0.0) { \n"+
				"return vec3(b, cc, aa);\n"+
				"}\n"+
				"if (i == 1.0) { \n"+
				"return vec3(bb, b, aa);\n"+
				"}\n"+
				"if (i == 2.0) { \n"+
				"return vec3(aa, b, cc);\n"+
				"}\n"+
				"if (i == 3.0) { \n"+
				"return vec3(aa, bb, b);\n"+
				"}\n"+
				"if (i == 4.0) {\n"+
				"return vec3(cc, aa, b);\n"+
				"}\n"+
				"if (i == 5.0) {\n"+
				"return vec3(b, aa, bb);\n"+
				"}\n"+
				"}\n"+
				"return rgbvec;\n"+
				"}\n"+

				"vec3 saturation(vec3 color, float sat) {\n"+
				"const float lumaR = 0.212671;\n"+
				"const float lumaG = 0.715160;\n"+
				"const float lumaB = 0.072169;\n"+
				"float v = sat + 1.0;\n"+
				"float i = 1.0 - v;\n"+
				"float r = i * lumaR;\n"+
				"float g = i * lumaG;\n"+
				"float b = i * lumaB;\n"+
				"mat3 mat = mat3(r + v, r, r, g, g + v, g, b, b, b + v);\n"+
				"return mat * color;\n"+
				"}\n"+

				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec3 color1;\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"color1.r = color.r * 0.843 + 0.157;\n"+
				"color1.b = color.b * 0.882 + 0.118;\n"+
				"color1.g = color.g;\n"+
				"color1 *= vec3(1.0, 0.891, 0.733);\n"+
				"vec3 hsv = rgbToHsv(color1);\n"+
				"hsv.y = hsv.y * 0.55;\n"+
				"color1 = hsvToRgb(hsv);\n"+
				"color1 = saturation(color1, 0.65);\n"+
				"color1 *= vec3(1.0, 0.891, 0.733);\n"+
				"gl_FragColor = vec4(color1,color.a);\n"+
				"}\n";


		program = new GlShaderProgram(verShader, frgShader);
		loader1 = new FxFrame();
		loader2 = new FxFrame();
	}
 
	@Override
	public void setSources(String vertex, String fragment) {

	}
 
	@Override
	protected void updateValue(float time) {
		program.updateTargetSize();
		program.setDuration(intensity);
		program.setTime(time);
        program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
