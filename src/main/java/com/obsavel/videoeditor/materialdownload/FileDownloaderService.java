/*
 * Runs requested material downloads in a background service, one at a time on a single worker
 * thread, and serves as their callback. onStart reads the bean from the intent, attaches itself
 * and the app-wide listener, and builds a SiteFileFetch. Unless that fetch reports it is already
 * finished, the service queues it, logs an analytics event, saves the bean, and registers it in
 * the global task list and download ID list. onError marks the bean failed (state 6) and hands a
 * message to a handler that shows a toast.
 */
package com.obsavel.videoeditor.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloaderService extends Service implements DownloadCallback {
	public static int activeCount = -1;
	/**
	 * With a single thread, fetches queued by successive starts run strictly one after another.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	public static boolean stopped = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// shutdown still lets queued fetches run but refuses new ones.
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent is skipped without any work.
		if (intent != null) {
			SiteInfoBean bean = (SiteInfoBean) intent
					.getSerializableExtra("download_bean");
			Logger.logInfo(
					"FileDownloaderService",
					"bean" + bean.state + bean.materialID + bean.materialIcon
							+ bean.materialName + bean.downloadLength + "  "
							+ bean.downloadstateHeader + "  " + bean.fileSize
							+ "  " + bean.nSplitter + "  " + bean.place + "  "
							+ bean.sFileName + "  " + bean.sFilePath);
			bean.notification = this;
			bean.state = -1;
			if (VideoEditorApplication.getInstance().downloadListener != null) {
				bean.listener = VideoEditorApplication.getInstance().downloadListener;
			}
			SiteFileFetch fileFetch = new SiteFileFetch(bean);
			// A fetch already finished on construction is neither queued, saved nor registered.
			if (fileFetch.finished) {
				return;
			}
			bean.siteFileFecth = fileFetch;
			executor.execute(fileFetch);
			
			MobclickAgent.onEvent(this, "MATERIAL_DOWNLOAD_START");
			VideoEditorApplication
			.getInstance()
			.getDownloadTaskManager().database
			.saveDownload(bean);
			// The live bean, holding its fetcher, replaces any earlier entry, so pauseTask can
			// cancel this download through siteFileFecth.
			VideoEditorApplication.getInstance().getTaskList()
					.put(bean.materialID, bean);
			if (!VideoEditorApplication.getInstance().getDownloadMaterialIds()
					.contains(bean.materialID)) {
				VideoEditorApplication.getInstance().getDownloadMaterialIds()
						.add(bean.materialID);
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onUpdate(Object object) {
	}

	@Override
	public void onError(Exception exception, final String msg,
			final Object object) {
		// Error handling runs on a new thread. The handler then delivers the toast on the thread
		// that created it, which for a service field is the main thread.
		synchronized (this) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The static stopped flag suppresses all error reporting, including the
					// failed-state mark.
					if (stopped) {
						return;
					}
					SiteInfoBean bean = (SiteInfoBean) object;
					// State 6 is the failure state that refreshMaterialStates shows as 5.
					bean.state = 6;
					Message message = new Message();
					message.what = 3;
					message.getData().putString("materialName", bean.materialName);
					message.getData().putInt("materialID", bean.materialID);
					message.getData().putString("msg", msg);
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	@Override
	public void onFinish(final Object object) {
		Logger.logInfo("FileDownloaderService", "updateFinish");
		// Only the counter changes here; the bean and the task list are left as they are.
		activeCount--;
		if (object == null) {
			return;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				String materialName = msg.getData().getString("materialName");
				String errorMsg = msg.getData().getString("msg");
				// A toast appears only for a non-empty message, as the material name followed
				// directly by the message.
				if (null != errorMsg && !errorMsg.equals("")) {
					ToastUtil.showToastGravityDuration(materialName + errorMsg, -1, 0);
				}
				break;
			default:
				break;
			}
		};
	};
}
