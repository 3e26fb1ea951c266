/*
 * Static time helpers: the current epoch milliseconds, one shared start mark for measuring elapsed
 * time, and date formatting that creates a new SimpleDateFormat on each call.
 */
package com.obsavel.videoeditor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static long startTime;
    private static SimpleDateFormat DATE_FORMAT =  new SimpleDateFormat("yyyy-MM-dd");

    public static long  nowMillis() {
        return System.currentTimeMillis();
    }

    public static void  markStart() {
        // startTime is a single static value, so a later markStart from any caller restarts the
        // interval for everyone.
        startTime= System.currentTimeMillis();
    }

    public static long elapsedMillis() {
        // Before any markStart, startTime is 0, so this returns the full epoch time.
        return System.currentTimeMillis() - startTime;
    }

    public static String formatTime(long timeMills, boolean displayMills) {
        String formatPattern = "yyyy-MM-dd HH:mm:ss.SSS";
        if (!displayMills) {
            // The compact pattern still includes milliseconds, only without separators.
            formatPattern = "yyyyMMddHHmmssSSS";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        Date date = new Date(timeMills);
        String formateTime = sdf.format(date);
        return formateTime;
    }

    public static String formatNow(String formatPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        return sdf.format(new Date(nowMillis()));
    }

    public static long  timestamp() {
        return System.currentTimeMillis();
    }
}
