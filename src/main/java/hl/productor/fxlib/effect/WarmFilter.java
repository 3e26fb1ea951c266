/*
 * Warms each frame with a fixed chain of brightness, contrast and per-channel scale and offset,
 * all done in the fragment shader. On each frame, updateValue binds the source at slot 0 and draws
 * a 2 by 2 quad.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class WarmFilter extends ShaderEffect {
	GlShaderProgram program = null;
	FxFrame texture1 = null;
	FxFrame texture2 = null;

	RectMesh quad = null;

	public WarmFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);

		// Traced for a channel value of 0.5: brightness 0.4724 halves to 0.2362 and lifts the
		// value to 0.618. The contrast slope tan(1.3149·π/4) ≈ 1.67 then gives about 0.70. After
		// that, red becomes 0.70·0.981 ≈ 0.68, green (0.70·0.87 + 0.13)·0.862 ≈ 0.63 and blue
		// (0.70·0.439 + 0.561)·0.686 ≈ 0.59. The contrast step clamps only the top, at 1.
		String fragmentShader = "" +
				"uniform sampler2D hltex1;\n" +
				"uniform sampler2D hltex2;\n" +
				"vec3 brightness(vec3 color, float brightness) {\n" +
				"float scaled = brightness / 2.0;\n" +
				"if (scaled < 0.0) {\n" +
				"return color * (1.0 + scaled);\n" +
				"} else {\n" +
				"return color + ((1.0 - color) * scaled);\n" +
				"}\n" +
				"}\n" +
				"vec3 contrast(vec3 color, float contrast) {\n" +
				"const float PI = 3.14159265;\n" +
				"return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
				"}\n" +
				"void main(){\n" +
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
				"vec4 color = vec4(1, 1, 1, 1);\n" +
				"vec3 color1;\n" +
				"color = texture2D(hl_images[0], uv);\n" +
				"color1=color.rgb;\n" +
				"color1 = brightness(color1, 0.4724);\n" +
				"color1 = contrast(color1, 0.3149);\n" +
				"color1.g = color1.g * 0.87 + 0.13;\n" +
				"color1.b = color1.b * 0.439 + 0.561;\n" +
				"color1 *= vec3(0.981, 0.862, 0.686);\n" +
				"gl_FragColor = vec4(color1,color.a);\n}\n";
		program = new GlShaderProgram("", fragmentShader);
		texture1 = new FxFrame();
		texture2 = new FxFrame();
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
