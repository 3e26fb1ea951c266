/*
 * Grades each pixel of the input frame through three lookup textures, using one fragment shader
 * drawn over a full-screen quad. The constructor builds the shader and three empty frames.
 * updateValue uploads any pending bitmaps into those frames, then binds the input at slot 0 and
 * the frames at slots 1 to 3 before drawing. A bitmap is recycled and dropped once its upload
 * succeeds, so it is uploaded a single time. setSources ignores every key, so nothing passed
 * through it changes the result.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class ColorGradeFilter extends ShaderEffect {
	GlShaderProgram shader = null;
	RectMesh quad = null;
	
	FxFrame textureA=null,textureB=null,textureC=null;
	Bitmap bitmapA = null,bitmapB=null,bitmapC=null;
	boolean dirtyA = true,dirtyB = true,dirtyC=true;
	
	public ColorGradeFilter() {
		activeSlot = 0;
		quad = new RectMesh(2, 2);
		// The fragment shader chains four lookups. The input colour picks rows in the upper half
		// of hl_images[1]: a channel of 0.2 reads y = 0.6. hl_images[2] is read at row 0.25 and
		// again at row 0.75. hl_images[3] is indexed by the squared distance from the centre,
		// which is 0 at uv (0.5, 0.5) and 2 at a corner. Alpha passes through from the input
		// unchanged.
		shader = new GlShaderProgram(
				// vertex shader
				"",
				// fragment shader
				  "uniform sampler2D hltex1;\n" 
				+ "uniform sampler2D hltex2;\n" 
				+ "void main(){\n" 
				+ "vec2 blue;\n"
				+ "vec2 green;\n"
				+ "vec2 red;\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n" 
				+ "vec3 texel = textureColor.rgb;\n"
				+ "lowp vec4 tmpvar_2;\n"
				+ "tmpvar_2 = texture2D (hl_images[1], vec2(uv.x, 0.4961*uv.y));\n"
				+ "lowp vec2 tmpvar_3;\n"
				+ "tmpvar_3.x = tmpvar_2.r;\n"
				+ "tmpvar_3.y = 0.5 + 0.5*textureColor.r;\n"
				+ "texel.r = texture2D (hl_images[1], tmpvar_3).r;\n" 
				+ "lowp vec2 tmpvar_4;\n"
				+ "tmpvar_4.x = tmpvar_2.g;\n"
				+ "tmpvar_4.y = 0.5 + 0.5*textureColor.g;\n"
				+ "texel.g = texture2D (hl_images[1], tmpvar_4).g;\n"
				+ "lowp vec2 tmpvar_5;\n"
				+ "tmpvar_5.x = tmpvar_2.b;\n"
				+ "tmpvar_5.y = 0.5 + 0.5*textureColor.b;\n"
				+ "texel.b = texture2D (hl_images[1], tmpvar_5).b;\n"
				+ "red.x = texel.r;\n"
				+ "red.y = 0.25;\n"
				+ "green.x = texel.g;\n"
				+ "green.y = 0.25;\n"
				+ "blue.x = texel.b;\n"
				+ "blue.y = 0.25;\n"
				+ "texel.r = texture2D (hl_images[2], red).r;\n"
				+ "texel.g = texture2D (hl_images[2], green).g;\n"
				+ "texel.b = texture2D (hl_images[2], blue).b;\n"
				+ "mediump vec2 tmpvar_6;\n"
				+ "tmpvar_6 = ((2.0 * uv) - 1.0);\n"
				+ "mediump vec2 lookup;\n"
				+ "lookup.x = dot (tmpvar_6, tmpvar_6);\n"
				+ "lookup.y = texel.r;\n"
				+ "texel.r = texture2D(hl_images[3], lookup).r;\n"
				+ "lookup.y = texel.g;\n"
				+ "texel.g = texture2D(hl_images[3], lookup).g;\n"
				+ "lookup.y = texel.b;\n"
				+ "texel.b = texture2D(hl_images[3], lookup).b;\n"
				+ "red.x = texel.r;\n"
				+ "red.y = 0.75;\n"
				+ "green.x = texel.g;\n"
				+ "green.y = 0.75;\n"
				+ "blue.x = texel.b;\n"
				+ "blue.y = 0.75;\n"
				+ "texel.r = texture2D (hl_images[2], red).r;\n"
				+ "texel.g = texture2D (hl_images[2], green).g;\n"
				+ "texel.b = texture2D (hl_images[2], blue).b;\n"
				+ "gl_FragColor = vec4(texel, textureColor.a);\n"
				+ "}\n");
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
		// The whole block reruns each frame while any flag is still set. A flag clears only when
		// its upload reports success, so a failed upload is retried on the next frame.
		if (dirtyA||dirtyB||dirtyC) {
			Bitmap tmp1A = bitmapA;
			if(textureA.updateFromBitmap(bitmapA, false)) {
				dirtyA = false;
				if (!bitmapA.isRecycled()) {
					bitmapA.recycle();
					bitmapA = null;
				}
			}

			Bitmap tmp1B = bitmapB;
			if(textureB.updateFromBitmap(bitmapB, false)) {
				dirtyB = false;
				if (!bitmapB.isRecycled()) {
					bitmapB.recycle();
					bitmapB = null;
				}
			}
			Bitmap tmp1C = bitmapC;
			if(textureC.updateFromBitmap(bitmapC, false)) {
				dirtyC = false;
				if (!bitmapC.isRecycled()) {
					bitmapC.recycle();
					bitmapC = null;
				}
			}
		}

		shader.setDuration(intensity);
		shader.setTime(time);
		// Slots must match the shader's hl_images indices: textureA feeds hl_images[1], textureB
		// feeds hl_images[2], textureC feeds hl_images[3], and the effect's first input feeds
		// hl_images[0].
		shader.bindTexture(3, textureC);
		shader.bindTexture(2, textureB);
		shader.bindTexture(1, textureA);
		shader.bindTexture(0, inputs[0]);
		quad.draw();
		shader.disable();
	}
}
