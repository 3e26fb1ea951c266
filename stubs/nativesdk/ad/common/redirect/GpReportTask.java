// Stand-in for the native-ad/app-wall SDK's Play-click report task (nativesdk GpReportTask): there is no ad server here, so the report is only logged.
package nativesdk.ad.common.redirect;

import android.content.Context;

import nativesdk.ad.common.util.AdLog;

public class GpReportTask {
    private final String url;

    public GpReportTask(Context context, String url, long id) {
        this.url = url;
    }

    public GpReportTask(Context context, nativesdk.ad.common.model.AdInfo ad, String sourceId, long id) {
        this.url = ad.loadedClickUrl;
    }

    public void execute(Void... params) {
        AdLog.debug("gp report: " + url);
    }
}
