package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Nashville look: shadows lifted to pink, highlights warmed.
public class ColorShiftEffect extends FragmentShaderEffect {
	public ColorShiftEffect() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = color.rgb * vec3(0.97, 0.9, 0.8) + vec3(0.1, 0.05, 0.12) * (1.0 - color.rgb);\n" +
				"gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
				"}\n");
	}
}
