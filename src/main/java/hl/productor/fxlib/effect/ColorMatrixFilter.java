package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Polaroid look: the picture through a fixed colour matrix.
public class ColorMatrixFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public ColorMatrixFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"mat4 m = mat4(1.438, -0.062, -0.062, 0.0,\n" +
				"-0.122, 1.378, -0.122, 0.0,\n" +
				"-0.016, -0.016, 1.483, 0.0,\n" +
				"0.0, 0.0, 0.0, 1.0);\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = (m * vec4(color.rgb, 1.0)).rgb - vec3(0.03, 0.05, -0.02);\n" +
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
