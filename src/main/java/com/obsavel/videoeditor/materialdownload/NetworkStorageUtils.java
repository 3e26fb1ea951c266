/*
 * Helpers for material downloads. refreshMaterialStates loads the saved tasks once from the
 * database and fills the shared material state map from each task's state. The other helpers check
 * for a usable network, measure free internal and external storage as available blocks times block
 * size, look up a task by material ID, read a stored size value and search running processes by
 * name.
 */
package com.obsavel.videoeditor.materialdownload;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 下载工具类
 */
public class NetworkStorageUtils {
	/*******************************************************************************
	 * 网络素材下载管理
	 ******************************************************************************/
	public static int[] materialIds;
	private static boolean networkChecked = false;
	private static AlertDialog alertDialog;
	// 原文件缓存的大小
	private static int cachedSize;

	/**
	 * Set to -1 after the first database load, so the load happens at most once even if it returns
	 * no tasks.
	 */
	private static int initState = 0;

	/**
	 * 刷新素材下载状态
	 * 
	 * @param context
	 * @param materialList
	 */
	public static void refreshMaterialStates(Context context,
			List<Material> materialList) {
		Logger.logInfo(
				"ServiceUtils",
				"VideoEditorApplication.getInstance().taskList.size()"
						+ VideoEditorApplication.getInstance().getTaskList()
								.size());
		if (VideoEditorApplication.getInstance().getTaskList().size() == 0
				&& initState == 0) {
			initState = -1;
			VideoEditorApplication.getInstance().taskList = VideoEditorApplication
					.getInstance().getDownloadTaskManager().database
					.loadAllDownloads();
		}

		// An empty or null list still allows the task list load above to run.
		if (materialList == null || materialList.size() <= 0) {
			return;
		}
		SiteInfoBean bean;
		Map<Integer, Integer> materialMap = VideoEditorApplication
				.getInstance().getMaterialStateMap();
		for (Material item : materialList) {
			// Materials already marked 1 (queued or downloading) keep that state and are not
			// recomputed from their task.
			if (materialMap.containsKey(item.getId())
					&& materialMap.get(item.getId()) == 1) {
				continue;
			}
			bean = NetworkStorageUtils.getTask(item.getId());
			if (bean != null) {
				Logger.logInfo("ServiceUtils","bean.materialVerCode"+bean.materialVerCode);
				Logger.logInfo("ServiceUtils","item.getVer_code()"+item.getVer_code());
				Logger.logInfo("ServiceUtils","bean.state"+bean.state);
			}
			Logger.logInfo("ServiceUtils", "bean为空");
			// 标记为已经下载过，等待下载
			if (bean != null
					&& bean.state == 2) {

				materialMap.put(item.getId(), 2);
				continue;
			}
			// 标记为可以使用，完整下载过
			else if (bean != null
					&& bean.state == 3) {

				// Worked example: a stored version code of 3 and a server version code of 5 give
				// 4, meaning an update is offered. A stored code of 0 is always treated as
				// current.
				if (bean.materialVerCode != 0
						&& bean.materialVerCode < item.getVer_code()) {

					materialMap.put(item.getId(), 4);
					VideoEditorApplication.getInstance().taskList
							.remove(item.getId());

					VideoEditorApplication.getInstance().taskList
							.put(item.getId(), bean);
				} else {

					materialMap.put(item.getId(), 3);
				}
			}
			// 下载失败
			else if (bean != null
					&& bean.state == 6) {

					Logger.logInfo("ServiceUtils", "bean.state == 6,materialMap.put(item.getId(), 5)");
				materialMap.put(item.getId(), 5);
			}
			// 暂停下载
			else if (bean != null && bean.state == 1) {
				materialMap.put(item.getId(), 5);
				continue;
			}
			// 更新素材素材列表
			else if (bean != null && bean.state == 4) {
				materialMap.put(item.getId(), 4);
			}
			// 正常显示未下载
			else if (bean != null
					&& (bean.state == 0 || bean.state == -1)) {

				materialMap.put(item.getId(), 1);
			} else if (bean != null) {

				materialMap.put(item.getId(), 1);
				continue;
			}

			// Reached for states 3, 6, 4, 0 and -1, and for materials with no task.
			Logger.logInfo(
					"ServiceUtils",
					"Material_name=" + item.getMaterial_name() + "  materialID="
							+ item.getId() + "   下载materialID="
							+ materialMap.get(item.getId()));
			if (bean != null) {
				Logger.logInfo("ServiceUtils", "  bean.state" + bean.state);
			}
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Locks on the class, the same lock getTask uses.
		synchronized (NetworkStorageUtils.class) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null;
			if (connectivity != null) {
				info = connectivity.getActiveNetworkInfo();
			}
			if (info != null && info.isAvailable()) {
				// A mobile connection whose subtype name is "UNKNOWN" is reported as unavailable
				// even when connected.
				if (info.getTypeName().equals("mobile")
						&& info.getSubtypeName().equals("UNKNOWN")) {
					return false;
				}
				// Either a CONNECTED state or isConnected counts as available.
				return info.getState().compareTo(NetworkInfo.State.CONNECTED) == 0
						|| info.isConnected();
			} else {
				return false;
			}
		}
	}

