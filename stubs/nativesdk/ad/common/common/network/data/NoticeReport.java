// Stand-in for the native-ad/app-wall SDK's notice (beacon) report record (nativesdk NoticeReport).
package nativesdk.ad.common.common.network.data;

public class NoticeReport {
    public static class NoticeReportData {
        public long id;
        public String url;
        public int retryCount;
        public long createTime;
        public String info;
        public String extra;
    }
}
