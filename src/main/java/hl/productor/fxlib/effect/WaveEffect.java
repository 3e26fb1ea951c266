/*
 * Bends the input frame vertically with a sine wave that moves over time, in one shader pass. Rows
 * pushed outside the image are drawn black.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class WaveEffect extends ShaderEffect {
	RectMesh quadMesh = new RectMesh(2.0f, 2.0f);

	GlShaderProgram program = null;

	public WaveEffect() {
		// The offset is sin(time + 3x) * 0.15 on the flipped y. At x 0 it is 0 at time 0 and 0.15
		// at time pi/2. Samples outside 0..1 become opaque black.
		String fragShader = "" 
				+ "void main(){\n"
				+ "float p=float(0.01);" 
				+ "float v=sin(time+hlf_texcoord.x*float(3))*float(0.15);\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,(float(1)-hlf_texcoord.y)+v);\n"
				+ "vec4 color=texture2D(hl_images[0],uv);\n"
				+ "if(uv.y>float(1)||uv.y<float(0))color=vec4(0,0,0,1);"
				+ "gl_FragColor=color;\n" + "}\n";
		program = new GlShaderProgram("", fragShader);

	}

	@Override
	protected void updateValue(float time) {
		program.updateTargetSize();
		program.bindTexture(0, inputs[0]);

		program.setDuration(intensity);
		program.setTime(time);
		quadMesh.draw();
		program.disable();
	}

	@Override
	public void setSources(String source1, String source2) {
	}
}
