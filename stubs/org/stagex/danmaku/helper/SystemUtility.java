// Stand-in for the player library's SystemUtility: time/price formatting and the app's video-format checks.
package org.stagex.danmaku.helper;

import java.text.DecimalFormat;
import java.util.Locale;

public class SystemUtility {
    /** Video file extensions the app takes (the same list MediaDatabase.addClip accepts). */
    private static final String[] VIDEO_FORMATS = {"3gp", "mp4", "m4v"};

    /** "mm:ss" */
    public static String getTimeMinSecFormt(int msec) {
        int sec = msec / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /** "mm:ss" */
    public static String formatMsecToMinuteAndMsec(int msec) {
        return getTimeMinSecFormt(msec);
    }

    /** format takes minutes, seconds and tenths of a second, e.g. "%02d:%02d:%01d". */
    public static String getTimeMinSecMsFormt(int msec, String format) {
        int sec = msec / 1000;
        return String.format(Locale.US, format, sec / 60, sec % 60, msec % 1000 / 100);
    }

    public static String formatDoublePrice(double price, String pattern) {
        return new DecimalFormat(pattern).format(price);
    }

    /** extension without the dot */
    public static boolean isSupVideoFormat(String extension) {
        for (String f : VIDEO_FORMATS) {
            if (f.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /** extension with the dot */
    public static boolean isSupVideoFormatPont(String extension) {
        return extension.startsWith(".") && isSupVideoFormat(extension.substring(1));
    }

    /** info is the probe result {width, height, rotation, duration, ...}; the video must have a taken format and a picture. */
    public static boolean isSupportVideoEnFormat(String path, int[] info) {
        int dot = path.lastIndexOf('.');
        return dot >= 0 && isSupVideoFormat(path.substring(dot + 1)) && info != null && info[0] > 0 && info[1] > 0;
    }
}
