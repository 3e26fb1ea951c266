/*
 * Returns when a package was first installed, in milliseconds since the epoch, or -1 if the
 * package is unknown, the lookup throws, or the platform is below API 9.
 */
package nativesdk.ad.common.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import nativesdk.ad.common.util.AdLog;

public class PackageUtils {
    public static long getFirstInstallTime(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if(Build.VERSION.SDK_INT >= 9) {
                return packageInfo.firstInstallTime;
            }
        } catch (Exception e) {
            AdLog.error(e);
        } catch (Error e) {
            AdLog.error(e);
        }

        return -1L;
    }
}
