package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.database.UserDatabase;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadCallback;
import com.obsavel.videoeditor.materialdownload.DownloadTaskManager;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

import org.dradelor.videoeditor.database.DraftBoxHandler;
import org.dradelor.videoeditor.draft.DraftListManager;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoEditorApplication extends Application {
    /** Asset (JSON array) describing the built-in music; the files themselves are in assets/music/. */
    private static final String MUSIC_CONFIG_ASSET = "music/music_config.json";

    public static VideoEditorApplication instance;
    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;
    public static int versionCode;
    public static String versionName = "";
    public static String appPackageName = "";
    /** Locale as "ll-CC", e.g. "zh-CN"; DeviceUtil.getLocaleName() fills it. */
    public static String language = "";
    /** Store web pages; other apps' pages are storeUrlPrefix + "apps/details?id=<package>". */
    public static String storeUrlPrefix = "https://play.google.com/store/";
    /** This app's own store page. */
    public static String googlePlayUrl = "";

    /** No ads are shown when true (ads removed). */
    public static boolean adsDisabled = false;
    /** Billing setup may run. */
    public static boolean iabEnabled = true;
    private static boolean proUser = false;
    public static boolean interstitialAdShown;
    public static int appFeaturedAdType;
    public static int appFeaturedStatus;
    public static int appWallType;
    public static String wallAdUnitId = "";

    public static boolean hasSecondStorage;
    private static boolean secondStorageSelected;
    public static String rootFilterPath;
    public static boolean showAllMedia;
    public static boolean ffmpegLoaded;

    public static ExportNotifier exportNotifier;
    /** Export/share session state: set while a draft export runs, reset to 0 before an export or share screen opens. */
    public static int exportFlag;
    public static ResumeCallback resumeCallback;

    private static Map<String, Map<String, String>> musicMap;
    private static final Map<String, WeakReference<Activity>> activities = new HashMap<String, WeakReference<Activity>>();
    private static long lastClickTime;
    private static long prevClickTime;

    public Hashtable<Integer, SiteInfoBean> taskList = new Hashtable<Integer, SiteInfoBean>();
    private final Map<Integer, Integer> materialStateMap = new Hashtable<Integer, Integer>();
    private final List<Integer> downloadMaterialIds = new ArrayList<Integer>();
    public DownloadCallback downloadListener;
    private DownloadTaskManager downloadTaskManager;
    private DraftBoxHandler draftBoxHandler;
    private DraftListManager draftListManager;
    private long startTime;
    private long resumeTime;

    public interface ResumeCallback {
        void onActivityResumed(Activity activity, boolean resumed);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        appPackageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(appPackageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        googlePlayUrl = storeUrlPrefix + "apps/details?id=" + appPackageName;
        language = DeviceUtil.getLocaleName();
        hasSecondStorage = Tools.getExternalSdCardPath() != null;
        secondStorageSelected = hasSecondStorage && VideoEditorPrefs.getOutputPathType(this, 1) == 2;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // the user database's tables (downloads, drafts, music history), made where missing
        UserDatabase userDatabase = new UserDatabase(this);
        userDatabase.createTables(userDatabase.getWritableDatabase());
    }

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    // ---- store, purchase, device switches ----

    public static boolean isGooglePlayAvailable() {
        try {
            appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isProUser() {
        return proUser;
    }

    /** The 1080p pro option is hidden where it cannot be bought. */
    public static boolean isProOptionHidden() {
        return !isGooglePlayAvailable();
    }

    /** Opens this app's store page, carrying the campaign referrer. */
    public static void openProPurchase(Context context, String utmReferrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl + "&referrer=" + utmReferrer));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isHighResDevice() {
        return Math.min(screenWidth, screenHeight) >= 1080;
    }

    public static boolean isLowResDevice() {
        int min = Math.min(screenWidth, screenHeight);
        return min >= 720 && min < 1080;
    }

    public static boolean isFullHdLimitEnabled() {
        return isHighResDevice();
    }

    /** Trim way 0 (chosen in TrimActivity) copies the stream without re-encoding. */
    public static boolean isFastTrimEnabled() {
        return VideoEditorPrefs.getTrimVideoWay(appContext) == 0;
    }

    public static boolean isQqzoneEnabled() {
        try {
            appContext.getPackageManager().getPackageInfo("com.qzone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True once per app version. */
    public static boolean shouldReportDevice() {
        String key = "device_reported_ver";
        if (String.valueOf(versionCode).equals(VideoEditorPrefs.getPrefString(appContext, key))) {
            return false;
        }
        VideoEditorPrefs.putPrefString(appContext, key, String.valueOf(versionCode));
        return true;
    }

    /** Loads the ffmpeg library; false when this device cannot run it. */
    public static boolean checkDeviceSupport() {
        try {
            Tools.loadFfmpegLibrary();
            ffmpegLoaded = true;
        } catch (Throwable t) {
            t.printStackTrace();
            ffmpegLoaded = false;
        }
        return ffmpegLoaded;
    }

    // ---- storage ----

    public static boolean isSecondStorageSelected() {
        return secondStorageSelected;
    }

    public static void switchStorage(boolean useSecond) {
        secondStorageSelected = useSecond;
        VideoEditorPrefs.setOutputPathType(appContext, useSecond ? 2 : 1);
    }

    /** Creates the work directories of the storage now selected. */
    public void initStoragePaths() {
        new File(GalleryPaths.getGalleryRootDir()).mkdirs();
        GalleryPaths.getTmpDir();
        GalleryPaths.getWorkspaceDir();
    }

    /** Temp directory, ending in "/". */
    public static String getTempDirPath() {
        return GalleryPaths.getTmpDir();
    }

    // ---- built-in music ----

    /** fileName → {fileName, musicName, artist, songId, duration, isShow, lang}, read once from the assets. */
    public static synchronized Map<String, Map<String, String>> getMusicMap() {
        if (musicMap == null) {
            musicMap = new LinkedHashMap<String, Map<String, String>>();
            try {
                InputStream in = appContext.getAssets().open(MUSIC_CONFIG_ASSET);
                byte[] data = new byte[in.available()];
                in.read(data);
                in.close();
                JSONArray array = new JSONArray(new String(data, "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, item.getString(key));
                    }
                    musicMap.put(map.get("fileName"), map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return musicMap;
    }

    /** Copies the built-in music from the assets into the preload directory. */
    public void restorePreloadFiles(boolean inBackground, final boolean overwrite) {
        Runnable copy = new Runnable() {
            @Override
            public void run() {
                String dir = GalleryPaths.getPreloadMusicDir();
                new File(dir).mkdirs();
                for (String fileName : getMusicMap().keySet()) {
                    File dest = new File(dir + fileName);
                    if (dest.exists() && !overwrite) {
                        continue;
                    }
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = getAssets().open("music/" + fileName);
                        out = new FileOutputStream(dest);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        out = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (out != null) {
                            FileUtil.closeQuietly(out);
                            out = null;
                            dest.delete();
                        }
                    } finally {
                        FileUtil.closeQuietly(out);
                        FileUtil.closeQuietly(in);
                    }
                }
            }
        };
        if (inBackground) {
            new Thread(copy).start();
        } else {
            copy.run();
        }
    }

    // ---- images, downloads, drafts ----

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public Hashtable<Integer, SiteInfoBean> getTaskList() {
        return taskList;
    }

    /** Material id → download state shown in the store screens. */
    public Map<Integer, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    public List<Integer> getDownloadMaterialIds() {
        return downloadMaterialIds;
    }

    public synchronized DownloadTaskManager getDownloadTaskManager() {
        if (downloadTaskManager == null) {
            downloadTaskManager = new DownloadTaskManager(this);
        }
        return downloadTaskManager;
    }

    public synchronized DraftBoxHandler getDraftBoxHandler() {
        if (draftBoxHandler == null) {
            draftBoxHandler = new DraftBoxHandler();
        }
        return draftBoxHandler;
    }

    public synchronized DraftListManager getDraftListManager() {
        if (draftListManager == null) {
            draftListManager = new DraftListManager();
        }
        return draftListManager;
    }

    // ---- activities ----

    public void recordStart() {
        startTime = System.currentTimeMillis();
    }

    public void recordResume() {
        resumeTime = System.currentTimeMillis();
    }

    public static void registerActivity(Activity activity, String tag) {
        activities.put(tag, new WeakReference<Activity>(activity));
    }

    /** Closes the screen; when nothing of the app is behind it, the main screen opens. */
    public static void backToMain(Activity activity) {
        if (activity.isTaskRoot()) {
            activity.startActivity(new Intent(activity, AlbumActivity.class));
        }
        activity.finish();
    }

    public static void exitApp(Activity activity) {
        for (WeakReference<Activity> ref : activities.values()) {
            Activity registered = ref.get();
            if (registered != null) {
                registered.finish();
            }
        }
        activities.clear();
        activity.finishAffinity();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    public static void recordClick() {
        prevClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
    }

    /** True when the last click came within 500 ms of the one before. */
    public static boolean isFastClick() {
        return lastClickTime - prevClickTime < 500;
    }
}
