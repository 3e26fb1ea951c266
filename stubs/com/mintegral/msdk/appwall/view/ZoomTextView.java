// Stand-in for the Mintegral SDK's call-to-action text view (zoom effect not drawn).
package com.mintegral.msdk.appwall.view;

import android.content.Context;
import android.widget.TextView;

public class ZoomTextView extends TextView {
    public ZoomTextView(Context context) {
        super(context);
    }

    public void setZoom(boolean zoom) {
    }
}
