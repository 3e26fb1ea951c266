/*
 * Builds an ad market screen entirely in code and installs it as the host activity's content. The
 * screen holds a title bar with a back button, three equal tabs, a thin scroll indicator and a
 * ViewPager with three ad pages. Tab clicks and swipes both end in the pager's current item. Its
 * page-change callbacks move the indicator, record a one-based page view and resume the selected
 * page. The pager adapter builds each page fragment on first request and caches it, and back
 * presses are handed to the page on screen.
 */
package app.ads.appwall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import nativesdk.ad.appwall.widget.TabIndicatorView;
import nativesdk.ad.appwall.widget.ViewIdGenerator;
import nativesdk.ad.common.util.AdUtils;
import nativesdk.ad.common.modules.activityad.ActivityAdFragment;
import nativesdk.ad.common.stats.StatsCollector;
import nativesdk.ad.common.util2.ResourceIdLookup;
import nativesdk.ad.common.util2.SdkPreferences;

public class TabbedAdFragment extends ActivityAdFragment implements View.OnClickListener {

	private LinearLayout rootLayout;
	private LinearLayout tabBar;
	private TabIndicatorView divider;
	private Button featuredTab;
	private Button practicalTab;
	private Button appsTab;

	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 21 and up, drawing system bar backgrounds and clearing the translucent flags lets
		// the status and navigation bar colors set in setupViews take effect.
		if (Build.VERSION.SDK_INT >= 21) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		if (getActivity() == null) {
			return;
		}

		// setupViews must run first, because it creates rootLayout, the tab bar and the divider
		// that the pager and its listener use below.
		setupViews(getActivity());
		pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
		viewPager = new ViewPager(getActivity());
		// FragmentPagerAdapter attaches page fragments to the container by its view id, so the
		// pager needs a unique id before the adapter is set.
		viewPager.setId(ViewIdGenerator.generateId());
		// A limit of 3 exceeds the two other pages, so once created, all three pages stay attached
		// instead of being torn down on swipes.
		viewPager.setOffscreenPageLimit(3);
		// The pager is added last with -1 (match parent) sizes, so it fills the space below the
		// title bar, tab bar and divider.
		rootLayout.addView(viewPager, -1, -1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				divider.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// Pages are counted from 1 for stats, so the first tab is recorded as page 1.
				StatsCollector.getInstance().recordPageView(viewPager.getCurrentItem() + 1);
				// Off-screen pages are already attached, so the selected page's onResume is called
				// directly here on the adapter's cached instance.
				pagerAdapter.getItem(position).onResume();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No view is returned because setupViews has already replaced the activity's content in
		// onCreate.
		return null;
	}

