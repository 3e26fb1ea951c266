// Stand-in for the native-ad/app-wall SDK's store of gp (Play click) reports waiting to be sent again (nativesdk GpReportStore); kept in memory.
package nativesdk.ad.common.storage;

import android.content.Context;

import nativesdk.ad.common.common.network.data.GpReport.GpReportData;

public class GpReportStore extends ReportStore<GpReportData> {
    private static GpReportStore instance;

    public static synchronized GpReportStore getInstance(Context context) {
        if (instance == null) {
            instance = new GpReportStore();
        }
        return instance;
    }
}
