// Stand-in for the native-ad/app-wall SDK's gp (Play click) report record (nativesdk GpReport).
package nativesdk.ad.common.common.network.data;

public class GpReport {
    public static class GpReportData {
        public long id;
        public String url;
        public int retryCount;
        public long createTime;
    }
}
