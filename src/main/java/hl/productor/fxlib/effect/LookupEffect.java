package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Lookup look: raised contrast and saturation.
public class LookupEffect extends FragmentShaderEffect {
	public LookupEffect() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = (color.rgb - 0.5) * 1.2 + 0.5;\n" +
				"float l = dot(c, vec3(0.299, 0.587, 0.114));\n" +
				"gl_FragColor = vec4(clamp(mix(vec3(l), c, 1.3), 0.0, 1.0), color.a);\n" +
				"}\n");
	}
}
