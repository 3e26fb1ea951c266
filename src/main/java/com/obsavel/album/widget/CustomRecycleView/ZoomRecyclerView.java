package com.obsavel.album.widget.CustomRecycleView;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Media grid that a two-finger pinch moves between the zoom levels of {@link ZoomStatus}: pinching
 * in steps to smaller cells (more columns), pinching out to larger ones. The listener is told the
 * new level and sets the column count itself.
 */
public class ZoomRecyclerView extends RecyclerView {

    public interface ScaleChangeListener {
        void onStatusChanged(ZoomStatus status);

        void onZoomChanged(PointF focusPoint, MotionEvent event);
    }

    private ZoomStatus currentStatus = ZoomStatus.STATUS_DAY;
    private ScaleChangeListener listener;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private boolean scaling;

    public ZoomRecyclerView(Context context) {
        this(context, null);
    }

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                int step = scale < 0.8f ? 1 : scale > 1.25f ? -1 : 0;
                int index = Math.max(0, Math.min(ZoomStatus.values().length - 1, currentStatus.ordinal() + step));
                if (index != currentStatus.ordinal() && listener != null) {
                    listener.onStatusChanged(ZoomStatus.values()[index]);
                }
            }
        });
    }

    public void setCurrentStatus(ZoomStatus status) {
        currentStatus = status;
    }

    public void setCustomScrollViewScaleChangeListener(ScaleChangeListener listener) {
        this.listener = listener;
    }

    /** Pauses the loader while the grid is dragged and/or flung, and resumes it when it stops. */
    public void setImageLoader(final ImageLoader loader, final boolean pauseOnScroll, final boolean pauseOnFling) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    loader.resume();
                } else if (newState == SCROLL_STATE_DRAGGING ? pauseOnScroll : pauseOnFling) {
                    loader.pause();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        scaleDetector.onTouchEvent(ev);
        if (ev.getPointerCount() > 1) {
            if (!scaling) {
                // a second finger turns the gesture into a pinch: the list and its cells let go
                scaling = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (listener != null) {
                listener.onZoomChanged(new PointF(scaleDetector.getFocusX(), scaleDetector.getFocusY()), ev);
            }
            return true;
        }
        if (scaling) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scaling = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