	@Override
	public void onResume() {
		// Returning to the screen records the page currently shown, with the same one-based
		// numbering as a page change.
		StatsCollector.getInstance().recordPageView(viewPager.getCurrentItem() + 1);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean handleBackPressed() {
		// Each page class must be an ActivityAdFragment, or this cast throws ClassCastException.
		return ((ActivityAdFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).handleBackPressed();
	}

	private void setupViews(Context context) {
		if (context == null) {
			return;
		}

		rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(0xffffffff);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// The root replaces the activity's whole content view, so the title bar, tabs and pager
		// are everything the activity shows.
		getActivity().setContentView(rootLayout, new ViewGroup.LayoutParams(-1, -1));

		if (Build.VERSION.SDK_INT >= 21) {
			rootLayout.setFitsSystemWindows(true);
			rootLayout.setClipToPadding(true);
			int top = SdkPreferences.getMarketStyle(getActivity(), "status_color");
			int navigation = SdkPreferences.getMarketStyle(getActivity(), "navigation_color");
			// A style value of 0 leaves the theme's bar color unchanged.
			if(0 != top) {
				getActivity().getWindow().setStatusBarColor(top);
			}
			if(0 != navigation) {
				getActivity().getWindow().setNavigationBarColor(navigation);
			}
		}

		RelativeLayout titleBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(-1, SdkPreferences.getMarketStyle(getActivity(), "title_bar_height"));
		titleBar.setBackgroundColor(SdkPreferences.getMarketStyle(getActivity(), "title_background_color"));
		rootLayout.addView(titleBar, backLayoutParams);

		SharedPreferences preferences = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
		// The title comes from the SDK preference file and falls back to "Market" when no value is
		// stored.
		String titleText = preferences.getString("market", "Market");

		Button backView = new Button(context);
		RelativeLayout.LayoutParams backLpButton = new RelativeLayout.LayoutParams(-2, -2);    // wrap content
		backLpButton.addRule(RelativeLayout.CENTER_VERTICAL);
		backLpButton.leftMargin = AdUtils.dpToPx(context, 0);
		backView.setLayoutParams(backLpButton);
		backView.setGravity(Gravity.CENTER);
		backView.setBackgroundColor(0x0);
		if(Build.VERSION.SDK_INT >= 14) {
			backView.setAllCaps(false);
		}
		backView.setText(titleText);
		// The style value is a dimension resource id, and getDimension resolves it to pixels,
		// hence the pixel unit.
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(SdkPreferences.getMarketStyle(getActivity(), "title_text_size")));
		backView.setTextColor(SdkPreferences.getMarketStyle(getActivity(), "title_text_color"));

		Drawable backIcon = getActivity().getResources().getDrawable(SdkPreferences.getMarketStyle(getActivity(), "title_back_drawable"));
		// scale the back icon to the title text height
		float ratio = backView.getTextSize()/backIcon.getIntrinsicHeight();
		// setCompoundDrawables needs explicit bounds. With 48px text and a 64 wide, 96 tall icon,
		// the ratio is 0.5 and the bounds become 32x48.
		backIcon.setBounds(0, 0, (int)(backIcon.getIntrinsicWidth()*ratio), (int)(backView.getTextSize()));
		backView.setCompoundDrawables(backIcon, null, null, null);
		backView.setCompoundDrawablePadding(AdUtils.dpToPx(context, 20));
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getActivity().finish();
			}
		});
		titleBar.addView(backView);


		LinearLayout layout = new LinearLayout(context);
		// This container takes the style's tab bar height directly as pixels and holds the
		// horizontal row of tabs.
		rootLayout.addView(layout, -1, SdkPreferences.getMarketStyle(getActivity(), "table_bar_height"));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(SdkPreferences.getMarketStyle(getActivity(), "table_background_color"));

		tabBar = new LinearLayout(context);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		params.gravity = Gravity.CENTER;
		tabBar.setLayoutParams(params);

		float mTextSize = getActivity().getResources().getDimension(SdkPreferences.getMarketStyle(getActivity(), "table_text_size"));

		featuredTab = new Button(getActivity());
		// The 14sp white text that styleTabButton sets is overridden by the pixel size and the
		// style color set afterwards, so those calls must stay after it.
		styleTabButton(context, featuredTab);
		featuredTab.setText(ResourceIdLookup.getStringId(context, "anative_tab_featured", "nativesdk.ad.common"));
		featuredTab.setMaxLines(1);
		featuredTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

		practicalTab = new Button(context);
		styleTabButton(context, practicalTab);
		practicalTab.setText(ResourceIdLookup.getStringId(context, "anative_tab_practical", "nativesdk.ad.common"));
		practicalTab.setMaxLines(1);
		practicalTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

		appsTab = new Button(context);
		styleTabButton(context, appsTab);
		appsTab.setText(ResourceIdLookup.getStringId(context, "anative_tab_apps", "nativesdk.ad.common"));
		appsTab.setMaxLines(1);
		appsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);


		featuredTab.setTextColor(SdkPreferences.getMarketStyle(getActivity(), "table_text_color"));
		practicalTab.setTextColor(SdkPreferences.getMarketStyle(getActivity(), "table_text_color"));
		appsTab.setTextColor(SdkPreferences.getMarketStyle(getActivity(), "table_text_color"));

		tabBar.addView(featuredTab);
		tabBar.addView(practicalTab);
		tabBar.addView(appsTab);
		layout.addView(tabBar);

		divider = new TabIndicatorView(context);
		divider.setBackgroundColor(SdkPreferences.getMarketStyle(getActivity(), "table_background_color"));
		// The 2dp indicator sits between the tab bar and the pager and is moved by onPageScrolled.
		rootLayout.addView(divider, -1, AdUtils.dpToPx(context, 2));
	}

	private void styleTabButton(Context context, Button button) {
		// Zero width with weight 1 splits the tab bar into equal thirds.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		param.weight = 1;
		button.setLayoutParams(param);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(14);
        button.setPadding(0, AdUtils.dpToPx(context, 0), 0, AdUtils.dpToPx(context, 0));
		button.setBackgroundColor(0x0);
		// Every tab shares this fragment as its listener, and onClick maps the button to its page
		// index.
		button.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void selectTab(int index) {
		// When the index differs from the current page, the pager fires onPageSelected, so tab
		// clicks get the same stats and resume handling as swipes.
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(featuredTab)) {
			selectTab(0);
		} else if (v.equals(practicalTab)) {
			selectTab(1);
		} else if (v.equals(appsTab)) {
			selectTab(2);
		}
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Array order is page order and must match the tab order: featured, practical, apps.
		 */
		Class<?>[] fragmentClasses = new Class[] {NativeAppWallFragment.class, SimpleAppWallFragment.class, DefaultAdActivity.class};
		Fragment[] fragmentCache = new Fragment[fragmentClasses.length];

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// pages are created lazily and cached
			if (fragmentCache[position] == null) {
				try {
					// newInstance needs a public no-argument constructor. If it fails, the error
					// is printed, null is returned for that page and the next call tries again.
					fragmentCache[position] = (Fragment)fragmentClasses[position].newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return fragmentCache[position];
		}

		@Override
		public int getCount() {
			return fragmentClasses.length;
		}
	}

}
