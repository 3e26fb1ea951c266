// Stand-in for the native-ad/app-wall SDK's store of notice reports waiting to be sent again (nativesdk NoticeReportStore); kept in memory.
package nativesdk.ad.common.storage;

import android.content.Context;

import nativesdk.ad.common.common.network.data.NoticeReport.NoticeReportData;

public class NoticeReportStore extends ReportStore<NoticeReportData> {
    private static NoticeReportStore instance;

    public static synchronized NoticeReportStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeReportStore();
        }
        return instance;
    }
}
