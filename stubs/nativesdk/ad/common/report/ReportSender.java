// Stand-in for the native-ad/app-wall SDK's report sender (nativesdk ReportSender): there is no ad server here, so the report URL is only logged.
package nativesdk.ad.common.report;

import android.content.Context;

import nativesdk.ad.common.util.AdLog;

public class ReportSender {
    private static final ReportSender instance = new ReportSender();

    public static ReportSender getInstance(Context context) {
        return instance;
    }

    public void send(String url, String type) {
        AdLog.debug("report " + type + ": " + url);
    }
}
