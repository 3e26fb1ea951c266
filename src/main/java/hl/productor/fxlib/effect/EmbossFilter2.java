/*
 * Renders an emboss-like relief of one input. The shader subtracts each pixel from the average of
 * four neighbours and scales that difference into a mostly dark grey image with alpha 1.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class EmbossFilter2 extends ShaderEffect {

	RectMesh mesh;
	GlShaderProgram shader;

	public EmbossFilter2() {
		mesh = new RectMesh(2.0f, 2.0f);

		final String vs = "";

		// The neighbours lie 0.01 texture units away, and v is flipped. In a flat region the
		// difference is 0, which gives (0 - 0.005) * 5 + 0.05 = 0.025.
		final String fs = "void main(){\n"
				+ "float f=float(0.01);vec2 p[4];\n"
				+ "p[0]=vec2(0,f);p[1]=vec2(f,0);p[2]=vec2(0,-f);p[3]=vec2(-f,0);\n"
				+ "vec4 colors=vec4(0,0,0,0);for(int i=0;i<4;i++){\n"
				+ "vec2 uv=hlf_texcoord+p[i];\n"
				+ "colors+=texture2D(hl_images[0],vec2(uv.x,float(1)-uv.y));\n"
				+ "}\n"
				+ "vec4 color=texture2D(hl_images[0],vec2(hlf_texcoord.x,float(1)-hlf_texcoord.y));\n"
				+ "color=(colors*float(0.25)-color);\n"
				+ "color=vec4((color.xyz-float(0.005))*float(5)+float(0.05),1);\n"
				+ "gl_FragColor=color;\n" + "}\n";

		shader = new GlShaderProgram(vs, fs);
	}

	@Override
	protected void updateValue(float time) {
		shader.updateTargetSize();

		shader.bindTexture(0, inputs[0]);

		shader.setDuration(intensity);
		shader.setTime(time);

		mesh.draw();

		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}
}
