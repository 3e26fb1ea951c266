/*
 * Runs the same threshold transition as a mask dissolve, but corrects the mask coordinates for the
 * render target's shape so the mask image is not stretched. The shorter side keeps the full mask
 * range, and the longer side samples a centred part of it. Each frame uploads the mask bitmap if
 * still pending, logs progress, binds both inputs to slots 0 and 1 and the mask to slot 2, and
 * draws a full-screen quad. A pixel shows the second input once its mask value falls below
 * time/duration.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import com.obsavel.videoeditor.tool.Logger;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class MosaicDissolveFilter extends ShaderEffect {

	RectMesh mesh;
	GlShaderProgram shader;
	FxFrame texture;
	Bitmap maskBitmap;
	boolean needsUpdate;

	public MosaicDissolveFilter() {
		mesh = null;

		shader = null;

		texture = null;
		maskBitmap = null;
		needsUpdate = true;
		final String vssd = "";

		// Portrait example: a width/height ratio of 0.5 maps muv.x = 1.0 to 0.75, so the mask's
		// middle half spans the width. A landscape ratio of 2.0 likewise maps muv.y = 1.0 to 0.75.
		final String fss = "varying vec2 screenPosition;\n"
				+ "void main(){\n" 
				+ "float t=time;\n" 
				+ "t=t/duration;\n"
				+ "vec2 uv1=hlf_texcoord;\n"
				+ "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"

				+"float width_divide_height = hl_target_size.x / hl_target_size.y;\n"
				+"if(width_divide_height < 1.0){"
				+"muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n"
				+"}else if(width_divide_height > 1.0){ \n"
				+"muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n"
				+"}"
				
				+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
				+ "vec4 color2=texture2D(hl_images[1],uv1);\n"

				+ "float d=texture2D(hl_images[2],muv).x;\n"
				+ "vec4 color=vec4(0,0,0,1);\n" + "if(d<t)\n"
				+ "color=color2;\n" + "else\n" + "color=color1;\n"
				+ "gl_FragColor=color;\n" + "}\n";

		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vssd, fss);

		texture = new FxFrame();

	}

	@Override
	protected void updateValue(float time) {

		shader.updateTargetSize();

		Logger.logInfo("DissolveMosaic", "DissolveMosaicsEffect OnRender begin!");
		// While the upload is pending it is attempted on every frame. On success the bitmap is
		// recycled and cleared, so later frames reuse texture alone.
		if (needsUpdate) {
			if (maskBitmap == null) {
				Logger.logInfo("DissolveMosaic", "DissolveMosaicsEffect load datamap begin!");
			}
			if (texture.updateFromBitmap(maskBitmap, false)) {
				Logger.logInfo("DissolveMosaic",
						"DissolveMosaicsEffect updateFromBitmap success!");
				needsUpdate = false;
				if (!maskBitmap.isRecycled()) {
					maskBitmap.recycle();
					maskBitmap = null;
				}
			}
		}
		shader.updateTargetSize();

		shader.setDuration(intensity);
		shader.setTime(time);
		shader.bindTexture(0, inputs[0]);
		shader.bindTexture(1, inputs[1]);
		shader.bindTexture(2, texture);
		mesh.draw();

		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}
}
