/*
 * Shows a full-screen ad wall of three tabbed pages (all, apps, games) for one placement. It is
 * built from a packaged layout plus a title bar made in code, and restyled from an optional
 * AppwallConfig passed in the launching Intent. onCreate attaches the activity to the ImageLoader
 * and runs initViews, which picks a theme, reads the placement id and config from the Intent,
 * builds the title bar, then wires a pager adapter that creates one TabFragment per tab to a tab
 * indicator and an underline indicator. The placement id and config read at start are shared state
 * later read by the adapter, onResume for orientation, onDestroy for the close broadcast, and back
 * handling. On destroy the activity detaches from the ImageLoader, clears its cache and broadcasts
 * a close action derived from the placement id.
 */
package com.bralavo.appwallad.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.appwallad.ui.view.WallViewPager;
import com.bralavo.appwallad.ui.view.indicater.TabPageIndicator;
import com.bralavo.appwallad.ui.view.indicater.UnderlinePageIndicator;
import com.bralavo.imageloader.core.ImageLoader;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.log.IntentUtil;
import com.ralnorio.common.log.Logger;
import com.ralnorio.common.log.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class AppwallActivity extends FragmentActivity {
    /**
     * Pager looked up by resource name in initViews; its adapter creates one TabFragment per entry
     * in tabTitles.
     */
    private WallViewPager viewPager;
    private RelativeLayout mainLayout;
    /**
     * Kept as a field so onDestroy can recycle it; null when view setup ended before it was found.
     */
    private UnderlinePageIndicator underlineIndicator;
    /**
     * True once either status-bar theme was applied; it then decides the status-bar window flags,
     * the title bar's top margin and the taller title area.
     */
    boolean themed = false;
    /**
     * Fragment consulted by onBackPressed; set only through setTabFragment, and while null the
     * Back key falls through to the default behaviour.
     */
    TabFragment tabFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared ImageLoader before any page can load images;
        // onDestroy detaches it and clears the cache.
        ImageLoader.getInstance(this).attach((Object) this);
        // All view setup happens here, so the activity may finish itself before onCreate returns
        // if the layout or any view is missing.
        this.initViews();
    }

    // Draws the content behind a transparent status bar
    private void enableImmersiveStatusBar() {
        // On API 21 and up the window draws its own status-bar background, made fully transparent,
        // with the layout stretched under it; on API 19 and 20 the translucent-status flag is set
        // instead; below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window layoutParams = this.getWindow();
                // 1280 is SYSTEM_UI_FLAG_LAYOUT_STABLE (256) plus SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // (1024), letting content extend under the status bar.
                layoutParams.getDecorView().setSystemUiVisibility(1280);
                // This is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (0x80000000), which setStatusBarColor
                // needs in order to take effect.
                layoutParams.addFlags(-2147483648);
                layoutParams.setStatusBarColor(0);
            } else {
                Window layoutParams1 = this.getWindow();
                WindowManager.LayoutParams layoutParams2 = layoutParams1.getAttributes();
                // 67108864 is FLAG_TRANSLUCENT_STATUS (0x04000000), the pre-21 way to let content
                // sit behind the status bar.
                layoutParams2.flags |= 67108864;
                layoutParams1.setAttributes(layoutParams2);
            }

        }
    }

    private void initViews() {
        // Feature 1 is FEATURE_NO_TITLE; window features must be requested before setContentView,
        // so this has to stay first.
        this.requestWindowFeature(1);
        // The layout is found by name at run time rather than through a generated R field; a
        // result of 1 or less is treated as missing and the activity closes without building
        // anything.
        int mainId = ResourceUtil.getResourceId(this, "bralavo_appwall", "layout");
        if (mainId <= 1) {
            this.finish();
        } else {
            // Both style lookups may return 0 when the host app lacks them; only positive ids are
            // applied.
            int theme2 = ResourceUtil.getResourceId(this, "bralavo_appwall_theme2", "style");
            int theme3 = ResourceUtil.getResourceId(this, "bralavo_appwall_theme3", "style");
            if (Build.VERSION.SDK_INT >= 19 && theme2 > 0) {
                this.setTheme(theme2);
                this.themed = true;
            }

            // On API 21 and up theme3 is applied after theme2, so it wins whenever both styles
            // exist; setTheme runs before setContentView so the inflated views pick it up.
            if (Build.VERSION.SDK_INT >= 21 && theme3 > 0) {
                this.setTheme(theme3);
                this.themed = true;
            }

            this.setContentView(mainId);
            // Same window changes as enableImmersiveStatusBar, made only when a status-bar theme
            // was actually applied.
            if (this.themed && Build.VERSION.SDK_INT >= 19) {
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = this.getWindow();
                    window.getDecorView().setSystemUiVisibility(1280);
                    window.addFlags(-2147483648);
                    window.setStatusBarColor(0);
                } else {
                    Window window = this.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.flags |= 67108864;
                    window.setAttributes(attributes);
                }
            }

            // Both extras are optional: without placement_id the id stays null, and without
            // appwall_config every styling check below falls back to packaged resources.
            if (this.getIntent() != null) {
                if (this.getIntent().hasExtra("placement_id")) {
                    placementId = this.getIntent().getStringExtra("placement_id");
                }

                if (this.getIntent().hasExtra("appwall_config")) {
                    // Rebuilding the AppwallConfig parcelable needs the class loader that holds
                    // that class; the extras' default loader may not see it.
                    this.getIntent().setExtrasClassLoader(AppwallConfig.class.getClassLoader());
                    this.config = (AppwallConfig) this.getIntent().getParcelableExtra("appwall_config");
                }
            }

            // Uses whatever placementId holds at this point, which is null when the Intent carried
            // none.
            SdkContext.getInstance().preparePlacement(this.placementId, 3);
            // Static flag, so the reset is seen by every reader of AppwallActivity.loaded, not
            // just this instance.
            this.loaded = false;

            // Any exception in this block logs, finishes the activity and returns, so the
            // title-area height adjustment after it is skipped.
            try {
                // Order matters: index 0 is the all tab, 1 apps, 2 games, and
                // AppwallPagerAdapter.getItem maps indices 1 and 2 to categories by comparing
                // these strings.
                this.tabTitles = new ArrayList();
                this.tabTitles.add(this.getString(ResourceUtil.getResourceId(this, "bralavo_appwall_tab_all", "string")));
                this.tabTitles.add(this.getString(ResourceUtil.getResourceId(this, "bralavo_appwall_tab_app", "string")));
                this.tabTitles.add(this.getString(ResourceUtil.getResourceId(this, "bralavo_appwall_tab_game", "string")));
                this.titleLayout = (RelativeLayout) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_rlayout_title", "id"));
                this.mainLayout = (RelativeLayout) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_main", "id"));
                // Each configured resource id counts as set only when above 1; if applying it
                // throws, for example because the id does not resolve, the packaged bg_title color
                // is used instead.
                if (this.config != null && this.config.getmTitleBackgroundColor() > 1) {
                    try {
                        this.titleLayout.setBackgroundResource(this.config.getmTitleBackgroundColor());
                    } catch (Exception e) {
                        this.titleLayout.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_bg_title", "color"));
                    }
                } else {
                    this.titleLayout.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_bg_title", "color"));
                }

                RelativeLayout titleBar = new RelativeLayout(this);
                // Gravity 16 is CENTER_VERTICAL; the back button container below is vertical
                // (orientation 1) and fully centered (gravity 17).
                titleBar.setGravity(16);
                LinearLayout backButton = new LinearLayout(this);
                backButton.setOrientation(1);
                backButton.setGravity(17);
                // Wraps the width (-2) and fills the bar's height (-1), so the whole bar height is
                // clickable.
                RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(-2, -1);
                // In right-to-left layouts the button is pinned to the parent's right edge (rule
                // 11) with a 20dp right margin; otherwise to the left edge (rule 9) with a left
                // margin.
                if (IntentUtil.isRtl()) {
                    backButtonParams.rightMargin = ResourceUtil.dip2px(this, 20.0F);
                    backButtonParams.addRule(11);
                } else {
                    backButtonParams.leftMargin = ResourceUtil.dip2px(this, 20.0F);
                    backButtonParams.addRule(9);
                }

                titleBar.addView(backButton, backButtonParams);
                // Tapping the back button closes the activity directly, without the fragment check
                // in onBackPressed.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AppwallActivity.this.finish();
                    }
                });
                ImageView backImage = new ImageView(this);
                int backImageInt = -1;
                // The configured drawable id is taken when above 1; otherwise the packaged back_bg
                // drawable is used. The getDrawable call below sits outside the inner try, so an
                // id that fails there reaches the outer catch and finishes the activity.
                if (this.config != null && this.config.getmBackRes() > 1) {
                    try {
                        backImageInt = this.config.getmBackRes();
                    } catch (Exception e) {
                        backImageInt = ResourceUtil.getResourceId(this, "bralavo_appwall_back_bg", "drawable");
                    }
                } else {
                    backImageInt = ResourceUtil.getResourceId(this, "bralavo_appwall_back_bg", "drawable");
                }

                backImage.setBackgroundDrawable(this.getResources().getDrawable(backImageInt));
                backImage.setScaleType(ImageView.ScaleType.FIT_XY);
                int params = ResourceUtil.dip2px(this, 20.0F);
                int titleTextView = ResourceUtil.dip2px(this, 20.0F);
                // The back image is a 20 by 20 dp square inside the button container.
                RelativeLayout.LayoutParams titleTextColor = new RelativeLayout.LayoutParams(params, titleTextView);
                backButton.addView(backImage, titleTextColor);
                TextView titleText = new TextView(this);
                // Title text comes from a configured string id when above 1, else the packaged
                // title string; setText with an int resolves it as a string resource.
                if (this.config != null && this.config.getmTitleText() > 1) {
                    try {
                        titleText.setText(this.config.getmTitleText());
                    } catch (Exception e) {
                        titleText.setText(ResourceUtil.getResourceId(this, "bralavo_appwall_title", "string"));
                    }
                } else {
                    titleText.setText(ResourceUtil.getResourceId(this, "bralavo_appwall_title", "string"));
                }

                // Unit 0 is COMPLEX_UNIT_PX, so the size is the already converted pixel value of
                // 18dp and does not follow the user's font scale.
                titleText.setTextSize(0, (float) ResourceUtil.dip2px(this, 18.0F));
                // This holds a color resource id, not a color; getColor resolves it just below,
                // and if the configured id fails to resolve the packaged white is used.
                int titleTextColor1 = ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color");
                if (this.config != null && this.config.getmTitleColor() > 1) {
                    titleTextColor1 = this.config.getmTitleColor();
                }

                try {
                    titleText.setTextColor(this.getResources().getColor(titleTextColor1));
                } catch (Exception e) {
                    titleText.setTextColor(this.getResources().getColor(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color")));
                }

                titleText.setGravity(16);
                // Single line, at most 15 ems, cut with a trailing ellipsis so a long title stays
                // on one line of the bar.
                titleText.setSingleLine();
                titleText.setMaxEms(15);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(-2, -2);
                // Rule 15 centers the title vertically; the 72dp start margin keeps it clear of
                // the back button and its 20dp margin.
                titleTextParams.addRule(15);
                if (IntentUtil.isRtl()) {
                    titleTextParams.rightMargin = ResourceUtil.dip2px(this, 72.0F);
                    titleTextParams.addRule(11);
                } else {
                    titleTextParams.leftMargin = ResourceUtil.dip2px(this, 72.0F);
                    titleTextParams.addRule(9);
                }

                titleBar.addView(titleText, titleTextParams);
                // The title bar is full width (-1) and 56dp high.
                RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(-1, ResourceUtil.dip2px(this, 56.0F));
                // When themed, titleLayout is later grown by the status-bar height, so this top
                // margin puts the 56dp bar in the area below the status bar; otherwise the bar is
                // centered vertically (rule 15, value -1 meaning true).
                if (this.themed) {
                    // Keep the title bar below the transparent status bar
                    titleBarParams.topMargin = ResourceUtil.getStatusBarHeight(this);
                } else {
                    titleBarParams.addRule(15, -1);
                }

                this.titleLayout.addView(titleBar, titleBarParams);
                // The adapter reads tabTitles, placementId and config through the outer instance,
                // so those must be set before the pager asks for pages.
                this.pagerAdapter = new AppwallActivity.AppwallPagerAdapter(this.getSupportFragmentManager());
                this.viewPager = (WallViewPager) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_pager", "id"));
                this.viewPager.setNoScroll(false);
                // With three pages, a limit of 2 on each side keeps every page's fragment alive
                // from any position.
                this.viewPager.setOffscreenPageLimit(2);
                this.viewPager.setAdapter(this.pagerAdapter);
                // The view with this id is cast to TabPageIndicator; a different type throws
                // ClassCastException, which the outer handler catches.
                View indicatorView = this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_indicator", "id"));
                TabPageIndicator tabIndicator = (TabPageIndicator) indicatorView;
                if (this.config != null && this.config.getmTabBackgroundColor() > 1) {
                    try {
                        tabIndicator.setBackgroundResource(this.config.getmTabBackgroundColor());
                    } catch (Exception e) {
                        tabIndicator.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color"));
                    }
                } else {
                    tabIndicator.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color"));
                }

                // Selected and unselected tab text colors are set only from the config; a failure
                // is ignored and the indicator keeps its own colors.
                if (this.config != null && this.config.getmTabTextColor() > 1) {
                    try {
                        tabIndicator.setTabTextSelectedColor(this.config.getmTabTextColor());
                    } catch (Exception e) {
                        ;
                    }
                }

                if (this.config != null && this.config.getmTabTextColorNormal() > 1) {
                    try {
                        tabIndicator.setTabTextUnSelectedColor(this.config.getmTabTextColorNormal());
                    } catch (Exception e) {
                        ;
                    }
                }

                // The tab indicator follows the pager; the underline indicator then also binds to
                // the pager and forwards page changes to the tab indicator through
                // setOnPageChangeListener.
                tabIndicator.setViewPager(this.viewPager);
                this.underlineIndicator = (UnderlinePageIndicator) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_underline_indicator", "id"));
                // Unlike the other config values, the underline color is accepted when above 0; a
                // color that fails to resolve is printed and the indicator keeps its existing
                // color.
                if (this.config != null && this.config.getmUnderLineColor() > 0) {
                    try {
                        this.underlineIndicator.setSelectedColor(this.getResources().getColor(this.config.getmUnderLineColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                this.underlineIndicator.setViewPager(this.viewPager);
                this.underlineIndicator.setOnPageChangeListener(tabIndicator);
                // In right-to-left layouts the pager starts on index 2, the last of the three
                // pages.
                if (IntentUtil.isRtl()) {
                    this.underlineIndicator.setCurrentItem(2);
                }
            } catch (Exception e) {
                Logger.error("M_SDK", "AppWall init views fail: " + e);
                this.finish();
                return;
            }

            // Grows the title area by the status-bar height so the 56dp bar below its top margin
            // still fits. Example: a status-bar height of 63 px and a 56dp conversion of 147 px
            // give 210 px.
            if (this.themed) {
                ViewGroup.LayoutParams layoutParams = this.titleLayout.getLayoutParams();
                layoutParams.height = ResourceUtil.getStatusBarHeight(this) + ResourceUtil.dip2px(this, 56.0F);
                this.titleLayout.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Builds the same title bar as initViews onto titleLayout, which must already be set; themed
     * must also be final before this runs, since it picks between the status-bar top margin and
     * vertical centering.
     */
    private void initTitleBar() {
        if (this.config != null && this.config.getmTitleBackgroundColor() > 1) {
            try {
                this.titleLayout.setBackgroundResource(this.config.getmTitleBackgroundColor());
            } catch (Exception e) {
                this.titleLayout.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_bg_title", "color"));
            }
        } else {
            this.titleLayout.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_bg_title", "color"));
        }

        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setGravity(16);
        LinearLayout backButton = new LinearLayout(this);
        backButton.setOrientation(1);
        backButton.setGravity(17);
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(-2, -1);
        if (IntentUtil.isRtl()) {
            backButtonParams.rightMargin = ResourceUtil.dip2px(this, 20.0F);
            backButtonParams.addRule(11);
        } else {
            backButtonParams.leftMargin = ResourceUtil.dip2px(this, 20.0F);
            backButtonParams.addRule(9);
        }

        titleBar.addView(backButton, backButtonParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppwallActivity.this.finish();
            }
        });
        ImageView backImage = new ImageView(this);
        int backImageRes = -1;
        // Same choice as in initViews: a configured drawable id above 1, otherwise the packaged
        // back_bg drawable.
        if (this.config != null && this.config.getmBackRes() > 1) {
            try {
                backImageRes = this.config.getmBackRes();
            } catch (Exception e) {
                backImageRes = ResourceUtil.getResourceId(this, "bralavo_appwall_back_bg", "drawable");
            }
        } else {
            backImageRes = ResourceUtil.getResourceId(this, "bralavo_appwall_back_bg", "drawable");
        }

        backImage.setBackgroundDrawable(this.getResources().getDrawable(backImageRes));
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        int backWidth = ResourceUtil.dip2px(this, 20.0F);
        int backHeight = ResourceUtil.dip2px(this, 20.0F);
        RelativeLayout.LayoutParams backImageParams = new RelativeLayout.LayoutParams(backWidth, backHeight);
        backButton.addView(backImage, backImageParams);
        TextView titleText = new TextView(this);
        if (this.config != null && this.config.getmTitleText() > 1) {
            try {
                titleText.setText(this.config.getmTitleText());
            } catch (Exception e) {
                titleText.setText(ResourceUtil.getResourceId(this, "bralavo_appwall_title", "string"));
            }
        } else {
            titleText.setText(ResourceUtil.getResourceId(this, "bralavo_appwall_title", "string"));
        }

        titleText.setTextSize(0, (float) ResourceUtil.dip2px(this, 18.0F));
        int titleTextColor = ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color");
        if (this.config != null && this.config.getmTitleColor() > 1) {
            titleTextColor = this.config.getmTitleColor();
        }

        try {
            titleText.setTextColor(this.getResources().getColor(titleTextColor));
        } catch (Exception e) {
            titleText.setTextColor(this.getResources().getColor(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color")));
        }

        titleText.setGravity(16);
        titleText.setSingleLine();
        titleText.setMaxEms(15);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(15);
        if (IntentUtil.isRtl()) {
            params.rightMargin = ResourceUtil.dip2px(this, 72.0F);
            params.addRule(11);
        } else {
            params.leftMargin = ResourceUtil.dip2px(this, 72.0F);
            params.addRule(9);
        }

        titleBar.addView(titleText, params);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(-1, ResourceUtil.dip2px(this, 56.0F));
        // Top margin under a transparent status bar when themed, vertical centering otherwise.
        if (this.themed) {
            titleLayoutParams.topMargin = ResourceUtil.getStatusBarHeight(this);
        } else {
            titleLayoutParams.addRule(15, -1);
        }

        this.titleLayout.addView(titleBar, titleLayoutParams);
    }

    /**
     * Performs the same tab, title-bar and indicator setup as the try block in initViews, but any
     * exception is swallowed, leaving the activity open with whatever views were set up before the
     * failure.
     */
    private void initContent() {
        try {
            // Same index order as in initViews: all, apps, games.
            this.tabTitles = new ArrayList();
            this.tabTitles.add(this.getString(ResourceUtil.getResourceId(this, "bralavo_appwall_tab_all", "string")));
            this.tabTitles.add(this.getString(ResourceUtil.getResourceId(this, "bralavo_appwall_tab_app", "string")));
            this.tabTitles.add(this.getString(ResourceUtil.getResourceId(this, "bralavo_appwall_tab_game", "string")));
            this.titleLayout = (RelativeLayout) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_rlayout_title", "id"));
            this.mainLayout = (RelativeLayout) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_main", "id"));
            if (this.config != null && this.config.getmTitleBackgroundColor() > 1) {
                try {
                    this.titleLayout.setBackgroundResource(this.config.getmTitleBackgroundColor());
                } catch (Exception e) {
                    this.titleLayout.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_bg_title", "color"));
                }
            } else {
                this.titleLayout.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_bg_title", "color"));
            }

            RelativeLayout titleBar = new RelativeLayout(this);
            titleBar.setGravity(16);
            LinearLayout backButton = new LinearLayout(this);
            backButton.setOrientation(1);
            backButton.setGravity(17);
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(-2, -1);
            if (IntentUtil.isRtl()) {
                backButtonParams.rightMargin = ResourceUtil.dip2px(this, 20.0F);
                backButtonParams.addRule(11);
            } else {
                backButtonParams.leftMargin = ResourceUtil.dip2px(this, 20.0F);
                backButtonParams.addRule(9);
            }

            titleBar.addView(backButton, backButtonParams);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppwallActivity.this.finish();
                }
            });
            ImageView image = new ImageView(this);
            int backImageRes = -1;
            if (this.config != null && this.config.getmBackRes() > 1) {
                try {
                    backImageRes = this.config.getmBackRes();
                } catch (Exception e) {
                    backImageRes = ResourceUtil.getResourceId(this, "bralavo_appwall_back_bg", "drawable");
                }
            } else {
                backImageRes = ResourceUtil.getResourceId(this, "bralavo_appwall_back_bg", "drawable");
            }

            image.setBackgroundDrawable(this.getResources().getDrawable(backImageRes));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            int titleTextView = ResourceUtil.dip2px(this, 20.0F);
            int titleTextColor = ResourceUtil.dip2px(this, 20.0F);
            RelativeLayout.LayoutParams titleTextColor1 = new RelativeLayout.LayoutParams(titleTextView, titleTextColor);
            backButton.addView(image, titleTextColor1);
            TextView paramsE = new TextView(this);
            if (this.config != null && this.config.getmTitleText() > 1) {
                try {
                    paramsE.setText(this.config.getmTitleText());
                } catch (Exception e) {
                    paramsE.setText(ResourceUtil.getResourceId(this, "bralavo_appwall_title", "string"));
                }
            } else {
                paramsE.setText(ResourceUtil.getResourceId(this, "bralavo_appwall_title", "string"));
            }

            paramsE.setTextSize(0, (float) ResourceUtil.dip2px(this, 18.0F));
            int paams = ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color");
            if (this.config != null && this.config.getmTitleColor() > 1) {
                paams = this.config.getmTitleColor();
            }

            try {
                paramsE.setTextColor(this.getResources().getColor(paams));
            } catch (Exception e) {
                paramsE.setTextColor(this.getResources().getColor(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color")));
            }

            paramsE.setGravity(16);
            paramsE.setSingleLine();
            paramsE.setMaxEms(15);
            paramsE.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(15);
            if (IntentUtil.isRtl()) {
                params.rightMargin = ResourceUtil.dip2px(this, 72.0F);
                params.addRule(11);
            } else {
                params.leftMargin = ResourceUtil.dip2px(this, 72.0F);
                params.addRule(9);
            }

            titleBar.addView(paramsE, params);
            RelativeLayout.LayoutParams paramsF = new RelativeLayout.LayoutParams(-1, ResourceUtil.dip2px(this, 56.0F));
            if (this.themed) {
                paramsF.topMargin = ResourceUtil.getStatusBarHeight(this);
            } else {
                paramsF.addRule(15, -1);
            }

            this.titleLayout.addView(titleBar, paramsF);
            // The adapter is created only after tabTitles is filled, so getCount returns 3 when
            // the pager first asks.
            this.pagerAdapter = new AppwallActivity.AppwallPagerAdapter(this.getSupportFragmentManager());
            this.viewPager = (WallViewPager) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_pager", "id"));
            this.viewPager.setNoScroll(false);
            this.viewPager.setOffscreenPageLimit(2);
            this.viewPager.setAdapter(this.pagerAdapter);
            View indicator = this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_indicator", "id"));
            TabPageIndicator stabIndicator = (TabPageIndicator) indicator;
            if (this.config != null && this.config.getmTabBackgroundColor() > 1) {
                try {
                    stabIndicator.setBackgroundResource(this.config.getmTabBackgroundColor());
                } catch (Exception e) {
                    stabIndicator.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color"));
                }
            } else {
                stabIndicator.setBackgroundResource(ResourceUtil.getResourceId(this, "bralavo_appwall_white", "color"));
            }

            if (this.config != null && this.config.getmTabTextColor() > 1) {
                try {
                    stabIndicator.setTabTextSelectedColor(this.config.getmTabTextColor());
                } catch (Exception e) {
                    ;
                }
            }

            if (this.config != null && this.config.getmTabTextColorNormal() > 1) {
                try {
                    stabIndicator.setTabTextUnSelectedColor(this.config.getmTabTextColorNormal());
                } catch (Exception e) {
                    ;
                }
            }

            stabIndicator.setViewPager(this.viewPager);
            this.underlineIndicator = (UnderlinePageIndicator) this.findViewById(ResourceUtil.getResourceId(this, "bralavo_appwall_underline_indicator", "id"));
            if (this.config != null && this.config.getmUnderLineColor() > 0) {
                try {
                    this.underlineIndicator.setSelectedColor(this.getResources().getColor(this.config.getmUnderLineColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.underlineIndicator.setViewPager(this.viewPager);
            this.underlineIndicator.setOnPageChangeListener(stabIndicator);
            if (IntentUtil.isRtl()) {
                this.underlineIndicator.setCurrentItem(2);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Reads the same two optional extras as initViews; a missing extra leaves the current field
     * value untouched rather than clearing it.
     */
    private void parseIntent() {
        if (this.getIntent() != null) {
            if (this.getIntent().hasExtra("placement_id")) {
                this.placementId = this.getIntent().getStringExtra("placement_id");
            }

            if (this.getIntent().hasExtra("appwall_config")) {
                this.getIntent().setExtrasClassLoader(AppwallConfig.class.getClassLoader());
                this.config = (AppwallConfig) this.getIntent().getParcelableExtra("appwall_config");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Orientation 2 in the config selects sensor landscape (6); any other value, or no
            // config, selects sensor portrait (7). It is applied on every resume, and failures are
            // ignored.
            if (this.config != null && this.config.getmOrientation() == 2) {
                this.setRequestedOrientation(6);
            } else {
                this.setRequestedOrientation(7);
            }
        } catch (Exception e) {
            ;
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception in these steps only logs, so super.onDestroy below always runs.
            ImageLoader.getInstance(this).detach(this);
            ImageLoader.getInstance(this).clearCache();
            // Sent on every destroy, including when initViews finished early; placementId may then
            // be null.
            this.sendCloseBroadcast(this.placementId);
            // Null when view setup finished before the underline indicator was found.
            if (this.underlineIndicator != null) {
                this.underlineIndicator.recycle();
            }
        } catch (Exception e) {
            Logger.error("M_SDK", "AppWall imageCache clear fail");
        }

        super.onDestroy();
    }

    private void sendCloseBroadcast(String string) {
        Intent intent = new Intent();
        // The action is the SDK prefix, the placement id and "close" joined by underscores; for
        // prefix "p" and id "abc" that is "p_abc_close", and a null id becomes "p_null_close"
        // through string concatenation.
        intent.setAction(SdkContext.getInstance().getActionPrefix() + "_" + string + "_close");
        this.sendBroadcast(intent);
    }

    /**
     * Public and static, so it is shared by all instances and readable from outside; initViews
     * resets it to false.
     */
    public static boolean loaded;
    /**
     * The three tab titles in page order; null until initViews fills it, and getCount reports 0
     * meanwhile.
     */
    private List<String> tabTitles;
    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Inner class, so every call reads the activity's current tabTitles, placementId and config;
     * FragmentStatePagerAdapter may drop a page's fragment and call getItem again for that
     * position.
     */
    final class AppwallPagerAdapter extends FragmentStatePagerAdapter {
        public AppwallPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            Logger.info("", "new fragment" + position);
            // A new fragment is made on every call; nothing is cached here.
            Fragment fragment = new TabFragment();
            Bundle args = new Bundle();
            args.putString("placement_id", AppwallActivity.this.placementId);
            // Both branches apply the same mapping: the page whose title equals tabTitles[1] gets
            // category 2, the one equal to tabTitles[2] gets category 1, and the all page at index
            // 0 gets no category key. Example: position 2 has title tabTitles[2], so category 1.
            // If the app and game titles are the same string, both pages get category 2 because
            // the first test wins.
            if (IntentUtil.isRtl()) {
                if (((String) AppwallActivity.this.tabTitles.get(1)).equals(this.getPageTitle(position))) {
                    args.putInt("category", 2);
                } else if (((String) AppwallActivity.this.tabTitles.get(2)).equals(this.getPageTitle(position))) {
                    args.putInt("category", 1);
                }
            } else if (((String) AppwallActivity.this.tabTitles.get(1)).equals(this.getPageTitle(position))) {
                args.putInt("category", 2);
            } else if (((String) AppwallActivity.this.tabTitles.get(2)).equals(this.getPageTitle(position))) {
                args.putInt("category", 1);
            }

            // The config is passed on as a parcelable argument; null when the Intent carried none.
            args.putParcelable("appwall_config", AppwallActivity.this.config);
            ((Fragment) fragment).setArguments(args);
            ((TabFragment) fragment).setActivity(AppwallActivity.this);
            // The fragment carries its arguments and a direct reference to this activity, set
            // through setActivity, when the pager receives it.
            return (Fragment) fragment;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Throws IndexOutOfBoundsException for a position outside tabTitles; the pager asks
            // only for positions below getCount.
            return (CharSequence) AppwallActivity.this.tabTitles.get(position);
        }

        @Override
        public final int getCount() {
            // Returns 0 while tabTitles is null.
            return AppwallActivity.this.tabTitles == null ? 0 : AppwallActivity.this.tabTitles.size();
        }
    }

    /**
     * Null until read from the placement_id extra; also passed to each fragment and used in the
     * close broadcast action.
     */
    private String placementId;
    /**
     * Optional styling and orientation settings from the appwall_config extra; null means packaged
     * defaults throughout.
     */
    private AppwallConfig config;
    /**
     * Container for the title bar built in code; looked up in initViews and required by
     * initTitleBar.
     */
    private RelativeLayout titleLayout;

    /**
     * Stores the fragment that onBackPressed consults, replacing any earlier one.
     */
    private void setTabFragment(TabFragment fragment) {
        Logger.info("TabFragment", "setTabFragment");
        this.tabFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment only when one is set, its user-visible hint is true and it can
        // go back; otherwise the default behaviour runs, which finishes the activity.
        if (this.tabFragment == null || !this.tabFragment.getUserVisibleHint() || !this.tabFragment.canGoBack()) {
            super.onBackPressed();
        } else {
            this.tabFragment.goBack();
        }
    }
}
