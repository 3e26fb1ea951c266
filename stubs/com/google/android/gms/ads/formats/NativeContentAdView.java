// Stand-in for Google Mobile Ads' NativeContentAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context, null);
    }
}
