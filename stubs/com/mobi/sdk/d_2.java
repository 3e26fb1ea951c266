// Stand-in for the Altamob native ad loader, under its obfuscated name com.mobi.sdk.d_2: loads from the local ad source (adsource.LocalAd).
package com.mobi.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsource.LocalAd;

public class d_2 {
    private final String placementId;
    private final int count;

    public d_2(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    /** Loads ads and reports to the listener. */
    public void a(s listener) {
        LocalAd.post(() -> {
            int n = LocalAd.take(count).size();
            if (n == 0) {
                listener.onError(new b_2("no fill"), placementId);
            } else {
                List<a_2> ads = new ArrayList<a_2>();
                for (int i = 0; i < n; i++) {
                    ads.add(new a_2());
                }
                listener.onLoaded(ads, placementId);
            }
        });
    }
}
