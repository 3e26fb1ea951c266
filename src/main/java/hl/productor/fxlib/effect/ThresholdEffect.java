/*
 * Turns the input frame into pure black and white in one pass. Each pixel's three channels are
 * averaged, and any average above 0.5 becomes opaque white, the rest opaque black.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class ThresholdEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	FxFrame textureA = null;
	FxFrame textureB = null;

	public ThresholdEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		// The comparison is strict, so an average of exactly 0.5 goes black. For example, (0.6,
		// 0.5, 0.3) averages 0.467 and also goes black. Input alpha is discarded.
		String fragShader = "" + 
				"vec4 blockFilter(sampler2D s1, vec2 tex){\n" +
				" \tvec4 originColor = texture2D(s1, tex);\n" +
				"\tfloat gray = (originColor.r + originColor.g + originColor.b) / 3.0;\n" +
				"\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
				"\tif(gray > 0.5){\n" +
				"\t\tresultColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
				"\t}\n" +
				"   return resultColor;\n" +
				"}\n\n" +

				"void main(){\n" +
				"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
				"\tgl_FragColor = blockFilter(hl_images[0], textureCoordinates);\n" +
				"}\n";   

		program = new GlShaderProgram("", fragShader);
		textureA = new FxFrame();
		textureB = new FxFrame();

	}

	@Override
	protected void updateValue(float time) {
		// Only the frame on unit 0 is bound; the shader samples nothing else.
		program.updateTargetSize();
		program.setDuration(intensity);
		program.setTime(time);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}


	@Override
	public void setSources(String source1, String source2) {
	}

}
