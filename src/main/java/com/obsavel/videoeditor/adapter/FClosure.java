/*
 * Handles a tap on a clip's delete button by reading the index from the view tag, ignoring index
 * 0, then forwarding to the adapter's external listener or its ClipListener.
 */
package com.obsavel.videoeditor.adapter;

import android.view.View;

/**
 * Click listener for the delete button of a clip item.
 */
class FClosure implements View.OnClickListener {
    SortClipAdapter adapter;

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();

        if (index == 0) return;
        if (adapter.externalClickListener != null) {
            // The index is stored before forwarding, because the external listener gets only the
            // view and reads the adapter's clickedIndex.
            adapter.clickedIndex = index;
            adapter.externalClickListener.onClick(v);
        } else if (adapter.listener != null) {
            adapter.listener.onDelete(index);
        }
    }
}
