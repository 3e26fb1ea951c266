/*
 * Turns one input grey by averaging its red, green and blue channels. The average is written to
 * all three channels with alpha 1, drawn as a full-screen quad each frame.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class GrayscaleFilter extends ShaderEffect {
	GlShaderProgram shader;
	RectMesh mesh;
	FxFrame texture1;
	FxFrame texture2;

	public GrayscaleFilter() {
		shader = null;
		mesh = null;
		texture1 = null;
		texture2 = null;
		final String vs = "";
		// The factor 0.333 gives a plain average, so (0.3, 0.6, 0.9) becomes 1.8 * 0.333 = 0.5994.
		final String fs = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color=texture2D(hl_images[0],uv);\n"
				+ "float l=(color.x+color.y+color.z)*float(0.333);\n"
				+ "gl_FragColor=vec4(l,l,l,1);\n" + "}\n";
		activeSlot = 0;
		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vs, fs);
		texture1 = new FxFrame();
		texture2 = new FxFrame();
	}

	@Override
	protected void updateValue(float time) {
		// Only slot 0 is bound, because the shader samples no other image.
		shader.updateTargetSize();
		shader.setDuration(intensity);
		shader.setTime(time);
		shader.bindTexture(0, inputs[0]);
		mesh.draw();
		shader.disable();
	}
	
	@Override
	public void setSources(String vss,String fss){
		
	}
}
