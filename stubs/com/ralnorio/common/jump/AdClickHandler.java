// Stand-in for the Bralavo/MP ad SDK's click handler: opens the ad's click URL and tells the listener.
package com.ralnorio.common.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdListener;
import com.ralnorio.common.entity.AdModel;

public class AdClickHandler {
    private final Context context;
    private AdListener listener;
    private boolean clickable = true;

    public AdClickHandler(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void handleClick(Ad ad) {
        if (!clickable) {
            return;
        }
        if (listener != null) {
            listener.onAdClicked(ad);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((AdModel) ad).getClickUrl()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void cancelClick() {
    }

    public void release() {
        listener = null;
    }
}
