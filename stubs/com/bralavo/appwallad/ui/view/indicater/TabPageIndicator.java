// Stand-in for the Bralavo app wall's tab strip (a ViewPagerIndicator TabPageIndicator): one text tab per page title.
package com.bralavo.appwallad.ui.view.indicater;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedColor = 0xff000000, unselectedColor = 0xff888888;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour resource of the selected tab's text. */
    public void setTabTextSelectedColor(int colorRes) {
        selectedColor = getResources().getColor(colorRes);
        notifyDataSetChanged();
    }

    /** Colour resource of the other tabs' text. */
    public void setTabTextUnSelectedColor(int colorRes) {
        unselectedColor = getResources().getColor(colorRes);
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager view) {
        pager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == item ? selectedColor : unselectedColor);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(pager.getCurrentItem());
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
