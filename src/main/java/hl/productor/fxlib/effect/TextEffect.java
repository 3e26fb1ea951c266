/*
 * Draws a text string as a coloured overlay that can fade in and out. setSources stores text,
 * layout and colour settings and marks the effect dirty. updateValue picks a position from the
 * move keyframes, and when the effect is dirty or has moved, renderText rasterises the text into
 * an offscreen ARGB bitmap. updateTexture then uploads the bitmap, and the text is drawn with
 * blending on. The bitmap, canvas and texture are state shared by these steps. The dirty flag
 * links them and is cleared only after a successful upload.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class TextEffect extends ShaderEffect {
	Bitmap textBitmap = null;
	Canvas canvas = null;
	Rect clipRect = null;
	float baseline = 0;
	String text = "";
	FxFrame texture = null;
	RectMesh quad = null;
	GlShaderProgram shader = null;
	GlShaderProgram blankShader = null;
	boolean dirty = false;
	int alpha2 = 255;
	int reserved1 = 0;
	int reserved2 = 0;
	int reserved3 = 0;
	int color = 0;
	int definition = 256;// 字体分辨率
	String fontType = "0";// 字体
	Path path = null;
	float posX,posY;
	float textWidth = 0;
	float textHeight = 0;
	float textSize = 0.5f;// 尺寸缩放
	float textPosX = 0;// 相对坐标
	float textPosY = 0;
	float rotation = 0;// 旋转角度
	float scale = 0;// 缩放比例
	float speedX = 0;// 单位每秒移动的距离
	float speedY = 0;// 单位每秒移动的距离
	int lineHeight = 0;// 行高，用于换行
	float textFontSize = 50;// 字体大小，默认值50像素
	int isFadeShow = 0;// 是否显示淡入淡出，1为显示，0为不显示，默认值0
	float textStartTime = 0;// 字幕开始时间,默认值0

	float[][] moveKeyframes = null;
	String moveStr;
	int width;
	int height;

	public TextEffect(int width,int height){
		this.width = width;
		this.height = height;
		textBitmap = Bitmap.createBitmap(this.width,this.height,Bitmap.Config.ARGB_8888);
		quad = new RectMesh(2f,2f);
		// The vertex shader computes fadeAlpha. With isFadeEnable nonzero it ramps from 0 to 1
		// over the first fade_time and back toward 0 over the last fade_time before duration; with
		// fade_time 1, time 0.5 gives 0.5. The quad is shifted by speed times time in clip units,
		// so speedx 0.1 moves it 0.5 to the right at time 5. The fragment shader paints the
		// cr/cg/cb colour and takes only alpha from the text texture, scaled by fadeAlpha.
		shader = new GlShaderProgram(
				// vertex shader
				"uniform float speedx;\n" + 
				"uniform float speedy;\n" + 
				"uniform float fade_time;\n"+
				"uniform float tw;\n" + 
				"uniform float th;" + 
				"uniform float tsize;\n" + 
				"uniform float rot;\n" + 
				"uniform vec2 text_pos;\n" +
				"varying vec2 textUV;\n" +
				"varying float fadeAlpha;\n" +
				"vec2 rotate(vec2 pos,float r){\n" + 
				"vec2 tuv=vec2(0,0);\n" + 
				"float cs=cos(r);\n" + 
				"float si=sin(r);\n" + 
				"   tuv.x=pos.x*cs-pos.y*si;\n" + 
				"   tuv.y=pos.x*si+pos.y*cs;\n" + 
				"return tuv;\n" + 
				"}\n" + 
				"uniform int isFadeEnable;\n"+// 1表示要淡入淡出，0表示不需要
				"void main(){\n" + 
				"   fadeAlpha = 1.0;\n" + 
				"   if(isFadeEnable != 0){\n" + 
				"      if(time < fade_time){\n" + 
				"          fadeAlpha = time / fade_time;\n" + 
				"      }else if(time > duration - fade_time){\n" + 
				"          fadeAlpha = (duration - time) / fade_time;\n" + 
				"      }\n" + 
				"   }\n" + 
				"   vec4 pos=vec4(hlv_position.xyz,1.0);\n" + 
				"   pos.z*=0.001;\n" + 
				"   float uvx=hlv_texcoord.x*target_fix.x;\n" + 
				"   float uvy=hlv_texcoord.y*target_fix.y;\n" +
				"   pos.x*=hl_target_size.x*tsize;\n" + 
				"   pos.y*=hl_target_size.y*tsize*th/tw;\n" + 
				"   pos.xy=rotate(pos.xy,rot);" + 
				"pos.x/=hl_target_size.x;\n" + 
				"   pos.y/=hl_target_size.y;\n" + 
				"   pos.xy+=text_pos;\n" +
				"   gl_Position=vec4(hlv_position.xyz,1.0) + vec4(speedx * time, speedy * time, 0.0, 0.0);\n" + 
				"   hlf_texcoord=vec2(uvx,uvy);\n" + 
				"   uvx=hlv_texcoord.x*tw;\n" + 
				"   uvy=(1.0-hlv_texcoord.y)*th;\n" + 
				"   textUV=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);\n" + 
				"}\n",
				// fragment shader
				"varying vec2 textUV;\n"+
				"varying float fadeAlpha;\n"+
				"uniform float cr;" + 
				"uniform float cb;" + 
				"uniform float cg;" + "void main(){\n"
				+ "vec4 c2=texture2D(hl_images[0],textUV);\n" + 
				"c2=vec4(cr,cg,cb,c2.w * fadeAlpha);" + 
				"gl_FragColor=c2;\n" + "}\n");
		blankShader = new GlShaderProgram();
		canvas = new Canvas(textBitmap);

		texture = new FxFrame(); // one more texture for text
		// Registers the text texture as the effect's second input.
		inputs[1] = texture;
	}

	public void release() {
		// renderText rebuilds the bitmap, canvas and quad when it finds the bitmap null, provided
		// width and height are positive. A released effect can therefore still render.
		if (textBitmap != null && !textBitmap.isRecycled()) {
			textBitmap.recycle();
			textBitmap = null;
		}
		System.gc();
	}

	void updateTexture() {
		if (dirty) {
			// The flag stays set when the upload fails, so the next frame retries it.
			dirty = !texture.updateFromBitmap(textBitmap, false);
		}
	}

	void renderText() {
		if (textBitmap == null) {
			if (width <= 0 ||height <= 0 || shader == null) {
				return;
			}
			textBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			quad = new RectMesh(2, 2);
			canvas = new Canvas(textBitmap);
		}
		// Clears every pixel to fully transparent so earlier text does not remain. Only the alpha
		// of this bitmap reaches the screen, because colour comes from the cr/cg/cb uniforms.
		textBitmap.eraseColor(0);
		Paint paint = new Paint();
		// androidUI中对点的位置是按照左上角为原点，右下角为终点,
		// 也就是绘制图片所用的坐标系，和横轴纵轴表示位置的坐标系不一样
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(textFontSize);
		paint.setColor(color);
		
		String[] titleStrs = text.split("\n");
		float yOffset = 0;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// One line is centred on x = 0. Several lines are left-aligned and get extra spacing. For
		// example, with bottom - top = 60 and descent = 12 at font size 50, one line gets
		// lineHeight 30. Several lines get yOffset 5 + 12 + 5 = 22 and lineHeight 52.
		if (titleStrs.length == 1) {
			paint.setTextAlign(Paint.Align.CENTER);
		}  else {
			paint.setTextAlign(Paint.Align.LEFT);
			yOffset = 5 + (metrics.descent +(textFontSize/10.0f));
		}
		int titleLineHeight = ((int) (metrics.bottom - metrics.top))/2 ;
		this.lineHeight = (int) (titleLineHeight + yOffset);
		Path totalPath = new Path();
		for (int i = 0; i < titleStrs.length; i++) {
			Path onePath = new Path();
			// Line i is laid out with its baseline at y = lineHeight * i, so all lines join one
			// path whose bounds give the centre of the block.
			paint.getTextPath(titleStrs[i], 0, titleStrs[i].length(), 0, lineHeight * i, onePath);
			totalPath.addPath(onePath);
		}
		RectF rectf = new RectF();
		totalPath.computeBounds(rectf, false);
		
		final float centerX = rectf.centerX();
		final float centerY = rectf.centerY();
		
		Matrix transM = new Matrix();
		transM.reset();
		// The path is scaled, then rotated in degrees about the centre of the block, and that
		// centre is then moved to (posX, posY) in bitmap pixels. While scale keeps its default 0,
		// the path shrinks to a point.
		transM.postScale(scale, scale, centerX, centerY);
		transM.postRotate(rotation, centerX, centerY);
		transM.postTranslate(posX - centerX, posY - centerY);
		
		Path resultPath = new Path();
		totalPath.transform(transM, resultPath);
		canvas.drawPath(resultPath, paint);
	}

	// 所有关键帧都从第一个关键帧的起始时间算起，返回第一个结束时间晚于给定时间的关键帧
	private float[] findMoveKeyframe(float timeWithoutStart) {
		if (moveKeyframes == null || moveKeyframes.length <= 0) {
			return null;
		}
		// Keyframe rows are [start, end, x, y]. A time before the first start returns the first
		// row, and a time at or after the last end returns the last row.
		float[] lastKeyFrame = moveKeyframes[0];

		if (timeWithoutStart <= lastKeyFrame[0]) {
			return lastKeyFrame;
		}

		float nextKeyFrameStart = lastKeyFrame[0];
		float nextKeyFrameEnd;
		lastKeyFrame = moveKeyframes[moveKeyframes.length - 1];

		if (timeWithoutStart >= lastKeyFrame[1]) {
			return lastKeyFrame;
		}

		// nextKeyFrameStart never advances, so the loop returns the first row whose end exceeds
		// the time. With rows [0,2,..] and [2,5,..], time 3 returns the second row.
		for (float[] keyFrame : moveKeyframes) {
			nextKeyFrameEnd = keyFrame[1];

			if (timeWithoutStart >= nextKeyFrameStart && timeWithoutStart < nextKeyFrameEnd) {
				return keyFrame;
			}
		}
		return null;
	}

	@Override
	protected void updateValue(float time) {
		float ptextPosX = textPosX;
		float ptextPosY = textPosY;
		
		// The lookup uses time offset by textStartTime. A matching keyframe's x and y replace
		// textPosX and textPosY for this frame.
		float[] hitKeyFrame = findMoveKeyframe(time + textStartTime);
		if (hitKeyFrame != null) {
			ptextPosX = hitKeyFrame[2];
			ptextPosY = hitKeyFrame[3];
		}
		// set text to bmp
		if (dirty || ptextPosX != posX || ptextPosY != posY) {
			posX = ptextPosX;
			posY = ptextPosY;
			
			renderText();
			// The flag is set after rendering so updateTexture uploads the new pixels, even when
			// only the position changed.
			dirty = true;
		}
		updateTexture();

		// set shader
		GLES20.glEnable(GLES20.GL_BLEND);
		shader.updateTargetSize();
		shader.setUniform1f("tw", textWidth);
		shader.setUniform1f("th", textHeight);
		shader.setUniform1i("isFadeEnable", isFadeShow);
		shader.setTime(time);
		shader.setUniform1f("speedx", speedX);
		shader.setUniform1f("speedy", speedY);
		shader.setUniform2f("text_pos", ptextPosX, ptextPosY);
		shader.setUniform1f("tsize", textSize);
		shader.setUniform1f("rot", rotation);
		// RBG颜色值分别取至0~255
		float cr = (float) ((color & 0xff0000) >> 16) / 255.0f;
		float cg = (float) ((color & 0xff00) >> 8) / 255.0f;
		float cb = (float) ((color & 0xff)) / 255.0f;
		// The channels come from a 0xAARRGGBB int with the alpha byte ignored: 0xFF3366CC gives cr
		// 0.2, cg 0.4 and cb 0.8.
		shader.setUniform1f("cr", cr);
		shader.setUniform1f("cg", cg);
		shader.setUniform1f("cb", cb);
		shader.bindTexture(0, texture);
		quad.draw();
		shader.disable();

		// Blending was on only for this draw, so the text's alpha composites over the target.
		// Turning it off keeps later effects from inheriting it.
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	public void setSources(String key, String value) {
		// Keys and string values are compared with ==, which matches only the same String
		// instance, such as the same interned literal. A matching key with an unchanged value
		// leaves dirty alone. Number values that fail to parse throw NumberFormatException.
		if (key == "title") {
			if (text != value) {
				text = value;
				dirty = true;
			}
		} else if (key == "rotation") {
			float rotate = Float.parseFloat(value);
			if (rotation != rotate) {
				rotation = Float.parseFloat(value);
				dirty = true;
			}
		} else if (key == "textSize") {
			float size = Float.parseFloat(value);
			if (textSize != size) {
				textSize = Float.parseFloat(value);
				dirty = true;
			}
		} else if (key == "color") {
			if (color != Integer.parseInt(value)) {
				color = Integer.parseInt(value);
				dirty = true;
			}
		} else if (key == "textPosX") {
			float posx = Float.parseFloat(value);
			if (textPosX != posx) {
				textPosX = posx;
				dirty = true;
			}
		} else if (key == "textPosY") {
			float posy = Float.parseFloat(value);
			if (textPosY != posy) {
				textPosY = posy;
				dirty = true;
			}
		} else if (key == "definition") {
			if (definition != Integer.parseInt(value)) {
				definition = Integer.parseInt(value);
				dirty = true;
			}
		} else if (key == "textFontType") {
			if (fontType != value) {
				fontType = value;
				dirty = true;
			}
		} else if (key == "scale") {
			float scaleValue = Float.parseFloat(value);
			if (scale != scaleValue) {
				scale = scaleValue;
				dirty = true;
			}
		} else if (key == "textFontSize") {
			float fontSize = Float.parseFloat(value);
			if (textFontSize != fontSize) {
				textFontSize = fontSize;
				dirty = true;
			}
		} else if (key == "isFadeShow") {
			int fade = Integer.parseInt(value);
			if (isFadeShow != fade) {
				isFadeShow = fade;
				dirty = true;
			}
		} else if (key == "textStartTime") {
			float startTime = Float.parseFloat(value);
			if (textStartTime != startTime) {
				textStartTime = startTime;
				dirty = true;
			}
		} else if (key == "textMoveStr") {
			if (moveStr == null || !moveStr.equals(value)) {
				moveStr = value;
				// An empty or null string clears the keyframes, so the fixed textPosX and textPosY
				// apply again.
				if (TextUtils.isEmpty(moveStr)) {
					moveKeyframes = null;
				} else {
					// Keyframes are separated by commas, and each holds up to four numbers
					// separated by underscores as start_end_x_y; "0_2_100_200,2_5_300_400" gives
					// two rows. Missing fields stay 0. A fifth field throws
					// ArrayIndexOutOfBoundsException on the four-slot row.
					String[] keyframeArray = moveStr.split(",");
					moveKeyframes = new float[keyframeArray.length][4];
					
					String[] attrs = null;
					for(int i = 0; i < keyframeArray.length; i++) {
						attrs = keyframeArray[i].split("_");
						float[] keyframeAttrs = new float[4];
						for(int j = 0; j < attrs.length; j++) {
							keyframeAttrs[j] = Float.parseFloat(attrs[j]);
						}
						moveKeyframes[i] = keyframeAttrs;
					}
				}
				
				dirty = true;
			}
		} else if (key == "end") {
			if (dirty) {
			}
		}
	}
}
