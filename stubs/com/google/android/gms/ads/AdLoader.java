// Stand-in for Google Mobile Ads' AdLoader: loads one native ad from the local ad source (adsource.LocalAd).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import adsource.LocalAd;

public class AdLoader {
    public static class Builder {
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private final Builder b;

    private AdLoader(Builder b) {
        this.b = b;
    }

    public void loadAd(AdRequest request) {
        LocalAd.post(() -> {
            List<LocalAd> got = LocalAd.take(1);
            if (got.isEmpty()) {
                b.adListener.onAdFailedToLoad(3); // no fill
            } else {
                b.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(b.context, got.get(0), b.adListener));
                b.adListener.onAdLoaded();
            }
        });
    }
}
