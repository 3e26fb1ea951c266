// Stand-in for the native-ad/app-wall SDK's ad manager interface (nativesdk NativeAdManager).
package nativesdk.ad.common.modules.activityad.callback;

public interface NativeAdManager {
    void loadAppWall(AppWallListener listener, boolean forceLoad, boolean mustRequest, String origin, int adTypes);
}
