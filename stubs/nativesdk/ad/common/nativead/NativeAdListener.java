// Stand-in for the native-ad/app-wall SDK's native-ad load callback (nativesdk NativeAdListener).
package nativesdk.ad.common.nativead;

import java.util.List;

import nativesdk.ad.common.ads.NativeAdData;

public interface NativeAdListener {
    void onLoaded(List<NativeAdData> ads);

    void onError(String error);
}
