package com.obsavel.videoeditor.clip;

import android.graphics.Bitmap;

/** One frame of an animated sticker (TimelineItem.children): its picture and how long it shows, in ms. */
public class TimelineClip {
    public Bitmap bitmap;
    public int delay;
}
