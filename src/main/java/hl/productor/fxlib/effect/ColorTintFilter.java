/*
 * Grades input 0 in a single fragment pass. The pixel's Rec. 601 grey is overlay-blended back onto
 * it, the result is multiplied by a fixed colour at alpha 0.588235, and it is then screened with
 * two more fixed colours at alphas 0.2 and 0.168627, keeping the source alpha. updateValue binds
 * only the input to unit 0 before drawing.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class ColorTintFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;
	FxFrame firstLoader = null;
	FxFrame secondLoader = null;

	public ColorTintFilter() {
		super();
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		String verShader="";
		
		// Traced on red for a mid-grey 0.5: overlay gives 0.5 * (0.5 + 2 * 0.5 * 0.5) = 0.5, and
		// the multiply gives 0.5 * 0.984 * 0.588235 ≈ 0.289. The first screen gives 1 - (1 -
		// 0.1818) * (1 - 0.289) ≈ 0.418, and the second gives 1 - (1 - 0.0059) * 0.582 ≈ 0.422.
		String frgShader=
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n" 
				+"vec3 underlay = underlayComponent * alpha;\n"
				+"return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"
				+"}\n"
				+"vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n"
				+"return underlayComponent * overlayComponent * alpha;\n"
				+"}\n"
				+"vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n"
				+"return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n"
				+"}\n"
				+"void main(){\n"
				+"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+"vec4 color = vec4(1, 1, 1, 1);\n"
				+"vec3 color1;\n"

				+"color = texture2D(hl_images[0], uv);\n"
				+"color1=color.rgb;\n"

				+"float gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"
				+"color1 = overlay(vec3(gray), color1, 1.0);\n"
				+"color1 = multiplyWithAlpha(vec3(0.984, 0.949, 0.639), 0.588235, color1);\n"
				+"color1 = screenPixelComponent(vec3(0.909, 0.396, 0.702), 0.2, color1);\n"
				+"color1 = screenPixelComponent(vec3(0.035, 0.286, 0.914), 0.168627, color1);\n"

				+"color.rgb=color1;\n"
				+"gl_FragColor = color;\n"
				+"}\n";
		
		program = new GlShaderProgram(verShader, frgShader);
		firstLoader = new FxFrame();
		secondLoader = new FxFrame();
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
