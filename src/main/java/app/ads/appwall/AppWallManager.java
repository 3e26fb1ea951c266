/*
 * Keeps one process-wide manager that loads app-wall ads and tells waiting listeners when a load
 * ends. Callers register an AppWallListener through a load method. requestAppWall then either
 * starts a MarketLoader with this manager as its callback, or answers at once from the ads it
 * already holds. A non-empty onAdsFetched starts a FetchTask, and onAdsLoaded stores the list,
 * notifies, persists and preloads images. Listeners are one-shot: the list is cleared after every
 * finish or error. getAdsByMode serves filtered views of the stored list.
 */
package app.ads.appwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nativesdk.ad.common.ads.AdResult;
import nativesdk.ad.common.common.network.data.FetchAdResult;
import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.modules.activityad.callback.AppWallListener;
import nativesdk.ad.common.modules.activityad.callback.NativeAdManager;
import nativesdk.ad.common.modules.activityad.imageloader.CacheWhitelist;
import nativesdk.ad.common.redirect.AdStorage;
import nativesdk.ad.common.redirect.FetchTask;
import nativesdk.ad.common.redirect.MarketLoadListener;
import nativesdk.ad.common.redirect.MarketLoader;
import nativesdk.ad.common.redirect.MarketResultListener;
import nativesdk.ad.common.task.base.BaseTask;
import nativesdk.ad.common.util2.AppConfig;
import nativesdk.ad.common.util2.SdkPreferences;

public class AppWallManager implements MarketLoadListener, MarketResultListener, NativeAdManager {
    private static AppWallManager instance;

    private Context context;
    private MarketLoader loader;
    /**
     * These listeners wait for the current load. The list is emptied whenever a load finishes or
     * fails, so each registration gets at most one end callback.
     */
    private List<AppWallListener> appWallListeners = new ArrayList<>();
    private List<AdInfo> adList = new ArrayList<>();

    private AppWallManager(Context context) {
        this.context = context;
    }

    /**
     * The application context is stored instead of the caller's, so the singleton does not keep an
     * Activity alive.
     */
    public static synchronized AppWallManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppWallManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void loadAppWall(AppWallListener listener, boolean forceLoad, boolean mustRequest, String origin, int adTypes) {
        if (listener != null) {
            appWallListeners.add(listener);
        }
        // Uses the defaults: mode 1, page size 1 and an empty list type.
        requestAppWall(forceLoad, 1, 1, "", mustRequest, origin, listener, adTypes);
    }

    public void loadAppWallWithOptions(AppWallListener listener, boolean forceLoad, int adType, int pageSize, String listType, boolean mustRequest, String origin, int adTypes) {
        if (listener != null) {
            appWallListeners.add(listener);
        }
        requestAppWall(forceLoad, adType, pageSize, listType, mustRequest, origin, listener, adTypes);
    }

    public void removeListener(AppWallListener listener) {
        appWallListeners.remove(listener);
        int size = appWallListeners.size();
    }

    private void requestAppWall(boolean forceLoad, int adType, int pageSize, String listType, boolean mustRequest, String origin, AppWallListener listener, int adTypes) {

        // Without a market source id, the listener is dropped and never gets a callback.
        if (TextUtils.isEmpty(SdkPreferences.getMarketSourceId(context))) {
            removeListener(listener);
            return;
        }

        // Any mode other than 2 or 3 becomes 1, the same rule getAdsByMode applies.
        if (!(adType == 2 || adType == 3)) {
            adType = 1;
        }
        if (forceLoad) {

            // A forced load cancels any running loader and always starts a new one.
            if (loader != null && loader.getStatus().equals(BaseTask.Status.RUNNING)) {
                loader.cancel(true);
                AdLog.debugWithTag("MarketLoader", "Loading and force reload.");
            }
            loader = new MarketLoader(context, SdkPreferences.getMarketSourceId(context), listType, AppConfig.getInstance(context).getMaxRetries(), pageSize, 1, "google", origin, this, mustRequest, "appwall", -1, adTypes);
            loader.execute();
        } else {
            // The caller's listener is already registered, so it is notified when the running load
            // ends.
            if (loader != null && loader.getStatus().equals(BaseTask.Status.RUNNING)) {
                AdLog.debugWithTag("MarketLoader", "Already loading, do nothing!");
                return;
            }

            SharedPreferences preferences = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
            long timeStamp = System.currentTimeMillis();
            // The default -1 makes the elapsed time exceed any interval, so the first request
            // always loads. For example, with a 30-minute interval and a last success 45 minutes
            // ago, a new load starts.
            long lastTime = preferences.getLong("last_get_appwall_task_success_time", -1L);
            List<AdInfo> adsByCategory = getAdsByMode(adType);
            // A reload also happens when the requested mode has no visible ads, however recent the
            // last success was.
            if ((timeStamp - lastTime) > AppConfig.getInstance(context).getIntervalMillis() || adsByCategory == null || adsByCategory.size() == 0) {
                if (loader != null) {
                    loader.cancel(true);
                }

                loader = new MarketLoader(context, SdkPreferences.getMarketSourceId(context), listType, AppConfig.getInstance(context).getMaxRetries(), pageSize, 1, "google", origin, this, mustRequest, "appwall", -1, adTypes);
                loader.execute();
            } else {
                AdLog.debugWithTag("MarketLoader", "Data already loaded");
                // The cached answer notifies every registered listener, including any left waiting
                // from earlier calls.
                for (AppWallListener appWallListener : appWallListeners) {
                    appWallListener.onLoadFinished();
                }
                appWallListeners.clear();
            }
        }
    }

