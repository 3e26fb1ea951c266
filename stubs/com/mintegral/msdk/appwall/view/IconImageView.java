// Stand-in for the Mintegral SDK's app icon view.
package com.mintegral.msdk.appwall.view;

import android.content.Context;
import android.widget.ImageView;

public class IconImageView extends ImageView {
    public IconImageView(Context context) {
        super(context);
    }
}
