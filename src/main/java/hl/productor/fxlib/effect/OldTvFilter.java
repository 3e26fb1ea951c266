package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Old TV look: grey picture with moving scan lines and noise.
public class OldTvFilter extends FragmentShaderEffect {
	public OldTvFilter() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
				"float line = 0.85 + 0.15 * sin((hlf_texcoord.y + time * 0.1) * hl_target_size.y * 1.5);\n" +
				"float noise = fract(sin(dot(hlf_texcoord + time, vec2(12.9898, 78.233))) * 43758.5453) * 0.1;\n" +
				"gl_FragColor = vec4(vec3(l * line + noise), color.a);\n" +
				"}\n");
	}
}
