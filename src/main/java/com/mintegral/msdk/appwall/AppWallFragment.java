/*
 * Runs one tab of an app wall as a support Fragment. It fills a list of app campaigns, taken
 * either from a local database cache or from a network request, lays out optional layered headers,
 * and records impressions and clicks. Loading starts in tryLoadWall, which waits until
 * onCreateView has run and the fragment is visible. The fields dataLoaded, adList, firstLoad and
 * loadMoreRequested decide whether a result builds the list, appends to it, or swaps in the retry
 * view. Network requests go through WallLoader objects kept in pendingLoaders so onDestroy can
 * cancel them. Separately, when the tab has an AdSourceConfig, one header ad is fetched by
 * draining a queue of source types through loadFromSource, where a failure or an 8-second timeout
 * moves on to the next source.
 */
package com.mintegral.msdk.appwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mintegral.msdk.appwall.adapter.WallListAdapter;
import com.mintegral.msdk.appwall.config.AdSourceConfig;
import com.mintegral.msdk.appwall.config.LayerTitle;
import com.mintegral.msdk.appwall.config.WallTabConfig;
import com.mintegral.msdk.appwall.loader.WallLoader;
import com.mintegral.msdk.appwall.request.listener.WallLoadListener;
import com.mintegral.msdk.appwall.track.WallReporter;
import com.mintegral.msdk.appwall.track.model.TrackBatch;
import com.mintegral.msdk.appwall.track.model.TrackData;
import com.mintegral.msdk.appwall.track.model.TrackReporter;
import com.mintegral.msdk.appwall.util.ViewUtils;
import com.mintegral.msdk.appwall.view.IconImageView;
import com.mintegral.msdk.appwall.view.StarView;
import com.mintegral.msdk.appwall.view.ZoomTextView;
import com.mintegral.msdk.click.ClickManager;
import com.mintegral.msdk.core.common.SdkConfig;
import com.mintegral.msdk.core.common.image.ImageLoadListener;
import com.mintegral.msdk.core.common.image.ImageLoader;
import com.mintegral.msdk.core.common.report.ClickReporter;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.core.db.CampaignDao;
import com.mintegral.msdk.core.db.DatabaseHelper;
import com.mintegral.msdk.core.entity.CampaignEx;
import com.mintegral.msdk.core.entity.CampaignUnit;
import com.mintegral.msdk.core.entity.InstalledApp;
import com.mintegral.msdk.core.fragment.BaseFragment;
import com.mintegral.msdk.core.mediation.AdmobLoader;
import com.mintegral.msdk.core.mediation.MyTargetLoader;
import com.mintegral.msdk.core.utils.CommonUtils;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.setting.Setting;
import com.mintegral.msdk.setting.SettingManager;
import com.mintegral.msdk.shell.MTGActivity;
import com.mintegral.msdk.widget.MTGImageView;
import com.mintegral.msdk.widget.SingleClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;

/**
 * The layout code uses raw framework constants. In LayoutParams, -1 is MATCH_PARENT and -2 is
 * WRAP_CONTENT. Visibility 0, 4 and 8 are VISIBLE, INVISIBLE and GONE. Gravity 1 is
 * CENTER_HORIZONTAL, 16 is CENTER_VERTICAL, 17 is CENTER and 48 is TOP. LinearLayout orientation 0
 * is horizontal and 1 is vertical. setTextSize(0, n) takes pixels, which is why every size passes
 * through dip2px first.
 */
public final class AppWallFragment extends BaseFragment {
    /**
     * Set by onDestroy. The network and feed callbacks test it first, so a response that arrives
     * after the fragment is gone does not touch views.
     */
    boolean destroyed;
    /**
     * Campaigns backing the list adapter. It stays null until setupListView copies the first
     * result into it, and showRetryView sets it back to null. Its ids are sent as the exclusion
     * list on the next network request.
     */
    private List<CampaignEx> adList;
    private Context context;
    /**
     * Replaced by a freshly inflated view on every showLoadingView call, so only the latest
     * instance can be removed by hideLoadingView.
     */
    private View loadingView;
    /**
     * Single container returned by onCreateView. The loading view, retry view and list view take
     * turns as its children, each swap clearing it first.
     */
    private RelativeLayout rootLayout;
    /**
     * Inflated once by createRetryView and reused. It stays null if inflation threw, in which case
     * showRetryView shows nothing.
     */
    private View retryView;
    /**
     * True when the tab config carries an AdSourceConfig. Only then does tryLoadWall schedule the
     * header ad load.
     */
    private boolean hasAdSourceConfig;
    private WallListView listView;
    private WallListAdapter adapter;
    /**
     * Set when the list is scrolled to the bottom. From then on an offline state, an empty
     * response or a failure ends in a toast, and the list is kept rather than replaced by the
     * retry screen.
     */
    private boolean loadMoreRequested = false;
    /**
     * Blocks repeat loads in tryLoadWall. It is set by a cache hit or any network success, and
     * cleared by showRetryView so the retry button can load again.
     */
    private boolean dataLoaded;
    /**
     * First header view of the list. It is created hidden and made visible only when a header ad
     * is laid out into it, which may happen before or after the list exists.
     */
    private LinearLayout headerLayout;
    /**
     * Eight dp in pixels. It is the horizontal padding of the root and is subtracted twice in the
     * grid and row width calculations.
     */
    private int padding;
    /**
     * Copied from AdSourceConfig.isZoom and passed to the call-to-action button of the feed
     * header.
     */
    private boolean zoomEnabled = false;

    /**
     * Created lazily in initFeedsLayout the first time a header ad has an impression-only URL.
     */
    ClickReporter clickHelper;

    /**
     * AdMob ad views kept across calls to initAdmobLayout, so a second header ad of the same kind
     * reuses the same container.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Cleared after the first network success builds the list. Later successes then take the
     * append branch instead.
     */
    private boolean firstLoad = true;
    /**
     * Load type derived from the tab type in the constructor. Network results, successful or
     * failed, are applied only while currentLoadType still equals this value.
     */
    private int baseLoadType;

    private boolean headerShown;

    /**
     * visibleToUser is set by setUserVisibleHint, and viewCreated is set the first time
     * onCreateView builds the root. tryLoadWall proceeds only when both are true, whichever
     * arrives last.
     */
    private boolean visibleToUser;
    private boolean viewCreated;
    /**
     * Every WallLoader started by this fragment is added here. onDestroy cancels them, then sets
     * the list to null, and the add sites check for null so loaders created afterwards are simply
     * not tracked.
     */
    private List<WallLoader> pendingLoaders;
    /**
     * Collects impression records for the grid, row, list and header. It is registered with
     * listenerBus in the constructor.
     */
    public TrackBatch impressionTracker;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment.
     * It carries the 100 ms header-ad start and the 8-second source timeouts, all dropped in
     * onDestroy.
     */
    private Handler handler;
    private String unitId;
    private int currentLoadType;
    private AdSourceConfig adSourceConfig;
    private int wallId;
    /**
     * Receives one TrackData per click from handleAdClicked.
     */
    public TrackReporter eventSender;
    public TrackReporter listenerBus;

    WallTabConfig wallConfig;

    ClickManager clickManager;

    /**
     * Wires the shared reporters and click handling, and reads the tab settings. wallConfig and
     * listenerBus are dereferenced here, so both must be non-null. Example: a tab whose getType()
     * is 3 gets baseLoadType 2, and a tab of type 0 gets 0. currentLoadType starts equal to it
     * either way.
     */
    public AppWallFragment(Context context1, TrackReporter eventSender, TrackReporter listenerBus,
            ClickManager clickManager, String unitId,
            WallTabConfig wallConfig,
            WallReporter statsReporter,
            int wallId) {
        this.pendingLoaders = new ArrayList<>();

        this.loadMoreRequested = false;
        this.zoomEnabled = false;
        this.firstLoad = true;
        this.context = context1;
        // Seeds the SDK-wide context only when none is set yet, so a context registered earlier is
        // kept. Later code reads SdkController's context for install checks and ad loaders.
        if (SdkController.getInstance().getContext() == null && this.context != null) {
            SdkController.getInstance().setContext(this.context);
        }

        this.handler = new Handler();
        this.wallConfig = wallConfig;
        this.statsReporter = statsReporter;
        // Any nonzero tab type maps to load type 2, and type 0 maps to 0. The chosen value is sent
        // with every network request.
        this.baseLoadType = this.wallConfig.getType() != 0 ? 2 : 0;
        this.currentLoadType = this.baseLoadType;

        this.clickManager = clickManager;

        this.unitId = unitId;
        // A present AdSourceConfig enables header ads and decides whether the header button zooms.
        // Without it both stay off.
        this.adSourceConfig = wallConfig.getAdSourceConfig();
        if (this.adSourceConfig != null) {
            this.hasAdSourceConfig = true;
            this.zoomEnabled = this.adSourceConfig.isZoom();
        }

        this.wallId = wallId;
        // Converts 8 dp to pixels once. Example: at a density of 2 this is 16 px.
        this.padding = CommonUtils.dip2px(this.context, 8.0F);

        this.eventSender = eventSender;
        this.listenerBus = listenerBus;
        // One impression batch per fragment, added to listenerBus so the bus holds it with the
        // other tracks before any impressions are recorded into it.
        this.impressionTracker = new TrackBatch();
        this.listenerBus.addTrack(this.impressionTracker);
    }

