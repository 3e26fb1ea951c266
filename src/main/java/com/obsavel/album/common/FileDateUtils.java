/*
 * Turns file sizes, timestamps and durations into values and display strings, and copies files.
 * Each method catches its own failures and returns a fallback instead of throwing: 0, false, null,
 * an empty string or a fixed date string. The two class-level formatters use the yyyy-MM-dd
 * pattern in the default locale and are reused across calls.
 */
package com.obsavel.album.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 文件与日期相关工具
 */
public class FileDateUtils {

    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns 0 for a null path, a missing path, a directory, or any exception while checking;
     * otherwise it returns the byte length.
     */
    public static long getFileLength(final String filePath) {
        if (filePath != null) {
            try {
                File video = new File(filePath);
                if (video.exists() && video.isFile()) {
                    return video.length();
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static String formatDate(final long lastModifiedSeconds) {
        try {
			/* Set the timezone to use the user's current timezone */
            TimeZone.setDefault(TimeZone.getDefault());
            // The input is in seconds and is multiplied by 1000 because Date takes milliseconds;
            // formatting uses the default time zone.
            return dayFormat.format(new Date(lastModifiedSeconds * 1000));
        } catch (Exception e) {
            return "2000-01-01";
        }
    }

    public static String formatDuration(final long durationMillis) {

        // Negative durations show a placeholder instead of negative numbers.
        if (durationMillis < 0) {
            return String.format("--:--");
        } else {
            long durationSeconds = durationMillis / 1000;
            long hours = durationSeconds / 3600;
            int minutes = (int) ((durationSeconds % 3600) / 60);
            int seconds = (int) (durationSeconds % 60);

            // Hours appear only when nonzero and are not padded: 3723000 ms gives 1:02:03, while
            // 83000 ms gives 01:23.
            if (hours > 0) {
                return String.format("%d:%02d:%02d", hours, minutes, seconds);
            }
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public static String formatDurationRounded(final long durationMillis) {

        long durationSeconds = durationMillis / 1000;
        // Minutes are never split into hours, so 3600000 ms yields 60:00.
        int minutes = (int) durationSeconds / 60;
        int seconds = (int) durationSeconds % 60;

        // The leftover milliseconds are cut to tenths, and five or more tenths round the seconds
        // up: 59500 ms gives 59 s plus 5 tenths, so seconds becomes 60 and carries over to 01:00.
        int milliseconds = (int) (durationMillis - durationSeconds * 1000);
        milliseconds /= 100;

        if (milliseconds >= 5) {
            seconds += 1;
            if (seconds >= 60) {
                minutes += 1;
                seconds = 0;
            }
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Returns true only after every byte has been read and written. A null argument or a missing
     * source returns false without touching the destination, and any exception is printed and also
     * yields false, which can leave a partly written file.
     */
    public static boolean copyFile(String src, String dst) {
        if (src != null && dst != null) {
            File srcFile = new File(src);
            if (srcFile.exists()) {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(srcFile);
                    File targetFile = new File(dst);
                    File parentFile = targetFile.getParentFile();
                    // A dst with no directory part has a null parent, so this line throws and the
                    // catch returns false.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    fos = new FileOutputStream(dst);
                    byte[] buffer = new byte[32768];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    // The finally block still closes the input and then flushes and closes the
                    // output after this return.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the extension of a file name. Null or empty input, and a name without an extension,
     * are returned unchanged.
     */
    public static String getFileExtension(String fullName) {

        if (null == fullName || fullName.length() <= 0)
            return fullName;

        int p = fullName.lastIndexOf('.');
        String ext;
        // A dot in the last position also returns the whole name: "clip." returns "clip.",
        // ".nomedia" returns "nomedia" and "a.b.mp4" returns "mp4".
        if (p <= -1 || p >= fullName.length() - 1)
            ext = fullName;
        else
            ext = fullName.substring(p + 1);
        return ext;
    }


    public static int getDayOfWeek(String date) {
        int result = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(parseFormat.parse(date));
            // Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday; a
            // date that cannot be parsed also returns 0, the same as Sunday.
            result = cal.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses a yyyy-MM-dd string and renders it again with the given pattern and English names; a
     * parse failure gives an empty string.
     */
    public static String reformatDate(String date, String format) {
        String result = "";
        try {

            Calendar cal = Calendar.getInstance();
            Date source = parseFormat.parse(date);
            cal.setTime(source);
            SimpleDateFormat dfDestination = new SimpleDateFormat(format, Locale.ENGLISH);
            result = dfDestination.format(source);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * time is in epoch milliseconds, unlike formatDate, which takes seconds; an invalid pattern is
     * caught and gives an empty string.
     */
    public static String formatWithPattern(long time, String pattern) {
        String date = "";
        try {
            Date d = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            date = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Text that does not match the format returns null, but only ParseException is caught, so an
     * invalid pattern still throws.
     */
    public static Date parseDate(String date, String format) {
        DateFormat df = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
