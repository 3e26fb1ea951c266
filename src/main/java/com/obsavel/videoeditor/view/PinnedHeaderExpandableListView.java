package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obsavel.flickmomentlite.R;

/**
 * Expandable list whose top group header stays pinned while that group's children scroll under
 * it, and is pushed up by the next group. A tap on the pinned header's select view (R.id.tv_select)
 * selects or unselects the whole group; a tap elsewhere on it collapses the group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    public interface PinnedHeaderAdapter {
        /** 0: no pinned header, 1: pinned at the top, 2: being pushed up by the next group. */
        int getPinnedHeaderType(int groupPosition, int childPosition);

        void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha);

        /** State 0 is a collapsed group, 1 an expanded one. */
        void setPinnedHeaderState(int groupPosition, int state);

        int getPinnedHeaderState(int groupPosition);

        void toggleGroupSelect(int groupPosition);
    }

    private View headerView;
    private boolean headerVisible;
    private int headerGroup = -1;
    private boolean headerTouched;
    private PinnedHeaderAdapter pinnedAdapter;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnGroupExpandListener(this);
        setOnGroupCollapseListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaderView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    private void configureHeaderView() {
        if (headerView == null || pinnedAdapter == null) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        int height = headerView.getMeasuredHeight();
        int type = pinnedAdapter.getPinnedHeaderType(group, child);
        headerVisible = type != 0;
        headerGroup = group;
        if (!headerVisible) {
            return;
        }
        int top = 0;
        int alpha = 255;
        View first = getChildAt(0);
        if (type == 2 && first != null && first.getBottom() < height) {
            top = first.getBottom() - height;
            alpha = 255 * (height + top) / height;
        }
        pinnedAdapter.configurePinnedHeader(headerView, group, child, alpha);
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, top, getWidth(), top + headerView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (headerVisible) {
            boolean inHeader = ev.getY() >= headerView.getTop() && ev.getY() <= headerView.getBottom();
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                headerTouched = inHeader;
            }
            if (headerTouched) {
                if (action == MotionEvent.ACTION_UP) {
                    headerTouched = false;
                    if (inHeader) {
                        onHeaderClick((int) ev.getX(), (int) ev.getY());
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    headerTouched = false;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onHeaderClick(int x, int y) {
        // the header is drawn, not attached, so the select view's place is summed up by hand
        View select = headerView.findViewById(R.id.tv_select);
        int left = 0;
        int top = headerView.getTop();
        for (View v = select; v != null && v != headerView; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        if (select != null && x >= left && x < left + select.getWidth() && y >= top && y < top + select.getHeight()) {
            pinnedAdapter.toggleGroupSelect(headerGroup);
        } else {
            collapseGroup(headerGroup);
            setSelectedGroup(headerGroup);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        pinnedAdapter.setPinnedHeaderState(groupPosition, 1);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        pinnedAdapter.setPinnedHeaderState(groupPosition, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView();
        invalidate();
    }
}
