// Stand-in for Facebook Audience Network's NativeAd: one ad of the local ad source; a tap on a registered view opens its page and calls onAdClicked.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import adsource.LocalAd;

public class NativeAd implements Ad {
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final LocalAd ad;
    private AbstractAdListener listener;
    private List<View> views = new ArrayList<View>();

    NativeAd(LocalAd ad) {
        this.ad = ad;
    }

    public String getAdTitle() {
        return ad.title;
    }

    public String getAdBody() {
        return ad.body;
    }

    public String getAdCallToAction() {
        return ad.callToAction;
    }

    public Image getAdIcon() {
        return new Image(ad.iconUrl);
    }

    public Image getAdCoverImage() {
        return new Image(ad.imageUrl);
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        views = clickableViews;
        for (View v : clickableViews) {
            ad.bindClick(v, () -> listener.onAdClicked(this));
        }
    }

    public void unregisterView() {
        for (View v : views) {
            v.setOnClickListener(null);
        }
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(LocalAd.drawable(view.getContext(), image.getUrl()));
    }
}
