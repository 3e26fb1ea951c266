// Stand-in for the native-ad/app-wall SDK's loaded native ad (nativesdk NativeAdData): what the wall header shows of it.
package nativesdk.ad.common.ads;

import android.view.View;

public class NativeAdData {
    public String adId, networkType, title, subtitle, iconUrl, coverImageUrl, ctaText, choicesImageUrl;
    public Object nativeAd;
    public View adView, choicesView;

    public String getAdId() { return adId; }
    public String getNetworkType() { return networkType; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getIconUrl() { return iconUrl; }
    public String getCoverImageUrl() { return coverImageUrl; }
    public String getCtaText() { return ctaText; }
    public String getChoicesImageUrl() { return choicesImageUrl; }
    public Object getNativeAd() { return nativeAd; }
    public void setAdView(View view) { adView = view; }
    public void setChoicesView(View view) { choicesView = view; }
}
