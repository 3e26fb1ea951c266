// Stand-in for the native-ad/app-wall SDK's store of notice reports waiting to be sent again (nativesdk NoticeReportStore); kept in memory.
package nativesdk.ad.common.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.common.network.data.NoticeReport.NoticeReportData;

public class NoticeReportStore {
    private static NoticeReportStore instance;
    private final List<NoticeReportData> reports = new ArrayList<NoticeReportData>();

    public static synchronized NoticeReportStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeReportStore();
        }
        return instance;
    }

    public synchronized List<NoticeReportData> getAll() {
        return new ArrayList<NoticeReportData>(reports);
    }

    public synchronized void remove(NoticeReportData d) {
        reports.remove(d);
    }
}
