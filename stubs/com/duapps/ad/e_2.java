// Stand-in for the DU Ad Platform's native ad, under its obfuscated name com.duapps.ad.e_2: loads one ad from the local ad source (adsource.LocalAd).
package com.duapps.ad;

import android.content.Context;
import android.view.View;

import java.util.List;

import adsource.LocalAd;

public class e_2 {
    private c_2 listener;
    private LocalAd ad;
    private View view;

    public e_2(Context context, int placementId, int cacheSize) {
    }

    /** Pre-cache: nothing to fetch from the local source. */
    public void a() {
    }

    /** Sets the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void d() {
        LocalAd.post(() -> {
            List<LocalAd> got = LocalAd.take(1);
            if (got.isEmpty()) {
                listener.onError(this, new a_2("no fill"));
            } else {
                ad = got.get(0);
                listener.onAdLoaded(this);
            }
        });
    }

    /** Unregisters the view last registered. */
    public void c() {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /** Title; null until loaded. */
    public String e() {
        return ad == null ? null : ad.title;
    }

    /** Short description. */
    public String f() {
        return ad.body;
    }

    /** Icon URL. */
    public String g() {
        return ad.iconUrl;
    }

    /** Image URL. */
    public String h() {
        return ad.imageUrl;
    }

    /** Call to action. */
    public String i() {
        return ad.callToAction;
    }

    /** Registers the view: a tap opens the ad's page and calls onClick. */
    public void a(View v) {
        view = v;
        ad.bindClick(v, () -> listener.onClick(this));
    }
}
