package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Amaro look: brighter picture with darkened corners.
public class LookupFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public LookupFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = color.rgb * 1.1 + 0.04;\n" +
				"float d = distance(hlf_texcoord, vec2(0.5, 0.5));\n" +
				"c *= smoothstep(0.85, 0.35, d) * 0.3 + 0.7;\n" +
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
