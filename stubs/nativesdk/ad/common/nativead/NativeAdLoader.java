// Stand-in for the native-ad/app-wall SDK's native-ad loader (nativesdk NativeAdLoader): this build has no native-ad network (Facebook/AdMob/VK), so every load ends in an error.
package nativesdk.ad.common.nativead;

import android.content.Context;

import adsource.LocalAd;

public class NativeAdLoader {
    private NativeAdListener listener;

    public NativeAdLoader(Context context) {
    }

    public void addSource(String source, String id, long cacheTime) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load(int count) {
        LocalAd.post(() -> listener.onError("no native ad network"));
    }
}
