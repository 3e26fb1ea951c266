// Stand-in for Facebook Audience Network's NativeAdsManager: loads up to the asked number of ads from the local ad source (adsource.LocalAd).
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsource.LocalAd;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final int count;
    private Listener listener;
    private List<LocalAd> loaded = new ArrayList<LocalAd>();

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        LocalAd.post(() -> {
            loaded = LocalAd.take(count);
            if (loaded.isEmpty()) {
                listener.onAdError(new AdError(1001, "No fill"));
            } else {
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return loaded.size();
    }

    public NativeAd nextNativeAd() {
        return new NativeAd(loaded.remove(0));
    }
}
