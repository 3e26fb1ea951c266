/*
 * Gates Android logging behind the static debug flag. Each log method does nothing unless debug is
 * true, drops a null message, appends the calling thread's name, and uses the tag "videoshow" when
 * the tag is null or empty. enableDebugIfNeeded has to run before anything is logged, and it can
 * only turn the flag on.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.Log;

import com.obsavel.device.DeviceInfo;
import com.obsavel.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	/**
	 * Public and mutable, so any code can switch logging on or off at runtime; false until
	 * enableDebugIfNeeded or another caller sets it.
	 */
	public static boolean debug = false;

	private static String defaultTag = "videoshow";

    
    public static void enableDebugIfNeeded(Context context) {
    	if(DeviceInfo.isDebugEnabled(context)){
			debug = true;
		} else if(Tools.isDebuggable(context)) {
			debug = true;
		}
    }
    
	/**
	 * Example: logError(null, "load failed") on the main thread logs "load failed | main" under
	 * "videoshow".
	 */
	public static void logError(String tag, String msg) {
		if (debug) {
			if (msg == null) {
				return;
			}
			msg += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0) {
				Log.e(tag, msg);
			} else {
				Log.e(defaultTag, msg);
			}
		}
	}

	public static void logInfo(String tag, String msg) {
		if (debug) {
			if (msg == null) {
				return;
			}
			msg += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0) {
				Log.i(tag, msg);
			} else {
				Log.i(defaultTag, msg);
			}
		}
	}
	
	public static void logInfoWithThrowable(String tag, String msg, Throwable tr) {
		if (debug) {
			// Unlike the other methods, a null throwable also suppresses the entry.
			if (msg == null || tr == null) {
				return;
			}
			msg += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0) {
				Log.i(tag, msg, tr);
			} else {
				Log.i(defaultTag, msg, tr);
			}
		}
	}


	public static void logWarning(String tag, String msg) {
		if (debug) {
			if (msg == null) {
				return;
			}
			msg += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0) {
				Log.w(tag, msg);
			} else {
				Log.w(defaultTag, msg);
			}
		}
	}

	public static void logDebug(String tag, String msg) {
		if (debug) {
			if (msg == null) {
				return;
			}
			msg += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0) {
				Log.d(tag, msg);
			} else {
				Log.d(defaultTag, msg);
			}
		}
	}

	public static void logVerbose(String tag, String msg) {
		if (debug) {
			if (msg == null) {
				return;
			}
			msg += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0) {
				Log.v(tag, msg);
			} else {
				Log.v(defaultTag, msg);
			}
		}
	}

	/**
	 * Renders the full stack trace, causes included, as one string; a null exception throws
	 * NullPointerException.
	 */
	public static String stackTraceToString(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		return sw.toString();
	}
}
