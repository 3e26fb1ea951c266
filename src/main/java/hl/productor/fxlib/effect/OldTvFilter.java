package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Old TV look: grey picture with moving scan lines and noise.
public class OldTvFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	public OldTvFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", "" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
				"float line = 0.85 + 0.15 * sin((hlf_texcoord.y + time * 0.1) * hl_target_size.y * 1.5);\n" +
				"float noise = fract(sin(dot(hlf_texcoord + time, vec2(12.9898, 78.233))) * 43758.5453) * 0.1;\n" +
				"gl_FragColor = vec4(vec3(l * line + noise), color.a);\n" +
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