    /**
     * Marks the fragment destroyed before anything else, so loader callbacks arriving during or
     * after teardown return early. removeCallbacksAndMessages(null) drops every pending runnable,
     * including the delayed header load and any LoadTimeoutTask, so no source fallback starts
     * after destruction. The root layout is recycled only inside the branch taken when at least
     * one loader was started.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        this.handler.removeCallbacksAndMessages(null);
        // Cancels each tracked loader, skipping null entries. Clearing and nulling the list
        // afterwards stops later loaders from being tracked or cancelled twice.
        if (this.pendingLoaders != null && this.pendingLoaders.size() > 0) {
            for (int index = 0; index < this.pendingLoaders.size(); ++index) {
                WallLoader loader = this.pendingLoaders.get(index);
                if (loader != null) {
                    loader.cancel();
                }
            }

            this.pendingLoaders.clear();
            this.pendingLoaders = null;
            ViewUtils.recycle(this.rootLayout);
        }

    }

    public final WallReporter statsReporter;

    /**
     * Requests the next page of campaigns for this tab. When SdkConfig.checkNetwork is on and the
     * device is offline, no request is made. Otherwise the ids already in adList are sent as
     * exclusions, so a load-more returns new campaigns. The listener either builds the list (first
     * load), appends to adList (later loads), or switches to the retry view or a toast depending
     * on loadMoreRequested.
     */
    private void loadNetworkAds() {
        if (this.context != null && SdkConfig.checkNetwork && !CommonUtils.isNetworkAvailable(this.context)) {
            if (this.loadMoreRequested) { // the wall keeps its ads, as when a load-more fails
                this.listView.stopLoading();
                Toast.makeText(this.context.getApplicationContext(), "Load failed", 0).show();
            } else {
                // First load while offline: the whole content area becomes the retry view, which
                // also clears dataLoaded and adList.
                this.showRetryView("Network unavailable,please check your network and try again.");
            }
        } else {
            WallLoader loader = new WallLoader(this.context);
            // Tracked so onDestroy can cancel an in-flight request. After destruction the list is
            // null and the loader runs untracked.
            if (this.pendingLoaders != null) {
                this.pendingLoaders.add(loader);
            }

            // Stays empty when adList is null or empty, so the first request excludes nothing.
            // Example: adList holding campaigns with ids 11 and 12 builds the array [11, 12],
            // which CommonUtils.toIdString turns into the string sent with the request.
            String excludeIds = "";
            if (this.adList != null && this.adList.size() > 0) {
                JSONArray ids = new JSONArray();

                for (CampaignEx campaign : this.adList) {
                    ids.put(campaign.getId());
                }

                if (ids.length() > 0) {
                    excludeIds = CommonUtils.toIdString(ids);
                }
            }

            WallLoadListener listener = new WallLoadListener() {
                @Override
                public final void onSuccess(CampaignUnit result) {
                    // dataLoaded is set before the destroyed check, so even a discarded response
                    // stops tryLoadWall from loading again.
                    AppWallFragment.this.dataLoaded = true;
                    if (AppWallFragment.this.destroyed) {
                        return;
                    }

                    // Ends the list's bottom-loading state and removes the loading and retry views
                    // before the result is inspected. An empty result then puts the retry view or
                    // a toast in their place.
                    if (AppWallFragment.this.listView != null) {
                        AppWallFragment.this.listView.stopLoading();
                    }

                    AppWallFragment.this.hideLoadingView();
                    AppWallFragment.this.hideRetryView();
                    if (result != null && result.getAds() != null && result.getAds().size() > 0) {
                        List campaigns = result.getAds();
                        List shown = new ArrayList<>();
                        // Campaigns are post-processed by CommonUtils before any filtering or
                        // impression ping reads them.
                        CommonUtils.processCampaigns(campaigns);
                        FragmentActivity activity = AppWallFragment.this.getActivity();
                        boolean installedFound = false;
                        // The impression ping fires only when the host activity is an MTGActivity.
                        // The first load under that activity sends the first campaign's impression
                        // URL as is and sets the activity flag. Every later load, including
                        // load-more pages, sends the same URL with "&imp=1" appended. Example: a
                        // URL ending in "?x=1" is sent as "?x=1&imp=1" on the second load.
                        if (activity != null && AppWallFragment.this.getActivity() instanceof MTGActivity) {
                            MTGActivity mtgActivity = (MTGActivity) AppWallFragment.this.getActivity();
                            if (!mtgActivity.impressionReported) {
                                mtgActivity.impressionReported = true;
                                CampaignEx first = (CampaignEx) campaigns.get(0);
                                ClickManager.trackUrl(AppWallFragment.this.context, first,
                                        AppWallFragment.this.unitId, first.getImpressionUrl(), false, true);
                            } else {
                                CampaignEx first = (CampaignEx) campaigns.get(0);
                                String impressionUrl = first.getImpressionUrl() + "&imp=1";
                                ClickManager.trackUrl(AppWallFragment.this.context, first,
                                        AppWallFragment.this.unitId, impressionUrl, false, true);
                            }
                        }

                        // Results are applied only if the load type has not changed since
                        // construction. Otherwise the response is dropped after the views were
                        // hidden.
                        if (AppWallFragment.this.currentLoadType == AppWallFragment.this.baseLoadType) {
                            new ClickManager(SdkController.getInstance().getContext(), AppWallFragment.this.unitId);
                            for (CampaignEx campaign : (List<CampaignEx>) campaigns) {
                                campaign.setTabId(AppWallFragment.this.wallConfig.getTabId());
                                // Installed campaigns are recorded in SdkController's
                                // installed-app list whenever that list exists. This happens for
                                // every campaign in the response, before and regardless of the
                                // display cap.
                                boolean installed = CommonUtils.isAppInstalled(
                                        SdkController.getInstance().getContext(), campaign.getPackageName());
                                if (installed && SdkController.getInstalledApps() != null) {
                                    InstalledApp installedApp = new InstalledApp(campaign.getId(), campaign.getPackageName());
                                    SdkController.getInstalledApps().add(installedApp);
                                    installedFound = true;
                                }

                                // Filtering keeps a campaign only while fewer than maxCount are
                                // kept, its offer type is not 99, and either it is not installed
                                // or CommonUtils.canShowInstalled allows it. Example: maxCount 3
                                // with A (new), B (offer 99), C (installed, not allowed), D, E
                                // keeps A, D, E. With maxCount 0 nothing is kept.
                                int maxCount = AppWallFragment.this.wallConfig.getMaxCount();
                                if (shown.size() < maxCount && campaign.getOfferType() != 99) {
                                    if (!installed) {
                                        shown.add(campaign);
                                        continue;
                                    }
                                    if (CommonUtils.canShowInstalled(campaign)) {
                                        shown.add(campaign);
                                    }
                                }
                            }

                            // The installed-app list is saved once per response, only if at least
                            // one installed campaign was seen.
                            if (installedFound) {
                                SdkController.getInstance().saveInstalledApps();
                            }

                            // The first network result builds the list view and puts it in the
                            // root, replacing the loading view. Returning here skips the append
                            // branch below.
                            if (AppWallFragment.this.adList == null && AppWallFragment.this.firstLoad) {
                                AppWallFragment.this.setupListView(shown);
                                AppWallFragment.this.attachListView();
                                AppWallFragment.this.firstLoad = false;
                                return;
                            }

                            // Later pages are appended first and then pruned of installed
                            // campaigns. This order matters because removeInstalledApps derives
                            // the previous size from the combined list. If adList is null and this
                            // is no longer the first load, the page is not shown.
                            if (AppWallFragment.this.adList != null) {
                                AppWallFragment.this.adList.addAll(shown);
                                AppWallFragment.this.removeInstalledApps(shown);
                                AppWallFragment.this.adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (!AppWallFragment.this.loadMoreRequested) {
                        AppWallFragment.this
                                .showRetryView("Couldn't load Market.Please try again later.");
                    } else {
                        AppWallFragment.this.showNoMoreData();
                    }
                }

                @Override
                public final void onFailure(int code, String message) {
                    if (!AppWallFragment.this.destroyed) {
                        if (AppWallFragment.this.listView != null) {
                            AppWallFragment.this.listView.stopLoading();
                        }

                        AppWallFragment.this.hideLoadingView();
                        AppWallFragment.this.hideRetryView();
                        if (AppWallFragment.this.currentLoadType == AppWallFragment.this.baseLoadType) {
                            if (AppWallFragment.this.loadMoreRequested) {
                                if (code == -1) {
                                    AppWallFragment.this.showNoMoreData();
                                } else if (AppWallFragment.this.context != null) {
                                    Toast.makeText(AppWallFragment.this.context.getApplicationContext(),
                                            "Load failed", 0).show();
                                }
                            } else if (code == -1) {
                                AppWallFragment.this
                                        .showRetryView("Couldn't load Market.Please try again later.");
                            } else {
                                AppWallFragment.this.showRetryView(
                                        "Network unavailable,please check your network and try again.");
                            }
                        }

                    }
                }
            };
            // Passes the tab type, unit id, current load type, exclusion id string and tab config
            // to the loader. The listener above receives either onSuccess or onFailure.
            loader.load(this.wallConfig.getType(), this.unitId, this.currentLoadType, excludeIds, this.wallConfig,
                    listener, "2");
        }
    }

    /**
     * Precondition: campaigns have already been appended to adList, so previousSize is adList's
     * size before that append. Each newly added campaign that is installed and not allowed by
     * canShowInstalled is removed by object equality. Example: 10 existing plus 4 new makes 14, so
     * previousSize is 10; if all 4 are removed the size is back to 10 and the toast shows. An
     * empty campaigns list also leaves the sizes equal and shows the toast.
     */
    private void removeInstalledApps(List<CampaignEx> campaigns) {
        int previousSize = this.adList.size() - campaigns.size();
        for (CampaignEx campaign : campaigns) {
            if (CommonUtils.isAppInstalled(this.context, campaign.getPackageName())
                    && !CommonUtils.canShowInstalled(campaign)) {
                this.adList.remove(campaign);
            }
        }

        // Every newly added entry was dropped, so nothing new is shown.
        if (previousSize == this.adList.size()) {
            this.showNoMoreData();
        }
    }

    /**
     * Runs only once the view exists, the tab is visible, and no data is loaded yet, so it is safe
     * to call from both onCreateView and setUserVisibleHint. Each pass through the gate schedules
     * a header ad load when an AdSourceConfig exists. It then prefers cached campaigns for this
     * tab type and unit, and falls back to a network load only when the tab asks for at least one
     * ad.
     */
    private void tryLoadWall() {
        if (this.viewCreated && this.visibleToUser && !this.dataLoaded) {
            if (this.hasAdSourceConfig) {
                // The header ad chain starts 100 ms later on the handler, independently of the
                // list load below. onDestroy removing callbacks cancels it if the fragment goes
                // away first.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The AdSourceConfig is read again when the runnable runs. Its source
                        // order is copied into a fresh queue so the fallbacks can consume it.
                        // Example: order [6, 7, 1] polls 6 to start, and the queue [7, 1] travels
                        // with it for fallbacks. A null or empty order starts nothing.
                        List<Integer> sources = AppWallFragment.this.wallConfig.getAdSourceConfig().getSourceOrder();
                        String sourceUnitId = AppWallFragment.this.wallConfig.getAdSourceConfig().getUnitId();
                        Queue<Integer> queue;
                        if (sources != null && sources.size() > 0) {
                            queue = new LinkedList<>();
                            for (Integer source : sources) {
                                queue.add(source);
                            }
                        } else {
                            queue = null;
                        }

                        if (queue != null && queue.size() > 0) {
                            int source = queue.poll().intValue();
                            Logger.info("", "tab start queue adsource = " + source);
                            AppWallFragment.this.loadFromSource(queue, source, sourceUnitId, null);
                        }

                    }
                }, 100L);
            }

            // Reads campaigns cached for this tab type and unit, using the activity for the
            // database helper.
            CampaignDao dao = CampaignDao.getInstance(DatabaseHelper.getInstance(this.getActivity()));
            List<CampaignEx> cached = dao.getCampaigns(this.wallConfig.getType(), this.unitId);
            // A non-empty cache counts as loaded. The same MTGActivity impression rule as the
            // network path applies: the plain URL the first time, then the URL with "&imp=1".
            if (cached != null && cached.size() != 0) {
                this.dataLoaded = true;

                if (this.getActivity() != null && this.getActivity() instanceof MTGActivity) {
                    MTGActivity activity = (MTGActivity) this.getActivity();
                    if (!activity.impressionReported) {
                        activity.impressionReported = true;
                        CampaignEx first = cached.get(0);
                        ClickManager.trackUrl(this.context, first, this.unitId, first.getImpressionUrl(), false, true);
                    } else {
                        CampaignEx first = cached.get(0);
                        ClickManager.trackUrl(this.context, first, this.unitId, first.getImpressionUrl() + "&imp=1",
                                false, true);
                    }
                }

                // The cached rows are deleted right after being read, so each cached set is shown
                // at most once and the next load goes to the network.
                dao.deleteCampaigns(this.wallConfig.getType(), this.unitId);
                this.hideLoadingView();
                this.hideRetryView();
                this.setupListView(cached);
                this.attachListView();
            } else if (this.wallConfig != null && this.wallConfig.getAdNum() > 0) {
                this.showLoadingView();
                this.loadNetworkAds();
            }

        }
    }

