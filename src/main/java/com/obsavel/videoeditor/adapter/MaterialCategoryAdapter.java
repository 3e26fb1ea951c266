/*
 * Supplies the cells for a list of material categories. Each cell's title, background image and
 * title background come from the caller's list and two int arrays, all indexed by position.
 * Position 5 always gets one shared ad view, built once in the constructor. Positions 0 to 3 show
 * a marker when a value in TimeoutConfig is higher than the matching version stored in AppPrefs.
 * Taps on a cell reach the caller's listener through its background view, which carries the
 * position as its tag.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.net.TimeoutConfig;

import java.util.ArrayList;

public class MaterialCategoryAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    private ArrayList<String> categoryTitles;

    private int[] imageResIds;

    private int[] titleBackgroundResIds;

    private final DisplayImageOptions imageOptions;

    private RelativeLayout.LayoutParams itemLayoutParams;

    private View adView;

    private boolean adEnabled = false;

    public MaterialCategoryAdapter(Context context, ArrayList<String> categoryTitles,
            int[] imageResIds, int[] titleResIds, View.OnClickListener clickListener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categoryTitles = categoryTitles;
        this.imageResIds = imageResIds;
        this.titleBackgroundResIds = titleResIds;
        this.clickListener = clickListener;
        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = dMetrics.widthPixels;
        int screenHeight = dMetrics.heightPixels;
        // Splits the screen width, minus three spacing gaps, into two equal columns; for example
        // 1080 px wide with 20 px spacing gives (1080 - 60) / 2 = 510 px.
        int margin =
                (dMetrics.widthPixels - 3 * context.getResources().getDimensionPixelSize(
                        R.dimen.material_category_space)) / 2;
        // Keeps a 522:408 aspect ratio with integer division, so a 510 px width gives 510 * 408 /
        // 522 = 398 px.
        int height = margin * 408 / 522;
        itemLayoutParams = new RelativeLayout.LayoutParams(margin, height);

        imageOptions =
                new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                        .bitmapConfig(android.graphics.Bitmap.Config.RGB_565).cacheOnDisk(true)
                        .cacheInMemory(true).build();

        // Must run after itemLayoutParams is assigned, because initAdView applies those params to
        // the ad's image and background views.
        initAdView();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad view at position 5 must not be recycled for regular items
        return position == 5 ? 1 : 0;
    }

    @Override
    public int getCount() {
        // A null title list means no cells; the arrays are not counted, so they need at least this
        // many entries.
        return null == categoryTitles ? 0 : categoryTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getTitle(int position) {
        // Has no null or range check, so it throws on a null list or a bad position.
        return categoryTitles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Returns the same instance on every call and ignores convertView; view type 1 keeps this
        // view out of the recycling used for regular cells.
        if (position == 5) {
            return adView;
        }

        ViewHolder viewHolder = null;
        View view = null;
        // Recycled views here are only type 0 cells, so their tag is always a ViewHolder.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;

        } else {
            viewHolder = new ViewHolder();

            view =
                    inflater.inflate(R.layout.adapter_material_master_category, parent, false);

            viewHolder.titleView = (TextView) view.findViewById(R.id.master_title);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_category_bg);
            viewHolder.bgView = (View) view.findViewById(R.id.iv_category_bg_view);
            viewHolder.markerView = (ImageView) view.findViewById(R.id.master_marker);

            // One LayoutParams object is shared by every cell and by the ad view, all sized from
            // the constructor's width and height.
            viewHolder.imageView.setLayoutParams(itemLayoutParams);
            viewHolder.bgView.setLayoutParams(itemLayoutParams);

            view.setTag(viewHolder);
        }
        // Reset on every bind because a recycled view may move to a new position, and the click
        // listener needs the current one.
        viewHolder.bgView.setTag(position);

        String sModel = getTitle(position);
        viewHolder.titleView.setText(sModel);
        viewHolder.titleView.setBackgroundResource(titleBackgroundResIds[position]);
        viewHolder.imageView.setBackgroundResource(imageResIds[position]);

        // The listener goes on the background view, not the row, so the tag set above is on the
        // view it receives.
        viewHolder.bgView.setOnClickListener(clickListener);

        // Show the marker when the available version is newer than the stored one
        if (position == 0) {
            // The marker appears only when the value is strictly greater; an equal value hides it.
            if (TimeoutConfig.firstTimeout > AppPrefs.getFirstCategoryVersion(context)) {
                viewHolder.markerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.markerView.setVisibility(View.GONE);
            }
        } else if (position == 1) {
            if (TimeoutConfig.secondTimeout > AppPrefs.getSecondCategoryVersion(context)) {
                viewHolder.markerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.markerView.setVisibility(View.GONE);
            }
        } else if (position == 2) {
            if (TimeoutConfig.thirdTimeout > AppPrefs.getThirdCategoryVersion(context)) {
                viewHolder.markerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.markerView.setVisibility(View.GONE);
            }
        } else if (position == 3) {
            if (TimeoutConfig.fourthTimeout > AppPrefs.getFourthCategoryVersion(context)) {
                viewHolder.markerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.markerView.setVisibility(View.GONE);
            }
        } else {
            // Positions past 3 never show a marker; setting GONE also clears a VISIBLE marker left
            // on a recycled cell.
            viewHolder.markerView.setVisibility(View.GONE);
        }

        return view;
    }

    private void initAdView() {

        // Inflated without a parent, so the layout's root params are not applied; it is built once
        // and reused for the adapter's lifetime.
        adView = inflater.inflate(R.layout.adapter_material_master_category_ad, null);

        TextView titleView = (TextView) adView.findViewById(R.id.master_title);
        TextView nameView = (TextView) adView.findViewById(R.id.master_name);

        ImageView imageView = (ImageView) adView.findViewById(R.id.iv_category_bg);
        View bgView = (View) adView.findViewById(R.id.iv_category_bg_view);

        imageView.setLayoutParams(itemLayoutParams);
        bgView.setLayoutParams(itemLayoutParams);
    }

    /**
     * Caches the child lookups for one cell, stored as that cell's tag so recycled views skip
     * findViewById.
     */
    private class ViewHolder {
        TextView titleView;

        ImageView imageView;

        View bgView;

        ImageView markerView;
    }
}
