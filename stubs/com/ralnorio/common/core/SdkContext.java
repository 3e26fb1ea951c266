// Stand-in for the Bralavo/MP ad SDK's context holder (com.ralnorio.common.*.SdkContext): keeps the app context, ids and click records in memory.
package com.ralnorio.common.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ralnorio.common.entity.CacheTask;
import com.ralnorio.common.entity.ClickRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkContext {
    public static int sdkState = Constants.ENABLE;
    public static int registerReceiverState = Constants.ENABLE;
    private static final SdkContext instance = new SdkContext();
    private static final List<ClickRecord> clickRecords = new ArrayList<ClickRecord>();
    private final Map<String, CacheTask> downloadTasks = new HashMap<String, CacheTask>();
    /** Placement id and ad unit type of the placements opened so far. */
    public final Set<String> placements = new HashSet<String>();
    private Context context;
    private String appId, appKey;

    public static SdkContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(Context context, String appId, String appKey) {
        init(context);
        this.appId = appId;
        this.appKey = appKey;
    }

    public static boolean isInitialized() {
        return instance.context != null && instance.appId != null;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            instance.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Re-reads state after installs; the stand-in holds nothing to refresh. */
    public void refresh() {
    }

    public static List<ClickRecord> getClickRecords() {
        return clickRecords;
    }

    public static void addClickRecord(ClickRecord record) {
        clickRecords.add(record);
    }

    public Map<String, CacheTask> getDownloadTasks() {
        return downloadTasks;
    }

    public String getActionPrefix() {
        return context.getPackageName();
    }

    public void preparePlacement(String placementId, int adUnitType) {
        placements.add(placementId + "_" + adUnitType);
    }
}
