// Stand-in for a BatMobi (renamed com.mnt) native ad: one ad of the local ad source (adsource.LocalAd).
package com.mnt;

import java.util.Collections;
import java.util.List;

import adsource.LocalAd;

public class Ad {
    public static final String AD_CREATIVE_SIZE_320X200 = "320x200";

    final LocalAd ad;

    Ad(LocalAd ad) {
        this.ad = ad;
    }

    public String getIcon() {
        return ad.iconUrl;
    }

    public String getName() {
        return ad.title;
    }

    public String getDescription() {
        return ad.body;
    }

    public List<String> getCreatives(String size) {
        return Collections.singletonList(ad.imageUrl);
    }

    /** 2 = an app to install (its page is in the store), 1 = anything else. */
    public int getAppType() {
        return ad.url.startsWith("market:") ? 2 : 1;
    }
}
