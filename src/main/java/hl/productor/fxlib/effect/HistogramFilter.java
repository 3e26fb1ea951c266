package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Levels stretch: the tones between 0.08 and 0.92 are spread over the full range.
public class HistogramFilter extends FragmentShaderEffect {
	public HistogramFilter() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"gl_FragColor = vec4(clamp((color.rgb - 0.08) / 0.84, 0.0, 1.0), color.a);\n" +
				"}\n");
	}
}
