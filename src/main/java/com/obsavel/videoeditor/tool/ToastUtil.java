/*
 * Shows messages through one shared Toast with a custom layout, so a new message replaces the text
 * of the toast already showing instead of stacking another. Durations 0 and Toast.LENGTH_LONG go
 * straight to the toast. Other values are milliseconds, and beyond the 3.5 s that LENGTH_LONG
 * covers, a Timer re-shows the same toast every 100 ms to keep it visible. All overloads end in
 * showToastGravityDuration.
 */
package com.obsavel.videoeditor.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast封装类,封装了toast同一时间点显示多个的问题
 */
public class ToastUtil {
	/**
	 * Built on first use from the application context and then reused, together with its text
	 * view.
	 */
	private static Toast toast = null;
	private static TextView textView = null;

	public static void showToastRes(int resId) {
		String str = VideoEditorApplication.getInstance().getResources()
				.getString(resId);
		showToast(str);
	}

	public static void showToastResGravity(int resId, int gravity) {
		String str = VideoEditorApplication.getInstance().getResources()
				.getString(resId);
		showToastGravity(str, gravity);
	}

	public static void showToastResGravityDuration(int resId, int gravity,
			int duration) {
		String str = VideoEditorApplication.getInstance().getResources()
				.getString(resId);
		showToastGravityDuration(str, gravity, duration);
	}

	/**
	 * Gravity -1 leaves the toast's current gravity unchanged, so a gravity set by an earlier call
	 * persists.
	 */
	public static void showToast(String str) {
		showToastGravity(str, -1);
	}

	public static void showToastGravity(String str, int gravity) {
		showToastGravityDuration(str, gravity, 0);
	}

	public static void showToastGravityDuration(String str, int gravity,
			int duration) {
		if (str == null) {
			return;
		}
		if (toast == null) {
			// inflate the toast layout once and reuse it
			View mView = LayoutInflater.from(VideoEditorApplication.getInstance())
					.inflate(R.layout.layout_toast_style, null);
			textView = (TextView) mView.findViewById(R.id.tv_toast_content);
			toast = new Toast(VideoEditorApplication.getInstance());
			toast.setView(mView);
		}
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}

        textView.setText( str );

        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so both constants are passed through as given
        // rather than read as milliseconds.
        if ( Toast.LENGTH_LONG == duration || 0 == duration )
		{
			toast.setDuration( duration );
			showView();
        } else
        {
            if ( duration <= 2000 ) // android toast默认展示时长为2s
			{
				toast.setDuration(Toast.LENGTH_SHORT);
				showView();
            } else if ( duration <= 3500 ) // 系统支持的最长时长为3.5s
			{
				toast.setDuration(Toast.LENGTH_LONG);
				showView();
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				showView();

                double iDuration = ( 1.0 * duration ) / ( 3500 * 1.0 );
                if ( iDuration > 1f )
				{
					// 闪屏使用一个定时器
					int iCountDuration = 100;// 其中每次执行间隔的时长
                    // Shows needed for the time past 3.5 s, rounded to the nearest: 5000 ms gives
                    // 15, and 5050 ms gives 15.5, which becomes 16.
                    double count = ( duration - 3500 ) * 1.0 / ( iCountDuration * 1.0 );// 展示总次数
					int countI = (int) count;
					if (count - countI >= 0.5) {
						countI = countI + 1;
					}
					// Reset under the lock so a new run starts from zero even while an earlier
					// timer is still ticking.
					synchronized (lock) {
						ToastUtil.count = 0;
					}
					TimeUtil.markStart();
                    scheduleToasts( 0, iCountDuration, countI );
				}
			}
		}
	}

	private static void showView() {
		if (toast != null) {
			try {
				toast.show();
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}

	public static String lastMessage;
	private static Timer timer;
	private static TimerTask timerTask;
	private static int count = 0;
	private static int maxCount = 0;
	private final static byte[] lock = new byte[0];

	/**
	 * 定时器显示提示框的操作
	 * 
	 * @param beginTime
	 *            开始时间
	 * @param period
	 *            执行间隔
	 * @param max
	 *            定时器执行总次数
	 */
	private static void scheduleToasts(int beginTime, int period, int max) {
		// Cancels any earlier timer and task first, so only the latest long toast keeps
		// re-showing.
		synchronized (lock) {
		maxCount = max;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				showView();

				synchronized (lock) {
					// A task replaced by a newer call can still run once; it cancels itself here
					// instead of counting toward the newer run.
					if (timerTask != this) {
						cancel();
						return;
					}
                    count++;
                    Logger.logInfo("EdToast", "Showing GapTime:" + TimeUtil.elapsedMillis() + "ms");
                    if ( count >= maxCount )
					{
						timerTask.cancel();
						timerTask = null;
						timer.cancel();
						timer = null;
						count = 0;
                        Logger.logInfo("EdToast", "Finished GapTime:" + TimeUtil.elapsedMillis() + "ms");
					}
				}
			}
		};
        timer.schedule(timerTask, beginTime, period);
		}
	}
}
