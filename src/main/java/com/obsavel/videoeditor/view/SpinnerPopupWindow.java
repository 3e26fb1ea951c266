/*
 * Shows a list of arbitrary items in a popup window, one text row per item. The constructor
 * inflates the popup layout, sizes it to wrap its content, makes it focusable and binds an inner
 * adapter to the ListView. The adapter reads the caller's list at draw time and renders each
 * element through toString(), reusing recycled rows via a holder kept in the row's tag. Taps go to
 * the caller's item-click listener, which receives the position in that same list.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;

import java.util.List;

public class SpinnerPopupWindow<T> extends PopupWindow {

    private LayoutInflater inflater;
    private ListView listView;
    private List<T> items;
    private SpinnerAdapter adapter;

    public SpinnerPopupWindow(Context context, List<T> items,
            AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        inflater = LayoutInflater.from(context);
        // The list is kept, not copied, so the adapter shows whatever the caller's list holds when
        // rows are drawn.
        this.items = items;
        setupList(onItemClickListener);
    }

    /**
     * 设置ListView
     */
    private void setupList(AdapterView.OnItemClickListener onItemClickListener) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        // 设置弹窗的宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, so an id names a row only while the list order stays
            // the same.
            return arg0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            // Only a null convertView inflates a new row, and the holder must be stored in its
            // tag, because recycled rows get their holder back from that tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.spiner_item_layout, null);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            T item = (T) getItem(pos);
            // Elements must be non-null, since toString() is called on each one without a check.
            holder.nameView.setText(item.toString());
            return view;
        }
    }

    private class ViewHolder {
        private TextView nameView;
    }
}
