// Stand-in for Google Mobile Ads' native ad view base: holds the asset views; setNativeAd shows the image in the media view
// and makes the ad (and its call-to-action view) open the ad's page and report onAdOpened.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import adsource.LocalAd;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView;
    private MediaView mediaView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View v) {
        headlineView = v;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View v) {
        bodyView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public void setMediaView(MediaView v) {
        mediaView = v;
    }

    /** The caller fills the image and logo views itself. */
    public void setImageView(View v) {
    }

    public void setLogoView(View v) {
    }

    public void setNativeAd(NativeAd ad) {
        if (mediaView != null) {
            mediaView.setImageDrawable(LocalAd.drawable(ad.context, ad.item.imageUrl));
        }
        ad.item.bindClick(this, ad.listener::onAdOpened);
        if (callToActionView != null) {
            ad.item.bindClick(callToActionView, ad.listener::onAdOpened);
        }
    }
}
