/*
 * RecyclerView adapter that shows TipInfo items as cells with a title and an icon, and passes taps
 * and long presses to an ItemActionListener. The adapter keeps the list given to its constructor
 * rather than a copy, so changes to that list appear once RecyclerView is notified. Click handlers
 * are attached while a row is bound, using the listener set at that moment.
 */
package com.obsavel.videoeditor.gridpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.tool.TipInfo;

import java.util.ArrayList;

public class GridItemAdapter extends RecyclerView.Adapter<GridItemAdapter.GridItemHolder> {

    private ArrayList<TipInfo> items;
    private ItemActionListener listener;
    private Context context;

    /**
     * Rows bound while the listener is null get no click handlers until they are bound again, so
     * set it before the list is shown.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }


    public GridItemAdapter(Context context,ArrayList<TipInfo> tipInfos) {
        items = tipInfos;
        this.context = context;
    }

    @Override
    public GridItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                             .inflate(R.layout.gridview_dialog_grid_item, parent, false);

        return new GridItemHolder(view);
    }

    @Override
    @TargetApi(21)
    public void onBindViewHolder(final GridItemHolder holder, int position) {
        holder.title.setText(items.get(position).text);
        // The drawable is set as the ImageView background, not as its image source.
        holder.icon.setBackground(items.get(position).icon);


        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so a moved row still reports its current item.
                    int item = holder.getLayoutPosition();
                    listener.onItemClick(items.get(item), holder.itemView, item);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int item = holder.getLayoutPosition();
                    listener.onItemLongClick(items.get(item), holder.itemView, item);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    public static class GridItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public GridItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_name);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
        }
    }

    @Override
    public int getItemCount() {
        // The constructor's list must not be null, since size() is called on it directly.
        return items.size();
    }

    public interface ItemActionListener {
        void onItemClick(TipInfo item, View v, int position);
        void onItemLongClick(TipInfo item, View v, int position);
    }
}
