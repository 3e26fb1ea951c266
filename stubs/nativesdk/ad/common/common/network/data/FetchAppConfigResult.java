// Stand-in for the native-ad/app-wall SDK's app-config response (nativesdk FetchAppConfigResult): the native-ad sources of the wall header.
package nativesdk.ad.common.common.network.data;

public class FetchAppConfigResult {
    public static class DKConfig {
        public int priority;
        public String source;
        public String id;
        public long cacheTime;
    }
}
