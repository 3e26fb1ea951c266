package com.obsavel.album.widget.CustomRecycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The plain list of the album screens that do not zoom (moments, one moment). */
public class NotZoomRecycleView extends RecyclerView {

    public NotZoomRecycleView(Context context) {
        super(context);
    }

    public NotZoomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
