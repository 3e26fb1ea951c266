/*
 * Supplies guide pages to a ViewPager, one page per entry of the drawable array passed in. Each
 * instantiateItem call inflates a new page view, shows the drawable for that position, adds the
 * view at index 0 of the pager and returns the view itself as the page key. isViewFromObject then
 * matches by identity, and destroyItem removes that same view.
 */
package com.obsavel.videoeditor.k;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obsavel.flickmomentlite.R;

public class GuidePagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	Context context;
	private int[] images;
	private View itemView;
	private ImageView imageView;

	GuidePagerAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return this.images.length;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// The cast requires every page key to be a RelativeLayout, so the inflated layout's root
		// must be one or a ClassCastException follows.
		return v == (RelativeLayout) o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After the first call both fields are set, so the system inflater is fetched only once
		// and reused for later pages.
		if (inflater == null || itemView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		itemView = inflater.inflate(R.layout.qqzone_myfragment_layout, null);
		imageView = (ImageView) itemView.findViewById(R.id.step);
		imageView.setImageResource(images[position]);
		((ViewPager) container).addView(itemView, 0);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
