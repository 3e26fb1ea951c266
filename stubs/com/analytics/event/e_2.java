// Stand-in for an analytics SDK under its obfuscated name com.analytics.event.e_2 (AnalyticsHelper): records the calls in memory, no network.
package com.analytics.event;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    private static final e_2 instance = new e_2();
    /** Recorded calls, e.g. "resume", "event NAME {json}". */
    public static final List<String> events = new ArrayList<String>();

    public static e_2 c() {
        return instance;
    }

    private void record(String s) {
        synchronized (events) {
            events.add(s);
        }
    }

    /** set-up calls made by AnalyticsHelper.init */
    public void g() {
        record("g");
    }

    public void f() {
        record("f");
    }

    /** debug logging on */
    public void d() {
        record("debug");
    }

    /** debuggable build */
    public void e() {
        record("debuggable");
    }

    /** onResume */
    public void a(Context context) {
        record("resume");
    }

    /** onPause */
    public void b(Context context) {
        record("pause");
    }

    public void b(Context context, String event, JSONObject data) {
        record("event " + event + " " + data);
    }

    public void a(Context context, String event, JSONObject data) {
        record("eventData " + event + " " + data);
    }
}
