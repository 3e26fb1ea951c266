/*
 * Raises the contrast of each frame with an overlay-style curve applied per channel, in which the
 * shader blends the source pixel with itself. On each frame, updateValue binds the source at slot
 * 0, sets the program's size, duration and time, and draws a 2 by 2 quad.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class HdrFilter extends ShaderEffect {
	GlShaderProgram program = null;
	FxFrame texture1 = null;
	FxFrame texture2 = null;

	RectMesh quad = null;

	public HdrFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);

		// Because smoothColor equals originColor, each channel c maps to 2c² below 0.5 and to 1 −
		// 2(1 − c)² from 0.5 upward. Both halves meet at 0.5 and form an S-curve: c = 0.25 gives
		// 0.125 and c = 0.75 gives 0.875, while alpha is kept.
		String fragmentShader = "" +
				"vec4 hdrFilter(sampler2D s1, vec2 tex){\n" +
				" \tvec3 newRGB;\n" +
				" \t\n" +
				" \tvec4 originColor = texture2D(s1, tex);\n" +
				" \t//\n" +
				" \tvec4 smoothColor = originColor;\n" +
				" \t\n" +
				" \tif(smoothColor.r < 0.5){\n" +
				" \t\tnewRGB.r = 2.0 * (smoothColor.r) * (originColor.r);\n" +
				" \t}else{\n" +
				" \t\tnewRGB.r = 1.0 - 2.0 * (1.0 - smoothColor.r) * (1.0 - originColor.r);\n" +
				" \t}\n" +
				" \t\n" +
				" \tif(smoothColor.g < 0.5){\n" +
				" \t\tnewRGB.g = 2.0 * (smoothColor.g) * (originColor.g);\n" +
				" \t}else{\n" +
				" \t\tnewRGB.g = 1.0 - 2.0 * (1.0 - smoothColor.g) * (1.0 - originColor.g);\n" +
				" \t}\n" +
				" \t\n" +
				" \tif(smoothColor.b < 0.5){\n" +
				" \t\tnewRGB.b = 2.0 * (smoothColor.b) * (originColor.b);\n" +
				" \t}else{\n" +
				" \t\tnewRGB.b = 1.0 - 2.0 * (1.0 - smoothColor.b) * (1.0 - originColor.b);\n" +
				" \t}\n" +
				" \t\n" +
				" \treturn vec4(newRGB, smoothColor.a);\n" +
				"}\n" +
				"\n" +
				"void main(){\n" +
				"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
				"\tgl_FragColor = hdrFilter(hl_images[0], textureCoordinates);\n" +
				"}\n";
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
