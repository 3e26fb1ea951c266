// Stand-in for the native-ad/app-wall SDK's wall-fetch callback (nativesdk MarketLoadListener).
package nativesdk.ad.common.redirect;

import java.util.List;

import nativesdk.ad.common.common.network.data.FetchAdResult;

public interface MarketLoadListener {
    void onLoadStart();

    void onAdsFetched(List<FetchAdResult.Ad> ads);

    void onLoadError(Error e);
}
