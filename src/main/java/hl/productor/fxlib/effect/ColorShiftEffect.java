package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Nashville look: shadows lifted to pink, highlights warmed.
public class ColorShiftEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public ColorShiftEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = color.rgb * vec3(0.97, 0.9, 0.8) + vec3(0.1, 0.05, 0.12) * (1.0 - color.rgb);\n" +
				"gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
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
