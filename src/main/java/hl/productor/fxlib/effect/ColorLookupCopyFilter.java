/*
 * Applies a two-stage colour lookup to input 0 in a fragment shader. Each channel is first
 * remapped through a 2D table on unit 2, indexed by the matching channel of the image on unit 1
 * and by the input value. It then passes through a curve table on unit 3. loader1..loader3 supply
 * units 1..3 and are filled from bitmap1..bitmap3 inside updateValue while any needsUpdate flag is
 * set. Once all three flags clear, the upload block is skipped.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class ColorLookupCopyFilter extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;
	FxFrame loader1 = null;
	FxFrame loader2 = null;
	FxFrame loader3 = null;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	boolean needsUpdate1 = true;
	boolean needsUpdate2 = true;
	boolean needsUpdate3 = true;

	public ColorLookupCopyFilter() {
		super();
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		String verShader="";

		 	
		// Table 3 is read at fixed rows 0.16666, 0.5 and 0.83333, the middles of three equal
		// horizontal bands, so each channel reads its own row. For example, a red of 0.4 after the
		// 2D stage samples (0.4, 0.16666).
		String frgShader= 
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
				"textureColor = texture2D(hl_images[0], uv);\n"+
				"vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"+
				"textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"+
				"textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"+
				"textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"+

				"textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"+
				"textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"+
				"textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"+

				"gl_FragColor = textureColor;\n"+
				"}\n";
		
		program = new GlShaderProgram(verShader, frgShader);

		loader1 = new FxFrame();
		loader2 = new FxFrame();
		loader3 = new FxFrame();

		needsUpdate1 = true;
		needsUpdate2 = true;
		needsUpdate3 = true;
	}
 
	@Override
	public void setSources(String vertex, String fragment) {

	}

	@Override
	protected void updateValue(float time) {
		program.updateTargetSize();

		// When updateFromBitmap returns true for a loader, its flag is cleared and its bitmap is
		// recycled and set to null. While any flag stays set, the whole block runs again on the
		// next call.
		if (needsUpdate1 || needsUpdate2 || needsUpdate3) {
			Bitmap last = bitmap1;
			if (loader1.updateFromBitmap(bitmap1, false)) {
				needsUpdate1 = false;
				if (!bitmap1.isRecycled()) {
					bitmap1.recycle();
					bitmap1 = null;
				}
			}
			Bitmap last2 = bitmap2;
			if (loader2.updateFromBitmap(bitmap2, false)) {
				needsUpdate2 = false;
				if (!bitmap2.isRecycled()) {
					bitmap2.recycle();
					bitmap2 = null;
				}
			}
			Bitmap last3 = bitmap3;
			if (loader3.updateFromBitmap(bitmap3, false)) {
				needsUpdate3 = false;
				if (!bitmap3.isRecycled()) {
					bitmap3.recycle();
					bitmap3 = null;
				}
			}
		}

		program.setDuration(intensity);
		program.setTime(time);
        // Units 3 down to 0 match hl_images[3]..hl_images[0] in the shader; unit 0 here is the
        // incoming frame inputs[0].
        program.bindTexture(3, loader3);
        program.bindTexture(2, loader2);
        program.bindTexture(1, loader1);
        program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
