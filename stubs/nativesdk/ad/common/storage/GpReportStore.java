// Stand-in for the native-ad/app-wall SDK's store of gp (Play click) reports waiting to be sent again (nativesdk GpReportStore); kept in memory.
package nativesdk.ad.common.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.common.network.data.GpReport.GpReportData;

public class GpReportStore {
    private static GpReportStore instance;
    private final List<GpReportData> reports = new ArrayList<GpReportData>();

    public static synchronized GpReportStore getInstance(Context context) {
        if (instance == null) {
            instance = new GpReportStore();
        }
        return instance;
    }

    public synchronized List<GpReportData> getAll() {
        return new ArrayList<GpReportData>(reports);
    }

    public synchronized void remove(GpReportData d) {
        reports.remove(d);
    }
}
