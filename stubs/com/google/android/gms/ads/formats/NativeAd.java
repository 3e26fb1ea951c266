// Stand-in for Google Mobile Ads' native ad base (formats.NativeAd): one ad of the local ad source (adsource.LocalAd).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import adsource.LocalAd;

public class NativeAd {
    public class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public Drawable getDrawable() {
            return LocalAd.drawable(context, url);
        }
    }

    final Context context;
    final LocalAd item;
    final AdListener listener;

    public NativeAd(Context context, LocalAd item, AdListener listener) {
        this.context = context;
        this.item = item;
        this.listener = listener;
    }

    public String getHeadline() {
        return item.title;
    }

    public String getBody() {
        return item.body;
    }

    public String getCallToAction() {
        return item.callToAction;
    }

    public Image getIcon() {
        return new Image(item.iconUrl);
    }
}
