// Stand-in for xUtils3's org.xutils.common.util.LogUtil: error logging to logcat.
package org.xutils.common.util;

import android.util.Log;

public final class LogUtil {
    public static void e(String msg, Throwable tr) {
        Log.e("xUtils", msg, tr);
    }
}
