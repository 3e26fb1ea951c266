package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;

import org.dradelor.videoeditor.database.ConfigServer;

/** App-wide flags kept in SharedPreferences. */
public class AppPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isDataScanned(Context context) {
        return getBoolean(context, "data_scanned", false);
    }

    public static void setDataScanned(Context context, boolean value) {
        putBoolean(context, "data_scanned", value);
    }

    public static boolean isFirstShowGuide(Context context) {
        return getBoolean(context, "first_show_guide", true);
    }

    public static void setFirstShowGuide(Context context, boolean value) {
        putBoolean(context, "first_show_guide", value);
    }

    public static String getFfmpegMd5(Context context) {
        return getString(context, "ffmpeg_md5");
    }

    public static void setFfmpegMd5(Context context, String md5) {
        putString(context, "ffmpeg_md5", md5);
    }

    /** Whether the user agreed to the privacy policy (GDPR). */
    public static boolean isPrivacyAccepted(Context context) {
        return getBoolean(context, "privacy_accepted", false);
    }

    public static void setPrivacyAccepted(Context context, boolean value) {
        putBoolean(context, "privacy_accepted", value);
    }

    /** True until the user has refused the GDPR dialog once: the first refusal only shows a tip. */
    public static boolean isGdprRefuseShown(Context context) {
        return prefs(context).getInt("gdpr_refuse_count", 0) == 0;
    }

    public static void setGdprRefuseCount(Context context, int count) {
        prefs(context).edit().putInt("gdpr_refuse_count", count).apply();
    }

    public static boolean isAlbumImported(Context context) {
        return getBoolean(context, "album_imported", false);
    }

    public static void saveLastFolder(Context context, String path) {
        putString(context, "last_media_path", path);
    }

    public static String getLastMediaPath(Context context) {
        return getString(context, "last_media_path");
    }

    public static String getNewImagePath(Context context) {
        return getString(context, "new_image_path");
    }

    public static boolean isShortcutEnabled(Context context) {
        return getBoolean(context, "shortcut_enabled", false);
    }

    public static void setShortcutEnabled(Context context, boolean value) {
        putBoolean(context, "shortcut_enabled", value);
    }

    public static boolean isTestServerEnabled(Context context) {
        return getBoolean(context, "test_server", false);
    }

    public static void setTestServerEnabled(Context context, boolean value) {
        putBoolean(context, "test_server", value);
    }

    public static String getServerInfo(Context context) {
        return ConfigServer.SERVER_URL;
    }

    /** Counts the visits of the share page. */
    public static void recordSharePage(Context context) {
        prefs(context).edit().putInt("share_page_count", prefs(context).getInt("share_page_count", 0) + 1).apply();
    }

    public static boolean isAdNameHidden(Context context) {
        return getBoolean(context, "ad_name_hidden", true);
    }

    public static String getShuffleAdInfo(Context context) {
        return getString(context, "shuffle_ad_info");
    }

    public static void setShuffleAdInfo(Context context, String info) {
        putString(context, "shuffle_ad_info", info);
    }

    public static int getFirstCategoryVersion(Context context) {
        return prefs(context).getInt("first_category_version", 0);
    }

    public static int getSecondCategoryVersion(Context context) {
        return prefs(context).getInt("second_category_version", 0);
    }

    public static int getThirdCategoryVersion(Context context) {
        return prefs(context).getInt("third_category_version", 0);
    }

    public static int getFourthCategoryVersion(Context context) {
        return prefs(context).getInt("fourth_category_version", 0);
    }
}
