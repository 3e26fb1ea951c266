// Stand-in for the Mintegral SDK's click listener that ignores a second tap within half a second.
package com.mintegral.msdk.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {
    private long last = -1000;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - last >= 500) {
            last = now;
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();
}
