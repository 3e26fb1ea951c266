package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Lookup look: raised contrast and saturation.
public class LookupEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public LookupEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = (color.rgb - 0.5) * 1.2 + 0.5;\n" +
				"float l = dot(c, vec3(0.299, 0.587, 0.114));\n" +
				"gl_FragColor = vec4(clamp(mix(vec3(l), c, 1.3), 0.0, 1.0), color.a);\n" +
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