    /**
     * Puts the list view into the root only if it is not already there. Removing all views first
     * clears the loading or retry view in the same step.
     */
    private void attachListView() {
        if (this.listView != null && this.rootLayout.indexOfChild(this.listView) == -1) {
            this.rootLayout.removeAllViews();
            this.rootLayout.addView(this.listView);
        }

    }

    /**
     * Fetches feed campaigns for the placement and uses the first eligible one as the header ad. A
     * campaign is eligible if it is non-null, its offer type is not 99, and it is either not
     * installed or allowed by canShowInstalled. Only a load failure moves on to the next queued
     * source. A success with no eligible campaign, or one without an image URL, ends the chain
     * with no header.
     */
    private void loadMvNativeAds(final Queue<Integer> queue, int sourceType, final String placementId,
            final Map<String, Object> params) {
        Logger.info("", "START LOAD MTG MVNATIVE");
        WallLoader loader = new WallLoader(this.context);
        if (this.pendingLoaders != null) {
            this.pendingLoaders.add(loader);
        }

        loader.loadFeeds(placementId, sourceType, new WallLoadListener() {
            @Override
            public final void onSuccess(CampaignUnit result) {
                Logger.debug("TabListFragment", "feed onSuccess");
                if (AppWallFragment.this.destroyed) {
                    return;
                }

                // Reads ads from the result before any null check on the result itself. The null
                // check applies only to the ad list.
                List campaigns = result.getAds();
                CommonUtils.processCampaigns(campaigns);
                if (campaigns != null && campaigns.size() > 0) {
                    CampaignEx chosen = null;

                    for (int index = 0; index < campaigns.size(); ++index) {
                        if (campaigns.get(index) != null) {
                            CampaignEx campaign = (CampaignEx) campaigns.get(index);
                            boolean installed = CommonUtils.isAppInstalled(AppWallFragment.this.context,
                                    campaign.getPackageName());
                            if (campaign.getOfferType() != 99) {
                                if (!installed) {
                                    chosen = campaign;
                                    break;
                                }
                                if (CommonUtils.canShowInstalled(campaign)) {
                                    chosen = campaign;
                                    break;
                                }
                            }
                        }
                    }

                    if (chosen != null) {
                        new ArrayList<>().add(chosen);
                        Log.e("TabListFragment", "initFeadsLayout()");
                        // The header is built only while attached to an activity and when the
                        // chosen campaign has a main image to show.
                        try {
                            if (AppWallFragment.this.getActivity() != null
                                    && !TextUtils.isEmpty(chosen.getImageUrl())) {
                                AppWallFragment.this.initFeedsLayout(chosen);
                            }
                        } catch (Exception e) {
                            // The header ad is optional.
                        }
                    }
                }
            }

            @Override
            public final void onFailure(int code, String message) {
                // Hands the rest of the queue to loadFromSource, polling the next source type. An
                // empty or null queue ends the chain silently.
                if (queue != null && queue.size() > 0) {
                    int next = queue.poll();
                    AppWallFragment.this.loadFromSource(queue, next, placementId, params);
                }
            }
        });
    }

    /**
     * Shared fallback step. It pops the next source type and dispatches it, and does nothing when
     * the queue is null or exhausted.
     */
    private void loadNextSource(Queue<Integer> queue, String placementId, Map<String, Object> params) {
        if (queue != null && queue.size() > 0) {
            this.loadFromSource(queue, queue.poll(), placementId, params);
        }

    }

    /**
     * Dispatches one header ad source. Types 1, 2 and any unlisted value load this SDK's own feed.
     * 3 checks for Facebook ads, 6 loads AdMob, and 7 loads myTarget. Each step polls at most one
     * entry before recursing, so the chain ends when the queue is empty. Example: a queue [6, 1]
     * after a failed type 7 tries AdMob next, then the own feed, then stops.
     */
    public final void loadFromSource(Queue<Integer> queue, int sourceType, String placementId,
            Map<String, Object> params) {
        switch (sourceType) {
            case 1:
                this.loadMvNativeAds(queue, 1, placementId, params);
                return;
            case 2:
                this.loadMvNativeAds(queue, 2, placementId, params);
                return;
            case 3: {
                SdkController.getInstance().getContext();
                SettingManager.getInstance();
                Setting setting = SettingManager.getSetting(SdkController.getInstance().getAppId());
                boolean allowed;
                // With the Facebook check enabled in the app's settings,
                // CommonUtils.canLoadFacebook decides. Without settings, or with the check off,
                // Facebook counts as allowed.
                if (setting != null && setting.isFacebookCheckEnabled()) {
                    allowed = CommonUtils.canLoadFacebook();
                } else {
                    allowed = true;
                }

                if (!allowed) {
                    this.loadNextSource(queue, placementId, params);
                    return;
                }

                try {
                    // Probes for the Facebook ads classes by name. A missing class throws
                    // ClassNotFoundException, which is caught below and moves on to the next
                    // source.
                    Class.forName("com.facebook.ads.Ad");
                    Class.forName("com.facebook.ads.AdError");
                    Class.forName("com.facebook.ads.NativeAd");
                    Logger.info("", "START LOAD MTG FACEBOOK");
                    // When the classes are present, this branch continues with the next queued
                    // source.
                    if (queue != null && queue.size() > 0) {
                        this.loadFromSource(queue, queue.poll(), placementId, params);
                    }
                    return;
                } catch (Exception e) {
                    Logger.error("", "make true you have facebook sdk in your project!");
                    this.loadNextSource(queue, placementId, params);
                    return;
                }
            }
            case 6:
                try {
                    // Probes for the AdMob classes. Their absence is caught as an Exception and
                    // the next source is tried.
                    Class.forName("com.google.android.gms.ads.AdLoader");
                    Class.forName("com.google.android.gms.ads.formats.NativeCustomTemplateAd");
                    Logger.info("wall", "START LOAD ADMOB");
                    new AdmobLoader();
                    Context appContext = SdkController.getInstance().getContext();
                    // Without an AdMob id in the ad source config, this source is skipped and the
                    // next one is dispatched.
                    String admobId = this.wallConfig.getAdSourceConfig().getAdmobId();
                    if (!TextUtils.isEmpty(admobId)) {
                        Logger.info("wall", "START LOAD ADMOB");
                        AdmobLoader admobLoader = new AdmobLoader();
                        // Initialises the AdMob loader for both native ad kinds. The fragment
                        // arguments' cancel_admob_audo_download_image flag, defaulting to false,
                        // is passed through. A failed init moves straight on to the next source
                        // without scheduling a timeout.
                        if (!admobLoader.init(appContext, admobId, "both", Boolean.valueOf(
                                this.getArguments().getBoolean("cancel_admob_audo_download_image", false)))) {
                            Logger.error("wall", "admob init error");
                            if (queue != null && queue.size() > 0) {
                                this.loadFromSource(queue, queue.poll(), placementId, params);
                            }
                            return;
                        }

                        // Falls back to the next ad source if this one does not answer in time.
                        LoadTimeoutTask timeoutTask = new LoadTimeoutTask(queue, placementId, params);
                        // The listener and the timeout share one LoadTimeoutTask. Whichever
                        // reports first decides whether the queue advances, and the other then
                        // does nothing.
                        InstallLoadListener listener = new InstallLoadListener(queue, placementId, params, timeoutTask);
                        // The timeout is posted before load is called. If load returns false, no
                        // callback comes and the queue still advances after 8000 ms.
                        this.handler.postDelayed(timeoutTask, 8000L);
                        if (!admobLoader.load(listener)) {
                            Logger.error("", "admob load error");
                        }
                        return;
                    }

                    if (queue != null && queue.size() > 0) {
                        this.loadFromSource(queue, queue.poll(), placementId, params);
                    }
                    return;
                } catch (Exception e) {
                    Logger.error("", "make true you have admob sdk in your project!");
                    this.loadNextSource(queue, placementId, params);
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                    this.loadNextSource(queue, placementId, params);
                    return;
                }
            case 7:
                try {
                    // Probes for the myTarget native ad classes. Their absence is caught below and
                    // the next source is tried.
                    Class.forName("ru.mail.android.mytarget.nativeads.NativePromoAd");
                    Class.forName("ru.mail.android.mytarget.nativeads.views.ContentStreamAdView");
                    Context appContext = SdkController.getInstance().getContext();
                    String myTargetId = this.wallConfig.getAdSourceConfig().getMyTargetId();
                    // An empty myTarget id skips this source.
                    if (TextUtils.isEmpty(myTargetId)) {
                        if (queue != null && queue.size() > 0) {
                            this.loadFromSource(queue, queue.poll(), placementId, params);
                        }

                        return;
                    }

                    Logger.info("wall", "START LOAD myTarget");
                    MyTargetLoader myTargetLoader = new MyTargetLoader();
                    // Same timeout pattern as AdMob: a failed init advances immediately, while a
                    // started load is raced against the 8-second LoadTimeoutTask. A header built
                    // from it goes through initFeedsLayout rather than the AdMob layout.
                    if (myTargetLoader.init(appContext, myTargetId)) {
                        LoadTimeoutTask timeoutTask = new LoadTimeoutTask(queue, placementId, params);
                        CardLoadListener listener = new CardLoadListener(queue, placementId, params, timeoutTask);
                        this.handler.postDelayed(timeoutTask, 8000L);
                        if (!myTargetLoader.load(listener)) {
                            Logger.debug("", "myTarget load error");
                        }
                    } else {
                        Logger.error("wall", "myTarget init error");
                        if (queue != null && queue.size() > 0) {
                            this.loadFromSource(queue, queue.poll(), placementId, params);
                        }
                    }

                    return;
                } catch (Exception e) {
                    Logger.error("", "make true you have myTarget sdk in your project!");
                    this.loadNextSource(queue, placementId, params);
                    return;
                }
            // Any unrecognised source type is passed to the own feed loader with its numeric
            // value.
            default:
                this.loadMvNativeAds(queue, sourceType, placementId, params);
        }
    }

