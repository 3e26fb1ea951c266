/*
 * Shows a five-image guide in a ViewPager inside a given parent view and keeps a row of dot
 * indicators in step with the selected page. bind must be called once with a view that holds the
 * pager, the indicator container and the close control. It attaches the close listener, draws the
 * dots, installs the adapter, and registers a page listener that stores the selected page and
 * redraws the dots.
 */
package com.obsavel.videoeditor.k;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsavel.flickmomentlite.R;

public class GuideView{
	private int[] pageImages = { R.drawable.qqzone_share_1,
			R.drawable.qqzone_share_2, R.drawable.qqzone_share_3,
			R.drawable.qqzone_share_4, R.drawable.qqzone_share_5 };
	private int[] indicatorImages = { R.drawable.func_guide_indictor_normal,
			R.drawable.func_guide_indictor_select };
	/**
	 * Index of the selected page. It starts at 0, so the first dot is highlighted before any page
	 * change.
	 */
	private int currentPage;
	private Context context;
	private LinearLayout indicatorLayout;
	private View.OnClickListener closeListener;
	public GuideView(Context context,View.OnClickListener closeListener) {
		this.context = context;
		this.closeListener = closeListener;
	}
	public void bind(View parentView) {
		indicatorLayout = (LinearLayout) parentView.findViewById(R.id.IndicatorView);
		ViewPager pager = (ViewPager) parentView.findViewById(R.id.viewpager);
		
		parentView.findViewById(R.id.CloseTutorial).setOnClickListener(closeListener);
		// indicatorLayout must be found above before this runs, or updateIndicator fails on a null
		// container.
		updateIndicator();
		pager.setAdapter(new GuidePagerAdapter(context,pageImages));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				updateIndicator();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
	}
	/**
	 * Rebuilds every dot from scratch. Without removeAllViews each page change would append
	 * another full row of dots.
	 */
	private void updateIndicator() {
		if (pageImages == null || pageImages.length == 0) {
			return;
		}
		
		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 30, 0);
		
		for(int i = 0;i < pageImages.length;i++) {
			ImageView temp = new ImageView(context);
			// With 5 pages and currentPage 2, only index 2 gets the selected drawable and the
			// other four get the normal one.
			if( i == currentPage%pageImages.length){
				//当前显示的页
				temp.setImageResource(indicatorImages[1]);
			}else{
				temp.setImageResource(indicatorImages[0]);
			}
			temp.setLayoutParams(params);
			indicatorLayout.addView(temp);
		}
	}
}
