// Stand-in part shared by the native-ad/app-wall SDK's GpReportStore and NoticeReportStore: reports waiting to be sent again, kept in memory.
package nativesdk.ad.common.storage;

import java.util.ArrayList;
import java.util.List;

public class ReportStore<T> {
    private final List<T> reports = new ArrayList<T>();

    public synchronized List<T> getAll() {
        return new ArrayList<T>(reports);
    }

    public synchronized void remove(T d) {
        reports.remove(d);
    }
}
