// Stand-in for Google Mobile Ads' InterstitialAd: loads from the local ad source (adsource.LocalAd), show() reports opened then closed.
package com.google.android.gms.ads;

import android.content.Context;

import adsource.LocalAd;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        LocalAd.post(() -> {
            if (LocalAd.take(1).isEmpty()) {
                listener.onAdFailedToLoad(3); // no fill
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        listener.onAdOpened();
        LocalAd.post(listener::onAdClosed);
    }
}
