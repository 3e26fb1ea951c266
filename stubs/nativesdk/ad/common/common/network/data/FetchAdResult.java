// Stand-in for the native-ad/app-wall SDK's ad-fetch response (nativesdk FetchAdResult): the fetched ads.
package nativesdk.ad.common.common.network.data;

import java.util.List;

public class FetchAdResult {
    public List<Ad> ads;

    public static class Ad {
        public String campaignId, title, description, iconUrl, clickUrl, packageName, tags;
    }
}
