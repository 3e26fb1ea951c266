package com.obsavel.album.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.folder.AlbumBaseFragment;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;

/**
 * Grid of photos/videos (folder content, favourites, one moment). Each cell holds picView, the
 * timeView (video length, tagged with the item), and the selection marks selectedView /
 * selectBackView shown while the fragment is in selection mode (item rank 1 = selected).
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.Holder> {

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public ArrayList<ImageDetail> dataList;
    public ArrayList<ImageDetail> items;
    private AlbumBaseFragment fragment;
    private ItemListener itemListener;
    private int itemSize = AppConfig.screenWidth / 3;

    public MediaGridAdapter(AlbumBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setData(ArrayList<ImageDetail> data) {
        dataList = data;
        items = data;
        notifyDataSetChanged();
    }

    public void setColumns(int columns, int screenWidth) {
        itemSize = screenWidth / columns;
    }

    public void updateLayout(int columns, int screenWidth) {
        setColumns(columns, screenWidth);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView timeView;
        ImageView selectedView;
        View selectBackView;

        Holder(FrameLayout cell) {
            super(cell);
            picView = new ImageView(cell.getContext());
            picView.setId(R.id.picView);
            picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            selectBackView = new View(cell.getContext());
            selectBackView.setId(R.id.selectBackView);
            selectBackView.setBackgroundColor(0x66000000);
            selectedView = new ImageView(cell.getContext());
            selectedView.setId(R.id.selectedView);
            timeView = new TextView(cell.getContext());
            timeView.setId(R.id.timeView);
            timeView.setTextColor(Color.WHITE);
            cell.addView(picView, new FrameLayout.LayoutParams(-1, -1));
            cell.addView(selectBackView, new FrameLayout.LayoutParams(-1, -1));
            cell.addView(selectedView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
            cell.addView(timeView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));
        }

        /** The video length (the time view tagged with the item) and the selection marks while selecting. */
        void bindMarks(ImageDetail item, boolean selecting) {
            timeView.setTag(item);
            timeView.setText(item.mediaType == 0 ? SystemUtility.getTimeMinSecFormt((int) item.time) : "");
            selectedView.setVisibility(selecting ? View.VISIBLE : View.GONE);
            selectedView.setImageResource(item.rank == 1 ? R.drawable.ic_check : R.drawable.ic_unselected);
            selectBackView.setVisibility(selecting && item.rank == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new FrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageDetail item = dataList.get(position);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        holder.bindMarks(item, fragment.isInitialized);
        holder.picView.setTransitionName(item.path);
        holder.picView.setImageResource(R.drawable.default_back);
        if (item.path != null) {
            x.image().bind(holder.picView, item.path, new ImageOptions.Builder()
                    .setSize(itemSize, itemSize)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.default_back)
                    .setFailureDrawableId(R.drawable.default_back)
                    .build());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemListener.onItemLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }
}
