/*
 * Wraps an analytics singleton behind a static enabled flag. init stores the context and the flag
 * and runs setup calls, adding calls when debug logging is on or the build is debuggable. Every
 * later method does nothing while the flag is false, and init must run first because the stored
 * context stays null until then.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;

import com.analytics.event.e_2;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;

import org.json.JSONObject;

public class AnalyticsHelper {
	public static boolean enabled;

	static private Context appContext;

	public static void init(Context context, boolean enabled) {
		appContext = context;
		AnalyticsHelper.enabled = enabled;

		if (enabled) {
			e_2.c().g();
			e_2.c().f();
			if (Logger.debug) {
				e_2.c().d();
			}
			if (Tools.isDebuggable(context)) {
				e_2.c().e();
			}
		}
	}

	public static void onResume() {
		if (enabled) {
			e_2.c().a(appContext);
		}
	}

	public static void onPause() {
		if (enabled) {
			e_2.c().b(appContext);
		}
	}

	public static void logEvent(String event, JSONObject data) {
		if (enabled) {
			e_2.c().b(appContext, event, data);
		}
	}

	public static void logEventData(String event, JSONObject data) {
		if (enabled) {
			e_2.c().a(appContext, event, data);
		}
	}
}
