/*
 * Holds process-wide mutable state in public static fields: the Application, screen size, counters
 * for videos, images and selections, and flags for loading, scanning, selecting, playing and
 * refreshing. Nothing here sets, resets or synchronizes these values, so readers depend on other
 * code having assigned them first.
 */
package com.obsavel.album.common;

import android.app.Application;
import android.os.Environment;

public class AppConfig {

    public static Application application;
    public static int screenWidth;
    public static int screenHeight;
    public static String sdcardPath;
    public static int videoCount = 0;
    public static int imageCount = 0;
    public static int selectedCount = 0;
    public static int maxSelectCount = 0;
    public static boolean isLoading = false;
    public static boolean isDebug;

    public static float scale;

    /**
     * sortMode starts at the int default 0, which matches neither modeGrid nor modeList.
     */
    public static int sortMode;
    public static String newUserKey = "GP_NEW_USER";
    public static int modeGrid = 1;
    public static int modeList = 2;
    public static boolean isScanning = false;
    public static boolean isSelecting = false;
    public static boolean isPlaying = false;
    public static long lastUpdateTime = 0;
    public static boolean isAutoPlay = true;
    public static boolean isCached = false;
    public static boolean isRefreshing = false;
    public static boolean isEnabled = false;
    public static boolean isVisible = false;
    /**
     * Built once, when the class is first loaded, from the external storage root plus a fixed
     * folder name.
     */
    public static final String videoShowDir = Environment.getExternalStorageDirectory().getPath() + "/1Videoshow";
}
