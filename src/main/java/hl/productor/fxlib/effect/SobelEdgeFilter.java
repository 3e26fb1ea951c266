/*
 * Overlays Sobel edge strength on one input. The shader convolves each pixel's 3x3 neighbourhood
 * with horizontal and vertical kernels per channel, combines the two sums into a gradient
 * magnitude, and adds that, weighted, to the original colour. updateValue binds the input to slot
 * 0 and draws one full-screen quad per frame.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class SobelEdgeFilter extends ShaderEffect {
	GlShaderProgram shader;
	RectMesh mesh;
	FxFrame texture1;
	FxFrame texture2;

	public SobelEdgeFilter() {
		shader = null;
		mesh = null;
		texture1 = null;
		texture2 = null;
		
		final String vs = "";

		// edgeDete weights its 3x3 samples with kernel entry (i+1)*3+j+1, where i steps along x
		// and j along y by 0.001 texture units. A neighbour coordinate that would leave 0..1 falls
		// back to the centre coordinate on that axis. Both kernels sum to zero, so a flat area
		// gives colorh = colorv = 0 and main outputs 0.85 times the original colour. Otherwise the
		// magnitude is divided by 1.8 and added at weight 0.7.
		final String fs = "vec4 edgeDete(sampler2D s, vec2 uv, float offset_x, float offset_y){\n"
			    + "\tfloat SOBEL_V[9];\n"
			    + "\tSOBEL_V[0] = -1.0;\n"
			    + "\tSOBEL_V[1] = 0.0;\n"
			    + "\tSOBEL_V[2] = 1.0;\n"
			    + "\tSOBEL_V[3] = -2.0;\n"
			    + "\tSOBEL_V[4] = 0.0;\n"
			    + "\tSOBEL_V[5] = 2.0;\n"
			    + "\tSOBEL_V[6] = -1.0;\n"
			    + "\tSOBEL_V[7] = 0.0;\n"
			    + "\tSOBEL_V[8] = 1.0;\n"
			    + "\n"
			    + "\tfloat SOBEL_H[9];\n"
			    + "\tSOBEL_H[0] = -1.0;\n"
			    + "\tSOBEL_H[1] = -2.0;\n"
			    + "\tSOBEL_H[2] = -1.0;\n"
			    + "\tSOBEL_H[3] = 0.0;\n"
			    + "\tSOBEL_H[4] = 0.0;\n"
			    + "\tSOBEL_H[5] = 0.0;\n"
			    + "\tSOBEL_H[6] = 1.0;\n"
			    + "\tSOBEL_H[7] = 2.0;\n"
			    + "\tSOBEL_H[8] = 1.0;\n"
			    + "\t\n"
			    + "\tvec4 theColor;\n"
			    + "\tfloat littleOffset_width = offset_x;\n"
			    + "\tfloat littleOffset_height = offset_y;\n"
			    + "\t\n"
			    + "\tvec4 colorh = vec4(0.0, 0.0, 0.0, 0.0);\n"
			    + "\tvec4 colorv = vec4(0.0, 0.0, 0.0, 0.0);\n"
			    + "\t\n"
			    + "\tfor(int i = -1; i <= 1; i++){\n"
			    + "\t\tfor(int j = -1; j <= 1; j++){\n"
			    + "\t\t\tfloat tex_x;\n"
			    + "\t\t\tfloat tex_y;\n"
			    + "\t\t\tif(uv.x + littleOffset_width * float(i) < 0.0 || \n"
			    + "\t\t\t\tuv.x + littleOffset_width * float(i) > 1.0){\n"
			    + "\t\t\t\ttex_x = uv.x;\n"
			    + "\t\t\t}else{\n"
			    + "\t\t\t\ttex_x = uv.x + littleOffset_width * float(i);\n"
			    + "\t\t\t}\n"
			    + "\t\t\tif(uv.y + littleOffset_height * float(j) < 0.0 || \n"
			    + "\t\t\t\tuv.y + littleOffset_height * float(j) > 1.0){\n"
			    + "\t\t\t\ttex_y = uv.y;\n"
			    + "\t\t\t}else{\n"
			    + "\t\t\t\ttex_y = uv.y + littleOffset_height * float(j);\n"
			    + "\t\t\t}\n"
			    + "\t\t\t\n"
			    + "\t\t\ttheColor = texture2D(s, vec2(tex_x, tex_y));\n"
			    + "\t\t\t\n"
			    + "\t\t\tfloat h = SOBEL_H[(i + 1) * 3 + j + 1];\n"
			    + "\t\t\tfloat v = SOBEL_V[(i + 1) * 3 + j + 1];\n"
			    + "\t\t\t\n"
			    + "\t\t\tcolorh += h * theColor;\n"
			    + "\t\t\tcolorv += v * theColor;\n"
			    + "\t\t}\n"
			    + "\t}\n"
			    + "\tvec4 resultColor = sqrt(colorh * colorh + colorv * colorv) / 1.8;\n"
			    + "\tclamp(resultColor, 0.0, 1.0);\n"
			    + "\treturn resultColor;\n"
			    + "}\n"
			    + "\n"
			    + "void main(){\n"
			    + "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
			    + "\t\n"
			    + "\tvec4 edgeColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
			    + "\t\n"
			    + "\tedgeColor = edgeDete(hl_images[0], uv, 0.001, 0.001);\n"
			    + "\t\n"
			    + "\tvec4 originColor = texture2D(hl_images[0], uv);\n"
			    + "\t\n"
			    + "\tgl_FragColor = edgeColor * 0.7 + originColor * 0.85;\n"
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
		// intensity is passed as the duration, as in the other effects here, but this fragment
		// shader reads neither time nor duration.
		shader.setDuration(intensity);
		shader.setTime(time);
		shader.bindTexture(0, inputs[0]);
		mesh.draw();
		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}

}
