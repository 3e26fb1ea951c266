/*
 * Handles guide page selection: it logs an analytics event numbered from one and moves the given
 * indicator to the page. For example, page 0 sends "GUIDE_PAGE_1" and sets position 0. Scroll
 * callbacks do nothing.
 */
package com.obsavel.videoeditor.m;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.view.CustomIndicator;

public class GuidePageListener implements ViewPager.OnPageChangeListener {

    private Context context;
    private CustomIndicator indicator;

    public GuidePageListener(Context context, CustomIndicator indicator) {
        this.context = context;
        this.indicator = indicator;
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageSelected(int arg0) {
        MobclickAgent.onEvent(context, "GUIDE_PAGE_" + (arg0 + 1));
        indicator.setCurrentPosition(arg0);
    }

}
