// Stand-in for the native-ad/app-wall SDK's click-URL follower (nativesdk ActivityJumper): there is no network here, so no redirect chain is followed;
// a store URL lands at once (the store is opened), any other click URL fails (code 2, the caller then opens the store itself).
package nativesdk.ad.common.modules.activityad.market;

import android.content.Context;

import adsource.LocalAd;
import nativesdk.ad.common.jump.JumpListener;
import nativesdk.ad.common.util2.GooglePlayUtils;

public class ActivityJumper {
    private final Context context;
    private JumpListener listener;

    private ActivityJumper(Context context, JumpListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ActivityJumper create(Context context, JumpListener listener, int tabCount) {
        return new ActivityJumper(context, listener);
    }

    public void jump(final String url) {
        LocalAd.post(() -> {
            if (listener == null) {
                return;
            }
            if (GooglePlayUtils.isPlayStoreUrl(url)) {
                GooglePlayUtils.openPlayStore(context, url);
                listener.onSuccess(url, 0);
            } else {
                listener.onFail(2, url, 0);
            }
        });
    }

    public void cancel() {
        listener = null;
    }

    public int getCurrentUrlIndex() {
        return 0;
    }
}
