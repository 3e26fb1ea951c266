// Stand-in for the Mintegral SDK's controller: holds the app context and the campaign apps found installed (no app id: the SDK is never initialised).
package com.mintegral.msdk.base.controller;

import android.content.Context;

import com.mintegral.msdk.core.entity.InstalledApp;

import java.util.ArrayList;
import java.util.List;

public class SdkController {
    private static final SdkController instance = new SdkController();
    private static final List<InstalledApp> installedApps = new ArrayList<InstalledApp>();
    private Context context;

    public static SdkController getInstance() {
        return instance;
    }

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getPackageName() { return context.getPackageName(); }
    public String getAppId() { return null; }

    public static List<InstalledApp> getInstalledApps() {
        return installedApps;
    }

    /** Kept in memory only. */
    public void saveInstalledApps() {
    }
}
