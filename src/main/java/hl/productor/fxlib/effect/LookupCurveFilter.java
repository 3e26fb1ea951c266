/*
 * Remaps each colour channel of one input through a curve image. The curve bitmap is uploaded once
 * into texture, and the shader uses each channel's value as the horizontal coordinate into that
 * image. updateValue performs the pending upload, binds the input to slot 0 and the curve to slot
 * 1, and draws a full-screen quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class LookupCurveFilter extends ShaderEffect {
	GlShaderProgram shader;
	RectMesh mesh;
	FxFrame texture;
	Bitmap bitmap;
	boolean needsUpdate;

	public LookupCurveFilter() {
		shader = null;
		mesh = null;
		texture = null;
		bitmap = null;
		needsUpdate = true;
		final String vs = "";
		// Red, green and blue are read from rows at v = 0.16666, 0.5 and 0.83333, the middles of
		// the image's first, middle and last thirds. Alpha passes through unchanged.
		final String fs = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
				+ "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
				+ "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
				+ "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"
				+ "}\n";
		activeSlot = 0;
		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vs, fs);
		texture = new FxFrame();
		needsUpdate = true;
	}

	@Override
	protected void updateValue(float time) {
		shader.updateTargetSize();
		// The upload is retried every frame until updateFromBitmap succeeds. After that the bitmap
		// is recycled, the field is cleared, and only texture is bound.
		if (needsUpdate) {
			Bitmap bitmap = this.bitmap;
			if (texture.updateFromBitmap(bitmap, false)) {
				needsUpdate = false;
					if (!this.bitmap.isRecycled()) {
						this.bitmap.recycle();
						this.bitmap = null;
					}
			}
		}
		shader.setDuration(intensity);
		shader.setTime(time);
		shader.bindTexture(1, texture);
		shader.bindTexture(0, inputs[0]);
		mesh.draw();
		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}
}
