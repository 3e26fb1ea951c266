/*
 * Shows a swipeable feature guide whose page count depends on the device locale. The same count
 * drives both the pager adapter and the page indicator. A GuidePageListener moves the indicator as
 * pages change.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.fragment.FuncGuideFragment;
import com.obsavel.videoeditor.m.GuidePageListener;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.view.CustomIndicator;

public class FuncGuideActivity extends BaseActivity {
	private ViewPager viewPager;
	private CustomIndicator indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_guide);
		setupViews();
	}

	private void setupViews() {
		indicator = (CustomIndicator) findViewById(R.id.func_guide_indicator);
		viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);

		int pageCount = FuncGuideFragment.getGuideCount(DeviceUtil.getLocale(this),
				this);
		indicator.setCount(pageCount);
		viewPager.setAdapter(new FuncGuidePagerAdapter(this,
				getSupportFragmentManager(), pageCount));
		viewPager.setOnPageChangeListener(new GuidePageListener(this, indicator));
		// With 0 or 1 pages there is nothing to navigate, so the indicator is hidden.
		if (pageCount <= 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A state adapter drops off-screen fragments and keeps only their saved state; getItem builds
	 * a fresh fragment by index whenever one is needed.
	 */
	public class FuncGuidePagerAdapter extends FragmentStatePagerAdapter {

		private Context context;
		int pageCount;

		public FuncGuidePagerAdapter(Context context, FragmentManager fm,
				int count) {
			super(fm);
			this.context = context;
			pageCount = count;
		}

		@Override
		public Fragment getItem(int position) {
			return FuncGuideFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with zoom animations; it is called right after
		// finish so it applies to this close.
		overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
	}
}
