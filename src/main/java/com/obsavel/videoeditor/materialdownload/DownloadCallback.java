/*
 * Progress, error and completion hooks for a download, each receiving the task object.
 */
package com.obsavel.videoeditor.materialdownload;

public interface DownloadCallback {

	void onUpdate(Object object);
	
	void onError(Exception exception,String msg,Object object);

	void onFinish(Object object);
}
