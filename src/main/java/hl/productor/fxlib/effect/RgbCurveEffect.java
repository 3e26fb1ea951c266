/*
 * Remaps each colour channel of the input frame through a curve texture in a single pass. While
 * curveReady is set, updateValue uploads curveBitmap into curveTexture and then recycles the
 * bitmap. It then binds the frame to unit 0 and the curve to unit 1 and draws the quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class RgbCurveEffect extends ShaderEffect {
	GlShaderProgram program = null;
	RectMesh quad = null;

	FxFrame curveTexture = null;
	FxFrame spareTexture = null;
	Bitmap curveBitmap=null;
	boolean curveReady = true;
	public RgbCurveEffect() {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		// Each channel indexes the curve's top row (y 0.0) by its own value and keeps only the
		// matching channel. Red 0.25 reads the red of the texel at x 0.25. Alpha passes through
		// unchanged.
		String fragShader = "" + "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "float redCurveValue = texture2D(hl_images[1], vec2(textureColor.r, 0.0)).r;\n"
				+ "float greenCurveValue = texture2D(hl_images[1], vec2(textureColor.g, 0.0)).g;\n"
				+ "float blueCurveValue = texture2D(hl_images[1], vec2(textureColor.b, 0.0)).b;\n"
				+ "gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n"
				+ "}\n";
		program = new GlShaderProgram("", fragShader);
		curveTexture = new FxFrame();
		spareTexture = new FxFrame();
		curveReady=true;
	}

	@Override
	protected void updateValue(float time) {
		program.updateTargetSize();
		// Upload is retried each frame until it succeeds; afterwards the flag stays false and only
		// the bind runs.
		if (curveReady) {
			if (curveTexture.updateFromBitmap(curveBitmap, false)) {
				curveReady = false;
				if (!curveBitmap.isRecycled()) {
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
		}
		program.setDuration(intensity);
		program.setTime(time);
		program.bindTexture(1, curveTexture);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}


	@Override
	public void setSources(String source1, String source2) {
	}

}
