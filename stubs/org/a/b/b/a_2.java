// Stand-in for xUtils3's DensityUtil under the ProGuard name org.a.b.b.a_2; hands on to org.xutils.common.util.DensityUtil.
package org.a.b.b;

import org.xutils.common.util.DensityUtil;

public final class a_2 {
    // dip2px
    public static int a(float dpValue) {
        return DensityUtil.dip2px(dpValue);
    }
}
