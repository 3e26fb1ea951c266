/*
 * Builds and runs the header area of an app-wall ListView: a container for one native ad, a
 * recommended grid, a popular grid and a section title, all added to the list as headers at
 * construction. setAds splits the incoming ads into the two grid lists, picks a layout mode from
 * the count, and refreshes visibility and adapters. bindAd renders a native ad from one of several
 * networks into the container and, after the next layout pass, runs checkImpressions.
 * checkImpressions measures how far each header has scrolled and reports impressions for the ad
 * and for each visible grid row. The layout mode is shared by all of these steps, and
 * getHeaderOffset exposes how many ads the visible grids show in that mode.
 */
package app.ads.appwall;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.ads.NativeAdData;
import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;
import nativesdk.ad.common.stats.StatsCollector;
import nativesdk.ad.common.util2.ResourceIdLookup;
import nativesdk.ad.common.util2.SdkPreferences;

public class AdGridLayout {
    private Context context;
    private BaseAppWallFragment callback;
    private List<AdInfo> recommendItems;
    private List<AdInfo> popularItems;
    private List<AdInfo> adItems;
    private ListView listView;
    private AdListAdapter recommendAdapter;
    private AdListAdapter popularAdapter;
    private LinearLayout adContainer;
    private View recommendHeader;
    private View popularHeader;
    /**
     * Stays 0 until setAds gets a non-null list. It is then 1 for up to 6 ads, 2 for 7 to 10, and
     * 3 for more than 10. Any other value makes updateVisibility leave the grids unchanged and
     * makes checkImpressions report nothing.
     */
    private int layoutMode;
    private GridView recommendGrid;
    private GridView popularGrid;
    private TextView recommendTitle;
    private TextView popularTitle;
    private TextView likeTitle;
    /**
     * Holds the ad last passed to bindAd. checkImpressions reads its id and network type for the
     * ad-container report, so bindAd sets it before scheduling that check.
     */
    private NativeAdData currentAd;

    /**
     * The grid lists are created before initViews because initViews hands them to the adapters;
     * initViews also attaches every header to wrappedListView right away.
     */
    public AdGridLayout(Context context, BaseAppWallFragment callback, ListView wrappedListView) {
        this.context = context;
        this.callback = callback;
        this.listView = wrappedListView;
        this.recommendItems = new ArrayList<>();
        this.popularItems = new ArrayList<>();
        initViews();
    }

    /**
     * Order matters here. splitItems recomputes layoutMode and refills the grid lists,
     * updateVisibility shows or hides sections for that new mode, and only then are the adapters
     * notified to redraw. Passing null empties both grids and hides the title, but layoutMode
     * keeps its previous value.
     */
    public void setAds(List<AdInfo> adItems) {
        this.adItems = adItems;
        splitItems();
        updateVisibility();
        recommendAdapter.notifyDataSetChanged();
        popularAdapter.notifyDataSetChanged();
    }

