// Stand-in for the native-ad/app-wall SDK's init task: there is no ad server here, so init succeeds at once.
package nativesdk.ad.common.redirect;

import android.content.Context;

import nativesdk.ad.common.AdListener2;

public class InitTask {
    private final AdListener2 callback;

    public InitTask(Context context, String appKey, AdListener2 callback) {
        this.callback = callback;
    }

    public void execute() {
        if (callback != null) {
            callback.onLoaded();
        }
    }
}
