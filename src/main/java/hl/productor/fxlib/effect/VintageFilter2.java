/*
 * Applies a multi-stage colour grade with a vignette to one input, using two lookup images.
 * texture1 holds curve rows that are read at four v positions. texture2 is indexed by squared
 * distance from the centre and by channel value. Each bitmap is uploaded on the first frame its
 * upload succeeds; updateValue then binds the input, texture1 and texture2 to slots 0, 1 and 2 and
 * draws a full-screen quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class VintageFilter2 extends ShaderEffect {
	GlShaderProgram shader;
	RectMesh mesh;
	FxFrame texture1;
	FxFrame texture2;
	Bitmap bitmap1;
	Bitmap bitmap2;
	/**
	 * Each flag drops to false once its own bitmap has been uploaded. The upload block runs while
	 * either flag is still pending.
	 */
	boolean needsUpdate1;
	boolean needsUpdate2;

	public VintageFilter2() {
		shader = null;
		mesh = null;
		texture1 = null;
		texture2 = null;
		bitmap1 = null;
		bitmap2 = null;
		needsUpdate1 = true;
		needsUpdate2 = true;
		final String vs = "";
		// The stages run in this order: a per-channel curve at row 0.125; a grey value mapped
		// through row 0.375; a 50/50 mix of these two multiplied by saturate; a hl_images[2]
		// lookup at (d, channel); a blend with row 0.625; and a final curve at row 0.875. The rows
		// sit at the centres of four equal bands. d = dot(tc, tc) is 0 at the centre, where the
		// blend weight is 0 and the 0.625 result is used. At a corner d = 2, so 2^1.35/1.65 ≈ 1.55
		// exceeds 1.25 and the weight is 1.
		final String fs = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "mat3 saturate = mat3(\n" + "1.210300,"
				+ "\n-0.089700,"
				+ "\n-0.091000," 
				+ "\n-0.176100," 
				+ "\n1.123900," 
				+ "\n-0.177400,"
				+ "\n-0.034200," 
				+ "\n-0.034200," 
				+ "\n1.265800);\n"
				
				+ "vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n"
				+ "vec3 desaturate = vec3(0.3, 0.59, 0.11);\n" 
				+ " \n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "vec3 texel = textureColor.rgb;\n"
				+ "vec2 lookup;\n"
				+ "lookup.y = 0.125;\n"
				+ "lookup.x = texel.r;\n"
				+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
				+ "float desaturatedColor;\n"
				+ "vec3 result = vec3(1.0,1.0,1.0);\n"
				+ "desaturatedColor = dot(desaturate, texel);\n"
				
				+ "\nlookup.x = desaturatedColor;\n"
				+ "lookup.y = 0.375;\n"
				+ "result.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = desaturatedColor;\n"
				+ "result.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = desaturatedColor;\n"
				+ "result.b = texture2D(hl_images[1], lookup).b;\n"
				
				+ "texel = saturate * mix(texel, result, 0.5);\n"
				+ "vec2 tc = (2.0 * uv) - 1.0;\n"
				+ "float d = dot(tc, tc);\n"
				+ "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"
				+ "lookup.y = 0.5;\n"
				+ "lookup = vec2(d, texel.r);\n"
				+ "texel.r = texture2D(hl_images[2], lookup).r;\n"
				+ "lookup.y = texel.g;\n"
				+ "texel.g = texture2D(hl_images[2], lookup).g;\n"
				+ "lookup.y = texel.b;\n"
				+ "texel.b  = texture2D(hl_images[2], lookup).b;\n"
				+ "float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n"
				
				+ "lookup.x = texel.r;\n"
				+ "lookup.y = 0.625;\n"
				+ "sampled.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "sampled.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "sampled.b = texture2D(hl_images[1], lookup).b;\n"
				+ "texel = mix(sampled, texel, value);\n"
				
				+ "lookup.x = texel.r;\n"
				+ "lookup.y = 0.875;\n"
				+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
				+ "lookup.x = texel.g;\n"
				+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
				+ "lookup.x = texel.b;\n"
				+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
				+ "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n";
		activeSlot = 0;
		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vs, fs);
		texture1 = new FxFrame();
		texture2 = new FxFrame();
		needsUpdate1 = true;
		needsUpdate2 = true;
	}

	@Override
	protected void updateValue(float time) {
		shader.updateTargetSize();

		// Both uploads are attempted in the same pass, and each one that succeeds recycles and
		// clears its own bitmap.
		if (needsUpdate1 || needsUpdate2) {
			Bitmap bitmap = bitmap1;
			if (texture1.updateFromBitmap(bitmap, false)) {
				needsUpdate1 = false;
				if (!bitmap1.isRecycled()) {
					bitmap1.recycle();
					bitmap1 = null;
				}
			}
			bitmap = bitmap2;
			if (texture2.updateFromBitmap(bitmap, false)) {
				needsUpdate2 = false;
				if (!bitmap2.isRecycled()) {
					bitmap2.recycle();
					bitmap2 = null;
				}
			}
		}

		shader.setDuration(intensity);
		shader.setTime(time);
		// Slots 0, 1 and 2 feed hl_images[0], [1] and [2]: the input, the curve rows and the
		// distance lookup.
		shader.bindTexture(2, texture2);
		shader.bindTexture(1, texture1);
		shader.bindTexture(0, inputs[0]);
		mesh.draw();
		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}
}
