package com.obsavel.album.widget;

import android.content.Context;
import android.widget.ImageView;

/** Small picture of the newest photo or video, built by the media observers. */
public class ThumbnailWidget extends ImageView {

    public ThumbnailWidget(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
