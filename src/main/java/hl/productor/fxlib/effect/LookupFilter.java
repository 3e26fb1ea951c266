package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Amaro look: brighter picture with darkened corners.
public class LookupFilter extends FragmentShaderEffect {
	public LookupFilter() {
		super("" +
				"void main(){\n" +
				"vec4 color = texture2D(hl_images[0], hlf_texcoord);\n" +
				"vec3 c = color.rgb * 1.1 + 0.04;\n" +
				"float d = distance(hlf_texcoord, vec2(0.5, 0.5));\n" +
				"c *= smoothstep(0.85, 0.35, d) * 0.3 + 0.7;\n" +
				"gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
				"}\n");
	}
}
