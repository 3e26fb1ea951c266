// Stand-in for the native-ad/app-wall SDK's init task: there is no ad server here, so init succeeds at once. It stores what
// the SDK's other parts read after an init: the app key as the app id and, with no app config from a server to name the
// app wall's source, as the market source id.
package nativesdk.ad.common.redirect;

import android.content.Context;

import nativesdk.ad.common.AdListener2;
import nativesdk.ad.common.util2.SdkPreferences;

public class InitTask {
    private final Context context;
    private final String appKey;
    private final AdListener2 callback;

    public InitTask(Context context, String appKey, AdListener2 callback) {
        this.context = context;
        this.appKey = appKey;
        this.callback = callback;
    }

    public void execute() {
        SdkPreferences.saveAppId(context, appKey);
        SdkPreferences.saveMarketSourceId(context, appKey);
        if (callback != null) {
            callback.onLoaded();
        }
    }
}
