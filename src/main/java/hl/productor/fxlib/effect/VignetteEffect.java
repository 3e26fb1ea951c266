/*
 * Darkens the input frame towards black with distance from a centre point, in one shader pass.
 * updateValue binds the frame to unit 0 and draws the quad.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class VignetteEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	FxFrame textureA = null;
	FxFrame textureB = null;

	public VignetteEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		// With target_fix at (1, 1), pixels within 0.3 of (0.5, 0.5) are unchanged and those
		// beyond 0.8 are black. A corner, about 0.707 away, gets smoothstep about 0.91 and keeps
		// roughly 9% of its colour. Alpha is kept.
		String fragShader = "" + "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "float d = distance(hlf_texcoord, vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
				+ "float percent = smoothstep(0.15*(target_fix.x + target_fix.y), 0.4*(target_fix.x + target_fix.y), d);\n"
				+ "gl_FragColor.rgb = vec3(mix(color.r,0.0,percent), mix(color.g,0.0,percent),mix(color.b,0.0,percent));\n"
				+ "gl_FragColor.a = color.a;\n" + "}\n";
		program = new GlShaderProgram("", fragShader);
		textureA = new FxFrame();
		textureB = new FxFrame();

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

	@Override
	public void setSources(String source1, String source2) {
	}

}
