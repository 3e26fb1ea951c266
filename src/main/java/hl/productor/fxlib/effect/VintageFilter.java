/*
 * Gives the input frame a graded look through one fragment shader and three lookup textures.
 * Pending bitmaps are uploaded into the three frames, recycled once the upload succeeds, and then
 * no longer uploaded. The input and frames are then bound to slots 0 to 3, and a full-screen quad
 * is drawn. setSources ignores every key.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class VintageFilter extends ShaderEffect {
	GlShaderProgram shader = null;
	RectMesh quad = null;
	FxFrame textureA = null, textureB = null, textureC = null;
	Bitmap bitmapA = null, bitmapB = null, bitmapC = null;
	boolean dirtyA = true, dirtyB = true, dirtyC = true;

	public VintageFilter() {
		activeSlot = 0;
		quad = new RectMesh(2, 2);
		// The shader reads hl_images[1] at x = squared distance from the centre and y = channel *
		// 0.498. It mixes that result 32% toward a luma-based tone and clamps it to [0,1]. It
		// remaps the result through hl_images[2], using a second row of hl_images[1] as x, and
		// multiplies by hl_images[2]. Finally it reads one row per channel of hl_images[3]. The
		// clamp matters: white gives m = 0.96942 and a red of 0.68 + 1.07132 * 0.32 ≈ 1.023 before
		// clamping to 1.
		shader = new GlShaderProgram(
		// vertex shader
				"",
				// fragment shader
				"uniform sampler2D hltex1;\nuniform sampler2D hltex2;\nvoid main(){\n"
						+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
						+ "textureColor = texture2D(hl_images[0], uv);\n"
						+ "vec3 texel = textureColor.rgb;\n"
						+ "vec2 tc = (2.0 * uv) - 1.0;\n"
						+ "float d = dot(tc, tc);\n"
						+ "vec2 lookup = vec2(d, texel.r*0.498);\n"
						+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
						+ "lookup.y = 0.498*texel.g;\n"
						+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
						+ "lookup.y = 0.498*texel.b;\n"
						+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
						+ "vec3 rgbPrime = vec3(0.1019, 0.0, 0.0); \n"
						+ "float m = dot(vec3(0.3, 0.59, 0.11), texel.rgb) - 0.03058;\n"
						+ "texel = mix(texel, rgbPrime + m, 0.32);\n"
						+ "vec3 metal = texture2D(hl_images[1], vec2(uv.x, 0.50195+uv.y*0.498)).rgb;\n"
						+ "texel = max(vec3(0.0,0.0,0.0),texel);\n"
						+ "texel = min(vec3(1.0,1.0,1.0),texel);\n"
						+ "texel.r = texture2D(hl_images[2], vec2(metal.r, 0.5+texel.r*0.5)).r;\n"
						+ "texel.g = texture2D(hl_images[2], vec2(metal.g, 0.5+texel.g*0.5)).g;\n"
						+ "texel.b = texture2D(hl_images[2], vec2(metal.b, 0.5+texel.b*0.5)).b;\n"
						+ "texel = texel * texture2D(hl_images[2], vec2(uv.x, uv.y*0.4961)).rgb;\n"
						+ "texel.r = texture2D(hl_images[3], vec2(texel.r, 0.16666)).r;\n"
						+ "texel.g = texture2D(hl_images[3], vec2(texel.g, 0.5)).g;\n"
						+ "texel.b = texture2D(hl_images[3], vec2(texel.b, 0.83333)).b;\n"
						+ "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n");
		textureA = new FxFrame();
		textureB = new FxFrame();
		textureC = new FxFrame();
		dirtyA = true;
		dirtyB = true;
		dirtyC = true;
	}

	@Override
	public void setSources(String key, String value) {
		return;
	}

	@Override
	protected void updateValue(float time) {
		// set shader
		shader.updateTargetSize();
		// A flag clears only after a successful upload, and then its bitmap is recycled and
		// dropped. Until then the block reruns each frame.
		if (dirtyA || dirtyB || dirtyC) {
			Bitmap tmp1A = bitmapA;
			if (textureA.updateFromBitmap(bitmapA, false)) {
				dirtyA = false;
				if (!bitmapA.isRecycled()) {
					bitmapA.recycle();
					bitmapA = null;
				}
			}
			Bitmap tmp1B = bitmapB;

			if (textureB.updateFromBitmap(bitmapB, false)) {
				dirtyB = false;
				if (!bitmapB.isRecycled()) {
					bitmapB.recycle();
					bitmapB = null;
				}
			}

			Bitmap tmp1C = bitmapC;
			if (textureC.updateFromBitmap(bitmapC, false)) {
				dirtyC = false;
				if (!bitmapC.isRecycled()) {
					bitmapC.recycle();
					bitmapC = null;
				}
			}
		}

		shader.setDuration(intensity);
		shader.setTime(time);
		// textureA, textureB and textureC become hl_images[1], [2] and [3], and the input becomes
		// hl_images[0].
		shader.bindTexture(3, textureC);
		shader.bindTexture(2, textureB);
		shader.bindTexture(1, textureA);
		shader.bindTexture(0, inputs[0]);
		quad.draw();
		shader.disable();
	}

}