    /**
     * Tracks visibility from the pager. Becoming visible tries to load, and tryLoadWall still
     * waits for onCreateView if the view does not exist yet. Becoming hidden only clears the flag
     * and does not cancel anything.
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            this.visibleToUser = true;
            Logger.info("wall", "setUservis load all");
            this.tryLoadWall();
        } else {
            this.visibleToUser = false;
        }

    }

    /**
     * The root is built once per fragment instance and reused whenever the framework asks for the
     * view again. A view can have only one parent, so a reused root is first detached from its old
     * container. Only the first creation shows the loading view and attempts a load.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootLayout == null) {
            // The root is built on the application context rather than the activity.
            this.rootLayout = new RelativeLayout(this.context.getApplicationContext());
            this.rootLayout.setPadding(this.padding, 0, this.padding, 0);
            this.showLoadingView();
            this.viewCreated = true;
            this.tryLoadWall();
        } else if (this.rootLayout.getParent() != null) {
            ((ViewGroup) this.rootLayout.getParent()).removeView(this.rootLayout);
        }

        return this.rootLayout;
    }

    /**
     * Inflates a new loading view from the layout id in the fragment arguments under
     * "wall_load_id". Otherwise it uses the mintegral_wall_click_loading layout, looked up by name
     * in the SDK's package. All root children are removed and the loader is centred (rule 13,
     * CENTER_IN_PARENT).
     */
    private void showLoadingView() {
        int layoutId;
        if (this.getArguments() != null && this.getArguments().containsKey("wall_load_id")) {
            layoutId = this.getArguments().getInt("wall_load_id");
            this.loadingView = View.inflate(this.context, layoutId, null);
        } else {
            layoutId = this.getResources().getIdentifier("mintegral_wall_click_loading", "layout",
                    SdkController.getInstance().getPackageName());
            this.loadingView = View.inflate(this.context, layoutId, null);
        }

        this.rootLayout.removeAllViews();
        // Forces the freshly inflated view to VISIBLE if its layout declared it GONE or INVISIBLE.
        if (this.loadingView.getVisibility() == 8 || this.loadingView.getVisibility() == 4) {
            this.loadingView.setVisibility(0);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13, -1);
        this.rootLayout.addView(this.loadingView, params);
    }

    /**
     * Removes the loading view only if it is currently a child of the root, so calling it twice or
     * before showLoadingView does nothing.
     */
    private void hideLoadingView() {
        if (this.loadingView != null && this.rootLayout.indexOfChild(this.loadingView) != -1) {
            this.loadingView.setVisibility(8);
            this.rootLayout.removeView(this.loadingView);
        }

    }

    /**
     * Resetting dataLoaded and adList makes the retry button's tryLoadWall go through the full
     * cache-then-network path again. The root's content is replaced by the centred retry view and
     * its description text is set to msg. If the retry view could not be created, only the state
     * is reset.
     */
    private void showRetryView(String msg) {
        if (this.retryView == null) {
            this.retryView = this.createRetryView();
        }

        this.dataLoaded = false;
        this.adList = null;
        if (this.retryView != null) {
            this.rootLayout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(13, -1);
            // Detaches the reused retry view from any previous parent before adding it, since a
            // view cannot have two parents.
            if (this.retryView.getParent() != null) {
                ((ViewGroup) this.retryView.getParent()).removeView(this.retryView);
            }

            this.rootLayout.addView(this.retryView, params);
            ((TextView) this.retryView.findViewById(this.getResources().getIdentifier("mintegral_retry_desc", "id",
                    SdkController.getInstance().getPackageName()))).setText(msg);
        }
    }

    /**
     * Removes the retry view only while it is attached to the root.
     */
    private void hideRetryView() {
        if (this.retryView != null && this.rootLayout.indexOfChild(this.retryView) != -1) {
            this.rootLayout.removeView(this.retryView);
        }

    }

