/*
 * Builds a horizontal browser toolbar of four image buttons (back, forward, refresh and close) and
 * lets callers look them up by tag text. init creates each ImageView, loads its drawable by
 * resource name through ResourceUtil and tags it. findButton maps the same tag strings back to the
 * views.
 */
package com.ralnorio.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnorio.common.log.ResourceUtil;

public final class BrowserToolbar extends LinearLayout {
    private final String backwardTag = "backward";
    ImageView backwardButton;
    private final String exitTag = "exits";
    ImageView exitButton;
    private final String forwardTag = "forward";
    ImageView forwardButton;
    private final String refreshTag = "refresh";
    ImageView refreshButton;

    public BrowserToolbar(Context context) {
        super(context);
        init();
    }

    private void init() {
        // 0 is LinearLayout.HORIZONTAL.
        setOrientation(0);
        int padding = ResourceUtil.dip2px(getContext(), 7.0f);
        int extraPadding = ResourceUtil.dip2px(getContext(), 3.0f);
        // One LayoutParams instance is shared by all four buttons. Each starts 42dp square, and
        // the equal weight of 1 splits any spare width evenly among them.
        LayoutParams layoutParams = new LayoutParams(ResourceUtil.dip2px(getContext(), 42.0f),
                ResourceUtil.dip2px(getContext(), 42.0f));
        layoutParams.weight = 1.0f;
        this.backwardButton = new ImageView(getContext());
        this.backwardButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Drawables are found by name at runtime, so a renamed resource does not fail the build;
        // it only shows up as a failed lookup when the view is made.
        this.backwardButton.setImageResource(ResourceUtil.getResourceId(getContext(), "bralavo_core_backward", "drawable"));
        this.backwardButton.setTag("backward");
        this.backwardButton.setPadding(padding, padding, padding, padding);
        this.forwardButton = new ImageView(getContext());
        this.forwardButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.forwardButton.setImageResource(ResourceUtil.getResourceId(getContext(), "bralavo_core_forward", "drawable"));
        this.forwardButton.setTag("forward");
        this.forwardButton.setPadding(padding, padding, padding, padding);
        this.refreshButton = new ImageView(getContext());
        this.refreshButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.refreshButton.setImageResource(ResourceUtil.getResourceId(getContext(), "bralavo_core_refresh", "drawable"));
        this.refreshButton.setTag("refresh");
        // The refresh icon gets 3dp more padding on every side, 10dp in all, which draws it
        // smaller than the others in the same 42dp cell.
        this.refreshButton.setPadding(padding + extraPadding, padding + extraPadding, padding + extraPadding, padding + extraPadding);
        this.exitButton = new ImageView(getContext());
        this.exitButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.exitButton.setImageResource(ResourceUtil.getResourceId(getContext(), "bralavo_core_close", "drawable"));
        // The tag here is "exits", not "exit", and findButton expects exactly that text.
        this.exitButton.setTag("exits");
        this.exitButton.setPadding(padding, padding, padding, padding);
        addView(this.backwardButton, layoutParams);
        addView(this.forwardButton, layoutParams);
        addView(this.refreshButton, layoutParams);
        addView(this.exitButton, layoutParams);
    }

    /**
     * Returns the button whose tag text matches, or null for any other string. Each hash test is
     * confirmed with equals, so a string with a matching hash but different text still gets null.
     */
    public final View findButton(String str) {
        int index = -1;
        int hashCode = str.hashCode();
        if (hashCode != -677145915) {
            if (hashCode != 96955157) {
                if (hashCode != 1085444827) {
                    if (hashCode == 2121976803 && str.equals("backward")) {
                        index = 0;
                    }
                } else if (str.equals("refresh")) {
                    index = 2;
                }
            } else if (str.equals("exits")) {
                index = 3;
            }
        } else if (str.equals("forward")) {
            index = 1;
        }
        switch (index) {
            case 0:
                return this.backwardButton;
            case 1:
                return this.forwardButton;
            case 2:
                return this.refreshButton;
            case 3:
                return this.exitButton;
            default:
                return null;
        }
    }
}
