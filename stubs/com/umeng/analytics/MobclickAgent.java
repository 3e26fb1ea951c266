// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): records events in memory, no network.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Recorded calls, e.g. "onEvent CLICK_X", "onEvent CLICK_X label", "onResume Activity". */
    public static final List<String> events = new ArrayList<String>();

    private static void record(String s) {
        synchronized (events) {
            events.add(s);
        }
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("onEvent " + eventId + " " + map);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    public static void reportError(Context context, Throwable e) {
        record("reportError " + e);
    }

    public static void reportError(Context context, String error) {
        record("reportError " + error);
    }
}
