package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * List with pull-to-refresh and load-more: pulling down calls the refresh listener; scrolling to
 * within the given number of rows of the end calls the load-more listener once, until
 * hideMoreProgress() says the load has ended (which also ends a refresh).
 */
public class SuperListview extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private final ListView list;
    private final ProgressBar moreProgress;
    private OnLoadMoreListener moreListener;
    private int itemLeftMoreNum;
    private boolean loadingMore;
    private int pageIndex;

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list);
        FrameLayout footer = new FrameLayout(context);
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        footer.addView(moreProgress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        list.addFooterView(footer, null, false);
        list.setOnScrollListener(this);
    }

    public ListView getList() {
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setRefreshingColors(int... colors) {
        setColorSchemeColors(colors);
    }

    public void setupMoreListener(OnLoadMoreListener listener, int max) {
        moreListener = listener;
        itemLeftMoreNum = max;
    }

    public void showMoreProgress() {
        moreProgress.setVisibility(VISIBLE);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
        loadingMore = false;
        setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int itemsCount = totalItemCount - list.getFooterViewsCount();
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        if (moreListener != null && !loadingMore && itemsCount > 0 && itemsCount - lastVisible <= itemLeftMoreNum) {
            loadingMore = true;
            moreListener.onLoadMore(itemsCount, lastVisible, ++pageIndex);
        }
    }
}
