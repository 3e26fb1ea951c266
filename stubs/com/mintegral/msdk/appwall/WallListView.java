// Stand-in for the Mintegral SDK's wall list: a ListView that shows its bottom (loading) view and asks for more when scrolled to the end.
package com.mintegral.msdk.appwall;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class WallListView extends ListView {
    public interface OnScrollBottomListener {
        void onScrollBottom();
    }

    private View bottomView;

    public WallListView(Context context) {
        super(context);
    }

    public void setBottomView(View view) {
        bottomView = view;
    }

    public void setOnScroolBottomListener(final OnScrollBottomListener listener) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getFooterViewsCount() == 0) {
                    addFooterView(bottomView);
                    listener.onScrollBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void stopLoading() {
        if (bottomView != null) {
            removeFooterView(bottomView);
        }
    }
}
