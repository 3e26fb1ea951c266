package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Levels stretch: the tones between 0.08 and 0.92 are spread over the full range.
public class HistogramFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public HistogramFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"gl_FragColor = vec4(clamp((color.rgb - 0.08) / 0.84, 0.0, 1.0), color.a);\n" +
				"}\n");
	}

	@Override
	public void setSources(String strVertex, String strFragment) {
	}

	@Override
	protected void updateValue(float a) {
		program.updateTargetSize();
		program.setDuration(intensity);
		program.setTime(a);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
