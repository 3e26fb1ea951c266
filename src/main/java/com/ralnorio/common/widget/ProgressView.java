/*
 * Draws a horizontal progress bar as a filled rectangle whose width is the given percentage of the
 * view width. setProgress stores the value and asks for a redraw with postInvalidate, which can be
 * called from any thread.
 */
package com.ralnorio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class ProgressView extends View {
    int color = -14566229;
    Paint paint;
    int progress;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.paint = new Paint();
        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.progress = 0;
        setBackgroundColor(-1);
    }

    public final void setProgress(int i) {
        this.progress = i;
        postInvalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Integer arithmetic truncates: width 1080 at progress 37 gives 39960 / 100 = 399 pixels.
        // Values outside 0 to 100 are not clamped.
        canvas.drawRect(0.0f, 0.0f, (float) ((getWidth() * this.progress) / 100), (float) getHeight(), this.paint);
        canvas.restore();
    }
}
