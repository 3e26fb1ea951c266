/*
 * Recolours the input frame with a per-channel curve, a colour matrix, and a two-dimensional table
 * keyed by the result's weighted channel sum. While either ready flag is set, updateValue uploads
 * bitmapA and bitmapB into textureA and textureB. It then binds frame, textureA and textureB to
 * units 0, 1 and 2 and draws one quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class SaturationLumaEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	FxFrame textureA = null;
	FxFrame textureB = null;
	Bitmap bitmapA = null;
	Bitmap bitmapB = null;
	boolean readyA = true;
	boolean readyB = true;

	public SaturationLumaEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		// The luma weights are applied to the texel after the matrix. For example, a texel of (1,
		// 0, 0) gives a weighted sum of 0.3, so red is read from textureB at (0.3, 1.0). Only rgb
		// is overwritten, so the frame's alpha is kept.
		String fragShader = "" + "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "mat3 saturateMatrix = mat3(\n"
				+ "1.1402,\n"
				+ "-0.0598,\n"
				+ "-0.061,\n"
				+ "-0.1174,\n"
				+ "1.0826,\n"
				+ "-0.1186,\n"
				+ "-0.0228,\n"
				+ "-0.0228,\n"
				+ "1.1772);\n"
				+ " \n"
				+ "vec3 lumaCoeffs = vec3(0.3, 0.59, 0.11);\n"
				+ " \n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
				+ "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
				+ "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n"
				+ "vec3 texel = textureColor.rgb;\n"
				+ "texel = saturateMatrix * texel;\n"
				+ "float luma = dot(lumaCoeffs, texel);\n"
				+ "textureColor.r = texture2D(hl_images[2], vec2(luma, texel.r)).r;\n"
				+ "textureColor.g = texture2D(hl_images[2], vec2(luma, texel.g)).g;\n"
				+ "textureColor.b = texture2D(hl_images[2], vec2(luma, texel.b)).b;\n"
				+ "gl_FragColor = textureColor;\n" + "}\n";
		program = new GlShaderProgram("", fragShader);
		textureA = new FxFrame();
		textureB = new FxFrame();
		readyA = true;
		readyB = true;
	}

	@Override
	protected void updateValue(float time) {
		program.updateTargetSize();
		if (readyA || readyB) {
			if (textureA.updateFromBitmap(bitmapA, false)) {
				readyA = false;
				if (!bitmapA.isRecycled()) {
					bitmapA.recycle();
					bitmapA = null;
				}
			}
			// Each texture's upload is tried while either flag is set; a bitmap is recycled only
			// after its own upload succeeds.
			if (textureB.updateFromBitmap(bitmapB, false)) {
				readyB = false;
				if (!bitmapB.isRecycled()) {
					bitmapB.recycle();
					bitmapB = null;
				}
			}
		}
		program.setDuration(intensity);
		program.setTime(time);
		// The unit order must follow the shader: hl_images[1] is the per-channel curve and
		// hl_images[2] the two-dimensional table.
		program.bindTexture(2, textureB);
		program.bindTexture(1, textureA);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}

	@Override
	public void setSources(String source1, String source2) {
	}

}
