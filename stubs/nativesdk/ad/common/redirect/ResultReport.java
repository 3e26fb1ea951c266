// Stand-in for the native-ad/app-wall SDK's click-result report (nativesdk ResultReport): there is no ad server here, so the report is only logged.
package nativesdk.ad.common.redirect;

import android.content.Context;

import nativesdk.ad.common.util.AdLog;

public class ResultReport {
    private final String report;

    public ResultReport(Context context, String sourceId, String adId, String trackId, int preClick, int result, int redirect, long jumpTime) {
        report = "ad " + adId + " result " + result + " after " + redirect + " redirects, " + jumpTime + " ms";
    }

    public void execute() {
        AdLog.debug("click result: " + report);
    }
}
