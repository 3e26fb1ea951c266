/*
 * Applies the same two lookup textures as the contrast effect, but in the opposite order. The
 * shader first remaps each channel through textureB, indexed by squared distance from the frame
 * centre and by channel value. It then maps the result through textureA at one fixed row per
 * channel. updateValue uploads pending bitmaps while either ready flag is set, binds frame,
 * textureA and textureB to units 0, 1 and 2, and draws one quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class CurveBlendEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	FxFrame textureA = null;
	FxFrame textureB = null;
	Bitmap bitmapA = null;
	Bitmap bitmapB = null;
	boolean readyA = true;
	boolean readyB = true;

	public CurveBlendEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		// Reordering the two lookup blocks in this shader changes the output, because each stage
		// reads the channel value the previous stage wrote. Here the distance table at
		// hl_images[2] sees the raw frame colour.
		String fragShader = "" + "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "vec2 tc = (2.0 * uv) - 1.0;\n"
				+ "float d = dot(tc, tc);\n"
				+ "vec2 lookup = vec2(d, textureColor.r);\n"
				+ "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
				+ "lookup.y = textureColor.g;\n"
				+ "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
				+ "lookup.y = textureColor.b;\n"
				+ "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
				+ "vec2 red = vec2(textureColor.r, 0.16666);\n"
				+ "vec2 green = vec2(textureColor.g, 0.5);\n"
				+ "vec2 blue = vec2(textureColor.b, .83333);\n"
				+ "textureColor.r = texture2D(hl_images[1], red).r;\n"
				+ "textureColor.g = texture2D(hl_images[1], green).g;\n"
				+ "textureColor.b = texture2D(hl_images[1], blue).b;\n"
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
				// The bitmap is recycled only after its pixels reach the texture; a failed upload
				// keeps it for the next frame.
				if (!bitmapA.isRecycled()) {
					bitmapA.recycle();
					bitmapA = null;
				}
			}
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
		// Units 1 and 2 must stay paired with textureA and textureB, as the shader indexes them as
		// hl_images[1] and hl_images[2].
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
