// Stand-in for the native-ad/app-wall SDK's task that turns the fetched ads into wall ads (nativesdk FetchTask).
package nativesdk.ad.common.redirect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.common.network.data.FetchAdResult;
import nativesdk.ad.common.model.AdInfo;

public class FetchTask {
    private final MarketResultListener listener;

    public FetchTask(Context context, int category, String adType, int page, MarketResultListener listener) {
        this.listener = listener;
    }

    public void execute() {
        List<AdInfo> ads = new ArrayList<AdInfo>();
        for (FetchAdResult.Ad f : MarketLoader.fetched) {
            AdInfo ad = new AdInfo();
            ad.id = f.campaignId;
            ad.title = f.title;
            ad.description = f.description;
            ad.iconUrl = f.iconUrl;
            ad.clickUrl = f.clickUrl;
            ad.packageName = f.packageName;
            ad.tags = f.tags;
            ads.add(ad);
        }
        listener.onAdsLoaded(ads);
    }
}
