package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Old photo look: sepia tones.
public class SepiaFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public SepiaFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c;\n" +
				"c.r = dot(color.rgb, vec3(0.393, 0.769, 0.189));\n" +
				"c.g = dot(color.rgb, vec3(0.349, 0.686, 0.168));\n" +
				"c.b = dot(color.rgb, vec3(0.272, 0.534, 0.131));\n" +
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
