// Stand-in for the native-ad/app-wall SDK's beacon task (nativesdk BeaconTask): there is no ad server here, so the beacon is only logged.
package nativesdk.ad.common.redirect;

import android.content.Context;

import nativesdk.ad.common.util.AdLog;

public class BeaconTask {
    private final String url;

    public BeaconTask(Context context, String url, int retryCount, boolean firstSend, String info, String extra, long id, String sourceId) {
        this.url = url;
    }

    public void execute(Void... params) {
        AdLog.debug("beacon: " + url);
    }
}
