/*
 * Cross-fades two inputs through black using progress f = time/duration. During the first half the
 * first input darkens to black, and during the second half black brightens into the second input.
 * updateValue passes intensity as the duration, binds both inputs and draws one full-screen quad.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class FadeBlackFilter extends ShaderEffect {
	GlShaderProgram shader;
	RectMesh mesh;
	FxFrame texture1;
	FxFrame texture2;

	public FadeBlackFilter() {
		shader = null;
		mesh = null;
		texture1 = null;
		texture2 = null;
		final String vs = "";
		// At f = 0.25 the output is mix(first, black, 0.5), and at f = 0.75 it is mix(black,
		// second, 0.5). Below f = 0 or above 1 the mix factors leave the 0..1 range.
		final String fs = ""
				+ "uniform int object_id;\n"
				+ "void main(){\n" 
				+ "vec2 uv = hlf_texcoord;\n"
				+ "float f=time/duration;\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n" 
				+ "vec4 color1=texture2D(hl_images[0], uv);\n"
				+ "vec4 color2=texture2D(hl_images[1], uv);\n" 
				+ "vec4 midc=vec4(0,0,0,1);\n"
				+ "if(f<0.5){\n"
				+ "color=mix(color1,midc,f*2.0);\n" 
				+ "}\n" 
				+ "else{\n"
				+ "color=mix(midc,color2,(f-0.5)*2.0);\n"
				+ "}\n" 
				+ "gl_FragColor = color;\n" 
				+ "}\n";
		activeSlot = 0;
		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vs, fs);
		texture1 = new FxFrame();
		texture2 = new FxFrame();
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
