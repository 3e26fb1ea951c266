package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Old photo look: sepia tones.
public class SepiaFilter extends FragmentShaderEffect {
	public SepiaFilter() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c;\n" +
				"c.r = dot(color.rgb, vec3(0.393, 0.769, 0.189));\n" +
				"c.g = dot(color.rgb, vec3(0.349, 0.686, 0.168));\n" +
				"c.b = dot(color.rgb, vec3(0.272, 0.534, 0.131));\n" +
				"gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
				"}\n");
	}
}
