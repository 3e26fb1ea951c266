/*
 * Lists image folders in a RecyclerView, one row per ImageInfo showing its displayName. The last
 * row gets an arrow icon instead of the folder icon. Row taps and long presses go to an optional
 * ItemClickListener with the row's position at the moment of the tap. The fast-scroll section
 * interface is met by returning an empty section name for every row.
 */
package com.obsavel.album.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;

import java.util.List;

public class SelectFolderAdapter  extends RecyclerView.Adapter implements com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    public List<ImageInfo> folders;

    public SelectFolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and redraws every row. Until this is called, getItemCount reports 0.
     */
    public void setFolders(List<ImageInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();

    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_adapter_select_folder_item, parent, false);
        return new FolderViewHolder(itemView);
    }

    /**
     * Each row's title view is tagged with its folder. The last position is compared with
     * getItemCount, so adding folders moves the arrow icon to the new last row when it is rebound.
     */
    public void bindItem(final FolderViewHolder holder, int position) {
        ImageInfo folder=this.folders.get(position);
        holder.titleView.setTag(folder);
        holder.titleView.setText(folder.displayName);
        if (position==getItemCount()-1){
            holder.picView.setImageResource(R.drawable.ic_arrow);
        }else {
            holder.picView.setImageResource(R.drawable.ic_folder);
        }
        // Listeners are attached only if itemListener was set before this row was bound.
        // getLayoutPosition is read at tap time, so the position reflects the current layout, not
        // the one at bind time.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    itemListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }

    /**
     * Holds the icon and title views so each bind avoids findViewById lookups.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;
        TextView titleView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            picView=(ImageView) itemView.findViewById(R.id.picView);
            titleView=(TextView) itemView.findViewById(R.id.titleView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FolderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setFolders is called.
        return folders != null ? folders.size() : 0;
    }

    private ItemClickListener itemListener;

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemClickListener {
        public void onItemClick(View v, int position);

        public void onItemLongClick(View v, int position);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        return "";
    }

}