    public void bindAd(NativeAdData nativeAdData) {
        if (nativeAdData == null || adContainer == null) {
            return;
        }
        
        // The network type picks the renderer: "facebook" and "vk" share the plain-view renderer,
        // and each AdMob kind gets its own wrapper view. Any other type renders nothing, yet the
        // ad is still stored and the impression check is still scheduled.
        if (nativeAdData.getNetworkType().equals("facebook") || nativeAdData.getNetworkType().equals("vk")) {
            renderFacebookAd(nativeAdData);
        } else if (nativeAdData.getNetworkType().equals("admob_install")) {
            renderInstallAd(nativeAdData);
        } else if (nativeAdData.getNetworkType().equals("admob_content")) {
            renderContentAd(nativeAdData);
        }
        
        currentAd = nativeAdData;
        
        // 添加布局完成监听器，检查广告是否可见
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the check runs once, on the first layout
                // after this bind, when the container and headers have real positions and heights.
                adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                checkImpressions();
            }
        });
    }

    /**
     * Wraps the shared native-ad layout in an AdMob install-ad view. Each inflated asset view is
     * filled and registered with the wrapper (cover image, icon, headline, body, call to action).
     * The wrapper receives the ad object only after those registrations, and is then appended to
     * adContainer.
     */
    private void renderInstallAd(NativeAdData installAdData) {
        NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(context);
        // Inflating against the wrapper without attaching gives the root view layout params built
        // from the XML, and these are copied onto the wrapper further down.
        View inflatedView = LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_header_native_ad", "nativesdk.ad.aw"), nativeAppInstallAdView, false);
        if (inflatedView != null) {
            BasicLazyLoadImageView mediaView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_cover_image", "nativesdk.ad.aw"));
            mediaView.setDefaultResource(0);
            mediaView.loadUrl(installAdData.getCoverImageUrl());
            nativeAppInstallAdView.setImageView(mediaView);
            
            BasicLazyLoadImageView iconView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_icon_image", "nativesdk.ad.aw"));
            iconView.setDefaultResource(0);
            iconView.loadUrl(installAdData.getIconUrl());
            nativeAppInstallAdView.setIconView(iconView);
            
            TextView titleView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_title", "nativesdk.ad.aw"));
            titleView.setText(installAdData.getTitle());
            nativeAppInstallAdView.setHeadlineView(titleView);
            
            TextView subtitleView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_subtitle_text", "nativesdk.ad.aw"));
            subtitleView.setText(installAdData.getSubtitle());
            nativeAppInstallAdView.setBodyView(subtitleView);
            
            TextView ctaButton = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_cta_text", "nativesdk.ad.aw"));
            // The call-to-action background must be a GradientDrawable for this cast. Its fill and
            // the text color come from the market style settings.
            GradientDrawable btnDrawable = (GradientDrawable)ctaButton.getBackground();
            btnDrawable.setColor(SdkPreferences.getMarketStyle(context, "dk_button_background_color"));
            ctaButton.setTextColor(SdkPreferences.getMarketStyle(context, "dk_button_text_color"));
            ctaButton.setText(installAdData.getCtaText());
            nativeAppInstallAdView.setCallToActionView(ctaButton);
        }
        
        nativeAppInstallAdView.setLayoutParams(new FrameLayout.LayoutParams(inflatedView.getLayoutParams().width, inflatedView.getLayoutParams().height));
        nativeAppInstallAdView.addView(inflatedView);
        // For this network type, getNativeAd must return an AdMob NativeAd, or the cast throws.
        nativeAppInstallAdView.setNativeAd((NativeAd)installAdData.getNativeAd());
        
        adContainer.addView(nativeAppInstallAdView);
        // The ad object is given the whole container, not the wrapper view.
        installAdData.setAdView(adContainer);
    }

    /**
     * Follows the same steps as renderInstallAd but uses AdMob's content-ad wrapper, where the
     * small image is registered as the logo instead of an icon.
     */
    private void renderContentAd(NativeAdData contentAdData) {
        NativeContentAdView nativeContentAdView = new NativeContentAdView(context);
        View inflatedView = LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_header_native_ad", "nativesdk.ad.aw"), nativeContentAdView, false);
        if (inflatedView != null) {
            BasicLazyLoadImageView mediaView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_cover_image", "nativesdk.ad.aw"));
            mediaView.setDefaultResource(0);
            mediaView.loadUrl(contentAdData.getCoverImageUrl());
            nativeContentAdView.setImageView(mediaView);
            
            BasicLazyLoadImageView logoView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_icon_image", "nativesdk.ad.aw"));
            logoView.setDefaultResource(0);
            logoView.loadUrl(contentAdData.getIconUrl());
            nativeContentAdView.setLogoView(logoView);
            
            TextView titleView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_title", "nativesdk.ad.aw"));
            titleView.setText(contentAdData.getTitle());
            nativeContentAdView.setHeadlineView(titleView);
            
            TextView subtitleView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_subtitle_text", "nativesdk.ad.aw"));
            subtitleView.setText(contentAdData.getSubtitle());
            nativeContentAdView.setBodyView(subtitleView);
            
            TextView ctaButton = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_cta_text", "nativesdk.ad.aw"));
            GradientDrawable btnDrawable = (GradientDrawable)ctaButton.getBackground();
            btnDrawable.setColor(SdkPreferences.getMarketStyle(context, "dk_button_background_color"));
            ctaButton.setTextColor(SdkPreferences.getMarketStyle(context, "dk_button_text_color"));
            ctaButton.setText(contentAdData.getCtaText());
            nativeContentAdView.setCallToActionView(ctaButton);
        }
        
        nativeContentAdView.setLayoutParams(new FrameLayout.LayoutParams(inflatedView.getLayoutParams().width, inflatedView.getLayoutParams().height));
        nativeContentAdView.addView(inflatedView);
        nativeContentAdView.setNativeAd((NativeAd)contentAdData.getNativeAd());
        
        adContainer.addView(nativeContentAdView);
        contentAdData.setAdView(adContainer);
    }

    /**
     * Fills the shared layout directly, with no network wrapper, and appends it to adContainer.
     * Unlike the AdMob renderers, no asset view is registered here; the ad object only receives
     * the container and, when present, the choices view.
     */
    private void renderFacebookAd(NativeAdData facebookAdData) {
        // With a null root the inflated view carries no layout params from the XML, so full width
        // and content height are set by hand on the next line.
        View inflatedView = LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_header_native_ad", "nativesdk.ad.aw"), null);
        inflatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (facebookAdData == null || inflatedView == null) {
            return;
        }
        
        BasicLazyLoadImageView imageView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_cover_image", "nativesdk.ad.aw"));
        imageView.setDefaultResource(0);
        imageView.loadUrl(facebookAdData.getCoverImageUrl());
        
        BasicLazyLoadImageView iconView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_icon_image", "nativesdk.ad.aw"));
        iconView.setDefaultResource(0);
        iconView.loadUrl(facebookAdData.getIconUrl());
        
        TextView textView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_title", "nativesdk.ad.aw"));
        textView.setText(facebookAdData.getTitle());
        
        textView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_subtitle_text", "nativesdk.ad.aw"));
        textView.setText(facebookAdData.getSubtitle());
        
        TextView ctaButton = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_cta_text", "nativesdk.ad.aw"));
        GradientDrawable btnDrawable = (GradientDrawable)ctaButton.getBackground();
        btnDrawable.setColor(SdkPreferences.getMarketStyle(context, "dk_button_background_color"));
        ctaButton.setTextColor(SdkPreferences.getMarketStyle(context, "dk_button_text_color"));
        ctaButton.setText(facebookAdData.getCtaText());
        
        adContainer.addView(inflatedView);
        facebookAdData.setAdView(adContainer);
        
        // The choices image is filled and handed to the ad only when the ad supplies a URL for it.
        if (facebookAdData.getChoicesImageUrl() != null) {
            BasicLazyLoadImageView choicesView = inflatedView.findViewById(ResourceIdLookup.getViewId(context, "anative_ad_choices_image", "nativesdk.ad.aw"));
            choicesView.setDefaultResource(0);
            choicesView.loadUrl(facebookAdData.getChoicesImageUrl());
            facebookAdData.setChoicesView(choicesView);
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Returns how many ads the visible grids show in the current mode. Mode 1 shows none because
     * its grids are hidden, mode 2 shows the six recommended, and mode 3 shows those six plus four
     * popular; unknown modes give 0. These are the same numbers AdUtils.trackImpressions uses as
     * start offsets for source types 1, 2 and 3.
     */
    public int getHeaderOffset() {
        switch (layoutMode) {
            case 1:
                return 0;
            case 2:
                return 6;
            case 3:
                return 10;
            default:
                return 0;
        }
    }
    
    private void initViews() {
        adContainer = new LinearLayout(context);
        AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(containerParams);
        // The category_text_size style value is used as a dimension resource id. getDimension
        // returns pixels, so the text sizes below are set in COMPLEX_UNIT_PX to avoid scaling them
        // a second time.
        int textSize = SdkPreferences.getMarketStyle(context, "category_text_size");
        float fontSize = context.getResources().getDimension(textSize);

        recommendHeader = LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_header_recommend", "nativesdk.ad.aw"), null);
        // Both headers use the same child id names, but each lookup searches only its own inflated
        // header, so they don't collide.
        recommendTitle = recommendHeader.findViewById(ResourceIdLookup.getViewId(context, "anative_tv_item_title", "nativesdk.ad.aw"));
        // getMarketStyle returns an int, so setText treats it as a string resource id.
        recommendTitle.setText(SdkPreferences.getMarketStyle(context, "category_of_recommend"));
        recommendTitle.setMaxLines(1);
        recommendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        recommendTitle.setTextColor(SdkPreferences.getMarketStyle(context, "category_text_color"));
        recommendGrid = recommendHeader.findViewById(ResourceIdLookup.getViewId(context, "anative_recycler_view", "nativesdk.ad.aw"));

        popularHeader = LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_header_popular", "nativesdk.ad.aw"), null);
        popularTitle = popularHeader.findViewById(ResourceIdLookup.getViewId(context, "anative_tv_item_title", "nativesdk.ad.aw"));
        popularTitle.setText(SdkPreferences.getMarketStyle(context, "category_of_popular"));
        popularTitle.setMaxLines(1);
        popularTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        popularTitle.setTextColor(SdkPreferences.getMarketStyle(context, "category_text_color"));
        popularGrid = popularHeader.findViewById(ResourceIdLookup.getViewId(context, "anative_recycler_view", "nativesdk.ad.aw"));

        // The last argument tells the adapters apart (0 for recommended, 1 for popular). They get
        // the same list objects that splitItems later clears and refills in place instead of
        // replacing.
        recommendAdapter = new AdListAdapter(context, callback, recommendItems, 0);
        popularAdapter = new AdListAdapter(context, callback, popularItems, 1);
        recommendGrid.setAdapter(recommendAdapter);
        popularGrid.setAdapter(popularAdapter);
        
        likeTitle = (TextView) LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_item_title", "nativesdk.ad.aw"), null);
        likeTitle.setText(SdkPreferences.getMarketStyle(context, "category_of_like"));
        likeTitle.setMaxLines(1);
        likeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        likeTitle.setTextColor(SdkPreferences.getMarketStyle(context, "category_text_color"));
        
        // The add order fixes each header's adapter position and makes the four headers that
        // AdUtils.trackImpressions subtracts through getHeaderViewsCount. The title is added as
        // non-selectable. On older platform versions ListView only accepts headers before its
        // adapter is set, so this object is built before setAdapter is called on the list.
        listView.addHeaderView(adContainer);
        listView.addHeaderView(recommendHeader);
        listView.addHeaderView(popularHeader);
        listView.addHeaderView(likeTitle, null, false);
        
        // 根据初始状态设置可见性
        updateVisibility();
    }
    
    /**
     * Mode 1 hides both grids and their titles, mode 2 shows only the recommended section, and
     * mode 3 shows both. The header views stay in the list and only their children change. The
     * title is shown whenever at least one ad is set, whatever the mode.
     */
    private void updateVisibility() {
        switch (layoutMode) {
            case 1:
                recommendTitle.setVisibility(View.GONE);
                recommendGrid.setVisibility(View.GONE);
                popularTitle.setVisibility(View.GONE);
                popularGrid.setVisibility(View.GONE);
                break;
            case 2:
                recommendTitle.setVisibility(View.VISIBLE);
                recommendGrid.setVisibility(View.VISIBLE);
                popularTitle.setVisibility(View.GONE);
                popularGrid.setVisibility(View.GONE);
                break;
            case 3:
                recommendTitle.setVisibility(View.VISIBLE);
                recommendGrid.setVisibility(View.VISIBLE);
                popularTitle.setVisibility(View.VISIBLE);
                popularGrid.setVisibility(View.VISIBLE);
                break;
        }
        
        if (adItems != null && adItems.size() > 0) {
            likeTitle.setVisibility(View.VISIBLE);
        } else {
            likeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The mode comes from the total count, but only the first ten ads go into grids: indices 0–5
     * go to recommended and 6–9 to popular. For example, 8 ads give mode 2 with six recommended
     * and two popular, though popular stays hidden. 12 ads give mode 3, and ads 10 and 11 are in
     * neither grid.
     */
    private void splitItems() {
        recommendItems.clear();
        popularItems.clear();
        if (adItems == null) {
            return;
        }

        if (adItems.size() > 10) {
            layoutMode = 3;
        } else if (adItems.size() > 6) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
        }

        for (int i = 0; i < adItems.size() && i < 10; i++) {
            if (i < 6) {
                recommendItems.add(adItems.get(i));
            }
            if (i >= 6 && i < 10) {
                popularItems.add(adItems.get(i));
            }
        }
    }
    
    /**
     * Reports impressions for each header section that shows more than about 10% of itself in the
     * list, and for the recommended grid row by row. Each call reports every section that passes
     * its test. Anything thrown is logged, not propagated.
     */
    public void checkImpressions() {
        try {
            // A height of 0 means the list is not laid out yet, so nothing is measured. Below, the
            // ad container counts as seen unless its top is at or above minus 90% of its height.
            // For example, a 200 px container is skipped at top -180 but reported at -170, with
            // page key (1, mode, 0).
            int totalHeight = listView.getHeight();
            if (totalHeight <= 0) {
                return;
            }

            // Report ad section based on layout mode
            if ((layoutMode != 1 && layoutMode != 2 && layoutMode != 3)) {
                // Unknown layout mode
            } else if (adContainer.getTop() <= -adContainer.getHeight() * 0.9) {
                // Ad container is not visible / less than 10%
            } else {
                // Ad container is visible / more than 10%
                StatsCollector.getInstance().report(currentAd.getAdId(), currentAd.getNetworkType(), nativesdk.ad.common.util.AdUtils.buildPageKey(1, layoutMode, 0));
            }

            if (layoutMode != 2 && layoutMode != 3) {
                // Recommend section is not presented
            } else {
                // The recommended header is treated as two halves, one grid row each, and the
                // half-height is computed with integer division before the 0.9 factor. With height
                // 400, the first row is skipped when top ≤ -180. The second row is skipped when
                // top ≤ -360, or when list height minus top ≤ 180, which for a 1000 px list means
                // top ≥ 820.
                int recommendTopPos = recommendHeader.getTop();
                int recommendHeight = recommendHeader.getHeight();
                // A zero height returns from the whole method, so on that call the popular section
                // is not checked either.
                if (recommendHeight == 0) {
                    return;
                }

                // Report first row if visible
                if (recommendTopPos <= -recommendHeight / 2 * 0.9) {
                    // First row is not visible / less than 10%
                } else {
                    // First row is visible / more than 10%
                    for (int i = 0; i < 3; i++) {
                        // In modes 2 and 3 at least seven ads arrived, so splitItems always filled
                        // all six recommended slots and indices 0–5 exist.
                        AdInfo ad = recommendItems.get(i);
                        // buildPageKey is written fully qualified because the same-package
                        // AdUtils, used here for getAdSourceType, takes the simple name. Positions
                        // 1–3 go to the first row.
                        StatsCollector.getInstance().report(ad.id, "apx", nativesdk.ad.common.util.AdUtils.buildPageKey(AdUtils.getAdSourceType(callback), layoutMode, i + 1));
                    }
                }

                // Report second row if visible
                if ((recommendTopPos <= -recommendHeight * 0.9)|| (totalHeight - recommendTopPos <= recommendHeight / 2 * 0.9)) {
                    // Second row is not visible / less than 10%
                } else {
                    // Second row is visible / more than 10%
                    for (int i = 3; i < 6; i++) {
                        // Positions 4–6 go to the second row, continuing the numbering of the
                        // recommended grid.
                        AdInfo ad = recommendItems.get(i);
                        StatsCollector.getInstance().report(ad.id, "apx", nativesdk.ad.common.util.AdUtils.buildPageKey(AdUtils.getAdSourceType(callback), layoutMode, i + 1));
                    }
                }
            }

            if (layoutMode != 3) {
                // Popular section is not presented
            } else {
                // The popular header is skipped when top ≤ -0.9 × its height or top ≥ 0.9 × list
                // height; for a 1000 px list that means top ≥ 900. Mode 3 means more than ten ads,
                // so all four popular slots are filled. They are reported as positions 7–10,
                // following the six recommended.
                int popularTopPos = popularHeader.getTop();
                int popularHeight = popularHeader.getHeight();
                if (popularHeight == 0) {
                    return;
                }

                // Report popular section if visible
                if ((popularTopPos <= -popularHeight * 0.9) || (popularTopPos >= totalHeight * 0.9)) {
                    // Popular section is not visible / less than 10%
                } else {
                    // Popular section is visible / more than 10%
                    for (int i = 0; i < 4; i++) {
                        AdInfo ad = popularItems.get(i);
                        StatsCollector.getInstance().report(ad.id, "apx", nativesdk.ad.common.util.AdUtils.buildPageKey(AdUtils.getAdSourceType(callback), layoutMode, i + 1 + 6));
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }
}
