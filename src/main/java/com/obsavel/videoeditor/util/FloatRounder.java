package com.obsavel.videoeditor.util;

import java.math.BigDecimal;

/** Rounding and number-text helpers. roundingMode takes the BigDecimal.ROUND_* values (0 up, 4 half up). */
public class FloatRounder {

    public static float round(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, roundingMode).floatValue();
    }

    public static String format(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, roundingMode).toPlainString();
    }

    /** Seconds shown with one decimal. */
    public static String format(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Time inside a repeating cycle. */
    public static float wrap(float time, float cycle) {
        return cycle > 0 ? time % cycle : time;
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /** True for a name the user gave, false for a name the app made ("..._moments"). */
    public static boolean isDiyFileName(String name) {
        return !name.endsWith("_moments");
    }
}
