// Stand-in for the Mintegral SDK's campaign loader: campaigns come from the local ad source (adsource.LocalAd), answered later on the main thread.
package com.mintegral.msdk.appwall.loader;

import android.content.Context;

import com.mintegral.msdk.appwall.config.WallTabConfig;
import com.mintegral.msdk.appwall.request.listener.WallLoadListener;
import com.mintegral.msdk.core.entity.CampaignEx;
import com.mintegral.msdk.core.entity.CampaignUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adsource.LocalAd;

public class WallLoader {
    private boolean cancelled;

    public WallLoader(Context context) {
    }

    public void cancel() {
        cancelled = true;
    }

    /** The wall's campaigns, leaving out those whose ids are in excludeIds (comma-separated: the ones already shown). */
    public void load(int type, String unitId, int loadType, String excludeIds, WallTabConfig config,
            WallLoadListener listener, String flag) {
        List<LocalAd> ads = LocalAd.take(config.getAdNum());
        List<String> excluded = Arrays.asList(excludeIds.split(","));
        List<CampaignEx> campaigns = new ArrayList<CampaignEx>();
        for (int i = 0; i < ads.size(); i++) {
            if (!excluded.contains(String.valueOf(i))) {
                campaigns.add(new CampaignEx(ads.get(i), String.valueOf(i)));
            }
        }
        answer(campaigns, listener);
    }

    /** A native (feed) ad for the wall's header. */
    public void loadFeeds(String placementId, int sourceType, WallLoadListener listener) {
        List<LocalAd> ads = LocalAd.take(3);
        List<CampaignEx> campaigns = new ArrayList<CampaignEx>();
        for (int i = 0; i < ads.size(); i++) {
            campaigns.add(new CampaignEx(ads.get(i), String.valueOf(i)));
        }
        answer(campaigns, listener);
    }

    private void answer(List<CampaignEx> campaigns, WallLoadListener listener) {
        LocalAd.post(() -> {
            if (cancelled) {
                return;
            }
            if (campaigns.isEmpty()) {
                listener.onFailure(-1, "no campaigns");
            } else {
                listener.onSuccess(new CampaignUnit(campaigns));
            }
        });
    }
}
