/*
 * Entry point of the SDK: initialize2 checks its arguments and that it runs on the main thread,
 * then starts an InitTask with the application context. AppwallActionReceiver relays the app
 * wall's opened and closed broadcasts to every listener in the shared AppwallStateListener list.
 */
package nativesdk.ad.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.common.redirect.InitTask;

/** AdSDK的入口 */
public class AdSdk {

	private static List<AppwallStateListener> appwallListeners = new ArrayList<AppwallStateListener>();
	/** 初始化SDK方法2。参数：Context， AppKey，回调监听器。必须在主线程调用。 */
	public static void initialize2(Context context, String appKey, AdListener2 callback) {
		Log.d("native_ad", "!!! initialize version: 2.2.7.091511");
		if (context == null || TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("!!!Wrong parameters, init failed.");
		}
		Thread cur = Thread.currentThread();
		Looper looper = Looper.getMainLooper();
		if (cur != looper.getThread()) {
			throw new RuntimeException("!!!Must call initialize() in main thread.");
		}
		// The task gets the application context rather than the caller's, so an Activity passed in
		// is not kept by the task.
		new InitTask(context.getApplicationContext(), appKey, callback).execute();
	}
	/** 接受Appwall的打开关闭广播  */
	public static class AppwallActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any action other than the two below is ignored.
			switch (action) {
				case "anative.action.appwall_opened":
					for (AppwallStateListener listener: appwallListeners) {
						listener.onAppwallOpened();
					}
					break;
				case "anative.action.appwall_closed":
					for (AppwallStateListener listener: appwallListeners) {
						listener.onAppwallClosed();
					}
					break;
			}
		}
	}
}
