package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Pink look: the picture tinted towards pink.
public class TintFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public TintFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"gl_FragColor = vec4(mix(color.rgb, color.rgb * vec3(1.0, 0.75, 0.85) + vec3(0.12, 0.0, 0.05), 0.7), color.a);\n" +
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
