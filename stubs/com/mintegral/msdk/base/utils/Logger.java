// Stand-in for the Mintegral SDK's logger: writes to the Android log.
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class Logger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
