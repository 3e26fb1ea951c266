/*
 * Runs one video export (trim, split, merge or compress) on a background thread and reports it
 * through a full-screen progress dialog, and also holds static helpers for file types, storage,
 * CPU detection, native library loading and key-frame lookup. The constructor records the edit
 * data and calls initExport, which starts the worker thread and a 500 ms timer. The timer polls
 * native progress and posts messages to a Handler. The Handler updates the dialog built by
 * showExportDialog, an optional notification and, on completion, the ExportListener. The "export"
 * SharedPreferences file is set to "exporting" before the native work and back to "idle" when it
 * succeeds or is aborted.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duapps.ad.e_2;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.device.DeviceInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExporting;
import com.obsavel.videoeditor.ads.BaiduNativeAdForExport;
import com.obsavel.videoeditor.ads.BatMobiForExport;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForExport;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.bean.SDCardInfoBean;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.SdCardUtils;

import hl.productor.fxlib.VideoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.VideoEditData;

public class Tools {
	
	public static int defaultWidth = 480;
	public static int defaultHeight = 320;
	public static int thumbSize = 40;
	public static int sampleSize = 1;
	
	public static long needSizeKb;
	public static boolean debugEnabled = false;
	
	public static boolean extraFlag = false;
	public static boolean secondaryFlag = false;
	public static boolean ffmpegLoaded = false;
	/**
	 * Cached result of getCpuArch. -1 means it has not been computed yet; after the first call it
	 * holds 7, 6 or the digit read from /proc/cpuinfo.
	 */
	private static int cpuArch = -1;
	public static boolean featureEnabled = true;
	
	public static int fileCounter = 0;
	public static boolean optionEnabled = true;
	public static boolean firstExportInfo = true;
	public static boolean ffmpegLibLoaded = false;

	private static Bitmap blankBitmapA;
	private static Bitmap blankBitmapB;
	
	public static boolean settingEnabled = true;
	public static final String[] VIDEO_PROJECTION = new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.DATE_TAKEN,
		MediaStore.Video.Media.TITLE,
		MediaStore.Video.Media.MINI_THUMB_MAGIC,
		MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.DATE_MODIFIED,
		MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.DURATION };

	public static final String RGB565_FILE_PATH =
			Environment.getExternalStorageDirectory() + "/rgb565.dat";
	public static final Uri VIDEO_CONTENT_URI = MediaStore.Video.Media.getContentUri("external");
	
	private Activity activity;
	ExportListener exportListener;
	
	/**
	 * True only during the two-second window after a first stop request, so that a second request
	 * inside that window really cancels the export.
	 */
	boolean stopPressed;
	/**
	 * Reset to an empty string each time the dialog is built.
	 */
	String pathText;
	
	private Handler handler;
	/**
	 * Set when the user sends the export to the background. While it is true, progress, completion
	 * and cancel are also mirrored to the export notification.
	 */
	private boolean inBackground;
	
	/**
	 * A single Paint shared by every caller through this static field.
	 */
	public static Paint paint = new Paint();
	private ExportNotifier exportNotification = null;
	private ImageView animationView;
	private AnimationDrawable animationDrawable;
	private Activity dialogActivity;
	/**
	 * Uptime stamps around the native call. elapsedSeconds is their difference in seconds, so 4500
	 * ms gives 4.5.
	 */
	public long startTime;
	public long endTime;
	public double elapsedSeconds;

	public boolean ready = true;

	public Dialog exportDialog;

	private int exportType = 0;
	private String editMode = "";

	private SerializeEditData editData = null;

	private TimerTask progressTask = null;
	/**
	 * A daemon timer, so it never keeps the process alive. Once cancelPickerTimer-style cleanup in
	 * cancelProgressTimer cancels it, a Timer cannot be scheduled again, so each Tools instance
	 * drives a single export.
	 */
	private Timer progressTimer = new Timer(true);
	public boolean exportRunning = true;

	/**
	 * Filled by nativeGetTranscodingRunningInfo on the timer thread and read by the Handler. Index
	 * 0 is used as the total and index 1 as the amount done.
	 */
	private int[] progressCounts = {0, 0};
	int adType = -1;
	
	/**
	 * Direction used by getKeyFrameTime: previous key frame, next key frame, or whichever of the
	 * two is nearer.
	 */
	public static enum KeyFrameMode {
		mode_pre,
		mode_next,
		mode_closer
	};

	public int trimIndex = 0;

	private ProgressBar progressBar = null;
	/**
	 * Output path handed to the ExportListener. It is chosen by editData.editType in finishExport.
	 */
	String resultPath = null;
	private MediaDatabase mediaDatabase = null;

	private TextView progressText = null;

	/**
	 * Returns {widthPixels, heightPixels, density} from the activity's default display. The first
	 * two are whole pixel counts stored as floats.
	 */
	public static float[] getScreenInfo(Activity ctx) {
		float[] screenInfo = new float[3];
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenInfo[0] = dm.widthPixels;
		screenInfo[1] = dm.heightPixels;
		screenInfo[2] = dm.density;
		return screenInfo;
	}

	/**
	 * Starts the export as soon as it is built. The caller should then call showExportDialog,
	 * because the progress views and the dialog used by the Handler are only created there.
	 */
	public Tools(Activity activity, int exportType, MediaDatabase mediaDatabase,
			SerializeEditData editData, String mode) {
		// With no activity, nothing is set and no export starts.
		if (activity == null) {
			return;
		}
		Logger.logInfo("cxs", "正在导出");
		this.activity = activity;

		// With neither a project database nor edit data there is nothing to export, so the method
		// returns before any thread or timer is created.
		if (mediaDatabase == null && editData == null) {
			return;
		}
		ready = true;
		this.mediaDatabase = mediaDatabase;
		this.exportType = exportType;
		this.editData = editData;
		this.editMode = mode;

		// Must come after the fields above, because the worker thread reads editData and the
		// Handler reads exportType and mediaDatabase.
		initExport();
	}

	public static void drawBitmapPlaceholder(Bitmap bitmap, int which) {
	}

	public static void blendBitmaps(Bitmap bitmap, Bitmap imageViewBitmap) {
	}

	/**
	 * Computes the CPU architecture once and caches it. An ARM v7 or v8 reported by DeviceUtil
	 * gives 7 directly. Otherwise /proc/cpuinfo is parsed, and 6 is used whenever the data are
	 * missing, unparseable or lack NEON.
	 */
	public static int getCpuArch() {
		if (cpuArch != -1) {
			return cpuArch;
		}
		String cpuArchi = DeviceUtil.getCpuArchi();
		// Checked case-insensitively, so a value such as "armv8l" also matches "V8" and yields 7
		// without reading /proc/cpuinfo.
		if (cpuArchi !=null && (cpuArchi.toUpperCase().contains("V7") || cpuArchi.toUpperCase().contains("V8"))) {
			cpuArch = 7;
			return 7;
		}
		
		try {
			// Read line by line. A line with "neon" past its first character sets the NEON flag
			// for all later lines, so NEON must be listed on or before the architecture line to
			// count.
			InputStream is = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);
			boolean neonEnabled = false;
			try {
				while (true) {
					String nameProcessor = br.readLine();
					String[] array = nameProcessor.split(":");

					// Any later line containing "neon" turns the flag on; it is never turned off
					// again.
					boolean ret = nameProcessor.indexOf("neon") > 0;
					if (ret == true)
						neonEnabled = true;

					// Only "key: value" lines are parsed. A line with no colon, or with more than
					// one, is skipped.
					if (array.length != 2)
						continue;
					String key = array[0].trim();
					String val = array[1].trim();
					// Only the first character of the value is used. For example, "CPU
					// architecture: 7" with NEON seen gives 7, and "8" gives 8. Without NEON the
					// value is forced to 6.
					if (key.compareToIgnoreCase("CPU architecture") == 0) {
						cpuArch = Integer.parseInt(val.substring(0, 1));
						if (neonEnabled == false) {
							cpuArch = 6;
						}
						break;
					}
				}
			} finally {
				br.close();
				ir.close();
				is.close();
				// Runs after the readers are closed. If no architecture line was found, the result
				// still ends up as 6.
				if (cpuArch == -1) {
					cpuArch = 6;
				}
			}
		} catch (Exception e) {
			// Any failure while opening, reading or parsing also falls back to 6.
			cpuArch = 6;
		}
		return cpuArch;
	}

	/**
	 * Loads the ffmpeg native library at most once per AppConfig.isLoading flag. On ARM, a v6 CPU
	 * prefers the library at GalleryPaths.getFfmpegLibPath(1) and others use the bundled "ffmpeg".
	 * Non-ARM devices prefer getFfmpegLibPath(2) and otherwise pick a library from the CPU checks.
	 */
	public static void loadFfmpegLibrary() {
		if(AppConfig.isLoading)
		{
			return;
		}
		
		String cpuArchi = DeviceUtil.getCpuArchi();
		// Any architecture string containing "ARM" takes the first branch; everything else, such
		// as x86, takes the second.
		if (cpuArchi.toUpperCase().contains("ARM")) {
			if(6 == Tools.getCpuArch())
			{
				Logger.logInfo("Tools", "loadLibrary ffmpegv6");
				
				try{
					// The file at this path is loaded by absolute path with System.load. When it
					// is absent, an analytics event is sent and the packaged "ffmpeg" library is
					// loaded instead.
					if(FileUtil.fileExists(GalleryPaths.getFfmpegLibPath(1)))
					{
						System.load(GalleryPaths.getFfmpegLibPath(1));
					}
					else
					{
						MobclickAgent.onEvent(VideoEditorApplication.appContext,"LOAD_LIB_FFMPEGV6_DOWN_FAIL");
						System.loadLibrary("ffmpeg");
					}
				}catch(Throwable e)
				{
					e.printStackTrace();
					MobclickAgent.onEvent(VideoEditorApplication.appContext,"LOAD_LIB_FFMPEGV6_ERROR");
					System.loadLibrary("ffmpeg");
				}
				
			}
			else
			{
				Logger.logInfo("Tools", "loadLibrary ffmpeg");
				System.loadLibrary("ffmpeg");
			}

			// Marks the library as loaded so later calls return at once.
			AppConfig.isLoading=true;
		} else {
			Logger.logInfo("Tools", "loadLibrary ffmpegx86");
			try{
				
				String ffpegVer = "ffmpeg";
				// When the second downloadable library exists it is loaded directly, and the
				// selection and reporting below are skipped.
				if(FileUtil.fileExists(GalleryPaths.getFfmpegLibPath(2)))
				{
					System.load(GalleryPaths.getFfmpegLibPath(2));
				}
				else
				{
					
					// A v6 result whose CPU name still mentions ARMV7 keeps the standard "ffmpeg";
					// any other v6 CPU asks for "ffmpegv6".
					if(6 == Tools.getCpuArch())
					{
						if(DeviceUtil.getCpuName().toUpperCase().contains("ARMV7"))
						{
							ffpegVer = "ffmpeg";
							Logger.logInfo("Tools", "loadLibrary ffmpeg");
						}
						else
						{
							ffpegVer = "ffmpegv6";
							Logger.logInfo("Tools", "loadLibrary ffmpegv6");
						}
						
					}
					else
					{
						ffpegVer = "ffmpeg";
						Logger.logInfo("Tools", "loadLibrary ffmpeg");
					}
					
					// firstExportInfo is static, so this device and load report is sent only once
					// per process.
					if(firstExportInfo)
					{
						firstExportInfo = false;
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("appver", DeviceUtil
								.getVersionName(VideoEditorApplication
										.getInstance()));
						paramsMap.put("os:",
								DeviceUtil.getAndroidVersionName());
						paramsMap.put("cpuname",
								DeviceUtil.getCpuName());
						paramsMap.put("model",
								DeviceUtil.getDeviceModel());
						paramsMap.put("cpuarchi",
								cpuArchi);
						paramsMap.put("loadInfo",
								ffpegVer);
						MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
								"LOAD_LIB_INFO_MAP", paramsMap);
					}
					
					// Even when "ffmpegv6" is chosen, it is loaded from the downloaded file only
					// if that file exists. Otherwise the bundled "ffmpeg" is loaded.
					if(ffpegVer.equals("ffmpegv6"))
					{
						if(FileUtil.fileExists(GalleryPaths.getFfmpegLibPath(1)))
						{
							System.load(GalleryPaths.getFfmpegLibPath(1));
						}
						else
						{
							System.loadLibrary("ffmpeg");
						}
					}
					else
					{
						System.loadLibrary("ffmpeg");
					}
					
					AppConfig.isLoading=true;
				}

			}catch(Exception e)
			{
				
			}
		}
	}

	/**
	 * The listener is called from finishExport on the Handler's thread once the export succeeds.
	 */
	public void setExportListener(ExportListener l) {
		exportListener = l;
	}

	/**
	 * Wires the three parts of an export. A worker thread runs the native trim or compress. A
	 * Handler on the constructing thread handles message 0 (progress), 1 (failure) and 2 (done). A
	 * timer posts message 0 every 500 ms. The Handler is assigned before the thread starts because
	 * the thread posts to it.
	 */
	private void initExport() {
		Thread exportThread = new Thread(new Runnable() {
			public void run() {
				Logger.logInfo("EMMA", "$$$$$$$$ start thread");
				startTime = SystemClock.uptimeMillis();
				
				// The export state is persisted before the long native call, so the "export"
				// preferences show "exporting" for the whole time it runs.
				saveExportState(editData);
				int res = 0;
				// A zero width or height means "keep the size", so a plain trim is run. Otherwise
				// the data go through the compressor. For example, 0x720 trims and 1280x720
				// compresses.
				if (editData.compressWidth == 0 || editData.compressHeight == 0) {
					res = nativeAVTrim(editData);
				} else {
					res = nativeVideoCompress(editData);
				}

				// A nonzero native result posts message 1. The thread then returns without
				// recording an end time or writing the idle state.
				if (res !=0) {
					handler.sendEmptyMessage(1);
					return;
				}

                endTime = SystemClock.uptimeMillis();
                elapsedSeconds = (endTime - startTime) / 1000.0;

				// Posts completion before the state is set back to idle. The Handler runs
				// finishExport on its own thread.
				handler.sendEmptyMessage(2);
				markExportIdle();

				Logger.logInfo("EMMA", "$$$$$$$$ exit thread");
			}
		});

		// Built with the no-argument constructor, so it binds to the Looper of the thread that
		// created this Tools, normally the main thread. All UI work below therefore runs there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				if (data != null) {
					// A message carrying an "errcode" string is treated as fatal whatever its what
					// value. The text is shown, the timer stops, native work is aborted, and the
					// dialog and activity close.
					String errCode = data.getString("errcode");
					if (errCode != null) {
						ToastUtil.showToastGravityDuration(
								errCode, -1, Toast.LENGTH_LONG
								);
						cancelProgressTimer();
						abortExport();
						exportDialog.dismiss();
						activity.finish();
						if (inBackground && exportNotification != null) {
							exportNotification.sendNotification(null, true);
						}
						return;
					}
				}
				switch (msg.what) {
					case 0:
						// Progress is shown only once both counters are positive. Example: counts
						// {200, 50} give 50 * 100 / 200 = 25, so the bar shows 25 and the text
						// "25%". Any result over 100 is shown as 100.
						if (progressCounts[0] > 0 && progressCounts[1] > 0) {
							// The multiplication is done in int before the division, so the
							// percentage rounds down.
							int iProgress = (int) (progressCounts[1] * 100 / progressCounts[0]);
							if (iProgress <= 100) {
								progressBar.setProgress(iProgress);
							} else {
								progressBar.setProgress(100);
							}
							if (iProgress <= 100) {
								progressText.setText(
										iProgress + "%");
							} else {
								progressText.setText("100%");
							}
							Logger.logInfo("cxs", "正在导出=" + iProgress);
							// While the export runs in the background, each tick also refreshes
							// the notification. The notifier is created on first use and published
							// on VideoEditorApplication.exportNotifier.
							if (inBackground) {
								ExportNotifyBean ne = new ExportNotifyBean();
								ne.title = activity.getResources().getString(
										com.mobi.sdk.R.string.app_name);
								ne.progress = iProgress;
								ne.speedStr = "";
								ne.exportInfo = "";
								ne.tip =
										activity.getString(
												R.string.export_output_title);
								if (exportNotification == null) {
									exportNotification = new ExportNotifier(activity);
									VideoEditorApplication.exportNotifier = exportNotification;
								}
								exportNotification.sendNotification(ne, false);
							}
						}
						
						break;
					// The failure case shows the merge error toast, stops polling and closes the
					// dialog. The activity is left open.
					case 1:
						ToastUtil.showToastGravityDuration(activity.getResources().getString(
								R.string.merge_info), -1, Toast.LENGTH_LONG);
						cancelProgressTimer();
						if (exportDialog != null) {
							exportDialog.dismiss();
							Logger.logInfo("cxs", "startVideoExport case 1 ");
						}
						break;
					// Success is handled entirely in finishExport.
					case 2:
						finishExport();
				        break;
					default:
						break;
				}
			}
		};

		exportThread.start();

		// Runs on the timer's own thread. It only fills progressCounts natively and then hands the
		// display work to the Handler.
		progressTask = new TimerTask() {
			public void run() {
				nativeGetTranscodingRunningInfo(progressCounts);
				Logger.logInfo("VIDEOEDIT", "javaget exportprogress "
                        + progressCounts[0] + ":" + progressCounts[1]);
				handler.sendEmptyMessage(0);
			}
		};

		// First run at once, then every 500 ms until cancelProgressTimer.
		progressTimer.schedule(progressTask, 0, 500);
	}

	/**
	 * Records the running export in the "export" preferences: flag, export type, debug log path,
	 * an optional fast-trim source and up to five input paths. Nothing is written when there are
	 * no inputs.
	 */
	void saveExportState(SerializeEditData editData) {
		if (editData == null || editData.inputFilePath == null || editData.inputFilePath.size() < 1) {
			return;
		}
		
		SharedPreferences mySharedPreferences = activity.getSharedPreferences("export",
				Activity.MODE_PRIVATE);
		//实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("export_flag", "exporting");
		editor.putString("export_type", "" + exportType);
		editor.putString("debug_log_path", DeviceInfo.getDebugLogPath());

		int mergeTotalNum = editData.inputFilePath.size();
		
		// A fast-trim source is recorded only in "trim" mode with fast trim enabled, and only when
		// the first input has a positive size of at most 10 MB. For example, a 12 MB clip is not
		// recorded.
		if( editMode != null && editMode.equals("trim") && mergeTotalNum > 0 && VideoEditorApplication.isFastTrimEnabled() ){
			String filePath = editData.inputFilePath.get(0);
			long videoSize = FileUtil.getFileSize(filePath);
			if(videoSize > 0){
				double fileSizeMB = FileUtil.bytesToMb(videoSize);
				if(fileSizeMB <= 10.0){
					editor.putString("export_fast_trim_path", filePath);
				}
			}
		}
		
		// All five slots are cleared first, so paths from an earlier, longer export do not remain.
		for (int i = 0; i < 5; i++) {
			editor.putString("export_file_" + i, "");
		}
		
		// Only the first five inputs are stored. With seven inputs, export_file_0 to export_file_4
		// hold inputs 0 to 4.
		for (int i = 0; i < mergeTotalNum; i++) {
			if (i >= 5) {
				break;
			}
			String mergeFilePath = editData.inputFilePath.get(i);
			editor.putString("export_file_" + i, mergeFilePath);
		}
		// commit writes synchronously. That is acceptable here because this method is called from
		// the worker thread.
		editor.commit();
	}

	/**
	 * Sets only the flag back to "idle". The stored paths and type are kept.
	 */
	void markExportIdle() {
		SharedPreferences mySharedPreferences =
				activity.getSharedPreferences(
						"export", Activity.MODE_PRIVATE);
		//实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("export_flag", "idle");
		editor.commit();
	}

	/**
	 * Stops progress polling. Setting progressTask to null also makes a later completion message
	 * return early in finishExport.
	 */
	public void cancelProgressTimer() {
		if (progressTask != null) {
			while(!progressTask.cancel());
			// Cancels the whole Timer, not just the task, so no further progress messages are
			// produced.
			progressTimer.cancel();
			progressTask = null;
		}
	}

	/**
	 * Persists the idle state and clears exportRunning before asking the native transcoder to
	 * stop.
	 */
	public void abortExport() {
		markExportIdle();
		exportRunning = false;
		nativeAbortTranscoding();
	}

	/**
	 * Builds and shows the full-screen export dialog. It creates the progress views the Handler
	 * needs, wires the cancel button, background button and back key, and, when an export ad is
	 * loaded and ads are enabled, fills the ad area from the first ad source that reports loaded.
	 */
	public void showExportDialog(Activity hostActivity) {
			
		// Every new dialog starts in foreground mode with no ad type chosen.
		inBackground = false;
		pathText = "";
		adType = -1;
		
		LayoutInflater inflater =
				(LayoutInflater)activity.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		// The same check is repeated below to fill the ad views. The layout with ad views is
		// inflated only when that later block will run.
		if(ExportingAdHandle.getInstance().isLoaded && !VideoEditorApplication.adsDisabled)
		{
			layout = inflater.inflate(R.layout.activity_export_with_ad, null);
		}
		else
		{
			layout = inflater.inflate(R.layout.activity_export, null);
		}
		exportDialog =
				new Dialog(activity,
						R.style.fullscreen_dialog_style);
		exportDialog.setContentView(layout);
		WindowManager.LayoutParams lpWindow =
				exportDialog.getWindow().getAttributes();
		// Both dimensions are set to MATCH_PARENT and the decor padding is removed, so the dialog
		// covers the whole window.
		lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
		exportDialog.getWindow().setAttributes(lpWindow);
		exportDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		
		progressBar =
				(ProgressBar) layout.findViewById(R.id.ProgressBar_circular);
		// The progress bar is display only. Touch and click are turned off so it cannot take
		// input.
		progressBar.setClickable(false);
		progressBar.setEnabled(false);
		exportDialog.setCanceledOnTouchOutside(false);
		progressBar.setFocusableInTouchMode(false);
		
		progressText =
				(TextView) layout.findViewById(
						R.id.ProgressBar_circular_text);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		
		dialogActivity = hostActivity;
		
		// Cancel uses the double-press rule in cancelExport, so a single tap only shows a warning.
		Button exportCancel =	(Button) layout.findViewById(R.id.bt_export_cancel);
		exportCancel.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						cancelExport();
					}
				});

		Button exportBackground =
				(Button) layout.findViewById(
						R.id.bt_export_background);
		exportBackground.setOnClickListener(
				new View.OnClickListener() {
					// Moves the export to the background. It posts a 0% notification, then opens
					// the home screen with a MAIN/HOME intent while this dialog and the export
					// keep running.
					public void onClick(View v) {
						Logger.logInfo("cxs", "切换后台");
						inBackground = true;

						ExportNotifyBean ne = new ExportNotifyBean();
						ne.title = activity.getResources().getString(com.mobi.sdk.R.string.app_name);
						ne.progress = 0;
						ne.speedStr = "";
						ne.exportInfo = "";
						ne.tip =
								activity.getString(
										R.string.export_output_title);
						if (exportNotification == null) {
							exportNotification = new ExportNotifier(activity);
							VideoEditorApplication.exportNotifier = exportNotification;
						}
						exportNotification.sendNotification(ne, false);

						Intent intent = new Intent();
						intent.setAction("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.HOME");
						activity.startActivity(intent);
						ToastUtil.showToastGravityDuration(
								activity.getResources().getString(
										R.string.background_exporting_tips), -1, Toast.LENGTH_LONG);
					}
				});
		
		exportDialog.setOnKeyListener(
				new DialogInterface.OnKeyListener() {
					public boolean onKey(
							DialogInterface dialog, int keyCode,
                            KeyEvent event) {
						// Only the first, non-repeated back press is handled, and cancelExport
						// runs on key-up. The listener returns false in every case.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							if (event.getAction() == KeyEvent.ACTION_UP) {
								cancelExport();
							}
							return false;
						}
						return false;
					}
				});
		// Outside touches and plain cancel are disabled, so the dialog only closes through the
		// code paths in this class.
		exportDialog.setCancelable(false);
		
		if(ExportingAdHandle.getInstance().isLoaded && !VideoEditorApplication.adsDisabled)
		{
			final View rlAdView = layout.findViewById(R.id.rl_ad_view);
			// The generic ad container stays hidden until an ad source actually supplies an ad.
			rlAdView.setVisibility(View.GONE);

			final ImageView ivAdIcon = (ImageView) layout.findViewById(R.id.iv_ad_icon);
			final LinearLayout ll_ad_choices = (LinearLayout) layout.findViewById(R.id.ad_choices);
			final TextView tvAdTitle = (TextView) layout.findViewById(R.id.tv_ad_title);
			final TextView tvAdDescription = (TextView) layout.findViewById(R.id.tv_ad_description);
			final Button btnInstall = (Button) layout.findViewById(R.id.btn_install);
			final ImageView ivBigAd = (ImageView) layout.findViewById(R.id.iv_big_ad);
			// The large ad image is full screen width and half that height. For example, a width
			// of 1080 gives 1080x540.
			FrameLayout.LayoutParams lpImgAd = new FrameLayout.LayoutParams(VideoEditorApplication.screenWidth,VideoEditorApplication.screenWidth/2);
			ivBigAd.setLayoutParams(lpImgAd);
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.build();
			
			DisplayImageOptions bmdis = ImageOptionsUtil.getDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
			DisplayImageOptions bmdisIcon = ImageOptionsUtil.getDisplayOptions(R.drawable.empty_photo, true, true, true);
			
			
			// The ad sources are checked in a fixed order: BaiduNativeAdForExport,
			// BatMobiForExport, FaceBookNativeAdForExport, AdmobAdvancedNAdForExporting. Only the
			// first one reporting loaded is used. If it then yields no ad, the area stays hidden
			// and later sources are not tried.
			if (BaiduNativeAdForExport.getInstance().isLoaded()) {
				MobclickAgent.onEvent(activity,
						"ADS_EXPORT_NATIVE_BAIDU_DISPLAY_SUCCESS");
				MobclickAgent.onEvent(activity, "ADS_EXPORT_SHOW");
				Logger.logDebug("dialog", "BaiDuIncentiveAds");

				e_2 baiduAdData = BaiduNativeAdForExport.getInstance()
						.getNativeAd();
				// The container is shown only when the ad has a non-empty e() value. The calls on
				// baiduAdData use the method names as they stand.
				if (baiduAdData != null
						&& !TextUtils.isEmpty(baiduAdData.e())) {
					rlAdView.setVisibility(View.VISIBLE);

					baiduAdData.c();

					tvAdTitle.setText(AdUtil.showAdNametitle(activity,
							baiduAdData.e(), "baidu",
							"" + BaiduNativeAdForExport.getInstance().mBaiduID));

					VideoEditorApplication.getInstance()
						.displayImage(baiduAdData.g(), ivAdIcon, bmdisIcon);

					tvAdDescription.setText(baiduAdData.f());
					// An empty h() value shows the placeholder drawable instead of loading a large
					// image.
					if (TextUtils.isEmpty(baiduAdData.h())) {
						ivBigAd.setImageResource(R.drawable.exit_empty_photo);
					} else {
						VideoEditorApplication.getInstance().displayImage(
								baiduAdData.h(), ivBigAd, bmdisIcon);
					}

					btnInstall.setText(baiduAdData.i());
					baiduAdData.a(rlAdView);
				}
			} else if (BatMobiForExport.getInstance().isLoaded()) {
				// Show the ad:
				MobclickAgent.onEvent(activity,
						"ADS_EXPORT_NATIVE_BATMOBI_DISPLAY_SUCCESS");
				MobclickAgent.onEvent(activity, "ADS_EXPORT_SHOW");
				Ad mNativeAd = BatMobiForExport
						.getInstance().getNextNativeAd();
				if (mNativeAd != null) {
					rlAdView.setVisibility(View.VISIBLE);
					VideoEditorApplication.getInstance()
						.displayImage(mNativeAd.getIcon(), ivAdIcon, bmdisIcon);

					tvAdTitle.setText(AdUtil.showAdNametitle(activity,
							mNativeAd.getName(), "BM",
							BatMobiForExport.getInstance()
								.mBatMobiID));

					tvAdDescription.setText(mNativeAd.getDescription());
					// The first 320x200 creative becomes the large image.
					VideoEditorApplication.getInstance().displayImage(
							mNativeAd.getCreatives(
									Ad.AD_CREATIVE_SIZE_320X200
									).get(0),
							ivBigAd, bmdis);
					// An app type of 2 labels the button "Install"; any other type labels it
					// "Check".
					btnInstall
						.setText(
								mNativeAd.getAppType() == 2 ? "Install"
										: "Check");

	                // The ad view is registered with the same BatMobi native ad holder that
	                // supplied the ad.
	                BatMobiForExport.getInstance().mBatNativeAd
                        .registerView(rlAdView, mNativeAd);
				}
			} else if (FaceBookNativeAdForExport.getInstance()
					.isLoaded()) {
				MobclickAgent.onEvent(activity,
						"ADS_EXPORT_NATIVE_FACEBOOK_DISPLAY_SUCCESS");
				MobclickAgent.onEvent(activity, "ADS_EXPORT_SHOW");
				com.facebook.ads.NativeAd adUnit = FaceBookNativeAdForExport
						.getInstance().getNextNativeAd();
				if (adUnit != null) {
					rlAdView.setVisibility(View.VISIBLE);
					rlAdView.setBackgroundResource(R.drawable.bg_ad_facebook_exporting);
					com.facebook.ads.NativeAd.downloadAndDisplayImage(
							adUnit.getAdIcon(), ivAdIcon);
					tvAdTitle.setText(AdUtil.showAdNametitle(activity,
							adUnit.getAdTitle(), "facebook",
							FaceBookNativeAdForExport.getInstance()
									.mPalcementId));
					tvAdDescription.setText(adUnit.getAdBody());

					// The cover image is taken out of the preloaded bitmap cache by its URL, so
					// each cached bitmap is used only once. On a cache miss it is downloaded
					// directly into the view.
					Bitmap adsPicBitmap = FaceBookNativeAdForExport
							.getInstance()
							.getAdsBitmap()
							.remove(
									adUnit.getAdCoverImage()
											.getUrl());
					if(adsPicBitmap!=null){
						Logger.logDebug("ADSShare", "face book bitmap");

						ivBigAd.setImageBitmap(adsPicBitmap);
					}else{
						Logger.logDebug("ADSShare", "face book display");
						com.facebook.ads.NativeAd.downloadAndDisplayImage(
								adUnit.getAdCoverImage(),
								ivBigAd);
					}
					btnInstall.setText(adUnit
							.getAdCallToAction());

					// Create native UI using the ad metadata.
					ll_ad_choices.setVisibility(View.VISIBLE);
					ll_ad_choices.removeAllViews();
					AdChoicesView adChoicesView = new AdChoicesView(activity, adUnit, true);
					ll_ad_choices.addView(adChoicesView);

					// Only the install button is registered as clickable for this ad.
					List<View> clickAbleViews = new ArrayList<View>();
					clickAbleViews.add(btnInstall);
					adUnit.registerViewForInteraction(rlAdView, clickAbleViews);
				}
			} else if (AdmobAdvancedNAdForExporting.getInstance().isLoaded(
			)) {
				
				MobclickAgent.onEvent(activity,
						"ADS_EXPORT_NATIVE_ADMOB_DISPLAY_SUCCESS");
				MobclickAgent.onEvent(activity, "ADS_EXPORT_SHOW");
				UnifiedNativeAd unifiedNativeAd =
						AdmobAdvancedNAdForExporting
							.getInstance()
							.getNativeAppInstallAd();
				if (unifiedNativeAd != null) {

					// This source uses its own UnifiedNativeAdView instead of the generic
					// container, which stays hidden.
					rlAdView.setVisibility(View.GONE);
					UnifiedNativeAdView adView = (UnifiedNativeAdView)
							layout.findViewById(R.id.native_app_install_ad_view);
					adView.setVisibility(View.VISIBLE);

					// Set the media view and the other ad assets.
					adView.setHeadlineView(adView.findViewById(R.id.tv_ad_title_mob));
					adView.setBodyView(adView.findViewById(R.id.tv_ad_description_mob));
					adView.setCallToActionView(adView.findViewById(R.id.btn_install_mob));
					adView.setIconView(adView.findViewById(R.id.iv_ad_icon_mob));
					adView.setMediaView((MediaView) adView.findViewById(R.id.iv_big_ad_mob));

					// In debuggable builds the headline shows the placement id instead of the ad's
					// headline.
					if (isDebuggable(activity)) {
						((TextView) adView.getHeadlineView()).setText("AdMob=" + AdmobAdvancedNAdForExporting
								.getInstance()
								.mPalcementId);

					} else {
						((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
					}

					TextView adSponsor = (TextView) adView.findViewById(R.id.ad_sponsored_mob);
					adSponsor.setText("Ad");

					if (adView.getBodyView() != null) {
						((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
					}

					((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

					// Without an ad icon, the placeholder drawable is shown.
					if (unifiedNativeAd.getIcon() != null) {
						((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
					} else {
						((ImageView) adView.getIconView()).setImageResource(R.drawable.exit_empty_photo);
					}

					// Assign native ad object to the native view.
					adView.setNativeAd(unifiedNativeAd);
				}
			}
		} 
		
		animationView =
				(ImageView) layout.findViewById(R.id.iv_main_animation);
		// The animation drawable is taken from the image view and started only the first time a
		// dialog is built on this instance.
		if (animationDrawable == null) {
			animationDrawable =
					(AnimationDrawable) animationView.getDrawable();
			animationDrawable.start();
		}
		
		exportDialog.show();
	}

	/**
	 * Needs two requests within about two seconds. The first shows a toast and opens the window.
	 * The second stops polling and the native export, closes the dialog and notification, and
	 * deletes the partly written output file.
	 */
	public void cancelExport() {
		if (stopPressed) {
			cancelProgressTimer();
			abortExport();
			MobclickAgent.onEvent(activity,
					"OUTPUT_STOP_COMPRESSING");
			exportDialog.dismiss();
			if (inBackground && exportNotification != null) {
				exportNotification.sendNotification(null, true);
			}
			
			String outputVideoPath = null;
			// Export type 0 takes the output from the project database. Other types use the first
			// path for the edit type: trim for 0, split for 1 and merge for anything else.
			if (exportType == 0) {
				outputVideoPath = mediaDatabase.getResultFilePath();
			} else {
				if (editData.editType == 0) {
					outputVideoPath = editData.trimFilePath.get(0);
				} else if (editData.editType == 1) {
					outputVideoPath = editData.splitOutputFilePath.get(0);
				} else {
					outputVideoPath = editData.mergeOutputFilePath.get(0);
				}
			}
			
			// The file is deleted only when it exists, so cancelling before any output was written
			// is harmless.
			if (outputVideoPath != null) {
				File outputFile = new File(outputVideoPath);
				if (outputFile.exists()) {
					outputFile.delete();
				}
			}
		} else {
			ToastUtil.showToastGravityDuration(activity.getResources()
							.getString(R.string.pressagain_stopexport), -1, Toast.LENGTH_LONG);
			// A short helper thread keeps stopPressed true for 2000 ms and then clears it. If it
			// is interrupted, the flag stays true.
			new Thread() {
				public void run() {
					stopPressed = true;
					try {
						Thread.sleep(2000);
                        stopPressed = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * Completes a successful export on the Handler's thread. It posts a 100% notification when in
	 * the background, fills the bar, stops polling, chooses resultPath by edit type, closes the
	 * dialog if the activity is still alive and notifies the listener.
	 */
	private void finishExport() {
		// A null task means polling was already cancelled, by a stop or an error, so a late
		// success message is ignored.
		if (progressTask == null) {
			return;
		}

		if (inBackground && exportNotification != null) {
			ExportNotifyBean ne = new ExportNotifyBean();
			ne.title =
					activity.getResources().getString(
							com.mobi.sdk.R.string.app_name);
			ne.progress = 100;
			ne.speedStr = "";
			ne.exportInfo = "";
			ne.tip = activity.getString(
					R.string.export_output_title);
			// This notification carries a class name, unlike the progress notifications.
			ne.clsName = "activity.MyStudioActivity";
			exportNotification.sendNotification(ne, false);
		}

		progressBar.setProgress(100);
		cancelProgressTimer();

		// Same rule as in cancelExport: trim output for 0, first split output for 1, merge output
		// otherwise.
		if (editData.editType == 0) {
			resultPath = editData.trimFilePath.get(0);
		} else if (editData.editType == 1) {
			resultPath = editData.splitOutputFilePath.get(0);
		} else {
			resultPath = editData.mergeOutputFilePath.get(0);
		}
		
        // The dialog is dismissed only while the activity is live and the dialog is showing. Any
        // exception here becomes the out-of-memory toast rather than a crash, and the listener is
        // still called afterwards.
        try {
            if (activity != null
                    && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)
                    && exportDialog.isShowing()) {
                exportDialog.dismiss();
            }
        } catch (Exception e) {
		    ToastUtil.showToastGravityDuration(activity.getResources().getString(R.string.export_outofmemory), -1, Toast.LENGTH_LONG);
        }
		Logger.logInfo("cxs", "dialog.dismiss handleFinish");

		if (exportListener != null) {
			exportListener.onExportFinished(resultPath, mediaDatabase);
		}
	}

	/**
	 * Makes the same null, true notification call that the cancel and error paths make, but only
	 * when the export was sent to the background and a notifier exists.
	 */
	public void refreshExportNotification() {
		if (inBackground && exportNotification != null) {
			exportNotification.sendNotification(null, true);
		}
	}

	/**
	 * Receives the chosen output path together with the project database passed to the
	 * constructor, which may be null for edit-data exports.
	 */
	public static interface ExportListener {
		public void onExportFinished(String resultPath,
				MediaDatabase mediaDatabase);
	}

	/**
	 * Runs the native trim on the caller's thread and returns its status, where nonzero is treated
	 * as failure elsewhere in this class. It has no dialog, timer or saved state.
	 */
	public static int trimVideo(SerializeEditData editData) {
		return nativeAVTrim(editData);
	}

	/**
	 * Fills the given array in place. The Handler reads index 0 as the total and index 1 as the
	 * progress.
	 */
	public static native void nativeGetTranscodingRunningInfo(
			int[] progressCounts);

	public static native int nativeVideoCompress(
			SerializeEditData editData);

	public static native int nativeAVTrim(SerializeEditData editData);

	public static native float getVideoFPS(String path);

	public static native int[] getVideoRealWidthHeight(String path);

	/**
	 * Called by abortExport after the idle state is saved.
	 */
	public static native void nativeAbortTranscoding();

	public static native void getVideoClipInfo(String path);

	public static native void initVideoInfoLib();

	public static native void releaseVideoInfoLib();

	/**
	 * Shows a storage summary toast only in debuggable builds, and remembers needSizeKb in the
	 * static field. The output size lines are used when a width is given, the original size lines
	 * when an original size is given, and otherwise only the free and needed sizes.
	 */
	public static void showExportSpaceToast(long freeSizeKb,
			long needSizeKb, int outPutWidth, int outPutHeight, long origSizeKb) {
		
		if (!Tools.isDebuggable(VideoEditorApplication.getInstance())) {
			return;
		}
		
		Tools.needSizeKb = needSizeKb;
		
		String usageInfo = "Export Video Info:";
		if (outPutWidth != 0) {
			usageInfo +=
					"\noutPutWidth:" + outPutWidth
							+ "\noutPutHeight:" + outPutHeight
							+ "\nfreeSize:" + freeSizeKb + "KB"
							+ "\nneedSize:" + needSizeKb + "KB";
		} else if (origSizeKb != 0) {
			usageInfo +=
					"\norignSize:" + origSizeKb + "KB" + "\nfreeSize:" + freeSizeKb + "KB" + "\nneedSize:"
							+ needSizeKb + "KB";
		} else {
			usageInfo += "\nfreeSize:" + freeSizeKb + "KB" + "\nneedSize:"
							+ needSizeKb + "KB";
		}
		
		Toast.makeText(VideoEditorApplication.getInstance(), usageInfo, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the text after the last "/". Trailing empty parts are dropped by split, so "a/b/"
	 * gives "b" and "clip.mp4" gives "clip.mp4". A path of "/" splits to nothing, so it is logged
	 * and "" is returned.
	 */
	public static String getFileName(String path) {
		String fileName = "";
		String[] s = path.split("/");
		if (s.length > 0) {
			fileName = s[s.length - 1];
		} else {
			Logger.logInfo("UNIPLAYER", "Path formar error???????");
		}
		return fileName;
	}

	/**
	 * Returns the lower-cased text after the last dot of the file name, or null when there is no
	 * dot, the dot is last, or the path is null or empty. For example, "/x/Clip.MP4" gives "mp4"
	 * and "/x/name." gives null.
	 */
	public static String getFileExtension(String pathName) {
		int point;
		String temp;
		if (pathName != null && pathName.length() > 0) {
			temp = getFileName(pathName).toLowerCase();
			point = temp.lastIndexOf('.');
			if (point >= 0 && point != temp.length() - 1) {
				return temp.substring(point + 1).toLowerCase();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Checks video first, then audio, then image. The result is 0, 1 or 2, or -1 for anything
	 * else.
	 */
	public static int getMediaType(String pathName) {
		if (isVideoFile(pathName)) {
			return 0;
		} else if (isAudioFile(pathName)) {
			return 1;
		} else if (isImageFile(pathName)) {
			return 2;
		} else {
			return -1;
		}
	}

	/**
	 * Matches the extension from FileUtil against a fixed list of container names.
	 */
	public static boolean isVideoFile(String pathName) {
		if (pathName != null && pathName != "") {
			String str = FileUtil.getExtension(pathName.toLowerCase());

			if (str.equalsIgnoreCase("3gp") || str.equalsIgnoreCase("mp4")
					|| str.equalsIgnoreCase("avi")
					|| str.equalsIgnoreCase("mov")
					|| str.equalsIgnoreCase("flv")
					|| str.equalsIgnoreCase("rmvb")
					|| str.equalsIgnoreCase("mkv")
					|| str.equalsIgnoreCase("rm")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Only these four extensions count as audio. readyForVideoExport uses this, through
	 * getMediaType, to make a trim audio-only.
	 */
	public static boolean isAudioFile(String path) {
		boolean result = false;
		if (path != null && path != "") {
			String str = FileUtil.getExtension(path.toLowerCase());
			if (str.equalsIgnoreCase("mp3") ||
					str.equalsIgnoreCase("aac") ||
					str.equalsIgnoreCase("wma") ||
					str.equalsIgnoreCase("amr")
					) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isImageFile(String pathName) {
		if (pathName != null && pathName != "") {
			String str = FileUtil.getExtension(pathName.toLowerCase());

			if (str.equalsIgnoreCase("jpg") || str.equalsIgnoreCase("jpeg")
					|| str.equalsIgnoreCase("png")
					|| str.equalsIgnoreCase("bmp")
					|| str.equalsIgnoreCase("gif")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the package's versionName, or "" when it is missing, empty or cannot be read.
	 */
	public static String getAppVersion(Context activity) {
		String version = "";
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(activity.
					getPackageName(), 0);
			version = packInfo.versionName;
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Collects mount points, the second field of each /proc/mounts line, for vold block devices
	 * and fuse mounts, skipping lines mentioning "secure" or "asec". It returns the second entry,
	 * or the only entry, unless that equals the primary external storage path. Otherwise it
	 * returns null.
	 */
	public static String getExternalSdCardPath() {
		// 用来存放存储信息
		ArrayList<String> storageList = new ArrayList<String>();
		Scanner s = null;
		try {
			s = new Scanner(new File("/proc/mounts"));
			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.contains("secure") || line.contains("asec")) {
					continue;
				}
				if (line.startsWith("/dev/block/vold/")) {
					String[] lineElements = line.split(" ");
					if (lineElements != null && lineElements.length > 1) {
						String element = lineElements[1];
						storageList.add(element);
					}
				} else if (line.startsWith("/dev/fuse")) {
					String[] lineElements = line.split(" ");
					if (lineElements != null && lineElements.length > 1) {
						String element = lineElements[1];
						storageList.add(element);
					}
				}
			}
		} catch (FileNotFoundException exFnfError) {
			exFnfError.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}
		File externalFilePath = Environment.getExternalStorageDirectory();
		String externalPath = externalFilePath.getPath();
		Logger.logInfo("VIDEOEDIT", "Environment.getExternalStorageDirectory " + externalPath);
		for (int i = 0; i < storageList.size(); i++) {
			Logger.logInfo("VIDEOEDIT", "sdcard info_" + i + ":" + storageList.get(i));
		}

		// With two or more entries only the second is checked. If it equals the primary storage
		// path the result is null, even when other entries differ.
		if (storageList.size() > 1) {
			String secondPath = storageList.get(1);
			if (externalPath.equals(secondPath)) {
				return null;
			}
			return secondPath;
		} else if (storageList.size() > 0) {
			String secondPath = storageList.get(0);
			if (!secondPath.equals(externalPath)) {
				return secondPath;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds one entry for the "sdCard" location, numbered 1, and one for "externalSdCard",
	 * numbered 2. Sizes are block size times block count. It returns an empty list when storage is
	 * not mounted and null if any step fails.
	 */
	private static ArrayList<SDCardInfoBean> getSdCardInfoList() {
		ArrayList<SDCardInfoBean> sdCardInfoList = new ArrayList<SDCardInfoBean>();
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Map<String, File> externalLocations = SdCardUtils.getAllStorageLocations();
				File internalSdCard = externalLocations.get("sdCard");
				File externalSdCard = externalLocations.get("externalSdCard");
				if (internalSdCard != null) {
					StatFs sf = new StatFs(internalSdCard.getPath());
					long size = sf.getBlockSize();
					// Both operands are long, so the product of block size and block count does
					// not overflow int for large cards.
					long total = sf.getBlockCount() * size;
					long avail = sf.getAvailableBlocks() * size;
					SDCardInfoBean sdCard = new SDCardInfoBean();
					sdCard.totalSize = total;
					sdCard.freeSize = avail;
					sdCard.sdCardNum = 1;
					sdCard.sdCardPath = internalSdCard.getPath();
					sdCardInfoList.add(sdCard);
				}
				if (externalSdCard != null) {
					StatFs sf1 = new StatFs(externalSdCard.getPath());
					long size1 = sf1.getBlockSize();
					long total1 = sf1.getBlockCount() * size1;
					long avail1 = sf1.getAvailableBlocks() * size1;
					SDCardInfoBean sdCard1 = new SDCardInfoBean();
					sdCard1.totalSize = total1;
					sdCard1.freeSize = avail1;
					sdCard1.sdCardNum = 2;
					sdCard1.sdCardPath = externalSdCard.getPath();
					sdCardInfoList.add(sdCard1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return sdCardInfoList;
	}

	/**
	 * Returns the free bytes of the card with the given number. When no card matches or its free
	 * size is 0, it uses the first card's free size. For example, asking for 2 with only the
	 * internal card gives the internal card's free bytes. It returns 0 when no list is available.
	 */
	public static long getSdCardFreeSize(int num) {
		ArrayList<SDCardInfoBean> sdCardInfoList = getSdCardInfoList();
		long freeSize = 0L;

		if (sdCardInfoList != null && sdCardInfoList.size() > 0) {
			for (SDCardInfoBean bean : sdCardInfoList) {
				if (bean.sdCardNum == num) {
					freeSize = bean.freeSize;
					break;
				} else {
					freeSize = 0;
				}
			}
			if (freeSize == 0) {
				if (sdCardInfoList.iterator().hasNext()) {
					freeSize = sdCardInfoList.iterator().next().freeSize;
				}
			}
		}
		return freeSize;
	}

	/**
	 * Integer division, so 2047 free bytes report as 1 KB.
	 */
	public static long getSdCardFreeKb(int num) {
		return Tools.getSdCardFreeSize(num) / 1024;
	}

	/**
	 * Returns the total bytes of the matching card, or 0 when none matches. Unlike the free-size
	 * lookup, it does not fall back to the first card.
	 */
	public static long getSdCardTotalSize(int num) {
		ArrayList<SDCardInfoBean> sdCardInfoList = getSdCardInfoList();
		long totalSize = 0L;
		if (sdCardInfoList != null && sdCardInfoList.size() > 0) {
			for (SDCardInfoBean bean : sdCardInfoList) {
				if (bean.sdCardNum == num) {
					totalSize = bean.totalSize;
				}
			}
		}
		return totalSize;

	}

	/**
	 * Turns a request into SerializeEditData for the native layer. editType 0 is a trim, 1 a
	 * two-part split, 2 a merge, and anything else a trim with trimMode 1. It returns null after a
	 * toast and finishing the activity when there are too many inputs or the times make the export
	 * pointless. inputPathList must not be empty, because its first path is read at once.
	 */
	public static SerializeEditData readyForVideoExport(Activity activity,
			int editType, ArrayList<String> inputPathList, String outputPath,
			String outputPathExtra, int startTime, int endTime, int compressWidth, int compressHeight,
			int extraValue) {

		int mergeTotalNum = 0;

		Logger.logInfo(null, "Tools.readyForVideoExport "
				+ "inputPath:"
				+ inputPathList.get(0)
				+ "\noutputPath:" + outputPath
				+ "\nstartTime:" + startTime + " endTime:" + endTime
				+ "\ncompressWidth:" + compressWidth + " compressWidth:"
				+ compressWidth);

		SerializeEditData editData = new SerializeEditData();

		// Native clip info is requested for every input before any edit data are filled.
		for (String inputPath : inputPathList) {
			Tools.getVideoClipInfo(inputPath);
		}

		boolean needExport = true;
		if (editType == 0) {
			editData.editType = 0;
			
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			
			int nMediaType = getMediaType(outputPath);
			
			// If the output path has an audio extension, only the audio is trimmed.
			if(1 == nMediaType){
				editData.trimOnlyAudioOrNot = 1;
			}else{
				editData.trimOnlyAudioOrNot = 0;
			}	
			
			// The per-clip arrays hold five slots and only the first is used. A trim from 2000 to
			// 8000 gives start {2000,0,0,0,0} and duration {6000,0,0,0,0}.
			editData.trimStartTime = new int[] {startTime, 0, 0, 0, 0};
			editData.trimDuration = new int[] {endTime - startTime, 0, 0, 0, 0};
			
			editData.inputFilePath = new ArrayList<String>();
			
			editData.inputFilePath.add(inputPathList.get(0));
			
			editData.trimFilePath = new ArrayList<String>();
			
			editData.trimFilePath.add(outputPath);
			
			// Two pairs of temp paths are used: a container file, a .ts file and a list file for
			// each. The container files take the first input's extension. The temp directory is
			// created first if it does not exist.
			String trimTmpPath = GalleryPaths.getTmpDir();
			File trimTmpFile = new File(trimTmpPath);
			if (!trimTmpFile.exists()) {
				trimTmpFile.mkdirs();
			}

			String trimTmpFilePath0 = trimTmpPath + "trimtmpfile0." +
					FileUtil.getExtension(inputPathList.get(0));

			String trimTmpFilePath1 = trimTmpPath + "trimtmpfile1." +
					FileUtil.getExtension(inputPathList.get(0));
			 
			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);
			
			String trimTsFilePath0 = trimTmpPath + "trimtmpfile0.ts";

			String trimTsFilePath1 = trimTmpPath + "trimtmpfile1.ts";
			
			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);
			
			String trimFileListPath0 = trimTmpPath + "trimtmpfile0.txt";
			
			String trimFileListPath1 = trimTmpPath + "trimtmpfile1.txt";
			
			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimFileListPath0);
			editData.trimTmpInputListFilePath.add(trimFileListPath1);
			
		} else if (editType == 1) {
			editData.editType = 1;
			editData.inputFileTotalNum = 1;
			editData.splitTotalNum = 2;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			// The first part runs from 0 to startTime and the second from startTime to endTime.
			// For example, start 3000 and end 10000 give starts {0,3000} and durations
			// {3000,7000}.
			editData.splitStartTime = new int[] {0, startTime, 0, 0, 0};
			editData.splitDuration = new int[] {startTime, endTime - startTime, 0, 0, 0};

			// A split at 0 would make the first part empty, so the request is rejected below.
			if (startTime == 0) {
				needExport = false;
			}

			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.splitOutputFilePath = new ArrayList<String>();
			editData.splitOutputFilePath.add(outputPath);
			editData.splitOutputFilePath.add(outputPathExtra);
		} else if (editType == 2) {
			editData.editType = 2;
			editData.inputFileTotalNum = 0;
			editData.mergeTotalNum = 0;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;
			editData.inputFilePath = new ArrayList<String>();
			
			for (String inputPath : inputPathList) {
				editData.inputFilePath.add(inputPath);
				editData.inputFileTotalNum++;
				editData.mergeTotalNum++;
			}
			
			editData.mergeOutputFilePath = new ArrayList<String>();
			editData.mergeOutputFilePath.add(outputPath);
			editData.mergeTmpFilePath = new ArrayList<String>();
			
			// Each input gets its own numbered .ts temp path in the application temp directory:
			// input0.ts, input1.ts and so on. The local counter is used only for that numbering.
			for (String inputPath : inputPathList) {
				String tsFilePath = VideoEditorApplication.getTempDirPath() +
						"input" + mergeTotalNum + ".ts";
				editData.mergeTmpFilePath.add(tsFilePath);
				mergeTotalNum++;
			}
		} else {
			editData.editType = 0;
			editData.inputFileTotalNum = 1;
			editData.trimTotalNum = 1;
			editData.compressWidth = compressWidth;
			editData.compressHeight = compressHeight;

			editData.trimMode = 1;

			// In this branch a zero start and zero end mean nothing is selected, so it is rejected
			// as invalid.
			if (startTime == 0 && endTime == 0) {
				needExport = false;
			}

			editData.trimOnlyAudioOrNot = 0;
			editData.trimStartTime = new int[] {startTime, 0, 0, 0, 0};
			editData.trimDuration = new int[] {endTime - startTime, 0, 0, 0, 0};
			editData.inputFilePath = new ArrayList<String>();
			editData.inputFilePath.add(inputPathList.get(0));
			editData.trimFilePath = new ArrayList<String>();
			editData.trimFilePath.add(outputPath);

			String trimTmpPath = GalleryPaths.getTmpDir();
			File trimTmpFile = new File(trimTmpPath);
			if (!trimTmpFile.exists()) {
				trimTmpFile.mkdirs();
			}

			String trimTmpFilePath0 = trimTmpPath + "trimtmpfile0." +
					FileUtil.getExtension(inputPathList.get(0));

			String trimTmpFilePath1 = trimTmpPath + "trimtmpfile1." +
					FileUtil.getExtension(inputPathList.get(0));

			editData.trimTmpFilePath = new ArrayList<String>();
			editData.trimTmpFilePath.add(trimTmpFilePath0);
			editData.trimTmpFilePath.add(trimTmpFilePath1);

			String trimTsFilePath0 = trimTmpPath + "trimtmpfile0.ts";
			String trimTsFilePath1 = trimTmpPath + "trimtmpfile1.ts";

			editData.trimTsFilePath = new ArrayList<String>();
			editData.trimTsFilePath.add(trimTsFilePath0);
			editData.trimTsFilePath.add(trimTsFilePath1);

			String trimFileListPath0 = trimTmpPath + "trimtmpfile0.txt";
			String trimFileListPath1 = trimTmpPath + "trimtmpfile1.txt";

			editData.trimTmpInputListFilePath = new ArrayList<String>();
			editData.trimTmpInputListFilePath.add(trimFileListPath0);
			editData.trimTmpInputListFilePath.add(trimFileListPath1);
		}

		// Checked before the needExport test, so an over-limit merge shows the "too many" message.
		if (editData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
			
			ToastUtil.showToastGravityDuration(
					activity.getResources().getString(
							R.string.merge_toomany), -1,
							Toast.LENGTH_LONG);
			activity.finish();
			return null;
		}

		if (!needExport) {
			ToastUtil.showToastGravityDuration(
					activity.getResources().getString(
							R.string.invalid_param), -1,
							Toast.LENGTH_LONG);
			activity.finish();
			return null;
		}
		return editData;
	}
	
	/**
	 * Tests the FLAG_DEBUGGABLE bit of the application info and returns false if the info cannot
	 * be read.
	 */
	public static boolean isDebuggable(Context ctx)
	{
	    boolean debuggable = false;

	    try
	    {
	        ApplicationInfo ai = ctx.getApplicationInfo();
	        debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    return debuggable;
	}
	
	/**
	 * Maps a time to a nearby key frame through VideoProvider. Any time at or below 0 gives 0.
	 * When the lookup returns a negative value, the input time is kept, and each outcome is
	 * reported to analytics.
	 */
	public static int getKeyFrameTime(String filePath, int inputTime, KeyFrameMode mode) {
		
		if (inputTime <= 0) {
			return 0;
		}
		
		int keyFrameTimePre = 0;
		int keyFrameTimeNext = 0;
		int keyFrameTime = 0;
		
		Logger.logInfo("Tools", "Tools.getVideoKeyFrameTime"
				+ " findTime:" + inputTime
				+ " mode:" + mode
				+ " path:" + filePath);
		
		if (mode == KeyFrameMode.mode_pre) {
			keyFrameTimePre = VideoProvider.getRealTrimSpotPrev(
					filePath, inputTime);
			keyFrameTime = keyFrameTimePre;
		} else if (mode == KeyFrameMode.mode_next) {
			keyFrameTimeNext = VideoProvider.getRealTrimSpotFwd(
					filePath, inputTime);
			keyFrameTime = keyFrameTimeNext;
		} else if (mode == KeyFrameMode.mode_closer) {
			keyFrameTimePre = VideoProvider.getRealTrimSpotPrev(
					filePath, inputTime);
			keyFrameTimeNext = VideoProvider.getRealTrimSpotFwd(
					filePath, inputTime);
			Logger.logInfo("Tools", "Tools.getVideoKeyFrameTime"
					+ " keyFrameTimePre:" + keyFrameTimePre
					+ " keyFrameTimeNext:" + keyFrameTimeNext);
			// A tie goes to the earlier key frame. For example, input 5000 with key frames at 4000
			// and 7000 gives 4000, because 1000 <= 2000.
			if (inputTime - keyFrameTimePre <= keyFrameTimeNext - inputTime) {
				keyFrameTime = keyFrameTimePre;
			} else {
				keyFrameTime = keyFrameTimeNext;
			}
		}
		
		Logger.logInfo("Tools", "Tools.getVideoKeyFrameTime"
				+ " keyFrameTime:" + keyFrameTime);
		if (keyFrameTime < 0) {
			MobclickAgent.onEvent(
					VideoEditorApplication.getInstance(),
					"FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_FAILED");
			Logger.logInfo("Tools", "Tools.getVideoKeyFrameTime"
					+ " FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_FAILED");
			keyFrameTime = inputTime;
		} else {
			MobclickAgent.onEvent(
					VideoEditorApplication.getInstance(),
					"FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_SUCCESSFUL");
			Logger.logInfo("Tools", "Tools.getVideoKeyFrameTime"
					+ " FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_SUCCESSFUL");
		}
		
		return keyFrameTime;
	}

	/**
	 * 获取gdpr text数据
	 */
	public static String readGdprText(Context context) {
		// Reads the "gdpr.txt" asset line by line, appending "\n" after every line including the
		// last. A read error leaves whatever was gathered, so the result is "" when nothing could
		// be read.
		String content = "";
		BufferedReader reader = null;
		try {
			try {
				reader = new BufferedReader(new InputStreamReader(context.getAssets().open("gdpr.txt")));
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}

			String temp = null;
			while ((temp = reader.readLine()) != null) {
				content = content + temp + "\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

}
