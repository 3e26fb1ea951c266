/*
 * Wipes from the first input to the second by scrolling. The first input is sampled shifted by
 * progress t = time/duration along v, and any pixel whose shifted v passes 1 shows the second
 * input instead.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class ScrollWipeFilter extends ShaderEffect {

	RectMesh mesh;
	GlShaderProgram shader;

	public ScrollWipeFilter() {
		mesh = null;
		shader = null;
		final String vss = "";
		// At t = 0.25, pixels with v above 0.75 show the second input, so its area grows from that
		// edge as time advances.
		final String fss=		"void main(){\n"
				+ "float t=time;\n"
				+ "t=t/duration;\n"
				+ "vec2 tuv1=hlf_texcoord;\n"
				+ "vec2 tuv2=hlf_texcoord;\n"
				+ "vec2 uv1=vec2(tuv1.x,tuv1.y+t);\n"
				+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
				+ "vec4 color2=texture2D(hl_images[1],tuv2);\n"
				+ "vec4 color=color1;\n"
				+ "float c=float(1);\n"
				+ "if(uv1[1]>float(1))color=color2;\n"
				+ "gl_FragColor=color;\n" + "}\n";


		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vss, fss);
			
	}

	@Override
	protected void updateValue(float time) {
		shader.updateTargetSize();

		shader.setDuration(intensity);
		shader.setTime(time);
		shader.bindTexture(0, inputs[0]);
		shader.bindTexture(1, inputs[1]);
		mesh.draw();
		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}
}
