// Stand-in for xUtils3's org.xutils.common.util.DensityUtil: dp to pixels on this device.
package org.xutils.common.util;

import android.content.res.Resources;

public final class DensityUtil {
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
