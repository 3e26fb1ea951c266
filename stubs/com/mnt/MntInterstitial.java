// Stand-in for a BatMobi (renamed com.mnt) interstitial: show() reports showed then closed.
package com.mnt;

import adsource.LocalAd;

public class MntInterstitial {
    private final IAdListener listener;

    MntInterstitial(IAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onAdShowed();
        LocalAd.post(listener::onAdClosed);
    }
}
