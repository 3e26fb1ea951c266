// Stand-in for the native-ad/app-wall SDK's callback of the task that turns fetched ads into wall ads (nativesdk MarketResultListener).
package nativesdk.ad.common.redirect;

import java.util.List;

import nativesdk.ad.common.ads.AdResult;
import nativesdk.ad.common.model.AdInfo;

public interface MarketResultListener {
    void onAdsLoaded(List<AdInfo> adList);

    void onUpdate(AdResult adResult, boolean isSuccess, String type, boolean mustRequest);
}
