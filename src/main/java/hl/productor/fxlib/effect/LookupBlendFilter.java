/*
 * Color-grades each frame with three lookup images in a two-pass remap. First, each source channel
 * is looked up in a 2-D table at slot 2, indexed by a per-pixel texel from slot 1 and the channel
 * itself. Second, the result goes through per-channel rows of the image at slot 3. The three
 * bitmaps are uploaded lazily in updateValue before binding, and a 2 by 2 quad is drawn.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class LookupBlendFilter extends ShaderEffect {
	GlShaderProgram program = null;
	FxFrame texture1 = null;
	FxFrame texture2 = null;
	FxFrame texture3 = null;
	RectMesh quad = null;

	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	boolean pending1 = true;
	boolean pending2 = true;
	boolean pending3 = true;

	public LookupBlendFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);

		// The slot-1 image is sampled at the same uv as the source, so per pixel its channel gives
		// u in the slot-2 table while the source channel gives v. The second pass reads red, green
		// and blue from rows at v = 0.16666, 0.5 and 0.83333 of the slot-3 image, with the
		// first-pass value as u.
		String fragmentShader = "" +
				"uniform sampler2D hltex1;\n" +
				"uniform sampler2D hltex2;\n" +
				"void main(){\n" +
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
				"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
				"textureColor = texture2D(hl_images[0], uv);\n" +
				"vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n" +
				"textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n" +
				"textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n" +
				"textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n" +
				"textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n" +
				"textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n" +
				"textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n" +
				"gl_FragColor = textureColor;\n}\n";
		program = new GlShaderProgram("", fragmentShader);
		texture1 = new FxFrame();
		texture2 = new FxFrame();
		texture3 = new FxFrame();
		pending1 = true;
		pending2 = true;
		pending3 = true;
	}

	@Override
	public void setSources(String strVertex, String strFragment) {
	}

	@Override
	protected void updateValue(float a) {
		program.updateTargetSize();
		// Upload the lookup bitmaps to their textures and release them once uploaded
		if (pending1 || pending2 || pending3) {
			// Each flag is cleared only when its own upload reports success, and the whole block
			// is skipped once all three flags are cleared.
			Bitmap image1 = bitmap1;
			if (texture1.updateFromBitmap(bitmap1, false)) {
				pending1 = false;
				if (!bitmap1.isRecycled()) {
					bitmap1.recycle();
					bitmap1 = null;
				}
			}
			Bitmap image2 = bitmap2;
			if (texture2.updateFromBitmap(bitmap2, false)) {
				pending2 = false;
				if (!bitmap2.isRecycled()) {
					bitmap2.recycle();
					bitmap2 = null;
				}
			}
			Bitmap image3 = bitmap3;
			if (texture3.updateFromBitmap(bitmap3, false)) {
				pending3 = false;
				if (!bitmap3.isRecycled()) {
					bitmap3.recycle();
					bitmap3 = null;
				}
			}
		}

		program.setDuration(intensity);
		program.setTime(a);
		program.bindTexture(3, texture3);
		program.bindTexture(2, texture2);
		program.bindTexture(1, texture1);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
