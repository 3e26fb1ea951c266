package com.obsavel.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.folder.AlbumSelectFragment;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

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
            cell.setTag(new MediaGridAdapter.Holder(cell));
        }
        MediaGridAdapter.Holder holder = (MediaGridAdapter.Holder) cell.getTag();
        holder.bindMarks(items.get(position), fragment.isInitialized);
        x.image().bind(holder.picView, items.get(position).path, new ImageOptions.Builder()
                .setSize(itemSize, itemSize)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true)
                .setLoadingDrawableId(R.drawable.default_back)
                .setFailureDrawableId(R.drawable.default_back)
                .build());
        return cell;
    }
}
