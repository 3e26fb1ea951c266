/*
 * Shows music categories as rows, each with a title, a rounded-corner cover loaded through the
 * application's image loader, and a marker that appears only when the category's ver_code is above
 * its old_code. setCategories replaces the list, addCategories appends to it, and both notify the
 * list view.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MusicCategory;
import com.obsavel.videoeditor.tool.DensityUtil;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter {

	
	private Context context;
	private LayoutInflater inflater;
	private List<MusicCategory> categories;
	private DisplayImageOptions imageOptions;

	private int type;

	private Boolean fromPush = false;
	
	
	public MusicCategoryAdapter(Context context, Boolean fromPush,
			int type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		this.fromPush = fromPush;
		// The corner radius is 5 dp converted to pixels for the current screen density.
		this.imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.photo)
		.showImageForEmptyUri(R.drawable.photo)
		.showImageOnFail(R.drawable.photo)
		.resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5.0F)))
		.cacheOnDisk(true).cacheInMemory(true).build();
	}

	/**
	 * Replaces the list reference; null is accepted, and getCount then returns 0.
	 */
	public void setCategories(List<MusicCategory> cts) {
		categories = cts;
		notifyDataSetChanged();
	}
	
	/**
	 * A null argument is ignored. With no list yet, the caller's list object is adopted, so later
	 * appends change that list.
	 */
	public void addCategories(List<MusicCategory> cts) {
		if (cts == null) {
			return;
		}
		
		if (categories == null) {
			categories = cts;
			notifyDataSetChanged();
			return;
		}
		categories.addAll(cts);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (categories != null) {
			return categories.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public MusicCategory getCategory(int position) {
		if (categories != null) {
			return categories.get(position);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		
		if (convertView == null) {
			holder = new CategoryViewHolder();
			// Inflated with a null parent, so the layout params on the XML root are not applied.
			convertView = inflater.inflate(R.layout.adapter_music_category,
					null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
			holder.markerView = (ImageView) convertView.findViewById(R.id.marker);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		
		MusicCategory entity = getCategory(position);
		
		holder.titleView.setText(entity.getName());
		
		VideoEditorApplication.getInstance().displayImage(entity.getIcon_url(), holder.coverView, imageOptions);
		
		// For example, ver_code 3 with old_code 2 shows the marker, while equal codes hide it.
		if (entity.getVer_code() > entity.getOld_code()) {
			holder.markerView.setVisibility(View.VISIBLE);
		} else {
			holder.markerView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class CategoryViewHolder {
		
		TextView titleView;
		
		ImageView coverView;
		
		ImageView markerView;
	}
}
