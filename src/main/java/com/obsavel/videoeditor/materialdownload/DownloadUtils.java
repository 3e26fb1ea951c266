/*
 * Decides whether a material download may start and hands it to FileDownloaderService.
 * startDownload first calls checkTaskState, which loads the task list if it is empty and returns
 * -2 when a download may proceed or a negative storage error code. It then returns a pair of user
 * message and code, with "-1" for no network. For a material already in the task list it uses the
 * stored bean unless that one finished (state 3), and requeues depending on its state.
 * addDownloadTask resets the bean's runtime fields, starts the service with it and saves it.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.SdCardUtils;

/**
 * 网络素材下载工具
 */
public class DownloadUtils {

	public static String[] startDownload(SiteInfoBean bean, Context context) {

		// This runs before the network check, so it can load tasks from the database and replace a
		// finished list entry even when offline.
		int taskState= DownloadUtils.checkTaskState(bean, context);
		Logger.logError("DownloadUtils","taskState"+taskState);		
		if (!NetworkStorageUtils.isNetworkAvailable(context)) {
			return new String[] { "网络错误，请检查网络状态", "-1" };
		}
		if (taskState == -3) {
			return new String[] { "您的SD不存在，或插入不正确", "-3" };
		}
		if (taskState == -6) {
			return new String[] { "SD卡空间已满", "-6" };
		}
		if (taskState == -7) {
			return new String[] { "内存空间已满", "-7" };
		}
		if (taskState == -8) {
			return new String[] { "存储空间已满", "-8" };
		}
		
		
		// The lookup is repeated because checkTaskState only reassigns its own parameter, so its
		// choice of bean is not visible here.
		SiteInfoBean newBean = (SiteInfoBean) VideoEditorApplication.getInstance()
				.getTaskList().get(bean.materialID);
		
		if (newBean != null) {
			if (newBean.state==3) {
				VideoEditorApplication.getInstance()
				.getTaskList().remove(bean.materialID);
				VideoEditorApplication.getInstance()
						.getTaskList().put(bean.materialID, bean);
			}else{
				bean=newBean;
			}
			Logger.logError("DownloadUtils","bean.state"+bean.state);
			// A queued or fresh entry (state 0 or -1) counts as already present. It is marked 1
			// and not requeued.
			if (bean.state == 0
					|| bean.state == -1) {
				VideoEditorApplication.getInstance()
						.getMaterialStateMap()
						.put(bean.materialID, 1);
				taskState = 0;
			}else if (bean.state == 1) {
				VideoEditorApplication.getInstance()
						.getMaterialStateMap().put(bean.materialID, 1);
				taskState = 1;
			}			
			else if (bean.state == 2) {
				
				// Worked example: sFilePath "/a" and sFileName "x.zip" give "/a/x.zip", which is
				// cut to "/a/x". If that file is missing, the download restarts from length 0 and
				// is requeued with taskState 2.
				String path=newBean.sFilePath + "/" + bean.sFileName;
				path = path.substring(0,path.length()-4);
				boolean exist = NetworkStorageUtils.fileExists(path);
				if (exist==false) {
					newBean.downloadLength=0;
					taskState = 2;
				}else{
					VideoEditorApplication.getInstance()
							.getMaterialStateMap()
							.put(bean.materialID, 1);
					taskState = 0;
				}
			}
			// Paused (1) and missing-file (2) tasks are requeued here. A task left at -2 is queued
			// in the next block.
			if (taskState != 0 && taskState != -2) {
				DownloadUtils.addDownloadTask(bean, context);
			}
		}
		// -2 arrives here both for a material not yet in the task list and for a listed one whose
		// state matched none of the branches above. Both are queued and marked 1.
		if (taskState == -2) {
			// 开始下载
			Logger.logInfo("DownloadUtils", "bean.materialID" + bean.materialID
					+ "bean.sFilePath" + bean.sFilePath);
			DownloadUtils.addDownloadTask(bean, context);
			VideoEditorApplication.getInstance()
					.getMaterialStateMap()
					.put(bean.materialID, 1);
		}
		if (taskState == 0) {
			// 下载已存在

			return new String[] { bean.materialName + "下载已存在!", "0" };
		}
		// Reached for a new or requeued download, including taskState 1 and 2.
		return new String[] { bean.materialName + "已开始下载!", "0" };
	}

	public static void addDownloadTask(SiteInfoBean bean, Context context) {
		Logger.logError("DownloadUtils","taskstate == -2"+"addDownloadTask"
				+"bean"+bean.state
				+","+bean.materialID
				+","+bean.materialIcon
				+","+bean.materialName
				+","+bean.downloadLength
				+","+bean.downloadstateHeader
				+","+bean.fileSize
				+","+bean.nSplitter
				+","+bean.place
				+","+bean.sFileName
				+","+bean.sFilePath);
		// Marks the bean queued before it is serialized into the intent and saved.
		bean.state = -1;
		bean.downloadstateHeader = 2;
		Intent intent = new Intent();
		intent.setClass(context, FileDownloaderService.class);

		// These runtime references are cleared before putExtra. The service attaches itself, the
		// app-wide listener and a new fetcher again in onStart.
		bean.notification = null;
		bean.listener = null;
		bean.siteFileFecth = null;
		intent.putExtra("download_bean", bean);
		context.startService(intent);

		VideoEditorApplication.getInstance()
				.getDownloadTaskManager().database
				.updateDownload(bean);
	}

	public static int checkTaskState(SiteInfoBean bean, Context context) {
		if (VideoEditorApplication.getInstance().getTaskList().size() == 0) {
			VideoEditorApplication.getInstance()
					.getDownloadTaskManager().loadTasks();

		}
		SiteInfoBean newBean = (SiteInfoBean) VideoEditorApplication.getInstance()
				.getTaskList().get(bean.materialID);
		// -2 means the download may proceed. The error codes are -3 (no card), -6 (external space
		// short), -7 (internal space short) and -8 (no room for a new task).
		int taskstate = -2;

		if (newBean != null) {
			// A finished entry gives its slot to the caller's bean. Otherwise the stored bean's
			// place and size are checked.
			if (newBean.state == 3) {
				VideoEditorApplication.getInstance()
						.getTaskList().remove(bean.materialID);
				VideoEditorApplication.getInstance()
						.getTaskList().put(bean.materialID, bean);
			}else{
				bean = newBean;
			}
			if (bean.place == 0) {// SD卡
				// 判断SD卡是否存在或正确插入
				boolean sdCardExist = SdCardUtils.isSdCardExist();
				if (!sdCardExist) {
					return -3;
				}
				// SD卡可用空间
				long externalFreeBytes = NetworkStorageUtils
						.getExternalFreeBytes();
				// A free space exactly equal to fileSize passes here. For a new task in the branch
				// below, the same value fails.
				if (externalFreeBytes < bean.fileSize) {
					return -6;
				}
			} else {
				// 判断内部存储空间是否超出
				// 内部存储空间可用空间
				long internalFreeBytes = NetworkStorageUtils
						.getInternalFreeBytes();
				if (internalFreeBytes < bean.fileSize) {
					return -7;
				}
			}
			return taskstate;
		}
		// 判断存储空间是否超出
		else {
			// SD卡可用空间
			long externalFreeBytes = NetworkStorageUtils
					.getExternalFreeBytes();
			// A new task checks only external storage. When it is unmounted, getExternalFreeBytes
			// returns 0, so any positive fileSize yields -8 even if internal space would suffice.
			if (externalFreeBytes > bean.fileSize) {
				bean.place = 0;
				return -2;
			}
		}
		return -8;
	}

}
