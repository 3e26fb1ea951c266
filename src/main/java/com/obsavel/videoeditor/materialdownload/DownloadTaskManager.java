/*
 * Owns the download database access object. It uses it to fill the application's global task list
 * and to save paused tasks.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.database.FileDownloadDao;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

public class DownloadTaskManager {

	public FileDownloadDao database;
	private final int maxConcurrent = 1;
	public DownloadTaskManager(Context context) {
		database = new FileDownloadDao(context);
	}
	/**
	 * 加载所有下载任务对象
	 */
	public void loadTasks() {
		VideoEditorApplication.getInstance().taskList = database
				.loadAllDownloads();
	}
	/**
	 * 暂停下载
	 * 
	 * @param bean
	 */
	public void pauseTask(SiteInfoBean bean) {
		if (bean == null)
			return;
		// State 1 marks a paused task. refreshMaterialStates shows it as state 5, and
		// startDownload requeues it.
		bean.state = 1;
		if (bean.siteFileFecth != null) {
			bean.siteFileFecth.cancel();
		}
		// 更新数据库数据
		database.updateDownload(bean);
	}
}
