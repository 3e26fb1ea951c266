/*
 * Remaps each color channel of a frame through a curve image. The fragment shader reads the source
 * pixel from slot 0 and uses each channel value as the horizontal coordinate into the curve
 * texture at slot 1. The curve bitmap is uploaded lazily inside updateValue, before binding, and
 * the frame is then drawn on a 2 by 2 quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class CurveFilter extends ShaderEffect {
	GlShaderProgram program = null;
	FxFrame texture1 = null;
	RectMesh quad = null;

	Bitmap bitmap1 = null;
	boolean pending1 = true;

	public CurveFilter() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);

		// A single row at v = 0.5 serves all three channels, each keeping only its own component.
		// For example, a red of 0.25 takes the red of the curve texel at u = 0.25, while alpha
		// passes through unchanged.
		String fragmentShader =
				"" +
						"uniform sampler2D hltex1;\n" +
						"uniform sampler2D hltex2;\n" +
						"void main(){\n" +
						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
						"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
						"textureColor = texture2D(hl_images[0], uv);\n" +
						"vec2 lookup;\n" +
						"lookup.y = 0.5;\n" +
						"lookup.x = textureColor.r;\n" +
						"float rValue = texture2D(hl_images[1], lookup).r;\n" +
						"lookup.x = textureColor.g;\n" +
						"float gValue = texture2D(hl_images[1], lookup).g;\n" +
						"lookup.x = textureColor.b;\n" +
						"float bValue = texture2D(hl_images[1], lookup).b;\n" +
						"gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" +
						"}\n";
		program = new GlShaderProgram("", fragmentShader);
		texture1 = new FxFrame();
		pending1 = true;
	}

	@Override
	public void setSources(String strVertex, String strFragment) {
	}

	@Override
	protected void updateValue(float a) {
		program.updateTargetSize();
		// Upload the curve bitmap to its texture and release it once uploaded
		if (pending1) {
			Bitmap image1 = bitmap1;
			if (texture1.updateFromBitmap(bitmap1, false)) {
				// The flag is cleared only when updateFromBitmap returns true, so a failed upload
				// is tried again on the next frame.
				pending1 = false;
				if (!bitmap1.isRecycled()) {
					bitmap1.recycle();
					bitmap1 = null;
				}
			}
		}

		// The curve texture is uploaded before it is bound, so a freshly uploaded curve is already
		// used in this same frame.
		program.setDuration(intensity);
		program.setTime(a);
		program.bindTexture(1, texture1);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
