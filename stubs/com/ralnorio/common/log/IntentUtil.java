// Stand-in for the Bralavo/MP ad SDK's intent and locale helpers; it has no background service to send commands to.
package com.ralnorio.common.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;

public class IntentUtil {

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static void send(Context context, String command, Intent intent) {
    }
}
