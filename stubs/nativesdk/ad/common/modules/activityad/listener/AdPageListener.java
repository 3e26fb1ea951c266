// Stand-in for the native-ad/app-wall SDK's app-wall page callback (nativesdk AdPageListener): the load callback plus a click on the cover.
package nativesdk.ad.common.modules.activityad.listener;

import nativesdk.ad.common.modules.activityad.callback.AppWallListener;

public interface AdPageListener extends AppWallListener {
    void onClickCover();
}
