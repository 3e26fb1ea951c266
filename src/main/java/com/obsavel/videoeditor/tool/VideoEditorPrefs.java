/*
 * Reads and writes app settings and counters. A few values come from a properties resource that is
 * loaded once in a static block. The rest are stored as strings in the private SharedPreferences
 * file named VideoEditor. Almost every setter turns its value into text and writes it with
 * putPrefString, and almost every getter reads it back with getPrefString. getPrefString gives an
 * empty string for a missing key or a failed read, and each getter then parses that text with its
 * own default. The check methods are read-modify-write counters: each one decides whether a tip or
 * dialog should show and then stores the updated count.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obsavel.videoeditor.AppPrefs;

import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 配置类
 */
public class VideoEditorPrefs {
	/**
	 * This key is read only through getPrefInt, so it must hold an int entry. If it held one of
	 * the string entries the other setters write, getInt would throw and the default would be
	 * returned.
	 */
	private static String rateControlIdKey = "video_rate_control_id";

	/**
	 * Filled once when the class loads. If loading fails, the exception is only printed and the
	 * set stays empty, so every property getter falls back to its default.
	 */
	private static Properties properties = new Properties();

	static {
		// Reads the properties resource as UTF-8 through the class loader. Any exception,
		// including the NullPointerException from a missing resource stream, is caught and
		// printed.
		try {
			// 读取配置文件
			InputStreamReader inputStreamReader = new InputStreamReader(
					VideoEditorPrefs.class
							.getResourceAsStream("/assets/videoeditor.properties"),
					"UTF-8");

			properties.load(inputStreamReader);

			inputStreamReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getQqAccount() {
		// Gives an empty string, not null, when the property is absent or the resource did not
		// load.
		return properties.getProperty("account_qqs", "");
	}

	public static String getQqAccount2() {
		return properties.getProperty("account_qqs2", "");
	}

	public static String getWechatAccount() {
		return properties.getProperty("account_wechat", "");
	}

	/**
	 * The user's privacy agreement ("true"/"false"): the same stored value as AppPrefs.setPrivacyAccepted.
	 */
	public static void setPrivacyAgreement(Context context, String agreed) {
		// Boolean.parseBoolean is true only for "true" in any letter case. Null, empty text and
		// any other text all give false.
		AppPrefs.setPrivacyAccepted(context, Boolean.parseBoolean(agreed));
	}

	/**
	 * 保存是否已经分享到facebook，已经分享就设置为ture，没有就是false
	 * @param context
	 * @param isShared
	 */
	public static boolean setSharedToFacebook(Context context, boolean isShared) {
		String shared_to_facebook_key = "shared_to_facebook_flag";
		// Stores the flag as the text "true" or "false" rather than as a boolean entry, which is
		// the form the matching getter parses.
		return VideoEditorPrefs.putPrefString(context, shared_to_facebook_key, ""+isShared);
	}

	/**
	 * 是否已经分享到facebook
	 * @param context
	 */
	public static boolean isSharedToFacebook(Context context) {
		String shared_to_facebook_key = "shared_to_facebook_flag";
		String shared_to_facebook_flag = VideoEditorPrefs.getPrefString(context, shared_to_facebook_key);
		try {
			// An unset key is read as an empty string, which parses to false.
			if (Boolean.parseBoolean(shared_to_facebook_flag)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 导出完成后每5次弹出一次窗口鼓励用户去评价
	 * @param context
	 */
	public static boolean checkExportEvaluateTips(Context context) {
		String export_evaluate_tips_flag = "export_evaluate_tips";
		String mClickParticipateCount = VideoEditorPrefs
				.getPrefString(context, export_evaluate_tips_flag);
		try {
			// The first call ever stores 0 and shows the tip right away.
			if ("".equals(mClickParticipateCount)) {
				VideoEditorPrefs.setExportEvaluateTips(context, 0);
				return true;
			}
			int count = Integer.parseInt(mClickParticipateCount);
			// A stored -1 turns the tip off for good: the count is neither raised nor saved.
			if (count == -1) {
				return false;
			}
			// The count is raised and saved before the check. For example, stored 4 becomes 5 and
			// returns true, stored 5 becomes 6 and returns false, and the tip shows again at 10.
			count++;
			VideoEditorPrefs.setExportEvaluateTips(context, count);
			if (count%5 == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Text that does not parse as an int shows the tip and leaves the stored text as it
			// is, so every later call shows it as well.
			return true;
		}

	}
	
	/**
	 * 导出完成后每5次弹出一次窗口鼓励用户去评价
	 * @param context
	 */
	public static boolean setExportEvaluateTips(Context context,int count) {
		String export_evaluate_tips_flag = "export_evaluate_tips";
		return VideoEditorPrefs.putPrefString(context, export_evaluate_tips_flag, ""+count);
	}
	
	/**
	 * 设置为导出歌词的时候是否保存MusicTheme的原始值
	 * @param context
	 * @param isSaveRaw
	 */
	public static boolean setSaveMusicThemeRaw(Context context, boolean isSaveRaw, int musicThemeType) {
		String is_save_music_theme_raw_flag = "is_save_music_theme_raw_flag";
		// The theme type is appended to the key, so each musicThemeType keeps its own flag. For
		// example, type 3 uses is_save_music_theme_raw_flag3.
		return VideoEditorPrefs.putPrefString(context, is_save_music_theme_raw_flag + musicThemeType, "" + isSaveRaw);
	}
	
	/**
	 * 是否设置为导出歌词的时候是否保存MusicTheme的原始值
	 * @param context
	 * @param musicThemeType
	 */
	public static boolean isSaveMusicThemeRaw(Context context, int musicThemeType) {
		String is_save_music_theme_raw_flag = "is_save_music_theme_raw_flag";
		String isSaveMusicThemeRaw = VideoEditorPrefs
				.getPrefString(context, is_save_music_theme_raw_flag + musicThemeType);
		try {
			// An unset key for this theme type means the raw value is not saved.
			if ("".equals(isSaveMusicThemeRaw)) {
				return false;
			}
			boolean isSave = Boolean.parseBoolean(isSaveMusicThemeRaw);
			return isSave;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static int getTrimVideoWay(Context context) {
		String key = "trim_video_way";
		try {
			String trimVideoWay = VideoEditorPrefs.getPrefString(context, key);
			// An unset value means way 0. Text that is not an int makes Integer.valueOf throw
			// NumberFormatException, which is caught and also gives 0.
			if (trimVideoWay == null || trimVideoWay.equals("")) {
				return 0;
			} else {
				return Integer.valueOf(trimVideoWay);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public static boolean setTrimVideoWay(Context context, int way) {
		String trim_video_way_key = "trim_video_way";
		return VideoEditorPrefs.putPrefString(context, trim_video_way_key, "" + way);
	}

	/**
	 * 获取导出类型标志位
	 */
	public static int getExportType(Context context, int defaultFlag) {
		String key = "export_type";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// Uses the same parse rule as getTrimVideoWay, but with the caller's default. Stored
			// "2" gives 2, while an unset key or "abc" gives defaultFlag.
			if (flag == null ||flag.equals("")) {
				return defaultFlag;
			} else {
				return Integer.valueOf(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultFlag;
		}
	}

	/**
	 * 保存导出类型标志位
	 */
	public static boolean setExportType(Context context, int exportType) {
		String export_type_key = "export_type";
		return VideoEditorPrefs.putPrefString(context, export_type_key, "" + exportType);
	}
	
	/** 
	 * 保存输出背景类型
	 * @param context
	 */
	public static boolean setOutputBackgroundType(Context context,int backgroundType){
		// Stored as text such as "1". getOutputBackgroundType parses it back, with a default for
		// an unset key.
		String output_background_type_key = "output_background_type";
		return VideoEditorPrefs.putPrefString(context, output_background_type_key, "" + backgroundType);
	}
	
	
	/** 
	 * 获取输出背景类型
	 * @param context
	 */
	public static int getOutputBackgroundType(Context context,int defaultType){
		String key = "output_background_type";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// An unset key or unparsable text gives the caller's defaultType.
			if (flag == null ||flag.equals("")) {
				return defaultType;
			} else {
				return Integer.valueOf(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultType;
		}
	}
	
	/**
	 * 保存前台后台导出时选择的标志位
	 * @param context
	 */
	public static boolean setForeBgExportCheckFlag(Context context,int foreBgExportCheckFlag){
		String key = "fore_bg_export_check_flag";
		return VideoEditorPrefs.putPrefString(context, key, "" + foreBgExportCheckFlag);
	}
	
	/** 
	 * 获取前台后台导出时选择的标志位
	 * @param context
	 */
	public static int getForeBgExportCheckFlag(Context context,int defaultFlag){
		String key = "fore_bg_export_check_flag";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// An unset key or unparsable text gives defaultFlag, so callers choose the starting
			// selection.
			if (flag == null ||flag.equals("")) {
				return defaultFlag;
			} else {
				return Integer.valueOf(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultFlag;
		}
	}
	
	/**
	 * 获取视频解码RGB格式标志位
	 * @param context
	 * @param defaultFlag
	 */
	public static int getVideoDecRgbFlag(Context context, int defaultFlag){
		String key = "video_dec_rgb24_or_rgb565_check_flag";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// The key name is fixed text; the meaning of each stored int is decided by the
			// callers.
			if (flag == null ||flag.equals("")) {
				return defaultFlag;
			} else {
				return Integer.valueOf(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultFlag;
		}
	}
	
	/**
	 * 保存视频解码RGB格式标志位
	 * @param context
	 * @param flag
	 */
	public static boolean setVideoDecRgbFlag(Context context, int flag) {
		String key = "video_dec_rgb24_or_rgb565_check_flag";
		return VideoEditorPrefs.putPrefString(context, key, "" + flag);
	}

	/** 
	 * 保存输出路径类型
	 * @param context
	 */
	public static boolean setOutputPathType(Context context, int type) {
		String output_path_type_key = "output_path_type";
		return VideoEditorPrefs.putPrefString(context, output_path_type_key, "" + type);
	}
	
	/** 
	 * 获取输出路径类型
	 * @param context
	 */
	public static int getOutputPathType(Context context,int defaultType){
		String key = "output_path_type";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// Same fallback rule: an unset key or unparsable text returns defaultType.
			if (flag == null ||flag.equals("")) {
				return defaultType;
			} else {
				return Integer.valueOf(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultType;
		}
	}
	
	public static int getVideoBackground(Context context, int defaultBackground){
		String key = "video_background";
		try {
			String background = VideoEditorPrefs.getPrefString(context, key);
			// Parses the stored text as an int, and falls back to defaultBackground when it is
			// unset or not a number.
			if (background == null ||background.equals("")) {
				return defaultBackground;
			} else {
				return Integer.valueOf(background);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return defaultBackground;
		}
	}
	
	public static boolean setDebugLogPath(Context context,String path){
		String debug_log_path_key = "debug_log_path";
		// Stores the path text exactly as given, with no check.
		return VideoEditorPrefs.putPrefString(context, debug_log_path_key, path);
	}
	
	/** 
	 * 记录导出标志
	 * @param context
	 */
	public static boolean setExportFlag(Context context,String flag){
		String key = "export_flag";
		return VideoEditorPrefs.putPrefString(context, key, flag);
	}
	
	/** 
	 * 获取是否设置接收推送消息
	 */
	public static boolean isSetPushMessage(Context context){
		String key = "set_push_message_flag";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// Defaults to true while the key is unset. Once any text is stored, only "true" in any
			// case keeps it enabled; for example "yes" reads as false.
			if ("".equals(flag)) {
				return true;
			} else {
				boolean flagBool = Boolean.parseBoolean(flag);
				return flagBool;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	public static boolean setVersionPushMessage(Context context,boolean flag) {
		String key = "set_version_push_message_flag";
		return VideoEditorPrefs
				.putPrefString(context, key, "" + flag);
	}

	public static boolean isVersionPushMessage(Context context) {
		String key = "set_version_push_message_flag";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// Same default-true rule as isSetPushMessage, over the key that setVersionPushMessage
			// writes.
			if ("".equals(flag)) {
				return true;
			} else {
				boolean flagBool = Boolean.parseBoolean(flag);
				return flagBool;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	public static boolean setMomentPushMessage(Context context,boolean flag) {
		String key = "set_moment_push_message_flag";
		return VideoEditorPrefs
				.putPrefString(context, key, "" + flag);
	}
	
	public static boolean isMomentPushMessage(Context context){
		String key = "set_moment_push_message_flag";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// Same default-true rule, over the key that setMomentPushMessage writes.
			if ("".equals(flag)) {
				return true;
			} else {
				boolean flagBool = Boolean.parseBoolean(flag);
				return flagBool;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 记录APP运行标志位
	 */
	public static boolean setAppRunningFlag(Context context, String flag){
		String set_app_runing_flag = "set_app_runing_flag";
		return VideoEditorPrefs.putPrefString(context, set_app_runing_flag,
				flag);
	}
	
	public static String getAppRunningFlag(Context context){
		String key = "set_app_runing_flag";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// Returns the stored text unchanged, so callers compare strings. An unset key yields
			// "false".
			if (null == flag || "".equals(flag)) {
				flag = "false";
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	/**
	 * 设置导出质量
	 * @param qualityOption
	 */
	public static boolean setQualityOption(Context context, int qualityOption) {
		String key = "set_quality_option";
		// Stored as text under set_quality_option, like the other setters.
		return VideoEditorPrefs
				.putPrefString(context, key, "" + qualityOption);
	}
	
	/**
	 * 获取SharedPreferences的整形
	 */
	public static int getPrefInt(Context context, String key, int defaultValue) {
		try {
			// Opens the same VideoEditor file the string helpers use. If the key holds a non-int
			// entry, getInt throws ClassCastException, which is caught, and the default is
			// returned.
			SharedPreferences settings = context.getSharedPreferences(
					"VideoEditor", Context.MODE_PRIVATE);
			int ret = settings.getInt(key, defaultValue);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 * 设置SharedPreferences的字符串
	 */
	public static boolean putPrefString(Context context, String key,
			String value) {
		boolean isOk = false;
		try {
			SharedPreferences settings = context.getSharedPreferences(
					"VideoEditor", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit writes synchronously, which blocks the calling thread until the write
			// finishes. Its own boolean result is not checked, so isOk only means no exception was
			// thrown.
			editor.commit();
			isOk = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isOk;
	}
	
	/**
	 * 获取SharedPreferences的值
	 */
	public static String getPrefString(Context context, String key){
		try {
			SharedPreferences settings = context.getSharedPreferences(
					"VideoEditor", Context.MODE_PRIVATE);
			// A missing key gives an empty string. So does any exception, such as a non-string
			// entry under the key or a null context. Callers treat empty text as unset.
			String ret = settings.getString(key, "");
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getProperty(String key) {
		// Unlike the account getters, this returns null for a key that is not in the properties.
		return properties.getProperty(key);
	}
	
	/** 
	 * 检查当前version弹出次数是否需要弹出
	 * @param context
	 * @param currentVersion
	 */
	public static boolean checkAndIncrementVersionCount(Context context,int currentVersion){
		// Cycles a counter for each version through 0, 1, 2. It returns true only when the stored
		// count is 0, then stores count+1, wrapping to 0 when it reaches max. Successive calls
		// therefore return true, false, false, true, and so on. The version number is part of the
		// key, so a new version starts from an unset key and shows at once.
		int max = 3;
		String key = "app_version_count_flag" + currentVersion;
		String mClickParticipateCount = VideoEditorPrefs.getPrefString(context, key);
		int mClickParticipateCountTemp = 0;
		try {
			if(mClickParticipateCount!=null && ! mClickParticipateCount.equals("")){
				mClickParticipateCountTemp = Integer.parseInt(mClickParticipateCount);
			}
		} catch (Exception e) {
			// Unparsable text counts as 0, so the dialog shows and the counter restarts at 1.
			mClickParticipateCountTemp = 0;
		}
		Log.i("Prefs", "pop count=" + mClickParticipateCountTemp);
		boolean showDialogBool = false;
		if(mClickParticipateCountTemp==0){
			showDialogBool = true;
		}else{
			showDialogBool = false;
		}
		mClickParticipateCountTemp = mClickParticipateCountTemp +1;
		if(mClickParticipateCountTemp>=max){
			mClickParticipateCountTemp = 0 ;
		}
		VideoEditorPrefs.putPrefString(context, key, ""+mClickParticipateCountTemp);
		return showDialogBool;
	}
	
	/**
	 * 获取当前版本的更新设置标志，未设置时为true
	 */
	public static boolean isSettingUpdateVer(Context context,int currversion){
		// A flag is kept for each version, and an unset flag reads as true.
		String key = "setting_update_ver_main"+currversion;
		try {
			String flag = VideoEditorPrefs.getPrefString(context,key);
			if (flag == null ||flag.equals("")) {
				return true;
			} else {
				boolean flagBool = Boolean.parseBoolean(flag);
				return flagBool;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	public static boolean setSelfExportSizeTestValue(Context context,String value){
		String key = "self_export_size_test_value";
		return VideoEditorPrefs.putPrefString(context, key, value);
	}
	public static String getSelfExportSizeTestValue(Context context){
		String key = "self_export_size_test_value";	
		try {
			String value = VideoEditorPrefs.getPrefString(context, key);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置导出悬浮框不允许提示的次数
	 * @param context
	 * @param exportFloatUnallowNum
	 */
	public static boolean setExportFloatUnallowTips(Context context,int exportFloatUnallowNum) {
		// Stored as text under export_float_unallow_tips.
		String export_float_unallow_tips_flag = "export_float_unallow_tips";
		return VideoEditorPrefs.putPrefString(context, export_float_unallow_tips_flag, ""+exportFloatUnallowNum);
	}
	
	/**
	 * 检查后台导出时候是否需要弹出提示窗口
	 * @param context
	 */
	public static boolean checkBackgroundExportTips(Context context) {
		String background_export_tips_flag = "background_export_tips";
		String isBackgroundExportTips = VideoEditorPrefs
				.getPrefString(context, background_export_tips_flag);
		try {
			// Unlike checkExportEvaluateTips, the first call stores 0 and returns false.
			if ("".equals(isBackgroundExportTips)) {
				VideoEditorPrefs.setBackgroundExportTips(context, 0);
				return false;
			}
			int count = Integer.parseInt(isBackgroundExportTips);
			if (count == -1) {
				return false;
			}
			count++;
			VideoEditorPrefs.setBackgroundExportTips(context, count);
			// From the fifth raise on, every call returns true. Stored 3 becomes 4 and returns
			// false, stored 4 becomes 5 and returns true, and stored 9 becomes 10 and returns
			// true. A stored -1 stops counting, and text that does not parse returns false.
			if (count >= 5) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
	
	public static boolean setBackgroundExportTips(Context context,int count) {
		String background_export_tips_flag = "background_export_tips";
		return VideoEditorPrefs.putPrefString(context, background_export_tips_flag, ""+count);
	}
	
	/**
	 * 设置硬编码报错标志
	 * @param hwErrFlag
	 */
	public static boolean setHwEncoderErr(Context context,boolean hwErrFlag) {
		String hw_encoder_err = "hw_encoder_err";
		return VideoEditorPrefs.putPrefString(context, hw_encoder_err, ""+hwErrFlag);
	}
	
	/**
	 * 获取硬编码报错标志
	 */
	public static boolean isHwEncoderErr(Context context){
		String key = "hw_encoder_err";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// An unset key reads as empty text, which parses to false, so no encoder error is
			// assumed.
			boolean flagBool = Boolean.parseBoolean(flag);
			return flagBool;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean isContinuousLoginRewardsClosePush(Context context, boolean defaultBool){
		String key = "continuous_login_rewards_close_push";
		try {
			String flag = VideoEditorPrefs.getPrefString(context, key);
			// defaultBool is used only for an unset key. Any stored text other than "true" reads
			// as false.
			if (flag == null || flag.equals("")) {
				return defaultBool;
			}
			boolean flagBool = Boolean.parseBoolean(flag);
			return flagBool;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultBool;
		}
	}
	
	public static int getFileScanNotificationOpenFlag(Context context){
		String key = "file_scan_notification_open_flag";
		int trimVideoWay = 0;
		try {
			String result = VideoEditorPrefs.getPrefString(context, key);
			if (result == null || result.equals("")) {
				// Both an unset key and text that is not an int give 0, because the exception
				// leaves the initial 0 in place.
				trimVideoWay = 0;
			} else {
				trimVideoWay = Integer.valueOf(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trimVideoWay;
	}
	
	public static boolean setFileScanNotificationOpenFlag (Context context,int openFlag){
		String file_scan_notification_open_flag = "file_scan_notification_open_flag";
		return VideoEditorPrefs.putPrefString(context, file_scan_notification_open_flag, ""+openFlag);
	}
	
	public static boolean setFirstRunAppLoginDate(Context context,String currentAppLoginDate) {
		String key = "first_run_app_login_date_flag";
		// Concatenating with "" stores a null argument as the text "null", which the getter then
		// returns because it is not empty.
		return VideoEditorPrefs
				.putPrefString(context, key, "" + currentAppLoginDate);
	}
	public static String getFirstRunAppLoginDate(Context context,String defaultAppLoginDate){
		String key = "first_run_app_login_date_flag";
		String firstRunAppLoginDate = VideoEditorPrefs
				.getPrefString(context, key);
		// Uses the caller's default date text when nothing is stored.
		if (firstRunAppLoginDate == null || firstRunAppLoginDate.length() == 0) {
			firstRunAppLoginDate = defaultAppLoginDate;
		}
		return firstRunAppLoginDate;
	}
	
	public static boolean setTimetaskFileScanCurExecDate(Context context,String cur_exec_date) {
		String key = "timetask_file_scan_cur_exec_date";
		return VideoEditorPrefs
				.putPrefString(context, key, "" + cur_exec_date);
	}
	public static String getTimetaskFileScanCurExecDate(Context context,String excuteDate){
		String key = "timetask_file_scan_cur_exec_date";
		String execDate = VideoEditorPrefs
				.getPrefString(context, key);
		// Uses the caller's date text when no execution date is stored.
		if (execDate == null || execDate.length() == 0) {
			execDate = excuteDate;
		}
		return execDate;
	}
	
	/**
	 * 获取码率策略
	 */
	public static int getRateControlId(Context context, int value) {
		// Reads with getPrefInt instead of getPrefString, so this key follows the int-entry rule
		// described at rateControlIdKey.
		return VideoEditorPrefs.getPrefInt(context,
				rateControlIdKey, value);
	}
	
	public static boolean checkMakeVideoHighlight(Context context){
		String key = "make_video_highlight_flag";
		String showTime = VideoEditorPrefs
				.getPrefString(context, key);
		// One-time tip. The method returns true only while the stored count is below 1, and on
		// that call it stores count+1. An unset key or unparsable text counts as 0, so the first
		// call shows the tip and stores 1; every later call returns false and writes nothing. A
		// stored negative value such as -2 shows the tip and stores -1.
		boolean showDialogBool = false;
		int showTimeTemp = 0;
		try {
			if (!showTime.equals("")) {
				showTimeTemp = Integer.parseInt(showTime);
			}
		} catch (Exception e) {
			showTimeTemp = 0;
		}
		if (showTimeTemp < 1) {
			showDialogBool = true;
		} else {
			showDialogBool = false;
		}
		showTimeTemp = showTimeTemp + 1;
		if (showDialogBool) {
			VideoEditorPrefs.putPrefString(context, key, ""
					+ showTimeTemp);
		}
		return showDialogBool;
	}
	
	public static boolean checkVideoSlideSetting(Context context){
		String key = "video_slidesetting_flag";
		String showTime = VideoEditorPrefs
				.getPrefString(context, key);
		// Same one-time rule as checkMakeVideoHighlight, with its own key.
		boolean showDialogBool = false;
		int showTimeTemp = 0;
		try {
			if (!showTime.equals("")) {
				showTimeTemp = Integer.parseInt(showTime);
			}
		} catch (Exception e) {
			showTimeTemp = 0;
		}
		if (showTimeTemp < 1) {
			showDialogBool = true;
		} else {
			showDialogBool = false;
		}
		showTimeTemp = showTimeTemp + 1;
		if (showDialogBool) {
			VideoEditorPrefs.putPrefString(context, key, ""
					+ showTimeTemp);
		}
		return showDialogBool;
	}
	
	public static boolean checkVideoEditNewFunction(Context context){
		String key = "video_edit_new_function_flag";
		String showTime = VideoEditorPrefs
				.getPrefString(context, key);
		// Same one-time rule, stored under video_edit_new_function_flag.
		boolean showDialogBool = false;
		int showTimeTemp = 0;
		try {
			if (!showTime.equals("")) {
				showTimeTemp = Integer.parseInt(showTime);
			}
		} catch (Exception e) {
			showTimeTemp = 0;
		}
		if (showTimeTemp < 1) {
			showDialogBool = true;
		} else {
			showDialogBool = false;
		}
		showTimeTemp = showTimeTemp + 1;
		if (showDialogBool) {
			VideoEditorPrefs.putPrefString(context, key, ""
					+ showTimeTemp);
		}
		return showDialogBool;
	}
	
	public static boolean checkImageEditNewFunction(Context context){
		String key = "image_edit_new_function_flag";
		String showTime = VideoEditorPrefs
				.getPrefString(context, key);
		// Same one-time rule, stored under image_edit_new_function_flag.
		boolean showDialogBool = false;
		int showTimeTemp = 0;
		try {
			if (!showTime.equals("")) {
				showTimeTemp = Integer.parseInt(showTime);
			}
		} catch (Exception e) {
			showTimeTemp = 0;
		}
		if (showTimeTemp < 1) {
			showDialogBool = true;
		} else {
			showDialogBool = false;
		}
		showTimeTemp = showTimeTemp + 1;
		if (showDialogBool) {
			VideoEditorPrefs.putPrefString(context, key, ""
					+ showTimeTemp);
		}
		return showDialogBool;
	}
	
	public static boolean checkZoomPictureNewFunction(Context context){
		String key = "zoom_picture_new_function_flag";
		String showTime = VideoEditorPrefs
				.getPrefString(context, key);
		// Same one-time rule, stored under zoom_picture_new_function_flag.
		boolean showDialogBool = false;
		int showTimeTemp = 0;
		try {
			if (!showTime.equals("")) {
				showTimeTemp = Integer.parseInt(showTime);
			}
		} catch (Exception e) {
			showTimeTemp = 0;
		}
		if (showTimeTemp < 1) {
			showDialogBool = true;
		} else {
			showDialogBool = false;
		}
		showTimeTemp = showTimeTemp + 1;
		if (showDialogBool) {
			VideoEditorPrefs.putPrefString(context, key, ""
					+ showTimeTemp);
		}
		return showDialogBool;
	}
	
	public static boolean checkMemoryClearNewFunction(Context context){
		String key = "memory_clear_new_function_flag";
		String showTime = VideoEditorPrefs
				.getPrefString(context, key);
		// Same one-time rule, stored under memory_clear_new_function_flag.
		boolean showDialogBool = false;
		int showTimeTemp = 0;
		try {
			if (!showTime.equals("")) {
				showTimeTemp = Integer.parseInt(showTime);
			}
		} catch (Exception e) {
			showTimeTemp = 0;
		}
		if (showTimeTemp < 1) {
			showDialogBool = true;
		} else {
			showDialogBool = false;
		}
		showTimeTemp = showTimeTemp + 1;
		if (showDialogBool) {
			VideoEditorPrefs.putPrefString(context, key, ""
					+ showTimeTemp);
		}
		return showDialogBool;
	}
}
