/*
 * Remaps each colour channel of the input through a curve texture. The fragment shader samples the
 * input, then looks up red, green and blue in rows at heights 0.16666, 0.5 and 0.83333 of the
 * second texture. The curve bitmap is uploaded on draw and recycled after a successful upload.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class RgbCurveFilter extends ShaderEffect {
	GlShaderProgram shader = null;
		RectMesh mesh = null;
		FxFrame curveFrame = null;
		Bitmap curveBitmap = null;
		/**
		 * Stays true, so upload is retried each frame, until updateFromBitmap reports success.
		 */
		boolean needsUpdate = true;
		
		public RgbCurveFilter(){
			activeSlot = 0;
			mesh = new RectMesh(2.0f,2.0f);
			shader = new GlShaderProgram("",
				"uniform sampler2D hltex1;\n" +
				"uniform sampler2D hltex2;\n" +
				"void main(){\n" +
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
				"vec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
				"textureColor = texture2D(hl_images[0], uv);\n" +
				"float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
				"float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
				"float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n" +
				"gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" +
				"}\n");
			curveFrame = new FxFrame();
			needsUpdate = true;
		}
		@Override
		protected void updateValue(float alpha)
		{
			shader.updateTargetSize();
			if(needsUpdate){
				Bitmap bitmap = curveBitmap;
				if(curveFrame.updateFromBitmap(curveBitmap,false)){
					needsUpdate = false;
					// Once uploaded the bitmap is no longer read, so it is recycled and dropped.
					if(!curveBitmap.isRecycled()){
						curveBitmap.recycle();
						curveBitmap = null;
					}
				}
			}
			shader.setDuration(intensity);
			shader.setTime(alpha);
			
			// Slot indices match hl_images[0] for the input and hl_images[1] for the curve.
			shader.bindTexture(1, curveFrame);
			shader.bindTexture(0, inputs[0]);

			mesh.draw();
			
			shader.disable();
		}

		@Override
		public void setSources(String k,String v) {
			
		}
}