    /**
     * Inflates mintegral_wall_retry and styles its button. The background comes from the
     * "wall_button_background_id" argument when given, otherwise from mintegral_wall_shape_btn.
     * The click reloads through tryLoadWall, which works because showRetryView cleared dataLoaded.
     * Any exception, such as a missing resource, is logged and gives null.
     */
    private View createRetryView() {
        try {
            int layoutId = this.getResources().getIdentifier("mintegral_wall_retry", "layout",
                    SdkController.getInstance().getPackageName());
            View view = View.inflate(this.context, layoutId, null);
            Button retryButton = (Button) view.findViewById(this.getResources().getIdentifier(
                    "mintegral_btn_wall_retry", "id", SdkController.getInstance().getPackageName()));
            if (this.getArguments() != null && this.getArguments().containsKey("wall_button_background_id")) {
                retryButton.setBackgroundDrawable(this.getResources()
                        .getDrawable(this.getArguments().getInt("wall_button_background_id")));
            } else {
                retryButton.setBackgroundDrawable(this.getResources().getDrawable(this.getResources()
                        .getIdentifier("mintegral_wall_shape_btn", "drawable", SdkController.getInstance().getPackageName())));
            }
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    AppWallFragment.this.tryLoadWall();
                }
            });
            return view;
        } catch (Exception e) {
            Logger.logException("tablist", "Exception", e);
            return null;
        }
    }

    /**
     * Builds the list once, with headers in this order: the header-ad container, then, when more
     * than 6 campaigns remain, title B and a 3×2 grid of campaigns 0–5. With more than 10, title C
     * and a row of campaigns 6–9 follow. Title D always comes last. The adapter is told to start
     * at listOffset. Example: 8 campaigns give offset 6 and list items 6–7; 12 campaigns give
     * offset 10 and list items 10–11.
     */
    private void setupListView(final List<CampaignEx> list) {
        if (this.listView == null) {
            ColorDrawable transColor = null;
            this.listView = new WallListView(this.context);
            // Transparent cache hint, divider, selector and background, with a 10 dp gap between
            // rows, so the cards draw their own look.
            this.listView.setCacheColorHint(0);
            transColor = new ColorDrawable(0);
            this.listView.setDivider(transColor);
            this.listView.setDividerHeight(CommonUtils.dip2px(this.context, 10.0F));
            transColor = new ColorDrawable(0);
            this.listView.setSelector(transColor);
            transColor = new ColorDrawable(0);
            this.listView.setBackgroundDrawable(transColor);
            int loadId = this.getResources().getIdentifier("mintegral_wall_loading", "layout",
                    SdkController.getInstance().getPackageName());
            View progress = View.inflate(this.context, loadId, null);

            // The inflated mintegral_wall_loading view is shown at the bottom of the list while
            // more is loading.
            this.listView.setBottomView(progress);
            this.listView.setOnScroolBottomListener(new WallListView.OnScrollBottomListener() {
                @Override
                public final void onScrollBottom() {
                    // Scrolling to the bottom loads another page only when the tab asks for a
                    // positive ad count, and marks the fragment as in load-more mode.
                    if (AppWallFragment.this.wallConfig != null && AppWallFragment.this.wallConfig.getAdNum() > 0) {
                        AppWallFragment.this.loadMoreRequested = true;
                        AppWallFragment.this.loadNetworkAds();
                    }

                }
            });
            // Reuses a header container that initFeedsLayout or initAdmobLayout may already have
            // filled, since the header ad load runs independently of the list.
            if (this.headerLayout == null) {
                this.headerLayout = new LinearLayout(this.context);
                this.headerLayout.setVisibility(8);
            }

            this.listView.addHeaderView(this.headerLayout);
            this.adList = new ArrayList<>();
            this.adList.addAll(list);
            // adList is a fresh copy of list here, so previousSize inside removeInstalledApps is
            // 0, and a result pruned down to nothing shows the "No more data" toast. The 6 and 10
            // thresholds below use the size after pruning.
            this.removeInstalledApps(list);
            int listOffset = 0;
            if (this.adList.size() > 6) {
                listOffset = 6;
                String editorsTitle = "Editors' Pick";
                // Layer titles are matched on the layer letter after upper-casing, so "b" also
                // matches. If several entries share a letter the last one wins, and with none the
                // English default stays.
                List<LayerTitle> titles = this.wallConfig.getLayerTitles();
                if (titles != null) {
                    for (LayerTitle title : titles) {
                        if (title.getLayer().toUpperCase().equals("B")) {
                            editorsTitle = title.getTitle();
                        }
                    }
                }

                TextView editorsView = new TextView(this.context);
                editorsView.setText(editorsTitle);
                // On API 17 and up with a right-to-left configuration (layout direction 1), the
                // title is forced to right-to-left text direction (4).
                if (Build.VERSION.SDK_INT >= 17 && this.getResources().getConfiguration().getLayoutDirection() == 1) {
                    editorsView.setTextDirection(4);
                }

                editorsView.setTextSize(0, CommonUtils.dip2px(this.context, 16.0F));
                editorsView.setTextColor(this.getResources().getColor(this.getResources()
                        .getIdentifier("mintegral_layer_text", "color", SdkController.getInstance().getPackageName())));
                this.listView.addHeaderView(editorsView);
                this.listView.addHeaderView(this.createSixItemGrid(this.adList));
                if (this.adList.size() > 10) {
                    listOffset = 10;
                    String awesomeTitle = "Awesome Apps";
                    if (titles != null) {
                        for (LayerTitle title : titles) {
                            if (title.getLayer().toUpperCase().equals("C")) {
                                awesomeTitle = title.getTitle();
                            }
                        }
                    }

                    TextView awesomeView = new TextView(this.context);
                    if (Build.VERSION.SDK_INT >= 17 && this.getResources().getConfiguration().getLayoutDirection() == 1) {
                        awesomeView.setTextDirection(4);
                    }

                    awesomeView.setText(awesomeTitle);
                    awesomeView.setTextSize(0, CommonUtils.dip2px(this.context, 16.0F));
                    awesomeView.setTextColor(this.getResources().getColor(this.getResources()
                            .getIdentifier("mintegral_layer_text", "color", SdkController.getInstance().getPackageName())));
                    this.listView.addHeaderView(awesomeView);
                    this.listView.addHeaderView(this.createFourItemRow(this.adList));
                }
            }

            String likeTitle = "You May Like";
            List<LayerTitle> likeTitles = this.wallConfig.getLayerTitles();
            if (likeTitles != null) {
                for (LayerTitle title : likeTitles) {
                    if (title.getLayer().toUpperCase().equals("D")) {
                        likeTitle = title.getTitle();
                    }
                }
            }

            TextView likeView = new TextView(this.context);
            if (Build.VERSION.SDK_INT >= 17 && this.getResources().getConfiguration().getLayoutDirection() == 1) {
                likeView.setTextDirection(4);
            }

            likeView.setText(likeTitle);
            likeView.setTextSize(0, CommonUtils.dip2px(this.context, 16.0F));
            likeView.setTextColor(this.getResources().getColor(this.getResources()
                    .getIdentifier("mintegral_layer_text", "color", SdkController.getInstance().getPackageName())));
            this.listView.addHeaderView(likeView);
            // listOffset tells the adapter how many leading campaigns the grid and row already
            // show, so the list rows begin after them.
            this.adapter = new WallListAdapter(this.context, this.adList, listOffset);
            if (this.getArguments() != null && this.getArguments().containsKey("wall_button_background_id")) {
                this.adapter.setButtonBackground(this.getArguments().getInt("wall_button_background_id"));
            }

            // List rows report clicks under layer "D" with the adapter position and the tab id.
            this.adapter.setOnItemClickListener(new WallListAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(int position, CampaignEx campaign) {
                    AppWallFragment.this.handleAdClicked(AppWallFragment.this.unitId, "D", position,
                            AppWallFragment.this.wallConfig.getTabId(), campaign);
                }
            });
            this.listView.setAdapter(adapter);
            List listed = new ArrayList<>();

            // Impressions for layer "D" cover only the campaigns from listOffset on. The grid and
            // row cards record their own under "B" and "C". All of them are recorded when the
            // views are built, not when scrolled into sight.
            for (int index = listOffset; index < this.adList.size(); ++index) {
                listed.add(this.adList.get(index));
            }

            impressionTracker.addImpressions(listed, wallConfig.getTabId(), "D", unitId);
        }

    }

    /**
     * Builds one horizontal row of four cards from campaigns 6–9, so the caller must pass at least
     * 10 campaigns. Width is split after the root padding and three gaps. Example: a 1080 px
     * screen with 16 px padding and 20 px spacing gives (1080 − 32 − 60) / 4 = 247 px per card.
     */
    private View createFourItemRow(List<CampaignEx> campaigns) {
        LinearLayout row = new LinearLayout(this.context);
        int spacing = CommonUtils.dip2px(this.context, 10.0F);
        int itemWidth = (int) ((CommonUtils.getScreenWidth(this.context) - this.padding * 2 - spacing * 3) / 4.0F);
        row.setOrientation(LinearLayout.HORIZONTAL);

        for (int index = 0; index < 4; ++index) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
            if (index == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(spacing, 0, 0, 0);
            }

            // The card receives its column 0–3 as its click position, while the campaign comes
            // from index + 6.
            row.addView(this.createCard(index, campaigns.get(index + 6), itemWidth), params);
        }

        return row;
    }

    /**
     * Builds one layer-C card: an icon, a two-line name, five small stars with a download badge
     * beside them, and a click that reports layer "C". The icon is square at itemWidth minus 16 dp
     * of padding. Building the card also records one impression for its campaign.
     */
    private View createCard(final int position, final CampaignEx campaign, int itemWidth) {
        int smallMargin = CommonUtils.dip2px(this.context, 4.0F);
        int cardPadding = CommonUtils.dip2px(this.context, 8.0F);
        int iconSize = itemWidth - cardPadding * 2;
        int cornerRadius = CommonUtils.dip2px(this.context, 10.0F);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(-1);
        cardBackground.setCornerRadius((float) cornerRadius);
        LinearLayout card = new LinearLayout(this.context);
        card.setBackgroundDrawable(this.getResources().getDrawable(this.getResources()
                .getIdentifier("mintegral_wall_white_shadow", "drawable", SdkController.getInstance().getPackageName())));
        card.setOrientation(1);
        card.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
        final ImageView iconView = new MTGImageView(this.context);
        // The icon URL is stored as the view's tag, and the load callback sets the bitmap only if
        // the delivered URL still equals that tag.
        iconView.setTag(campaign.getIconUrl());
        ImageLoadListener iconListener = new ImageLoadListener() {
            @Override
            public final void onSuccess(Bitmap bitmap, String url) {
                if (((String) iconView.getTag()).equals(url)) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            @Override
            public final void onFailure(String url, String message) {
            }
        };
        ImageLoader.getInstance(this.context).load(campaign.getIconUrl(), iconListener);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = 1;
        card.addView(iconView, iconParams);
        TextView nameView = new TextView(this.context);
        nameView.setGravity(17);
        nameView.setLines(2);
        nameView.setTextColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_layer_text", "color", SdkController.getInstance().getPackageName())));
        nameView.setTextSize(0, CommonUtils.dip2px(this.context, 11.0F));
        nameView.setText(campaign.getAppName());
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, CommonUtils.dip2px(this.context, 27.0F));
        nameParams.gravity = 1;
        nameParams.topMargin = smallMargin;
        card.addView(nameView, nameParams);
        LinearLayout starLayout = new LinearLayout(this.context);
        starLayout.setGravity(17);
        Double rating = campaign.getRating();

        // A star is filled while its index is below the rating. Example: a rating of 3.5 fills
        // indices 0–3, so four stars, and a rating of 0 fills none.
        for (int index = 0; index < 5; ++index) {
            StarView star = new StarView(this.context);
            star.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtils.dip2px(this.context, 7.0F),
                    CommonUtils.dip2px(this.context, 7.0F)));
            if (index < rating) {
                star.setState(true);
            } else {
                star.setState(false);
            }

            starLayout.addView(star);
        }

        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(-2, CommonUtils.dip2px(this.context, 20.0F));
        starParams.gravity = 1;
        starParams.topMargin = smallMargin;
        card.addView(starLayout, starParams);
        LinearLayout downloadLayout = new LinearLayout(this.context);
        downloadLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView downloadView = new ImageView(this.context);
        downloadView.setImageResource(this.getResources().getIdentifier("mintegral_wall_install_download", "drawable",
                SdkController.getInstance().getPackageName()));
        // The download badge is 2/9 of the icon size, with a left margin of 1/9, using integer
        // division. Example: a 215 px icon gives a 47 px badge with a 23 px margin.
        int downloadSize = iconSize * 2 / 9;
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(downloadSize, downloadSize);
        downloadParams.bottomMargin = CommonUtils.dip2px(this.context, 2.0F);
        downloadParams.gravity = 1;
        downloadParams.leftMargin = iconSize * 1 / 9;
        downloadLayout.addView(downloadView, downloadParams);
        LinearLayout.LayoutParams downloadLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        downloadLayoutParams.gravity = 1;
        downloadLayoutParams.topMargin = smallMargin;
        // The badge container is placed inside the star row, so it sits beside the stars rather
        // than below them.
        starLayout.addView(downloadLayout, downloadLayoutParams);
        card.setOnClickListener(new SingleClickListener() {
            @Override
            protected final void onSingleClick() {
                AppWallFragment.this.handleAdClicked(AppWallFragment.this.unitId, "C", position,
                        AppWallFragment.this.wallConfig.getTabId(), campaign);
            }
        });
        List<CampaignEx> shown = new ArrayList<>();
        shown.add(campaign);
        impressionTracker.addImpressions(shown, wallConfig.getTabId(), "C", unitId);
        return card;
    }

    /**
     * Builds a 3×2 grid from campaigns 0–5, so the caller must pass at least six. A new horizontal
     * row starts at each column 0, and rows after the first get a top gap. Example: index 4 sits
     * at column 1 of row 1 with a left margin. At 1080 px with 16 px padding and 20 px spacing,
     * each item is (1080 − 32 − 40) / 3 = 336 px wide.
     */
    private View createSixItemGrid(List<CampaignEx> campaigns) {
        LinearLayout grid = new LinearLayout(this.context);
        grid.setOrientation(LinearLayout.VERTICAL);
        int spacing = CommonUtils.dip2px(this.context, 10.0F);
        int itemWidth = (int) ((CommonUtils.getScreenWidth(this.context) - this.padding * 2 - spacing * 2) / 3.0F);
        LinearLayout row = null;

        for (int index = 0; index < 6; ++index) {
            int column = index % 3;
            int rowIndex = index / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
            if (column == 0) {
                row = new LinearLayout(this.context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.setMargins(0, rowIndex > 0 ? spacing : 0, 0, 0);
                grid.addView(row, rowParams);
            } else {
                params.setMargins(spacing, 0, 0, 0);
            }

            // row is never null here, because index 0 always falls in column 0 and creates the
            // first row before any item is added.
            row.addView(this.createGridItem(index, campaigns.get(index), itemWidth), params);
        }

        return grid;
    }

    /**
     * Builds one layer-B grid item: an icon, a name of up to two lines, five stars and an INSTALL
     * label, with a click reporting layer "B". The icon is itemWidth minus 20 dp of vertical
     * padding. Example: 336 px minus 40 px gives 296 px at density 2. Building it also records one
     * impression.
     */
    private View createGridItem(final int position, final CampaignEx campaign, int itemWidth) {
        int smallMargin = CommonUtils.dip2px(this.context, 4.0F);
        int verticalPadding = CommonUtils.dip2px(this.context, 10.0F);
        int horizontalPadding = CommonUtils.dip2px(this.context, 2.0F);
        int iconSize = itemWidth - verticalPadding * 2;
        int cornerRadius = CommonUtils.dip2px(this.context, 10.0F);
        GradientDrawable itemBackground = new GradientDrawable();
        itemBackground.setColor(-1);
        itemBackground.setCornerRadius((float) cornerRadius);
        LinearLayout item = new LinearLayout(this.context);
        item.setBackgroundDrawable(this.getResources().getDrawable(this.getResources()
                .getIdentifier("mintegral_wall_white_shadow", "drawable", SdkController.getInstance().getPackageName())));
        item.setOrientation(1);
        item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        final ImageView iconView = new MTGImageView(this.context);
        iconView.setTag(campaign.getIconUrl());
        ImageLoadListener iconListener = new ImageLoadListener() {
            @Override
            public final void onSuccess(Bitmap bitmap, String url) {
                if (((String) iconView.getTag()).equals(url)) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            @Override
            public final void onFailure(String url, String message) {
            }
        };
        ImageLoader.getInstance(this.context).load(campaign.getIconUrl(), iconListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.gravity = 1;
        item.addView(iconView, params);
        TextView nameView = new TextView(this.context);
        nameView.setGravity(17);
        nameView.setMaxLines(2);
        nameView.setTextColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_layer_text", "color", SdkController.getInstance().getPackageName())));
        nameView.setTextSize(0, CommonUtils.dip2px(this.context, 12.0F));
        nameView.setText(campaign.getAppName());
        // The name box has the icon's width and a fixed 35 dp height. setMargins afterwards
        // replaces the topMargin just set, adding 4 dp side margins as well.
        params = new LinearLayout.LayoutParams(iconSize, CommonUtils.dip2px(this.context, 35.0F));
        params.gravity = 1;
        params.topMargin = smallMargin;
        params.setMargins(horizontalPadding * 2, smallMargin, horizontalPadding * 2, 0);
        item.addView(nameView, params);
        LinearLayout starLayout = new LinearLayout(this.context);
        starLayout.setGravity(17);
        Double rating = campaign.getRating();

        for (int index = 0; index < 5; ++index) {
            StarView star = new StarView(this.context);
            star.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtils.dip2px(this.context, 14.0F),
                    CommonUtils.dip2px(this.context, 14.0F)));
            // Same rule as the row cards: a star is filled when its index is below the rating, so
            // a rating of 2.2 fills three.
            if (index < rating) {
                star.setState(true);
            } else {
                star.setState(false);
            }

            starLayout.addView(star);
        }

        params = new LinearLayout.LayoutParams(-2, CommonUtils.dip2px(this.context, 20.0F));
        params.gravity = 1;
        item.addView(starLayout, params);
        TextView installView = new TextView(this.context);
        // The INSTALL label is not clickable, so taps on it reach the item's own click listener.
        installView.setClickable(false);
        installView.setGravity(17);
        installView.setSingleLine();
        installView.setTextColor(-1);
        if (this.getArguments() != null && this.getArguments().containsKey("wall_button_background_id")) {
            installView.setBackgroundResource(this.getArguments().getInt("wall_button_background_id"));
        } else {
            installView.setBackgroundResource(this.getResources().getIdentifier("mintegral_wall_shape_btn", "drawable",
                    SdkController.getInstance().getPackageName()));
        }

        installView.setText("INSTALL");
        installView.setTextSize(0, CommonUtils.dip2px(this.context, 11.0F));
        // The label height is 3/10 of the icon size with integer division. Example: a 296 px icon
        // gives an 88 px label.
        params = new LinearLayout.LayoutParams(iconSize, iconSize * 3 / 10);
        params.gravity = 1;
        params.topMargin = smallMargin;
        item.addView(installView, params);
        item.setOnClickListener(new SingleClickListener() {
            @Override
            protected final void onSingleClick() {
                AppWallFragment.this.handleAdClicked(AppWallFragment.this.unitId, "B", position,
                        AppWallFragment.this.wallConfig.getTabId(), campaign);
            }
        });
        List<CampaignEx> shown = new ArrayList<>();
        shown.add(campaign);
        impressionTracker.addImpressions(shown, wallConfig.getTabId(), "B", unitId);
        return item;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a short "No more data" toast. Any exception from showing it is printed rather than
     * thrown, so callers in loader callbacks keep running.
     */
    private void showNoMoreData() {
        try {
            if (this.context != null) {
                Toast.makeText(this.context.getApplicationContext(), "No more data", 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills headerLayout with a feed-style header ad. It holds a full-width image in a 1020:533
     * ratio with a "Sponsored" tag at its top start, then a row with the icon and texts, and then
     * a call-to-action button. Everything after the image is added only while an activity is
     * attached. It also pings the campaign's impression-only URL, makes the whole header open the
     * campaign through clickManager, and records a layer "A" impression under the ad source's unit
     * id.
     */
    private void initFeedsLayout(Campaign campaign) {
        this.headerShown = true;
        if (this.headerLayout == null) {
            this.headerLayout = new LinearLayout(this.context);
        }

        this.headerLayout.removeAllViews();
        this.headerLayout.setVisibility(0);
        this.headerLayout.setOrientation(1);
        RelativeLayout imageLayout = new RelativeLayout(this.context);
        final ImageView imageView = new MTGImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the full screen width, not the width minus padding used by the AdMob header.
        // Example: 1080 px wide gives 1080 × 533 / 1020 = 564 px high after integer division.
        int imageWidth = (int) CommonUtils.getScreenWidth(this.context);
        int imageHeight = imageWidth * 533 / 1020;
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        imageLayout.addView(imageView, new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        ImageLoadListener imageListener = new ImageLoadListener() {
            @Override
            public final void onSuccess(Bitmap bitmap, String url) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public final void onFailure(String url, String message) {
            }
        };
        ImageLoader.getInstance(this.context).load(campaign.getImageUrl(), imageListener);
        this.headerLayout.addView(imageLayout, imageLayoutParams);
        ColorDrawable infoBackground = new ColorDrawable(-1);
        LinearLayout infoLayout = new LinearLayout(this.context);
        infoLayout.setOrientation(0);
        infoLayout.setBackgroundDrawable(infoBackground);
        infoLayout.setPadding(0, this.padding, 0, this.padding);
        final IconImageView iconView = new IconImageView(this.context);
        int iconSize = CommonUtils.dip2px(this.context, 40.5F);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = this.padding;
        infoLayout.addView(iconView, iconParams);
        ImageLoadListener iconListener = new ImageLoadListener() {
            @Override
            public final void onSuccess(Bitmap bitmap, String url) {
                iconView.setImageBitmap(bitmap);
            }

            @Override
            public final void onFailure(String url, String message) {
            }
        };
        ImageLoader.getInstance(this.context).load(campaign.getIconUrl(), iconListener);
        int cornerRadius = CommonUtils.dip2px(this.context, 6.0F);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_green", "color", SdkController.getInstance().getPackageName())));
        buttonBackground.setCornerRadius(cornerRadius);
        ZoomTextView actionButton = new ZoomTextView(this.context);
        actionButton.setZoom(this.zoomEnabled);
        int buttonPadding = CommonUtils.dip2px(this.context, 6.0F);
        actionButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        actionButton.setGravity(17);
        actionButton.setSingleLine();
        actionButton.setTextSize(0, CommonUtils.dip2px(this.context, 14.0F));
        actionButton.setTextColor(-1);
        if (this.getActivity() != null) {
            // The button background comes from the "wall_button_background_id" argument when
            // present, otherwise from a rounded green shape. The label falls back to "Install"
            // when the campaign has no ad call text.
            if (this.getArguments() != null && this.getArguments().containsKey("wall_button_background_id")) {
                actionButton.setBackgroundDrawable(this.getResources()
                        .getDrawable(this.getArguments().getInt("wall_button_background_id")));
            } else {
                actionButton.setBackgroundDrawable(buttonBackground);
            }

            if (!TextUtils.isEmpty(campaign.getAdCall())) {
                actionButton.setText(campaign.getAdCall());
            } else {
                actionButton.setText("Install");
            }

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, CommonUtils.dip2px(this.context, 30.0F));
            buttonParams.weight = 1.0F;
            buttonParams.gravity = 17;
            // The info row and the button are stacked under the image as separate children of the
            // vertical header.
            this.headerLayout.addView(infoLayout);
            this.headerLayout.addView(actionButton, buttonParams);
            LinearLayout textLayout = new LinearLayout(this.context);
            textLayout.setOrientation(1);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            textLayoutParams.leftMargin = CommonUtils.dip2px(this.context, 10.0F);
            textLayoutParams.weight = 1.0F;
            TextView titleView = new TextView(this.context);
            if (!TextUtils.isEmpty(campaign.getAppName())) {
                titleView.setText(campaign.getAppName());
            }

            titleView.setTextSize(0, CommonUtils.dip2px(this.context, 15.0F));
            titleView.setTextColor(this.getResources().getColor(this.getResources()
                    .getIdentifier("mintegral_wall_card_large_text_color", "color", SdkController.getInstance().getPackageName())));
            titleView.setSingleLine();
            textLayout.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
            TextView descView = new TextView(this.context);
            if (!TextUtils.isEmpty(campaign.getAppDesc())) {
                descView.setText(campaign.getAppDesc());
            }

            descView.setTextSize(0, CommonUtils.dip2px(this.context, 9.0F));
            descView.setTextColor(this.getResources().getColor(this.getResources()
                    .getIdentifier("mintegral_wall_card_small_text_color", "color", SdkController.getInstance().getPackageName())));
            descView.setMaxLines(2);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
            descParams.gravity = 48;
            textLayout.addView(descView, descParams);
            infoLayout.addView(textLayout, descParams);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(-1, -2);
            bottomParams.addRule(12, -1);
            bottomParams.bottomMargin = CommonUtils.dip2px(this.context, 10.0F);
            ColorDrawable sponsoredBackground = new ColorDrawable(-16777216);
            sponsoredBackground.setAlpha(120);
            TextView sponsoredView = new TextView(this.context);
            sponsoredView.setBackgroundDrawable(sponsoredBackground);
            sponsoredView.setTextColor(this.getResources().getColor(this.getResources()
                    .getIdentifier("mintegral_white", "color", SdkController.getInstance().getPackageName())));
            sponsoredView.setText("Sponsored");
            sponsoredView.setTextSize(0, CommonUtils.dip2px(this.context, 7.0F));
            int sponsoredPadding = CommonUtils.dip2px(this.context, 2.0F);
            sponsoredView.setPadding(sponsoredPadding, sponsoredPadding, sponsoredPadding, sponsoredPadding);
            RelativeLayout.LayoutParams sponsoredParams = new RelativeLayout.LayoutParams(-2, -2);
            // The tag is aligned to the image's top (rule 10). On API 17 and up it also aligns to
            // the start edge (rule 20) so it follows layout direction, and below that to the left
            // edge (rule 9). The SDK string is parsed to an int for the comparison.
            sponsoredParams.addRule(10, -1);
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 17) {
                sponsoredParams.addRule(20, -1);
            } else {
                sponsoredParams.addRule(9, -1);
            }

            imageLayout.addView(sponsoredView, sponsoredParams);
            this.headerLayout.setBackgroundDrawable(this.getResources().getDrawable(this.getResources()
                    .getIdentifier("mintegral_wall_white_shadow", "drawable", SdkController.getInstance().getPackageName())));
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(imageView);
            clickableViews.add(infoLayout);
            clickableViews.add(actionButton);
            View headerView = this.headerLayout;
            // The campaign is cast to CampaignEx for the impression URL and click handling. Both
            // callers pass CampaignEx instances.
            final CampaignEx campaignEx = (CampaignEx) campaign;
            if (campaignEx != null) {
                try {
                    // The impression-only URL is pinged once per header build, and only when
                    // present. Exceptions while pinging or wiring the click are logged and the
                    // header stays as built.
                    if (!TextUtils.isEmpty(campaignEx.getOnlyImpressionUrl())) {
                        if (this.clickHelper == null) {
                            this.clickHelper = new ClickReporter(this.context);
                        }
                        ClickManager.trackUrl(this.context, campaignEx, this.unitId, campaignEx.getOnlyImpressionUrl(),
                                false, true);
                    }
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                            AppWallFragment.this.clickManager.handleClick(campaignEx);
                        }
                    });
                } catch (Exception e) {
                    Logger.debug("", "registerview exception!");
                }
            }

            List<CampaignEx> shown = new ArrayList<>();
            shown.add(campaignEx);
            // The header impression uses the ad source's unit id rather than the tab's unit id
            // used for the other layers.
            this.impressionTracker.addImpressions(shown, this.wallConfig.getTabId(), "A",
                    this.wallConfig.getAdSourceConfig().getUnitId());
        }
    }

    /**
     * Marks a click globally, hands the campaign to clickManager, and queues a TrackData for
     * eventSender carrying the cell position, tab, unit, layer letter and request id. The track
     * record is skipped for a null campaign, but clickManager.handleClick still receives it.
     */
    private void handleAdClicked(String unitId, String layerId, int position, int tabId, CampaignEx campaign) {
        ClickManager.hasClicked = true;
        this.clickManager.handleClick(campaign);
        if (campaign != null) {
            TrackData trackData = new TrackData();
            trackData.setCellId(position);
            trackData.setCid(campaign.getId());
            trackData.setTabId(tabId);
            trackData.setUid(unitId);
            trackData.setLayerId(layerId);
            trackData.setCid(campaign.getCid());
            trackData.setRequestId(campaign.getRequestId());
            this.eventSender.addTrack(trackData);
        }
    }

    /**
     * Builds the AdMob header inside a reused native ad view, chosen by campaign type:
     * "admob_type" selects the app-install view and "admob_content" the content view. Each asset
     * view is registered with the matching setter for the native ad's class, and setNativeAd binds
     * the ad only after all of them are registered. Unlike the feed header, the icon and texts
     * overlay the bottom of the image and the button sits below it.
     */
    private void initAdmobLayout(Campaign campaign) {
        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(1);
        if (this.headerLayout == null) {
            this.headerLayout = new LinearLayout(this.context);
        }

        this.headerLayout.removeAllViews();
        ViewGroup adView;
        if ("admob_type".equals(campaign.getType())) {
            if (this.installAdView == null) {
                this.installAdView = new NativeAppInstallAdView(this.context);
            }
            adView = this.installAdView;
        } else if ("admob_content".equals(campaign.getType())) {
            if (this.contentAdView == null) {
                this.contentAdView = new NativeContentAdView(this.context);
            }
            adView = this.contentAdView;
        } else {
            adView = null;
        }

        this.headerLayout.setVisibility(0);
        RelativeLayout imageLayout = new RelativeLayout(this.context);
        final ImageView imageView = new MTGImageView(this.context);
        if (campaign.getNativeAd() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) adView).setImageView(imageView);
        } else if (campaign.getNativeAd() instanceof NativeContentAd) {
            ((NativeContentAdView) adView).setImageView(imageView);
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image spans the screen minus the root padding on both sides. Example: 1080 − 32 =
        // 1048 px wide and 1048 × 533 / 1020 = 547 px high.
        int imageWidth = (int) (CommonUtils.getScreenWidth(this.context) - this.padding * 2);
        int imageHeight = imageWidth * 533 / 1020;
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        imageLayout.addView(imageView, new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        ImageLoadListener imageListener = new ImageLoadListener() {
            @Override
            public final void onSuccess(Bitmap bitmap, String url) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public final void onFailure(String url, String message) {
            }
        };
        ImageLoader.getInstance(this.context).load(campaign.getImageUrl(), imageListener);
        contentLayout.addView(imageLayout, imageLayoutParams);
        ColorDrawable infoBackground = new ColorDrawable(-16777216);
        infoBackground.setAlpha(120);
        LinearLayout infoLayout = new LinearLayout(this.context);
        infoLayout.setOrientation(0);
        infoLayout.setBackgroundDrawable(infoBackground);
        infoLayout.setPadding(this.padding, this.padding, this.padding, this.padding);
        final ImageView iconView = new ImageView(this.context);
        int iconSize = CommonUtils.dip2px(this.context, 40.5F);
        infoLayout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        // An app-install ad registers the small image as its icon view, while a content ad
        // registers it as its logo view.
        if (campaign.getNativeAd() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) adView).setIconView(iconView);
        } else if (campaign.getNativeAd() instanceof NativeContentAd) {
            ((NativeContentAdView) adView).setLogoView(iconView);
        }

        ImageLoadListener iconListener = new ImageLoadListener() {
            @Override
            public final void onSuccess(Bitmap bitmap, String url) {
                iconView.setImageBitmap(bitmap);
            }

            @Override
            public final void onFailure(String url, String message) {
            }
        };
        ImageLoader.getInstance(this.context).load(campaign.getIconUrl(), iconListener);
        LinearLayout textLayout = new LinearLayout(this.context);
        textLayout.setOrientation(1);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        textLayoutParams.leftMargin = CommonUtils.dip2px(this.context, 10.0F);
        textLayoutParams.weight = 1.0F;
        infoLayout.addView(textLayout, textLayoutParams);
        int cornerRadius = CommonUtils.dip2px(this.context, 6.0F);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_green", "color", SdkController.getInstance().getPackageName())));
        buttonBackground.setCornerRadius(cornerRadius);
        TextView actionButton = new TextView(this.context);
        int buttonPadding = CommonUtils.dip2px(this.context, 6.0F);
        actionButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        actionButton.setGravity(17);
        actionButton.setSingleLine();
        actionButton.setTextSize(0, CommonUtils.dip2px(this.context, 14.0F));
        actionButton.setTextColor(-1);
        // When a custom button background is configured but no activity is attached, the method
        // returns here, leaving headerLayout emptied and visible.
        if (this.getArguments() != null && this.getArguments().containsKey("wall_button_background_id")) {
            if (this.getActivity() == null) {
                return;
            }
            actionButton.setBackgroundDrawable(this.getResources()
                    .getDrawable(this.getArguments().getInt("wall_button_background_id")));
        } else {
            actionButton.setBackgroundDrawable(buttonBackground);
        }

        if (!TextUtils.isEmpty(campaign.getAdCall())) {
            actionButton.setText(campaign.getAdCall());
        } else {
            actionButton.setText("Install");
        }

        if (campaign.getNativeAd() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) adView).setCallToActionView(actionButton);
        } else if (campaign.getNativeAd() instanceof NativeContentAd) {
            ((NativeContentAdView) adView).setCallToActionView(actionButton);
        }

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, CommonUtils.dip2px(this.context, 30.0F));
        buttonParams.gravity = 16;
        buttonParams.topMargin = CommonUtils.dip2px(this.context, 7.0F);
        contentLayout.addView(actionButton, buttonParams);
        TextView headlineView = new TextView(this.context);
        if (!TextUtils.isEmpty(campaign.getAppName())) {
            headlineView.setText(campaign.getAppName());
        }

        if (campaign.getNativeAd() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) adView).setHeadlineView(headlineView);
        } else if (campaign.getNativeAd() instanceof NativeContentAd) {
            ((NativeContentAdView) adView).setHeadlineView(headlineView);
        }

        headlineView.setTextSize(0, CommonUtils.dip2px(this.context, 15.0F));
        headlineView.setTextColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_white", "color", SdkController.getInstance().getPackageName())));
        headlineView.setMaxLines(2);
        textLayout.addView(headlineView, new LinearLayout.LayoutParams(-1, -2));
        TextView bodyView = new TextView(this.context);
        if (!TextUtils.isEmpty(campaign.getAppDesc())) {
            bodyView.setText(campaign.getAppDesc());
        }

        if (campaign.getNativeAd() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) adView).setBodyView(bodyView);
        } else if (campaign.getNativeAd() instanceof NativeContentAd) {
            ((NativeContentAdView) adView).setBodyView(bodyView);
        }

        bodyView.setTextSize(0, CommonUtils.dip2px(this.context, 9.0F));
        bodyView.setTextColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_white", "color", SdkController.getInstance().getPackageName())));
        bodyView.setMaxLines(2);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, -2);
        bodyParams.gravity = 48;
        textLayout.addView(bodyView, bodyParams);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(-1, -2);
        // The info overlay is pinned to the image's bottom edge (rule 12) with a 10 dp margin,
        // over a black background at alpha 120 of 255.
        infoParams.addRule(12, -1);
        infoParams.bottomMargin = CommonUtils.dip2px(this.context, 10.0F);
        imageLayout.addView(infoLayout, infoParams);
        ColorDrawable sponsoredBackground = new ColorDrawable(-16777216);
        sponsoredBackground.setAlpha(120);
        TextView sponsoredView = new TextView(this.context);
        sponsoredView.setBackgroundDrawable(sponsoredBackground);
        sponsoredView.setTextColor(this.getResources().getColor(this.getResources()
                .getIdentifier("mintegral_white", "color", SdkController.getInstance().getPackageName())));
        sponsoredView.setText("Sponsored");
        sponsoredView.setTextSize(0, CommonUtils.dip2px(this.context, 7.0F));
        int sponsoredPadding = CommonUtils.dip2px(this.context, 2.0F);
        sponsoredView.setPadding(sponsoredPadding, sponsoredPadding, sponsoredPadding, sponsoredPadding);
        RelativeLayout.LayoutParams sponsoredParams = new RelativeLayout.LayoutParams(-2, -2);
        sponsoredParams.addRule(10, -1);
        // Same placement as the feed header: top start on API 17 and up, top left below that.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 17) {
            sponsoredParams.addRule(20, -1);
        } else {
            sponsoredParams.addRule(9, -1);
        }

        imageLayout.addView(sponsoredView, sponsoredParams);
        // The content goes inside the ad view, and the ad view goes into the header that was
        // emptied at the start.
        adView.addView(contentLayout);
        this.headerLayout.addView(adView);
        try {
            // Binding is the last step, after every asset view has been registered. Exceptions and
            // other throwables from the cast or the binding are printed and leave the header as
            // built.
            NativeAd nativeAd = (NativeAd) campaign.getNativeAd();
            if (adView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) adView).setNativeAd(nativeAd);
                return;
            }
            if (adView instanceof NativeContentAdView) {
                ((NativeContentAdView) adView).setNativeAd(nativeAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs 8 seconds after an AdMob or myTarget load starts. If it runs first, it marks itself
     * finished and advances the queue. The paired listener removes it from the handler on any
     * callback and ignores results once finished is true, so exactly one of the two advances the
     * chain.
     */
    final class LoadTimeoutTask implements Runnable {
        private boolean finished;
        Queue<Integer> queue;
        String placementId;
        Map<String, Object> params;

        public LoadTimeoutTask(Queue<Integer> queue, String placementId, Map<String, Object> params) {
            this.queue = queue;
            this.placementId = placementId;
            this.params = params;
        }

        @Override
        public final void run() {
            // Set before advancing, so a listener callback arriving after the timeout returns
            // without loading a second source or building a header.
            this.finished = true;
            if (this.queue != null && this.queue.size() > 0) {
                int next = this.queue.poll().intValue();
                AppWallFragment.this.loadFromSource(this.queue, next, this.placementId, this.params);
            }

        }
    }

    /**
     * Receives the AdMob load result for one source attempt. Both callbacks first cancel the
     * pending timeout, then do nothing if it already fired. An error advances to the next queued
     * source, and a non-empty result builds the AdMob header from its first campaign.
     */
    public final class InstallLoadListener implements NativeListener {
        Queue<Integer> queue;
        String placementId;
        Map<String, Object> params;
        LoadTimeoutTask timeoutTask;

        public InstallLoadListener(Queue<Integer> queue, String placementId, Map<String, Object> params,
                LoadTimeoutTask timeoutTask) {
            this.queue = queue;
            this.placementId = placementId;
            this.params = params;
            this.timeoutTask = timeoutTask;
        }

        @Override
        public final void onAdLoadError(String message) {
            if (AppWallFragment.this.handler != null && this.timeoutTask != null) {
                AppWallFragment.this.handler.removeCallbacks(this.timeoutTask);
            }

            if (this.timeoutTask.finished) {
                return;
            }

            if (this.queue != null && this.queue.size() > 0) {
                int next = this.queue.poll().intValue();
                AppWallFragment.this.loadFromSource(this.queue, next, this.placementId, this.params);
            }
        }

        @Override
        public final void onAdLoaded(List<Campaign> campaigns) {
            if (AppWallFragment.this.handler != null && this.timeoutTask != null) {
                AppWallFragment.this.handler.removeCallbacks(this.timeoutTask);
            }

            if (this.timeoutTask.finished) {
                return;
            }

            // Each returned Campaign is cast to CampaignEx, and only the first one is shown. An
            // empty or null list ends the chain without trying another source.
            if (campaigns != null && campaigns.size() > 0) {
                List<CampaignEx> converted = new ArrayList<>();
                for (Campaign campaign : campaigns) {
                    converted.add((CampaignEx) campaign);
                }

                CampaignEx first = converted.get(0);
                if (first != null) {
                    try {
                        // The header is built only while attached to an activity, and any
                        // exception while building it is swallowed.
                        if (AppWallFragment.this.getActivity() != null) {
                            AppWallFragment.this.initAdmobLayout(first);
                        }
                    } catch (Exception e) {
                        // The header ad is optional.
                    }
                }
            }
        }

        @Override
        public final void onAdClick(Campaign campaign) {
        }

        @Override
        public final void onAdFramesLoaded(List<Frame> frames) {
        }
    }

    /**
     * Receives the myTarget load result, with the same timeout handling as InstallLoadListener. A
     * loaded ad is shown through initFeedsLayout rather than the AdMob layout.
     */
    public final class CardLoadListener implements NativeListener {
        Queue<Integer> queue;
        String placementId;
        Map<String, Object> params;
        LoadTimeoutTask timeoutTask;

        public CardLoadListener(Queue<Integer> queue, String placementId, Map<String, Object> params,
                LoadTimeoutTask timeoutTask) {
            this.queue = queue;
            this.placementId = placementId;
            this.params = params;
            this.timeoutTask = timeoutTask;
        }

        @Override
        public final void onAdLoadError(String message) {
            if (AppWallFragment.this.handler != null && this.timeoutTask != null) {
                AppWallFragment.this.handler.removeCallbacks(this.timeoutTask);
            }

            if (this.timeoutTask.finished) {
                return;
            }

            if (this.queue != null && this.queue.size() > 0) {
                int next = this.queue.poll().intValue();
                AppWallFragment.this.loadFromSource(this.queue, next, this.placementId, this.params);
            }

        }

        @Override
        public final void onAdLoaded(List<Campaign> campaigns) {
            if (AppWallFragment.this.handler != null && this.timeoutTask != null) {
                AppWallFragment.this.handler.removeCallbacks(this.timeoutTask);
            }

            if (this.timeoutTask.finished) {
                return;
            }

            // Only the first returned campaign becomes the header. An empty result stops the chain
            // without advancing the queue.
            if (campaigns != null && campaigns.size() > 0) {
                List<CampaignEx> converted = new ArrayList<>();
                for (Campaign campaign : campaigns) {
                    converted.add((CampaignEx) campaign);
                }

                CampaignEx first = converted.get(0);
                if (first != null) {
                    try {
                        if (AppWallFragment.this.getActivity() != null) {
                            AppWallFragment.this.initFeedsLayout(first);
                        }
                    } catch (Exception e) {
                        // The header ad is optional.
                    }
                }
            }
        }

        @Override
        public final void onAdClick(Campaign campaign) {
        }

        @Override
        public final void onAdFramesLoaded(List<Frame> frames) {
        }
    }
}
