// Stand-in for the native-ad/app-wall SDK's ad-view factory (nativesdk AdViewFactory): this build has no native-ad module, so there is no native ad manager.
package nativesdk.ad.common.modules.activityad.manager;

import android.content.Context;

import nativesdk.ad.common.modules.activityad.callback.NativeAdManager;

public class AdViewFactory {
    public static NativeAdManager getNativeAdManager(Context context, int type) {
        return null;
    }
}
