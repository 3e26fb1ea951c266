/*
 * Grades the input frame through five rows of one lookup texture, with a colour matrix and a
 * centre-weighted blend between them. While ready is set, updateValue uploads bitmap into
 * curveTexture and recycles it once uploaded. It then binds frame and curve to units 0 and 1 and
 * draws one quad. Each row is chosen by a fixed vertical coordinate, and the stages run in strict
 * order, each reading the previous stage's output.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class SaturationCurveEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	FxFrame curveTexture = null;
	Bitmap bitmap=null;
	boolean ready = true;
	public SaturationCurveEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		// The mat3 values fill columns first, as GLSL specifies, so the first three numbers form
		// the matrix's first column.
		String fragShader = "" + "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "mat3 saturateMatrix = mat3(\n" + "1.105150,\n"
				+ "-0.044850,\n" + "-0.046000,\n" + "-0.088050,\n"
				+ "1.061950,\n" + "-0.089200,\n" + "-0.017100,\n"
				+ "-0.017100,\n" + "1.132900);\n" + " \n"
				+ "vec3 luma = vec3(0.3, 0.59, 0.11);\n" + "\n"
				+ "void main(){\n" + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" 
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "vec3 texel = textureColor.rgb;\n" + "vec2 lookup;\n"
				+ "lookup.y = 0.1;\n" + "lookup.x = texel.r;\n"
				+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
				+ "texel = saturateMatrix * texel;\n" + "\n"
				+ "vec2 tc = (2.0 * uv) - 1.0;\n"
				+ "float d = dot(tc, tc);\n"
				+ "vec3 sampled= vec3(1.0, 1.0, 1.0);\n" + "lookup.y = 0.3;\n"
				+ "lookup.x = texel.r;\n"
				+ "sampled.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "sampled.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "sampled.b = texture2D(hl_images[1], lookup).b;\n"
				+ "float value = smoothstep(0.0, 1.0, d);\n"
				+ "texel = mix(sampled, texel, value);\n" + "\n"
				+ "lookup.x = texel.r;\n" + "lookup.y = 0.5;\n"
				+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "texel.b = texture2D(hl_images[1], lookup).b;\n" + "\n"
				+ "lookup.x = dot(texel, luma);\n" + "lookup.y = 0.7;\n"
				+ "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n"
				+ "texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n"
				+ "texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n"
				+ "\n" + "lookup.x = texel.r;\n" + "lookup.y = 0.9;\n"
				+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
				+ "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n";
		program = new GlShaderProgram("", fragShader);
		curveTexture = new FxFrame();
		ready = true;
	}

	@Override
	protected void updateValue(float time) {
		program.updateTargetSize();
		// The bitmap is recycled only after a successful upload; until then the upload is tried
		// each frame.
		if (ready) {
			if (curveTexture.updateFromBitmap(bitmap, false)) {
				ready = false;
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		program.setDuration(intensity);
		program.setTime(time);
		program.bindTexture(1, curveTexture);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}


	@Override
	public void setSources(String source1, String source2) {
	}

}
