/*
 * Draws a horizontal seek bar made of a grey track, a theme-coloured progress fill and a thumb
 * bitmap. It turns touch positions into progress values for an OnSeekChangeListener. onMeasure
 * sets width and the two rectangles, and until it has run pixelToProgress returns 0.
 * progressToPixel divides by maxProgress, so setMax should come before setProgress; a positive
 * value sent before setMax gives infinity, and the thumb is drawn at the right end. Touches are
 * ignored until setTouchable(true), and while a drag is in progress setProgress leaves the thumb
 * where the finger put it.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.flickmomentlite.R;

import org.dradelor.videoeditor.database.MediaDatabase;

public class mSeekbar extends View {
	private float maxProgress;

	private final Paint paint = new Paint();
	private Bitmap thumb = BitmapFactory.decodeResource(getResources(),
			R.drawable.seek_thumb);
	private Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(),
			R.drawable.seekbar_thumb_press);

	private final float thumbWidth = thumb.getWidth();
	
	private final float thumbHalfWidth = 0.5f * thumbWidth;
	private final float thumbHalfHeight = 0.5f * thumb.getHeight();
	/**
	 * Used only by pixelToProgress, to decide when the bar is too narrow to map pixels to
	 * progress.
	 */
	private final float thumbOffset = thumbHalfWidth;
	// 进度条颜色
	private int trackColor = Color.parseColor("#424242");
	private float trackThickness = 1f * getResources().getDisplayMetrics().density;
	private boolean singleBackground;
	private boolean dragging = false;
	private OnSeekChangeListener listener = null;
	private int width = 0;
	/**
	 * Built while the view has no size, so getHeight() is 0 here. onMeasure replaces both
	 * rectangles before the first draw.
	 */
	private RectF trackRect = new RectF(
			0, (getHeight() >> 1) - trackThickness, width,
			(getHeight() >> 1) + trackThickness);

	private RectF progressRect = new RectF(0,
			(getHeight() >> 1) - trackThickness, width,
			(getHeight() >> 1) + trackThickness);
	private float lastX = 0;
	private float currentX;
	float thumbX;
	private Handler handler;
	private MediaDatabase mediaDatabase;
	private boolean touchable;

	public mSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		// The track is inset by half a thumb width on each side and is 2*trackThickness tall,
		// centred vertically. For example, width 400, thumb 40, height 60 and density 2 give left
		// 20, right 380, top 28 and bottom 32.
		trackRect = new RectF(
				thumbHalfWidth, (getMeasuredHeight() >> 1) - trackThickness,
				width - thumbHalfWidth, (getMeasuredHeight() >> 1) + trackThickness);
		// The progress rectangle starts with left equal to right. drawThumb stretches its right
		// edge to the centre of the thumb on each draw.
		progressRect = new RectF(
				thumbHalfWidth, (getMeasuredHeight() >> 1) - trackThickness,
				thumbHalfWidth, (getMeasuredHeight() >> 1) + trackThickness);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(trackColor);
		canvas.drawRect(trackRect, paint);
		if (!singleBackground) {
			currentX = 0;
		}
		drawThumb(thumbX, false, canvas);
	}

	private void drawThumb(float xPos, boolean pressed, Canvas canvas) {
		// Clamps the thumb's left edge so the whole bitmap stays in view. With width 400 and thumb
		// 40, xPos is capped at 360, and the fill then ends at 380, the right end of the track.
		if (xPos >= width - thumbHalfWidth * 2) {
			xPos = width - thumbHalfWidth * 2;
		}
		progressRect.right = xPos + thumbHalfWidth;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.theme_color));
		canvas.drawRect(progressRect, paint);
		// xPos is the thumb's left edge, and the bitmap is centred vertically. onDraw always
		// passes false, so the pressed bitmap is not used there.
		canvas.drawBitmap(pressed ? thumbPressed : thumb, xPos, (float)getHeight() * 0.5f - thumbHalfHeight, paint);
	}

	private float progressToPixel(float progress) {
		// Maps progress linearly across the full width. Progress 30 of max 120 on width 400 gives
		// 100 px.
		return (progress*width)/maxProgress;
	}

	private float pixelToProgress(float pixel) {
		// This is the inverse of progressToPixel, clamped to the range 0 to maxProgress. Pixel 100
		// on width 400 with max 120 gives 30. A bar no wider than one thumb always gives 0.
		if (width <= thumbOffset * 2) {
			return 0;
		}
		return (float) (maxProgress * Math.min(1,
				Math.max(0, pixel / width)));

	}

	public void setTouchable(boolean flag) {
		touchable = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On touch down the thumb moves straight to the finger without clamping. Only the
			// drawn position is clamped, so onStartTracking receives the unclamped value.
			thumbX = event.getX();
			if (listener != null)
				listener.onStartTracking(pixelToProgress(thumbX));
			invalidate();
			lastX = thumbX;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			if (event.getX() < 0) {
				thumbX = 0;
			} else if (event.getX() > width - thumbHalfWidth * 2) {
				thumbX = (width - thumbHalfWidth * 2);
			} else {
				thumbX = event.getX();
			}
			invalidate();
			// onProgress fires only when the thumb has moved more than 0.1 px since the last
			// report, so repeated events at the same spot are not reported.
			if (Math.abs(lastX - thumbX) > 0.1F && listener != null) {
				if (null != listener) {
					Logger.logInfo(
							"mSeekbar",
							"mSeekbar"
									+ " gap1:" + (width - thumbHalfWidth * 2)
									+ " screen_value:" + thumbX);
					// At the right limit, thumbX would map to less than max; for example 360 of
					// 400 is 90%. The code reports pixel width-1 instead, and 399 of 400 gives
					// 99.75% of max.
					if (thumbX == width - thumbHalfWidth * 2) {
						listener.onProgress(pixelToProgress(width - 1));
					} else {
						listener.onProgress(pixelToProgress(thumbX));
					}
				}
				lastX = thumbX;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				Logger.logInfo(
						"mSeekbar",
						"mSeekbar"
								+ " gap2:" + (width - thumbHalfWidth * 2)
								+ " screen_value:" + thumbX);
				// Applies the same right-limit substitution to the final value passed to
				// onStopTracking.
				if (thumbX == width - thumbHalfWidth * 2) {
					listener.onStopTracking(pixelToProgress(width - 1));
				} else {
					listener.onStopTracking(pixelToProgress(thumbX));
				}
			}
			// Clearing dragging lets setProgress move the thumb again.
			dragging = false;
			invalidate();
			break;
		}
		return true;
	}

	public void setmOnSeekBarChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	public void setProgress(float value) {
		// Updates that arrive during a drag are ignored so they do not move the thumb under the
		// finger, but invalidate still runs.
		if (!dragging) {
			Logger.logInfo("mSeekbar", "setProgress" + " value="
					+ value);
			if (value <= 0) {
				thumbX = 0;
			} else {
				thumbX = this.progressToPixel(value);
			}
		}
		invalidate();
	}

	public void setCurrentX(float currentX) {
		// Converts with the same mapping as setProgress and treats values at or below 0 as 0.
		if (currentX <= 0) {
			this.currentX = 0;
		} else {
			this.currentX = this.progressToPixel(currentX);
		}
	}

	public void setMax(float maxValue) {
		synchronized (this) {
			maxProgress = maxValue;
		}
	}

	public void setList(MediaDatabase mediaDatabase) {
		this.mediaDatabase = mediaDatabase;
		invalidate();
	}

	public void setSingleBackGround(boolean singleBackground) {
		this.singleBackground = singleBackground;
		if (!this.singleBackground) {
			// mediaDatabase must already have been set through setList before singleBackground is
			// turned off, because this line sets its isExecution field.
			mediaDatabase.isExecution = true;
		}
		// The redraw is posted through the Handler created in the constructor, so it runs later on
		// that Handler's looper thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				postInvalidate();
			}
		});
	}

	public interface OnSeekChangeListener {
		void onProgress(float progress);

		void onStartTracking(float progress);

		void onStopTracking(float progress);
	}

}
