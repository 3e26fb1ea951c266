package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Spinning loading wheel. */
public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
