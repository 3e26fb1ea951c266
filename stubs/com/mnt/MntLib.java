// Stand-in for the BatMobi (renamed com.mnt) entry point: loads from the local ad source (adsource.LocalAd).
package com.mnt;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsource.LocalAd;

public class MntLib {
    public static void init(Context context, String appKey) {
    }

    public static void load(MntBuild b) {
        LocalAd.post(() -> {
            List<LocalAd> got = LocalAd.take(b.adsNum);
            if (got.isEmpty()) {
                b.listener.onAdError(new AdError("no fill"));
            } else if (b.adType == MntAdType.NATIVE.getType()) {
                List<Ad> ads = new ArrayList<Ad>();
                for (LocalAd ad : got) {
                    ads.add(new Ad(ad));
                }
                b.listener.onAdLoadFinish(new MntNative(ads, b.listener));
            } else {
                b.listener.onAdLoadFinish(new MntInterstitial(b.listener));
            }
        });
    }
}