    @Override
    public void onAdsFetched(List<FetchAdResult.Ad> ads) {

        // An empty fetch ends the load with the stored ads unchanged.
        if (ads == null || ads.size() == 0) {
            for (AppWallListener appWallListener : appWallListeners) {
                appWallListener.onLoadFinished();
            }
            appWallListeners.clear();
            return;
        }

        // The fetched ads themselves are not passed on; FetchTask is started with this manager as
        // its callback.
        FetchTask task = new FetchTask(context, -1, "appwall", 1, this);
        task.execute();
    }

    @Override
    public void onAdsLoaded(List<AdInfo> adList) {
        if (adList == null || adList.size() == 0) {
            for (AppWallListener appWallListener : appWallListeners) {
                appWallListener.onLoadFinished();
            }
            appWallListeners.clear();
            return;
        }

        // The stored list is replaced, and listeners are notified before the ads are saved and
        // their images preloaded.
        this.adList = adList;
        for (AppWallListener appWallListener : appWallListeners) {
            appWallListener.onLoadFinished();
        }
        appWallListeners.clear();

        saveAds(adList);
        preloadImages(adList);
    }

    @Override
    public void onLoadStart() {
        for (AppWallListener appWallListener : appWallListeners) {
            appWallListener.onLoadStart();
        }
    }

    @Override
    public void onLoadError(Error e) {
        for (AppWallListener appWallListener : appWallListeners) {
            appWallListener.onLoadError(e);
        }
        appWallListeners.clear();
    }

    @Override
    public void onUpdate(AdResult adResult, boolean isSuccess, String type, boolean mustRequest) {

    }

    /**
     * Always returns a new list, which is empty when nothing is stored or nothing matches. Mode 1
     * returns every stored ad, mode 2 returns ads that carry none of the tab filter tags, and mode
     * 3 returns ads that carry one.
     */
    public List<AdInfo> getAdsByMode(int adType) {
        if (!(adType == 2 || adType == 3)) {
            adType = 1;
        }

        List<AdInfo> tempList = new ArrayList<>();
        List<String> tags = SdkPreferences.getTabFilters(context);

        if (adList != null && adList.size() != 0) {
            if (adType == 1) {
                tempList.addAll(adList);
            } else if (adType == 2) {
                // Ads carrying none of the filter tags
                for (AdInfo ad : adList) {
                    boolean match = true;
                    for (String tag : tags) {
                        if (ad.tags.contains(tag)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        tempList.add(ad);
                    }
                }
            } else if (adType == 3) {
                // Ads carrying a filter tag, grouped by tag
                for (String tag : tags) {
                    // The outer loop runs over tags, so results are grouped in filter order and an
                    // ad matching two tags appears twice. For example, with filters [a, b], an ad
                    // tagged a and b is added once under each.
                    for (AdInfo ad : adList) {
                        if (ad.tags.contains(tag)) {
                            tempList.add(ad);
                        }
                    }
                }
            }
        }

        // Ads whose visible field is 0 are removed after selection, so this applies to every mode.
        for (Iterator<AdInfo> iterator = tempList.iterator(); iterator.hasNext(); ) {
            AdInfo ad = iterator.next();
            if (ad.visible == 0) {
                iterator.remove();
            }
        }

        return tempList;
    }

    private void saveAds(List<AdInfo> ads) {
        // Saved under the current market source id.
        AdStorage.getInstance(context).save(SdkPreferences.getMarketSourceId(context), ads);
    }

    private void preloadImages(List<AdInfo> ads) {
        // Adds each ad's image URL to the image cache whitelist.
        for (AdInfo ad : ads) {
            CacheWhitelist.getInstance().add(context, ad.imageUrl);
        }
    }
}