	/**
	 * 返回内置存储剩余空间
	 */
	@SuppressWarnings("deprecation")
	public static long getInternalFreeBytes() {
		// Measures the device's data partition, not external storage.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 返回外置存储空间剩余字节数
	 */
	public static long getExternalFreeBytes() {
		long availableBlocks = getExternalAvailableBlocks();
		long blockSize = getExternalBlockSize();
		// Each helper returns -1 when external storage is not mounted, so the result is 0 rather
		// than a negative product.
		if (availableBlocks < 0 || blockSize < 0) {
			return 0;
		}
		return availableBlocks * blockSize;
	}

	/**
	 * 返回可用存储快的个数
	 */
	@SuppressWarnings("deprecation")
	public static long getExternalAvailableBlocks() {
		long availableBlocks = -1;
		// Only the fully mounted state counts. Read-only or absent storage leaves -1.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File fileExternal = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(fileExternal.getPath());
			availableBlocks = stat.getAvailableBlocks();
		}
		return availableBlocks;
	}

	/**
	 * 获取存储快大小
	 */
	@SuppressWarnings("deprecation")
	public static long getExternalBlockSize() {
		long blockSize = -1;
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File fileExternal = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(fileExternal.getPath());
			blockSize = stat.getBlockSize();
		}
		return blockSize;
	}

	/**
	 * 从全局任务列表,获取bean对象
	 * 
	 * @param materialID
	 */
	public static SiteInfoBean getTask(int materialID) {
		// Returns null when the task list has not been created yet or has no entry for the ID.
		synchronized (NetworkStorageUtils.class) {
			if (VideoEditorApplication.getInstance().taskList == null) {
				return null;
			}
			return VideoEditorApplication.getInstance().taskList
					.get(materialID);
		}
	}

	/**
	 * Reads one int from the file at path plus ".size", so "/a/x" reads "/a/x.size". It returns 0
	 * for a missing or empty file or any read failure, and also keeps the value in the static
	 * cachedSize.
	 */
	public static int readSizeFile(String path) {
		DataInputStream rinput = null;
		try {
			File file = new File(path + ".size");
			rinput = new DataInputStream(new FileInputStream(file));
			// readInt needs four bytes. A shorter file raises EOFException, which is an
			// IOException and so gives 0.
			if(rinput.available() != 0 && rinput != null) {
				cachedSize = rinput.readInt();
				rinput.close();
			} else {
				cachedSize = 0;
			}
		} catch(IOException e) {
			e.printStackTrace();
			cachedSize = 0;
		} finally {
			if (rinput != null) {
				try {
					rinput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cachedSize;
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static boolean isProcessRunning(Context context, String processName) {
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningAppProcessInfo> infos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		// The name must match exactly. Any matching process returns true at once.
		for(ActivityManager.RunningAppProcessInfo info : infos) {
			if(info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}
}
