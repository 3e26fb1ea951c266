// Stand-in for the native-ad/app-wall SDK's wall fetch (nativesdk MarketLoader): there is no ad server here, the ads come from the local ad source (adsource.LocalAd), answered on the main thread.
package nativesdk.ad.common.redirect;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import adsource.LocalAd;
import nativesdk.ad.common.common.network.data.FetchAdResult;
import nativesdk.ad.common.task.base.BaseTask;

public class MarketLoader extends BaseTask {
    /** The ads of the last fetch, read by FetchTask. */
    static List<FetchAdResult.Ad> fetched = new ArrayList<FetchAdResult.Ad>();

    private final Context context;
    private final MarketLoadListener listener;

    public MarketLoader(Context context, String sourceId, String listType, int maxRetries, int page, int pageCount,
                        String market, String origin, MarketLoadListener listener, boolean mustRequest, String adType,
                        int category, int adTypes) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        status = Status.RUNNING;
        listener.onLoadStart();
        LocalAd.post(() -> {
            if (status != Status.RUNNING) {
                return;
            }
            List<FetchAdResult.Ad> ads = new ArrayList<FetchAdResult.Ad>();
            List<LocalAd> local = LocalAd.take(LocalAd.ads.size());
            for (int i = 0; i < local.size(); i++) {
                LocalAd l = local.get(i);
                FetchAdResult.Ad ad = new FetchAdResult.Ad();
                ad.campaignId = "local" + (i + 1);
                ad.title = l.title;
                ad.description = l.body;
                ad.iconUrl = l.iconUrl;
                ad.clickUrl = l.url;
                ad.tags = l.category;
                ad.packageName = Uri.parse(l.url).getQueryParameter("id");
                ads.add(ad);
            }
            fetched = ads;
            status = Status.FINISHED;
            context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE).edit()
                    .putLong("last_get_appwall_task_success_time", System.currentTimeMillis()).apply();
            listener.onAdsFetched(ads);
        });
    }
}
