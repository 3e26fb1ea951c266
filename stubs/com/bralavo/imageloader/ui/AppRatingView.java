// Stand-in for the Bralavo SDK's star rating view: shows the rating as a row of stars.
package com.bralavo.imageloader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppRatingView extends TextView {
    private int starNum = 5;

    public AppRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public void setRating(int rating) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < starNum; i++) {
            s.append(i < rating ? '\u2605' : '\u2606');
        }
        setText(s);
    }
}
