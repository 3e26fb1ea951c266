/*
 * Recolours input 0 by reducing each pixel to a weighted luminance, brightening that grey,
 * overlay-blending a fixed colour onto it and adding the cube of the luminance, while keeping the
 * source alpha. The constructor compiles the program once; updateValue sets size, duration and
 * time, binds the input to unit 0, draws the quad and then disables the program.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class BrightnessOverlayFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;
	FxFrame loader1 = null;
	FxFrame loader2 = null;

	public BrightnessOverlayFilter() {
		super();
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		String verShader="";
			 	
		// Traced for luminosity 0.5: brightness() halves 0.234375 to 0.1171875 and, being
		// positive, moves the grey toward white, giving 0.5586. Overlay on red gives 0.5586 *
		// (0.5586 + 2 * 0.419 * 0.4414) ≈ 0.519, so the final red is 0.125 + 0.519 * 0.5 * 1.5 ≈
		// 0.514. At luminosity 1.0 the mask is 0, so white stays 1.0.
		String frgShader= 
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+

				"vec3 brightness(vec3 color, float brightness) {\n"+
				"float scaled = brightness / 2.0;\n"+
				"if (scaled < 0.0) {\n"+
				"return color * (1.0 + scaled);\n"+
				"} else {\n"+
				"return color + ((1.0 - color) * scaled);\n"+
				"}\n"+
				"}\n"+

				"vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"+
				"vec3 underlay = underlayComponent * alpha;\n"+
				"return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"+
				"}\n"+

				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				 "vec4 color = vec4(1, 1, 1, 1);\n"+
				 "vec3 color1;\n"+

				"color = texture2D(hl_images[0], uv);\n"+
				"color1=color.rgb;\n"+

				"float luminosity = dot(color1, vec3(0.21, 0.72, 0.07));\n"+
				"float brightGray = brightness(vec3(luminosity), 0.234375).r;\n"+
				"vec3 tinted = overlay(vec3(0.419, 0.259, 0.047), vec3(brightGray), 1.0);\n"+
				"float invertMask = 1.0 - luminosity;\n"+
				"float luminosity3 = pow(luminosity, 3.0);\n"+
				"color1=vec3(luminosity3) + (tinted * invertMask * (luminosity + 1.0));\n"+

				"color.rgb=color1;\n"+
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
		program.bindTexture(0, inputs[0]);

		quad.draw();
		program.disable();
	}
}
