/*
 * Builds the full-screen app-wall page. It reads the placement id and an optional parceled config
 * from the launching Intent, then builds a custom title bar and a three-tab pager whose pages are
 * TabFragment instances. Each config value above 1 is applied as a resource id in place of the
 * built-in resource, with a fallback when applying it throws. The pager drives both the tab
 * indicator and the underline indicator, which relays page changes to the tab indicator. Pages
 * register through setTabFragment so the back key can first navigate inside the visible page. On
 * destroy the image cache is released and a close broadcast is sent for the placement.
 */
package com.bralavo.ad.appwall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.appwall.ui.view.WallViewPager;
import com.bralavo.ad.appwall.ui.view.indicater.TabPageIndicator;
import com.bralavo.ad.appwall.ui.view.indicater.UnderlinePageIndicator;
import com.bralavo.ad.common.cache.ImageCacheManager;
import com.bralavo.common.core.SdkManager;
import com.bralavo.common.util.LogUtil;
import com.bralavo.common.util.ResourceUtil;
import com.bralavo.common.util.RtlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：App墙界面的Activity
 * <p>
 */
public class AppwallActivity extends FragmentActivity {
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Static flag shared by all instances; initialize resets it to false each time the page is
     * built.
     */
    public static boolean isAppwallOpen = false;
    private RelativeLayout titleLayout;
    private List<String> tabTitles;
    private UnderlinePageIndicator underlineIndicator;
    private WallViewPager viewPager;
    /**
     * Set by a page via setTabFragment; onBackPressed hands the back key to it while it is
     * visible.
     */
    TabFragment tabFragment = null;
    private String placementId;

