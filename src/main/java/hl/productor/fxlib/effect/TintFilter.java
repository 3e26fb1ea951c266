package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Pink look: the picture tinted towards pink.
public class TintFilter extends FragmentShaderEffect {
	public TintFilter() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"gl_FragColor = vec4(mix(color.rgb, color.rgb * vec3(1.0, 0.75, 0.85) + vec3(0.12, 0.0, 0.05), 0.7), color.a);\n" +
				"}\n");
	}
}
