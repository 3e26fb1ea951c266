/*
 * Draws a video trim bar: a strip of ten thumbnail frames, two draggable handles that mark a
 * selected range and, when not trimming, a playback marker inside that range. Geometry (limits,
 * padding, frame size) is computed once, on the first window-focus gain, and setRange, onDraw and
 * the frame loaders depend on it. setVideoPath must come before setRangeLoader, which fills the
 * strip with a first frame and then runs three thread chains that share one counter to decode
 * slots 1 to 9, sending message 10 to the given Handler when a slot is replaced. Touches drag the
 * handles or scrub the marker, and report normalized values through TrimListener.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑工具中进度条控件
 */
public class TrimToolSeekBar extends View {
    /**
     * 进度条背景
     **/
    private final Paint paint = new Paint();
    /**
     * Top of the track in pixels (5dp). It is static, so every instance shares the value that the
     * latest init set.
     */
    private static float trackTop;
    /**
     * Bottom of the track: view height minus 5dp, set on first focus.
     */
    private float bottomY;

    /**
     * 选区左右值
     **/
    private final Bitmap leftThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_trim_left);
    private final Bitmap rightThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_trim_right);

    /**
     * 当前选择进度条
     **/
    private float leftThumbX;
    private float rightThumbX;
    /**
     * X of the previous touch event. Move deltas are measured from it, and it is reset to 0 on up
     * or cancel.
     */
    private float lastTouchX;

    /**
     * 当前使用时间轴
     **/
    private final Bitmap musicAxisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    /**
     * Bounds of the marker bitmap. Top and bottom are set on first focus; left and right are
     * recomputed in onDraw from progress.
     */
    private RectF markerRect = new RectF();
    /**
     * Width in dp; it is multiplied by density wherever it is used.
     */
    private float markerWidthDp = 3.0f;

    /**
     * 左右选择框宽度
     **/
    private final float thumbWidth = leftThumbBitmap.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    /**
     * Inset of the usable track from each side of the view; e.g. a 40px handle gives 32px.
     */
    private final float thumbPadding = 0.8f * thumbWidth;

    private int activeColor = 0xFF000000;
    private int bgColor = 0xFF000000;
    private int trimColor = 0xff000000;
    private int defaultFrameCount = 30;

    /**
     * Stays 0 until the first focus gain reads the width, and zero serves as the not-laid-out flag
     * in onWindowFocusChanged, onDraw and setRange.
     */
    private float viewWidth;
    private int centerY;

    private DisplayMetrics displayMetrics;
    /**
     * 进度条初始化边界修正
     **/
    private float leftPadding = 0f;
    /**
     * Start of the usable track: leftPadding plus thumbPadding. rightLimit mirrors it from the
     * display's right edge.
     */
    private float leftLimit;
    private float rightLimit;

    /**
     * 最短选择间距
     **/
    private final float minStep = 0.1f;

    /**
     * Range given to setRange. All three being zero means no range was set, and handles then
     * default to the limits.
     */
    private int startProgress;
    private int endProgress;
    private int maxProgress;
    /**
     * Fraction 0..1 of the selected range where the marker sits. Pressing or dragging a handle
     * resets it to 0.
     */
    private float progress = 0;

    //选择左范围左右滑动
    private TrimHandle pressedHandle;
    /**
     * 0 for the left handle, 1 for the right, -1 for none; passed to onRangeChanged.
     */
    private int activeHandle = -1;

    /**
     * True shows the handles and lets them be dragged; false hides them and turns dragging into
     * scrubbing inside the range.
     */
    private boolean trimming = true;

    public TrimToolSeekBar(final Context context) {
        super(context);
        init(context);
    }

    public TrimToolSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrimToolSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化数据
     */
    private void init(Context context) {
        // Sizes are dp times density; e.g. density 2 gives a 10px track top and a 4px stroke.
        displayMetrics = context.getResources().getDisplayMetrics();
        trackTop = 5 * displayMetrics.density;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        bgColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        trimColor = getResources().getColor(R.color.black);
        paint.setColor(bgColor);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Geometry is computed only on the first focus gain while viewWidth is still 0, since the
        // view's size is read here rather than in onMeasure.
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            bottomY = getHeight() - 5 * displayMetrics.density;
            centerY = (int) ((bottomY + trackTop) / 2);
            // Margin between the display edge and a centered view; e.g. a 1080px display and a
            // 1000px view give 40, so with a 32px thumbPadding leftLimit is 72 and rightLimit is
            // 1008.
            leftPadding = (displayMetrics.widthPixels - viewWidth) / 2;
            leftLimit = thumbPadding + leftPadding;
            rightLimit = (displayMetrics.widthPixels - leftLimit);
            float left = leftLimit - markerWidthDp * displayMetrics.density;

            /**
             * 初始化中间进度条左右位置
             **/
            markerRect =
                    new RectF(left, trackTop, left + markerWidthDp * displayMetrics.density, bottomY);

            // With no range set, existing handle positions such as restored ones are kept, and
            // only zero positions snap to the limits.
            if (startProgress == 0 && endProgress == 0 && maxProgress == 0) {
                if (leftThumbX == 0) {
                    leftThumbX = leftLimit;
                }
                if (rightThumbX == 0) {
                    rightThumbX = rightLimit;
                }
            } else {
                if (startProgress == 0) {
                    leftThumbX = leftLimit;
                } else {
                    // Maps progress linearly onto the usable width viewWidth - 2*thumbPadding;
                    // e.g. 25 of 100 on 936px from leftLimit 72 gives 72 + 234 = 306.
                    leftThumbX =
                            leftLimit + (viewWidth - 2 * thumbPadding) * (startProgress * 1.0f / maxProgress);
                }

                if (endProgress == 0) {
                    rightThumbX = rightLimit;
                } else {
                    rightThumbX =
                            leftLimit + (viewWidth - 2 * thumbPadding) * (endProgress * 1.0f / maxProgress);
                }
            }
            // Ten frames sit side by side, so each is a tenth of the usable width (936/10
            // truncates to 93). The height is the track height less one pixel.
            frameWidth = (int) ((rightLimit - leftLimit) / 10);
            frameHeight = (int) (bottomY - trackTop - 1);
        }
    }

    /**
     * 裁剪获取视频显示图片数线程分配
     */
    private MediaMetadataRetriever retriever = null;
    private String videoPath = null;
    private int durationSec = 0;
    /**
     * A tenth of the duration, computed as durationSec*1000/10.
     */
    private int frameIntervalMs = 0;
    /**
     * Ten bitmaps drawn left to right. Every slot starts as the same first-frame bitmap until
     * loader threads replace it.
     */
    private List<Bitmap> frames = null;
    private Bitmap firstFrame = null;
    /**
     * Target size for each frame. It is 0 until first focus, and extractFrame and the loaders crop
     * to it.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private Handler handler;

    /**
     * 释放剪切裁剪缓存数据
     */
    public void recycleFrames() {
        // Recycles each bitmap in the strip. Slots that still share firstFrame are skipped after
        // its first recycle through the isRecycled check. The list itself is left in place.
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap mbmp = frames.get(i);
                if (mbmp != null && !mbmp.isRecycled()) {
                    mbmp.recycle();
                }
            }
        }
    }

    /**
     * 设置视频文件绝对路径
     * @param videoPath 文件路径
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * 获取左右10张图片数据
     * @param durationSec 时长 秒
     * @param handler Handler
     */
    public void setRangeLoader(final int durationSec, Handler handler) {
        this.durationSec = durationSec;
        this.handler = handler;
        // e.g. 25 seconds gives 2500, and slot i is sampled at i*2500 + 1250.
        frameIntervalMs = durationSec * 1000 / 10;
        frames = new ArrayList<Bitmap>();
        // extractFrame also opens the shared retriever that the loader threads read from, so it
        // must run before they start.
        firstFrame = extractFrame(0);
        // Slot 0 keeps this bitmap for good, because the shared counter's first value is 1 and
        // loaders only replace slots 1 to 9.
        for (int ii = 0; ii < 10; ii++) {
            frames.add(firstFrame);
        }

        // 并行启动三个线程去分别解码视频帧
        startFirstLoader();
        // The chains share frameCounter, so each index from 1 to 9 is claimed by exactly one
        // thread.
        startSecondLoader();
        startThirdLoader();
    }

    /**
     * Changed only through getBitmapIndex.
     */
    private int frameCounter = 0;
    private boolean pendingLoad = false;
    /**
     * Each chain sets its own flag when it draws an index of 10 or more. The chain that sees the
     * other two flags set releases the retriever.
     */
    private boolean firstLoaderDone = false;
    private boolean secondLoaderDone = false;
    private boolean thirdLoaderDone = false;

    /**
     * Pre-increments under the instance lock, so concurrent loaders never receive the same index.
     * The first call returns 1.
     */
    public int getBitmapIndex() {
        synchronized (this) {
            return ++frameCounter;
        }
    }

    /**
     * Replaces any earlier retriever with a fresh one for videoPath, then returns the frame at
     * half an interval, scaled and center-cropped to frameWidth x frameHeight. It returns null
     * when an exception is thrown or when every source yields nothing.
     */
    private Bitmap extractFrame(int requestedIndex) {
        Bitmap dstBmp = null;
        Bitmap bmpTmp = null;
        Bitmap bmpTmp1 = null;
        try {
            // The lock covers swapping the shared retriever. If setDataSource throws, the new
            // retriever is released and the field nulled before the outer catch returns null.
            synchronized (this) {
                if (retriever != null) {
                    retriever.release();
                }
                retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                } catch (RuntimeException ex) {
                    retriever.release();
                    retriever = null;
                    throw ex;
                }
            }
            bmpTmp = retriever.getFrameAtTime((long) (0.5 * ((double) frameIntervalMs)));

            // Fallbacks when the retriever yields no frame: a thumbnail at the target size, then
            // one at 120x120.
            if (bmpTmp == null) {
                bmpTmp = ThumbnailUtil.createVideoThumbnail(videoPath, frameWidth, frameHeight);
            }
            if (bmpTmp == null) {
                bmpTmp = ThumbnailUtil.createVideoThumbnail(videoPath, 120, 120);
            }

            if (bmpTmp != null) {

                int w = bmpTmp.getWidth();
                int h = bmpTmp.getHeight();
                // A frame that already fits the target box is returned as is, uncropped, and may
                // be smaller than a slot.
                if (frameWidth >= w && frameHeight >= h) {
                    //不需要缩放
                    return bmpTmp;
                } else {
                    //需要缩放
                    Matrix m = new Matrix();
                    //保证图片不变形.
                    float sx = Math.max(frameHeight / (float) h, frameWidth / (float) w);
                    // The larger ratio makes the scaled frame cover the target in both directions.
                    // One side matches and the other overflows; e.g. 1280x720 into 93x60 gives
                    // max(0.073, 0.083) = 0.083, about 107x60.
                    m.postScale(sx, sx);

                    bmpTmp1 = Bitmap.createBitmap(bmpTmp, 0, 0, w, h, m, true);

                    int wt = bmpTmp1.getWidth();
                    int ht = bmpTmp1.getHeight();
                    int x = 0;
                    int y = 0;
                    // Center-crops the overflowing side. If the width did not land on frameWidth,
                    // the width is trimmed, e.g. (107-93)/2 = 7; otherwise the height is trimmed.
                    if (wt != frameWidth) {
                        x = (wt - frameWidth) / 2;
                    } else {
                        y = (ht - frameHeight) / 2;
                    }

                    dstBmp = Bitmap.createBitmap(bmpTmp1, x, y, frameWidth, frameHeight);
                }
            }
        } catch (Exception rex) {
            rex.printStackTrace();
            return null;
        }

        // Intermediates are recycled unless one is the returned bitmap. The no-scaling path
        // returned early, so nothing is recycled there.
        if (bmpTmp != null && bmpTmp != dstBmp && !bmpTmp.isRecycled()) {
            bmpTmp.recycle();
            bmpTmp = null;
        }

        if (bmpTmp1 != null && bmpTmp1 != dstBmp && !bmpTmp1.isRecycled()) {
            // 清除中间缓存值.
            bmpTmp1.recycle();
            bmpTmp1 = null;

        }

        return dstBmp;

    }

    /**
     * Each run claims one index, decodes the middle of that interval, then starts a new thread for
     * the next index. The chain runs one frame at a time until the counter passes 9.
     */
    private void startFirstLoader() {
        new Thread(new Runnable() {
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    try {
                        // e.g. index 3 with an interval of 2500 passes 3*2500 + 1250 = 8750 to
                        // getFrameAtTime.
                        Bitmap bmpTmp = retriever.getFrameAtTime((long) (index * ((double) frameIntervalMs)
                                + 0.5 * ((double) frameIntervalMs)));
                        if (bmpTmp != null) {
                            int w = bmpTmp.getWidth();
                            int h = bmpTmp.getHeight();
                            // Only frames larger than the target are cropped, stored and
                            // announced. A frame that already fits leaves the slot on firstFrame
                            // and sends no message.
                            if (frameWidth < w || frameHeight < h) {
                                //需要缩放
                                Matrix m = new Matrix();
                                //保证图片不变形.
                                float sx = Math.max(frameHeight / (float) h, frameWidth / (float) w);
                                m.postScale(sx, sx);//长和宽放大缩小的比例
                                Bitmap bmpTmp1 = Bitmap.createBitmap(bmpTmp, 0, 0, w, h, m, true);

                                int wt = bmpTmp1.getWidth();
                                int ht = bmpTmp1.getHeight();
                                int x = 0;
                                int y = 0;
                                if (wt != frameWidth) {
                                    x = (wt - frameWidth) / 2;
                                } else {
                                    y = (ht - frameHeight) / 2;
                                }

                                Bitmap dstBmp =
                                        Bitmap.createBitmap(bmpTmp1, x, y, frameWidth, frameHeight);
                                frames.set(index, dstBmp);

                                // Message 10 tells the caller's handler that a slot changed. The
                                // loader does not call invalidate itself.
                                handler.sendEmptyMessage(10);

                            }
                        }
                    } catch (Exception rex) {
                        rex.printStackTrace();
                    }

                    // recursively load the next frame
                    startFirstLoader();
                } else {
                    // release MediaMetadataRetriever
                    synchronized (TrimToolSeekBar.this) {
                        // The flag check and the release share the view's lock with extractFrame,
                        // so only the chain that finishes last releases the retriever.
                        firstLoaderDone = true;
                        if (retriever != null && secondLoaderDone && thirdLoaderDone) {
                            try {
                                retriever.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            retriever = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps as startFirstLoader. It differs only in setting secondLoaderDone and checking the
     * other two flags.
     */
    private void startSecondLoader() {
        new Thread(new Runnable() {
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    try {
                        Bitmap bmpTmp = retriever.getFrameAtTime((long) (index * ((double) frameIntervalMs)
                                + 0.5 * ((double) frameIntervalMs)));
                        if (bmpTmp != null) {
                            int w = bmpTmp.getWidth();
                            int h = bmpTmp.getHeight();
                            if (frameWidth < w || frameHeight < h) {
                                //需要缩放
                                Matrix m = new Matrix();
                                //保证图片不变形.
                                float sx = Math.max(frameHeight / (float) h, frameWidth / (float) w);
                                m.postScale(sx, sx);//长和宽放大缩小的比例
                                Bitmap bmpTmp1 = Bitmap.createBitmap(bmpTmp, 0, 0, w, h, m, true);

                                int wt = bmpTmp1.getWidth();
                                int ht = bmpTmp1.getHeight();
                                int x = 0;
                                int y = 0;
                                if (wt != frameWidth) {
                                    x = (wt - frameWidth) / 2;
                                } else {
                                    y = (ht - frameHeight) / 2;
                                }

                                Bitmap dstBmp =
                                        Bitmap.createBitmap(bmpTmp1, x, y, frameWidth, frameHeight);
                                frames.set(index, dstBmp);

                                handler.sendEmptyMessage(10);

                            }
                        }

                    } catch (Exception rex) {
                        rex.printStackTrace();
                    }

                    // recursively load the next frame
                    startSecondLoader();
                } else {
                    // release MediaMetadataRetriever
                    synchronized (TrimToolSeekBar.this) {
                        secondLoaderDone = true;
                        if (retriever != null && firstLoaderDone && thirdLoaderDone) {
                            try {
                                retriever.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            retriever = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Third copy of the loader chain. It sets thirdLoaderDone and checks the other two flags
     * before releasing.
     */
    private void startThirdLoader() {
        new Thread(new Runnable() {
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {

                    try {
                        Bitmap bmpTmp = retriever.getFrameAtTime((long) (index * ((double) frameIntervalMs)
                                + 0.5 * ((double) frameIntervalMs)));
                        if (bmpTmp != null) {
                            int w = bmpTmp.getWidth();
                            int h = bmpTmp.getHeight();
                            if (frameWidth < w || frameHeight < h) {
                                //需要缩放
                                Matrix m = new Matrix();
                                //保证图片不变形.
                                float sx = Math.max(frameHeight / (float) h, frameWidth / (float) w);
                                m.postScale(sx, sx);//长和宽放大缩小的比例
                                Bitmap bmpTmp1 = Bitmap.createBitmap(bmpTmp, 0, 0, w, h, m, true);

                                int wt = bmpTmp1.getWidth();
                                int ht = bmpTmp1.getHeight();
                                int x = 0;
                                int y = 0;
                                if (wt != frameWidth) {
                                    x = (wt - frameWidth) / 2;
                                } else {
                                    y = (ht - frameHeight) / 2;
                                }

                                Bitmap dstBmp =
                                        Bitmap.createBitmap(bmpTmp1, x, y, frameWidth, frameHeight);
                                frames.set(index, dstBmp);

                                handler.sendEmptyMessage(10);

                            }
                        }
                    } catch (Exception rex) {
                        rex.printStackTrace();
                    }

                    // recursively load the next frame
                    startThirdLoader();
                } else {
                    // release MediaMetadataRetriever
                    synchronized (TrimToolSeekBar.this) {
                        thirdLoaderDone = true;
                        if (retriever != null && firstLoaderDone && secondLoaderDone) {
                            try {
                                retriever.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            retriever = null;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops parent views from intercepting the gesture until up or cancel allows it again.
            getParent().requestDisallowInterceptTouchEvent(true);
            lastTouchX = event.getX();
            pressedHandle = hitTest(lastTouchX);

            if (TrimHandle.LEFT == pressedHandle) {
                progress = 0;
                activeHandle = 0;
                if (leftThumbX < leftLimit) {
                    leftThumbX = leftLimit;
                }
                // Keeps the pressed left handle strictly left of the right one. Dragging then
                // enforces a gap of a full handle width.
                if (leftThumbX >= rightThumbX) {
                    leftThumbX = rightThumbX - minStep;
                }

            } else if (TrimHandle.RIGHT == pressedHandle) {
                progress = 0;
                activeHandle = 1;
                if (rightThumbX > rightLimit) {
                    rightThumbX = rightLimit;
                }
                if (rightThumbX <= leftThumbX) {
                    rightThumbX = leftThumbX + minStep;
                }

            } else {
                activeHandle = -1;
            }
            invalidate();
            if (seekListener != null) {
                seekListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandle, event);
            }
            break;

        case MotionEvent.ACTION_MOVE:

            if (pressedHandle != null) {
                final float x = event.getX();

                float diff = x - lastTouchX;
                // Moves under minStep (0.1px) are ignored, but lastTouchX still advances, so tiny
                // jitters never add up to a jump.
                if (Math.abs(diff) < minStep) {
                    lastTouchX = x;
                    return true;
                }
                progress = 0;
                if (TrimHandle.LEFT == pressedHandle) {
                    leftThumbX += diff;
                    if (leftThumbX < leftLimit) {
                        leftThumbX = leftLimit;
                    }
                    // Keeps a gap of a handle width plus minStep; e.g. with the right handle at
                    // 500 and 40px handles, the left is capped at 459.9.
                    if (leftThumbX >= rightThumbX - thumbWidth) {
                        leftThumbX = rightThumbX - minStep - thumbWidth;
                    }

                } else if (TrimHandle.RIGHT == pressedHandle) {
                    rightThumbX += diff;
                    if (rightThumbX > rightLimit) {
                        rightThumbX = rightLimit;
                    }
                    if (rightThumbX <= leftThumbX + thumbWidth) {
                        rightThumbX = leftThumbX + minStep + thumbWidth;
                    }
                }
                invalidate();
                lastTouchX = x;
                if (seekListener != null) {
                    seekListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandle, event);
                }
            }

            // Outside trimming, hitTest returns null, so a drag scrubs: x becomes a fraction of
            // the range, e.g. handles at 100 and 500 with x = 300 give 0.5. Touches outside the
            // range are consumed with no change.
            if (!trimming) {
                final float x = event.getX();

                // 小于边界
                if (x <= leftThumbX) {
                    return true;
                }

                // 大于边界
                if (x >= rightThumbX) {
                    return true;
                }

                progress = (x - leftThumbX) / (rightThumbX - leftThumbX);
                invalidate();
                if (seekListener != null) {
                    seekListener.onProgressChanged(this, progress);
                }

            }

            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Clearing pressedHandle lets onDraw show the marker again. The last onRangeChanged
            // reports activeHandle -1.
            this.lastTouchX = 0;
            this.pressedHandle = null;
            this.activeHandle = -1;
            invalidate();
            if (seekListener != null) {
                seekListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandle, event);
            }
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }

        // Every event is consumed, so this view keeps the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // 透明
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 黑色
        canvas.drawARGB(0xFF, 0x00, 0x00, 0x00);

        // Before the first focus sets geometry, only the black fill is drawn.
        if (viewWidth == 0) {
            return;
        }

        paint.setColor(activeColor);

        if (frames != null) {

            for (int i = 0; i < frames.size(); i++) {
                Bitmap tmp = frames.get(i);
                if (tmp != null) {
                    // Frames sit edge to edge from leftLimit; e.g. slot 4 starts at 72 + 4*93 =
                    // 444.
                    canvas.drawBitmap(tmp,
                            leftLimit + frameWidth * i, trackTop + 0,
                            null); //绘制列表
                }
            }

        }

        paint.setColor(bgColor);
        float left = leftThumbX, right = rightThumbX;
        // If the handles cross, right is pulled to left, so the two dimmed areas meet instead of
        // overlapping.
        if (left > right) {
            right = left;
        }
        canvas.drawRect(leftLimit, trackTop + 0, left, bottomY, paint);
        canvas.drawRect(right, trackTop + 0, rightLimit, bottomY, paint);

        if (pressedHandle == null && !trimming) {
            // The marker is interpolated inside the range; e.g. handles at 100 and 500 with
            // progress 0.25 give 200. It is skipped once its right edge reaches rightLimit.
            float currentLocation = leftThumbX + (rightThumbX - leftThumbX) * progress;
            markerRect.left = currentLocation;
            markerRect.right = markerRect.left + markerWidthDp * displayMetrics.density;
            if (markerRect.right < rightLimit) {
                canvas.drawBitmap(musicAxisBitmap, null, markerRect, null);
            }
        }

        if (trimming) {
            paint.setColor(trimColor);
            // 上边框
            canvas.drawRect(left, trackTop + 0, right, trackTop + 0 + 2, paint);
            // 下边框
            canvas.drawRect(left, bottomY - 2, right, bottomY, paint);

            // The handle drawn later is on top. The pressed handle is always drawn last. With
            // neither pressed, the right handle is on top while the left sits in the first sixth,
            // and hitTest also favours the right handle there.
            if (leftThumbX <= viewWidth / 6) {
                //开始小于1/6
                if (pressedHandle == TrimHandle.LEFT) {
                    //左边点击
                    drawThumb(leftThumbX, true, canvas, TrimHandle.LEFT);
                    drawThumb(rightThumbX, false, canvas, TrimHandle.RIGHT);
                } else if (pressedHandle == TrimHandle.RIGHT) {
                    //右边点击
                    drawThumb(leftThumbX, false, canvas, TrimHandle.LEFT);
                    drawThumb(rightThumbX, true, canvas, TrimHandle.RIGHT);
                } else {
                    //默认情况
                    drawThumb(leftThumbX, false, canvas, TrimHandle.LEFT);
                    drawThumb(rightThumbX, false, canvas, TrimHandle.RIGHT);
                }
            } else {
                if (pressedHandle == TrimHandle.LEFT) {
                    //左边点击
                    drawThumb(rightThumbX, false, canvas, TrimHandle.RIGHT);
                    drawThumb(leftThumbX, true, canvas, TrimHandle.LEFT);
                } else if (pressedHandle == TrimHandle.RIGHT) {
                    //右边点击
                    drawThumb(rightThumbX, true, canvas, TrimHandle.RIGHT);
                    drawThumb(leftThumbX, false, canvas, TrimHandle.LEFT);
                } else {
                    //默认情况
                    drawThumb(rightThumbX, false, canvas, TrimHandle.RIGHT);
                    drawThumb(leftThumbX, false, canvas, TrimHandle.LEFT);
                }
            }

        }

    }

    /**
     * Only redraws; handle positions and progress are left as they were.
     */
    public void setTriming(boolean trimming) {
        this.trimming = trimming;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @return the normalized minimum value
     */
    public float getMinValue() {
        // Inverts setRange's mapping to 0..1; e.g. x = 306 with leftPadding 40, thumbPadding 32
        // and viewWidth 1000 gives (306-72)/936 = 0.25.
        return (leftThumbX - thumbPadding - leftPadding) / (viewWidth - 2 * thumbPadding);
    }

    /**
     * @return the normalized maximum value
     */
    public float getMaxValue() {
        return (rightThumbX - thumbPadding - leftPadding) / (viewWidth - 2 * thumbPadding);
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // Saves raw pixel positions, not normalized values. The first focus keeps restored
        // positions only when no range was set.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", leftThumbX);
        bundle.putFloat("MAX", rightThumbX);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable parcel) {

        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        leftThumbX = bundle.getFloat("MIN");
        rightThumbX = bundle.getFloat("MAX");
    }

    /**
     * 画选区左右框
     * @param x x位置
     * @param pressed 是否按下
     * @param canvas canvas
     * @param trimHandle LEFT or RIGHT
     */
    private void drawThumb(final float x, final boolean pressed, final Canvas canvas, TrimHandle trimHandle) {

        // Stretches the handle image to thumbWidth centered on x, and to the track height plus one
        // pixel above and below.
        Bitmap buttonToDraw;
        if (trimHandle == TrimHandle.LEFT) {
            buttonToDraw = leftThumbBitmap;
        } else {
            buttonToDraw = rightThumbBitmap;
        }
        canvas.drawBitmap(buttonToDraw, new Rect(0, 0, buttonToDraw.getWidth(), buttonToDraw.getHeight()),
                new RectF(x - thumbHalfWidth, 0 + trackTop - 1, x + thumbHalfWidth, bottomY + 1), null);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param x 触摸x坐标
     * @return The pressed thumb or null
     */
    private TrimHandle hitTest(final float x) {

        // A handle accepts touches within two handle widths on either side; e.g. 40px handles give
        // 80px. In the first sixth the right handle is tested first, elsewhere the left, which
        // decides who wins where the zones overlap.
        float hit = 2 * thumbWidth;
        TrimHandle pt = null;
        if (!trimming) {
            return null;
        }

        if (x <= viewWidth / 6) {
            //开始小于1/6 选择选区右events
            if (x > rightThumbX - hit && x < rightThumbX + hit) {
                pt = TrimHandle.RIGHT;
            } else if (x > leftThumbX - hit && x < leftThumbX + hit) {
                pt = TrimHandle.LEFT;
            }
        } else {
            if (x > leftThumbX - hit && x < leftThumbX + hit) {
                pt = TrimHandle.LEFT;
            } else if (x > rightThumbX - hit && x < rightThumbX + hit) {
                pt = TrimHandle.RIGHT;
            }
        }

        return pt;
    }

    private enum TrimHandle {
        LEFT, RIGHT
    }

    /**
     * 设置选区起止位置
     * @param start 起始值
     * @param end 结束值
     * @param total 总值
     */
    public void setRange(final int start, final int end, final int total) {

        // The values are stored even before layout, so the first focus can place the handles
        // later; after layout they move at once. A zero start or end snaps to a limit, and total
        // must be non-zero whenever start or end is.
        this.startProgress = start;
        this.endProgress = end;
        this.maxProgress = total;

        if (viewWidth != 0) {

            if (startProgress == 0) {
                leftThumbX = leftLimit;
            } else {
                leftThumbX =
                        leftLimit + (viewWidth - 2 * thumbPadding) * (start * 1.0f / total);
            }

            if (endProgress == 0) {
                rightThumbX = rightLimit;
            } else {
                rightThumbX =
                        leftLimit + (viewWidth - 2 * thumbPadding) * (end * 1.0f / total);
            }
            invalidate();
        }
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    public void setSeekBarListener(TrimListener seekListener) {
        this.seekListener = seekListener;

    }

    private TrimListener seekListener;

    /**
     * onRangeChanged receives getMinValue and getMaxValue on down, move and up; onProgressChanged
     * receives the marker fraction while scrubbing.
     */
    public interface TrimListener {

        void onProgressChanged(TrimToolSeekBar seekBar, float progress);

        void onRangeChanged(TrimToolSeekBar ftrimToolSeekBar, float minvalue, float maxvalue, int activeHandle,
                            MotionEvent event);
    }
}
