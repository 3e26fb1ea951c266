package com.obsavel.album.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.folder.AlbumSelectFragment;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;

import org.stagex.danmaku.helper.SystemUtility;

import java.util.List;

/**
 * GridView version of the folder content grid (picker album, 3 columns). Each cell holds picView,
 * the timeView (video length, tagged with the item) and the selection marks shown while the
 * fragment is in selection mode (item rank 1 = selected).
 */
public class FolderGridAdapter extends BaseAdapter {

    public List<ImageDetail> items;
    private Context context;
    private AlbumSelectFragment fragment;
    private int itemSize = AppConfig.screenWidth / 3;

    public FolderGridAdapter(Context context, AlbumSelectFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<ImageDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            ImageView picView = new ImageView(context);
            picView.setId(R.id.picView);
            picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            View selectBackView = new View(context);
            selectBackView.setId(R.id.selectBackView);
            selectBackView.setBackgroundColor(0x66000000);
            ImageView selectedView = new ImageView(context);
            selectedView.setId(R.id.selectedView);
            TextView timeView = new TextView(context);
            timeView.setId(R.id.timeView);
            timeView.setTextColor(Color.WHITE);
            cell.addView(picView, new FrameLayout.LayoutParams(-1, -1));
            cell.addView(selectBackView, new FrameLayout.LayoutParams(-1, -1));
            cell.addView(selectedView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
            cell.addView(timeView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));
        }
        ImageDetail item = items.get(position);
        TextView timeView = (TextView) cell.findViewById(R.id.timeView);
        timeView.setTag(item);
        timeView.setText(item.mediaType == 0 ? SystemUtility.getTimeMinSecFormt((int) item.time) : "");
        ImageView selectedView = (ImageView) cell.findViewById(R.id.selectedView);
        selectedView.setVisibility(fragment.isInitialized ? View.VISIBLE : View.GONE);
        selectedView.setImageResource(item.rank == 1 ? R.drawable.ic_check : R.drawable.ic_unselected);
        cell.findViewById(R.id.selectBackView).setVisibility(fragment.isInitialized && item.rank == 1 ? View.VISIBLE : View.GONE);
        org.a.e_2.e().a((ImageView) cell.findViewById(R.id.picView), item.path, new org.a.g.g.a_2()
                .a(itemSize, itemSize)
                .a(ImageView.ScaleType.CENTER_CROP)
                .a(true)
                .a(R.drawable.default_back)
                .b(R.drawable.default_back)
                .b());
        return cell;
    }
}
