/*
 * Wraps Android Log so that output appears only when the log debug flag is set. It also detects
 * the two debug modes from marker files in the root of external storage.
 */
package nativesdk.ad.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import nativesdk.ad.common.jump.AdConfig2;

public class AdLog {

    /**
     * Once set to true, these flags stay true for the life of the process. A false result is not
     * cached, so each later call checks the file again.
     */
    static boolean testDebugEnabled;
    static boolean logDebugEnabled;

    /**
     * Messages go through String.valueOf, so null prints as "null" and a Throwable prints its
     * toString without a stack trace.
     */
    public static void debugWithTag(String tag, Object msg) {
        if (AdConfig2.logDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(Object msg) {
        if (AdConfig2.logDebug) {
            debugWithTag("native_ad", msg);
        }
    }

    public static void errorWithTag(String tag, Object msg) {
        if (AdConfig2.logDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(Object msg) {
        if (AdConfig2.logDebug) {
            errorWithTag("native_ad", msg);
        }
    }

    public static boolean isTestDebug() {
        if (testDebugEnabled) {
            return true;
        } else {
            try {
                // Any failure while reading storage, such as a missing permission, is logged and
                // treated as test debug being off.
                File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "test.debug");
                if (f.exists()) {
                    testDebugEnabled = true;
                    return true;
                }
            } catch (Exception e) {
                error(e);
            } catch (Error e) {
                error(e);
            }
        }
        return false;
    }

    public static boolean isLogDebug() {
        if (logDebugEnabled) {
            return true;
        } else {
            try {
                File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "log.debug");
                if (f.exists()) {
                    logDebugEnabled = true;
                    return true;
                }
            } catch (Exception e) {
                error(e);
            } catch (Error e) {
                error(e);
            }
        }
        return false;
    }
}
