// Stand-in for Google Mobile Ads' NativeContentAd.
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import adsource.LocalAd;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(Context context, LocalAd item, AdListener listener) {
        super(context, item, listener);
    }
}
