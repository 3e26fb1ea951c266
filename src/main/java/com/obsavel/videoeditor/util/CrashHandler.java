/*
 * Reports uncaught exceptions. init stores the context and installs the singleton as the default
 * handler. Each crash goes to a new thread that builds a text report, sends it as an analytics
 * event, logs it and, if a Handler was set, posts it as a Message. A crash on the thread named
 * main then triggers a delayed process kill, while crashes on other threads are only logged. init
 * must run before any crash so that the analytics call has a context.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.videoeditor.tool.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Context context;

	private Handler handler = null;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
		Thread.setDefaultUncaughtExceptionHandler(getInstance());
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		reportCrash(thread, ex);
	}

	private void reportCrash(final Thread thread, final Throwable ex) {
		new Thread() {
			public void run() {
				// The report thread gets its own Looper, and the closing Looper.loop() blocks,
				// keeping this thread alive after reporting.
				Looper.prepare();

				StringBuilder errorBuilder = new StringBuilder();
				errorBuilder.append("At thread:");
				errorBuilder.append(thread.getName());
				errorBuilder.append("\n");
				errorBuilder.append("Exception cause:");
				errorBuilder.append(ex.getMessage());
				errorBuilder.append("\nStack callback trace: \n");
				errorBuilder.append(Logger.stackTraceToString(ex));

				com.umeng.analytics.MobclickAgent.onEvent(
						context,
						"UNEXCEPTIONMANAGER",
						errorBuilder.toString());

				Logger.logError("UnExceptionManager",
						errorBuilder.toString());

				if (handler != null) {
					Message msg = Message.obtain();
					// Receivers recognize the crash report by what == -1 and find the full report
					// text in obj.
					msg.what = -1;
					msg.obj = errorBuilder.toString();
					handler.sendMessage(msg);
				}

				if (thread.getName().equals("main")) {
					killAfterDelay(thread, ex);
				} else if (thread.getName().startsWith("AdWorker")) {
					Logger.logError("Admob", "Admob Error");
				} else {
					Logger.logError("Unkown", "Unknow Error threadName:"
							+ thread.getName());
				}

				Looper.loop();
			}
		}.start();
	}

	private void killAfterDelay(final Thread thread, final Throwable ex) {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// The three-second pause gives the report thread time to send and log before
					// the process ends.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(((int) (thread.getId())));
				System.exit(1);
				Looper.loop();
			}
		}.start();
	}
}
