// Stand-in for the Mintegral SDK's view helper: lets go of a closed wall's views.
package com.mintegral.msdk.appwall.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    public static void recycle(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
    }
}
