package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Polaroid look: the picture through a fixed colour matrix.
public class ColorMatrixFilter extends FragmentShaderEffect {
	public ColorMatrixFilter() {
		super("" +
				"void main(){\n" +
				"mat4 m = mat4(1.438, -0.062, -0.062, 0.0,\n" +
				"-0.122, 1.378, -0.122, 0.0,\n" +
				"-0.016, -0.016, 1.483, 0.0,\n" +
				"0.0, 0.0, 0.0, 1.0);\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = (m * vec4(color.rgb, 1.0)).rgb - vec3(0.03, 0.05, -0.02);\n" +
				"gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
				"}\n");
	}
}
