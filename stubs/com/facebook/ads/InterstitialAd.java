// Stand-in for Facebook Audience Network's InterstitialAd: loads from the local ad source (adsource.LocalAd), show() reports displayed then dismissed.
package com.facebook.ads;

import android.content.Context;

import adsource.LocalAd;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        LocalAd.post(() -> {
            if (LocalAd.take(1).isEmpty()) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        listener.onInterstitialDisplayed(this);
        LocalAd.post(() -> listener.onInterstitialDismissed(this));
    }
}
