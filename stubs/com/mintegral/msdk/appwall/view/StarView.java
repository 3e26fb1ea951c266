// Stand-in for the Mintegral SDK's rating star: a full or empty star.
package com.mintegral.msdk.appwall.view;

import android.content.Context;
import android.widget.ImageView;

public class StarView extends ImageView {
    public StarView(Context context) {
        super(context);
    }

    public void setState(boolean on) {
        setImageResource(on ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
