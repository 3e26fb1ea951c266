// Stand-in for BatMobi (renamed com.mnt) native ads: a tap on a registered view opens the ad's page and calls onAdClicked.
package com.mnt;

import android.view.View;

import java.util.List;

public class MntNative {
    private final List<Ad> ads;
    private final IAdListener listener;

    MntNative(List<Ad> ads, IAdListener listener) {
        this.ads = ads;
        this.listener = listener;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
        ad.ad.bindClick(view, listener::onAdClicked);
    }
}
