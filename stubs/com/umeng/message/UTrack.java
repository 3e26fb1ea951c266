// Stand-in for Umeng push's message tracker: click/dismiss reports have nowhere to go without network, so nothing is sent.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public class UTrack {
    private static final UTrack instance = new UTrack();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(a_2 msg) {
    }

    public void trackMsgDismissed(a_2 msg) {
    }
}
