/*
 * Wraps android.util.Log with one static switch per level: verbose, debug, info, warn and error.
 * Every switch starts false, so a call logs nothing until its flag is set.
 */
package com.ralnorio.common.log;

import android.util.Log;

public final class Logger {
    private static boolean debugEnabled = false;
    private static boolean errorEnabled = false;
    public static boolean fileLogging = false;
    private static boolean infoEnabled = false;
    public static boolean enabled = false;
    private static boolean throwableEnabled = false;
    private static boolean verboseEnabled = false;
    private static boolean warnEnabled = false;

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Sends the throwable to Log.e only when errorEnabled is set.
     */
    public static void errorWithCause(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(tag, msg, tr);
        }
        if (!throwableEnabled) {
            return;
        }
    }
}
