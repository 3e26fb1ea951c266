package com.obsavel.videoeditor.util.superlistviewandgridview;

/** Told by the list when more items should be loaded. */
public interface OnLoadMoreListener {
    void onLoadMore(int itemsCount, int maxLastVisiblePosition, int pageIndex);
}