    /**
     * Null unless the Intent carried an appwall_config extra; every customization check tests for
     * null first.
     */
    private AppwallConfig config;
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches this activity to the shared image cache; onDestroy detaches it and clears the
        // cache.
        ImageCacheManager.getInstance(this).attach( this);
        initialize();
    }

    private void initialize() {
        // Must run before setContentView, since the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int resId = ResourceUtil.getResId(this, "bralavo_appwall", "layout");
        // A lookup result of 1 or less is treated as a missing layout, and the activity closes
        // before reading extras or building any view.
        if (resId > 1) {
            this.setContentView(resId);
        } else {
            finish();
            return;
        }
        // Extras are read first so placementId and config are set before the placement is bound
        // and before the tabs and title bar read them.
        readIntentExtras();
        SdkManager.getInstance().bindPlacement(placementId, 3);
        
        AppwallActivity.isAppwallOpen = false;
        initTabs();
    }
    private void initTitleBar() {
        // A value of 1 or less means no custom title background; a custom value that throws when
        // applied falls back to the default title color.
        if(config != null && config.getmTitleBackgroundColor() > 1) {
            try {
                titleLayout.setBackgroundResource(config.getmTitleBackgroundColor());
            } catch (Exception e) {
                titleLayout.setBackgroundResource(ResourceUtil.getResId(this, "bralavo_appwall_bg_title", "color"));
            }

        }else {
            titleLayout.setBackgroundResource(ResourceUtil.getResId(this, "bralavo_appwall_bg_title", "color"));

        }

        // title bar row
        RelativeLayout rlLogo = new RelativeLayout(this);
        rlLogo.setGravity(Gravity.CENTER_VERTICAL);
        // back button container
        LinearLayout llFix = new LinearLayout(this);
        llFix.setOrientation(LinearLayout.VERTICAL);
        llFix.setGravity(Gravity.CENTER );
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        logoParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // In right-to-left layouts the 20dp gap goes on the right edge, so the back button mirrors
        // to the other side.
        if (RtlUtil.isRtl()){
            logoParams.rightMargin = ResourceUtil.dip2px(this, 20);
        } else {
            logoParams.leftMargin = ResourceUtil.dip2px(this, 20);
        }
        rlLogo.addView(llFix, logoParams);

        // The whole back-button column, not just the image, closes the page.
        llFix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imgLogo = new ImageView(this);
        int backResId = ResourceUtil.getResId(this, "bralavo_appwall_back_bg", "drawable");
        // A config id above 1 replaces the default back drawable.
        if (config != null && config.getmBackRes() > 1) {
            try {
                backResId = config.getmBackRes();
            } catch (Exception e) {
            }
        }
        imgLogo.setBackgroundDrawable(getResources().getDrawable(backResId));
        imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        int logoWidth = ResourceUtil.dip2px(this, 20);
        int logoHeight = ResourceUtil.dip2px(this, 20);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
        llFix.addView(imgLogo,imgParams);

        TextView titleTv = new TextView(this);
        // Title text is taken as a string resource id; a value of 1 or less, or an id that throws,
        // keeps the default title string.
        if (config != null && config.getmTitleText() > 1) {// 用户自定义了文字
            try {
                titleTv.setText(config.getmTitleText());
            } catch (Exception e) {
                titleTv.setText(ResourceUtil.getResId(this,"bralavo_appwall_title", "string"));
            }

        } else {
            titleTv.setText(ResourceUtil.getResId(this,"bralavo_appwall_title", "string"));
        }
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,ResourceUtil.dip2px(this,18));
        int titleColorId = ResourceUtil.getResId(this, "bralavo_appwall_white", "color");
        if(config != null && config.getmTitleColor() > 1){
            titleColorId = config.getmTitleColor();
        }
        // The color id, custom or default, is resolved here; if resolving throws, the default
        // white color is used instead.
        try {
            titleTv.setTextColor(getResources().getColor(titleColorId));
        } catch (Exception e) {
            titleTv.setTextColor(getResources().getColor(ResourceUtil.getResId(this, "bralavo_appwall_white", "color")));
        }
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setSingleLine();
        titleTv.setMaxEms(15);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 72dp start margin keeps the title clear of the 20dp-wide back icon set at a 20dp
        // margin (40dp in all), mirrored for right-to-left.
        if(RtlUtil.isRtl()){
            titleParams.rightMargin = ResourceUtil.dip2px(this,72);
        } else {
            titleParams.leftMargin = ResourceUtil.dip2px(this, 72);

        }
        rlLogo.addView(titleTv, titleParams);

        // The title row is fixed at 56dp tall and spans the width of titleLayout.
        RelativeLayout.LayoutParams rlLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourceUtil.dip2px(this, 56));
        rlLogoParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        titleLayout.addView(rlLogo, rlLogoParams);
    }

    private void initTabs() {
        try {

            // The order here sets both the pager's page order and the titles getItem matches to
            // choose each page's category.
            tabTitles = new ArrayList<String>();
            tabTitles.add(this.getString(ResourceUtil.getResId(this, "bralavo_appwall_tab_all", "string")));
            tabTitles.add(this.getString(ResourceUtil.getResId(this, "bralavo_appwall_tab_app", "string")));
            tabTitles.add(this.getString(ResourceUtil.getResId(this, "bralavo_appwall_tab_game", "string")));

            // titleLayout must be found before initTitleBar runs, since that method sets its
            // background and adds the row to it.
            titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(this, "bralavo_appwall_rlayout_title", "id"));
            mainLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(this, "bralavo_appwall_main", "id"));
            initTitleBar();
            
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

            viewPager = (WallViewPager) findViewById(ResourceUtil.getResId(this, "bralavo_appwall_pager", "id"));
            viewPager.setNoScroll(false);
            // With three pages, a limit of 2 keeps every page alive on either side of the current
            // one, so switching tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);

            // Tab indicator
            TabPageIndicator indicator = (TabPageIndicator) findViewById(ResourceUtil.getResId(this, "bralavo_appwall_indicator", "id"));

            // A custom tab background applies only above 1; otherwise, or if applying it throws,
            // the tab bar uses the default white color.
            if(config != null && config.getmTabBackgroundColor() > 1) {// 用户自定义了tab颜色
                try {
                    indicator.setBackgroundResource(config.getmTabBackgroundColor());
                } catch (Exception e) {
                    indicator.setBackgroundResource(ResourceUtil.getResId(this, "bralavo_appwall_white", "color"));

                }

            } else {// 默认是白色
                indicator.setBackgroundResource(ResourceUtil.getResId(this, "bralavo_appwall_white", "color"));
            }

            // Selected and unselected tab text colors are passed on as given when above 1; if
            // applying one throws, the indicator keeps its own color.
            if(config != null && config.getmTabTextColor() > 1) {
                try {
                    indicator.setTabTextSelectedColor(config.getmTabTextColor());
                } catch (Exception e) {
                }
            }
            if(config != null && config.getmTabTextColorNormal() > 1) {
                try {
                    indicator.setTabTextUnSelectedColor(config.getmTabTextColorNormal());
                } catch (Exception e) {
                }
            }

            indicator.setViewPager(viewPager);

            underlineIndicator = (UnderlinePageIndicator) findViewById(ResourceUtil.getResId(this, "bralavo_appwall_underline_indicator",
                    "id"));
            // Unlike the other settings, any value above 0 counts as custom here, and it is
            // resolved through getColor before use.
            if(config != null && config.getmUnderLineColor() > 0) {
                try {
                    underlineIndicator.setSelectedColor(getResources().getColor(config.getmUnderLineColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            underlineIndicator.setViewPager(viewPager);
            // Page changes reach the tab indicator through the underline indicator, so both stay
            // on the same page.
            underlineIndicator.setOnPageChangeListener(indicator);
            // In right-to-left layouts the pager opens on the last of the three pages instead of
            // the first.
            if (RtlUtil.isRtl()) {
                underlineIndicator.setCurrentItem(2);

            }
        } catch (Exception e) {
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("placement_id")) {
                placementId = getIntent().getStringExtra("placement_id");
            }
            if(getIntent().hasExtra("appwall_config")) {
            	// The class loader is set so the AppwallConfig extra can be unparceled; without it
            	// the framework's default loader may not find the class.
            	getIntent().setExtrasClassLoader(AppwallConfig.class.getClassLoader());
                config = getIntent().getParcelableExtra("appwall_config");
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs in order inside one try: if a step throws, the later ones are skipped and
        // an error is logged, and super.onDestroy still runs.
        try {
            ImageCacheManager.getInstance(this).detach( this);
            ImageCacheManager.getInstance(this).clearCache();
            sendCloseBroadcast(this.placementId);
            if (underlineIndicator != null)
                underlineIndicator.recycle();
        } catch (Exception e) {
            LogUtil.error("M_SDK", "AppWall imageCache clear fail");
        }
        super.onDestroy();
    }

    private void sendCloseBroadcast(String placementId) {
        Intent broadCastIntent = new Intent();
        // The action is the SDK's action prefix, the placement id and "close" joined by
        // underscores; prefix "p" and id "42" give "p_42_close".
        broadCastIntent.setAction(SdkManager.getInstance().getActionPrefix() + "_" + placementId + "_close");
        sendBroadcast(broadCastIntent);
    }

    public void setTabFragment(TabFragment tabFragment){
        LogUtil.info("TabFragment", "setTabFragment");
        this.tabFragment = tabFragment;
    }

    @Override
    public void onBackPressed() {
        // Back first navigates inside the registered page when it is visible and has history;
        // otherwise the activity handles it normally.
        if(tabFragment != null && tabFragment.getUserVisibleHint() && tabFragment.canGoBack()){
            tabFragment.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
    
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.info("", "new fragment" + position);
            Fragment fm = new TabFragment();
            Bundle bundle = new Bundle();
            bundle.putString("placement_id", placementId);
            // Category is chosen by matching the page title, the same way in both layout
            // directions: the title at index 1 gives category 2, the one at index 2 gives category
            // 1, and the page at index 0 gets no category; for example, position 2 yields category
            // 1.
            if(RtlUtil.isRtl()){
                if (tabTitles.get(1).equals(getPageTitle(position))) {
                    bundle.putInt("category", 2);
                } else if (tabTitles.get(2).equals(getPageTitle(position))) {
                    bundle.putInt("category", 1);
                }
            } else {
                if (tabTitles.get(1).equals(getPageTitle(position))) {
                    bundle.putInt("category", 2);
                } else if (tabTitles.get(2).equals(getPageTitle(position))) {
                    bundle.putInt("category", 1);
                }
            }
            // Each page gets the same placement id and config, which may be null, through its
            // arguments.
            bundle.putParcelable("appwall_config", config);
            fm.setArguments(bundle);
            ((TabFragment) fm).setHostActivity(AppwallActivity.this);
            return fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 pages until tabTitles is built.
            return tabTitles == null ? 0 : tabTitles.size();
        }
    }
}
