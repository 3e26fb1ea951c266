// Stand-in for Google Mobile Ads' NativeAppInstallAd.
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import adsource.LocalAd;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(Context context, LocalAd item, AdListener listener) {
        super(context, item, listener);
    }
}
