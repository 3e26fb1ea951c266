/*
 * Renders input 0 as a pencil sketch in one fragment pass. Each pixel's luma a is dodged by b, a
 * 1-2-1 / 2-4-2 / 1-2-1 blur (sum 16) of the inverted luma of its 3×3 neighbourhood. The dodge
 * computes a + ab/(256 - b), which equals 256a/(256 - b) on a 0-255 scale. That result t becomes
 * 255 * (t/255)^4. Values above 205 turn into the fixed paper colour, and the rest become grey at
 * 0.625 of the value. updateValue binds only the input to unit 0 before drawing.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class SketchFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;
	FxFrame loader1 = null;
	FxFrame loader2 = null;

	public SketchFilter() {
		super();
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		String verShader="";

		// The neighbour step is 3 texels when width and height both exceed 720, 2 when both exceed
		// 480, and 1 otherwise, so 1280x720 uses 2. With flat grey 0.5, a = b = 127.5, the dodge
		// gives 254.0 and the curve gives 251 > 205, so the pixel becomes paper colour. A 0.2
		// pixel with b = 127.5 gives dodge 101.6 and curve 6.4, for an output of about 0.016.
		// Because b is at most 255, the divisor stays at least 1.
		String frgShader= 
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"float gray1, gray2, gray3;\n"+
				"float gray4, gray, gray6;\n"+
				"float gray7, gray8, gray9;\n"+
				"float inversegray1, inversegray2, inversegray3;\n"+
				"float inversegray4, inversegray, inversegray6;\n"+
				"float inversegray7, inversegray8, inversegray9;\n"+
				"vec3 sample1, sample2, sample3;\n"+
				"vec3 sample4, sample, sample6;\n"+
				"vec3 sample7, sample8, sample9;\n"+
	
				"float sum;\n"+
				"float guass_blur;\n"+
	
				"float temp;\n"+
				"float ex;\n"+
				"float ex1;\n"+
	
				"vec3  output_color;\n"+
				"float a, b;\n"+
				"float dx ;\n"+
				"float dy ;\n"+


				"float width;\n"+
				"float height;\n"+

				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"+
				"vec3 color1;\n"+
				"const vec3 colorBackgnd = vec3(223.0/255.0, 202.0/255.0, 166.0/255.0);\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"color1=color.rgb;\n"+

				"gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray = 1.0 - gray;\n"+
				"width=hl_target_size.x;\n"+
				"height=hl_target_size.y;\n"+
				"if(width > 720.0 && height>720.0){\n"+
				"dx = 3.0/(hl_target_size.x);\n"+
				"dy = 3.0/(hl_target_size.y);\n"+
				"}\n"+
				"else if(width > 480.0 && height >480.0){\n"+
				"dx = 2.0/(hl_target_size.x);\n"+
				"dy = 2.0/(hl_target_size.y);\n"+
				"}\n"+
				"else{\n"+
				"dx = 1.0/(hl_target_size.x);\n"+
				"dy = 1.0/(hl_target_size.y);\n"+
				"}\n"+
	
				"vec2 s[9];\n"+
				"s[0]=vec2(-dx,-dy);\n"+
				"s[1]=vec2(-dx,0);\n"+
				"s[2]=vec2(-dx,dy);\n"+
				"s[3]=vec2(0,-dy);\n"+
				"s[4]=vec2(0,0);\n"+
				"s[5]=vec2(0,dy);\n"+
				"s[6]=vec2(dx,-dy);\n"+
				"s[7]=vec2(dx,0);\n"+
				"s[8]=vec2(dx,dy);\n"+
	
	
				"sample1 = texture2D(hl_images[0],(uv+s[0])).rgb;\n"+
				"gray1 = dot(sample1, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray1 = 1.0 - gray1;\n"+
				"sample2 = texture2D(hl_images[0],(uv+s[1])).rgb;\n"+
				"gray2 = dot(sample2, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray2 = 1.0 - gray2;\n"+
				"sample3 = texture2D(hl_images[0],(uv+s[2])).rgb;\n"+
				"gray3 = dot(sample3, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray3 = 1.0 - gray3;\n"+
				"sample4 = texture2D(hl_images[0],(uv+s[3])).rgb;\n"+
				"gray4 = dot(sample4, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray4 = 1.0 - gray4;\n"+
				"sample6 = texture2D(hl_images[0],(uv+s[5])).rgb;\n"+
				"gray6 = dot(sample6, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray6 = 1.0 - gray6;\n"+
				"sample7 = texture2D(hl_images[0],(uv+s[6])).rgb;\n"+
				"gray7 = dot(sample7, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray7 = 1.0 - gray7;\n"+
				"sample8 = texture2D(hl_images[0],(uv+s[7])).rgb;\n"+
				"gray8 = dot(sample8, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray8 = 1.0 - gray8;\n"+
				"sample9 = texture2D(hl_images[0],(uv+s[8])).rgb;\n"+
				"gray9 = dot(sample9, vec3(0.299, 0.587, 0.114));\n"+
				"inversegray9 = 1.0 - gray9;\n"+
	
				"sum = inversegray1 + 2.0*inversegray2 + inversegray3 +\n"+
				"2.0*inversegray4 + 4.0*inversegray + 2.0*inversegray6 +\n"+
				"inversegray7 + 2.0*inversegray8 + inversegray9;\n"+

				"guass_blur = sum /16.0;\n"+
				"b = guass_blur *255.0;\n"+
				"a = gray *255.0;\n"+
	
				"temp = a*b;\n"+
				"temp = temp/(256.0-b);\n"+
				"temp = a+temp;\n"+
				"ex = temp*temp;\n"+
				"ex = ex/255.0;\n"+
				"ex = ex/255.0;\n"+
				"ex = ex*temp;\n"+
				"ex = ex/255.0;\n"+
				"temp = temp *ex;\n"+
	
				"if(temp > 205.0){\n"+
				"output_color = colorBackgnd;\n"+
				"}\n"+
				"else{\n"+
				"temp = temp/255.0;\n"+
				"output_color = vec3(temp*0.625, temp*0.625, temp*0.625);\n"+
				"}\n"+
	
				"color.rgb=output_color;\n"+
				"gl_FragColor = color;\n"+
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
        // All nine kernel taps read this one texture at offsets from uv.
        program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
