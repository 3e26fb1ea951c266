// Stand-in for the native-ad/app-wall SDK's app-wall load callback (nativesdk AppWallListener).
package nativesdk.ad.common.modules.activityad.callback;

public interface AppWallListener {
    void onLoadStart();

    void onLoadFinished();

    void onLoadError(Error e);
}
