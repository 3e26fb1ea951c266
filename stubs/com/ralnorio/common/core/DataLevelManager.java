// Stand-in for the Bralavo/MP ad SDK's data-upload level (1 all, 2 device, 3 none); kept in SharedPreferences, none until the app sets it.
package com.ralnorio.common.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class DataLevelManager {
    private static DataLevelManager instance;
    private final SharedPreferences prefs;

    private DataLevelManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DataLevelManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataLevelManager(context);
        }
        return instance;
    }

    public int getDataLevel() {
        return prefs.getInt("upload_data_level", 3);
    }

    public void setUploadDataLevel(int level) {
        prefs.edit().putInt("upload_data_level", level).apply();
    }

    public boolean hasUploadLevel() {
        return getDataLevel() != 3;
    }

    /** Whether the user's region limits what may be sent; the stand-in always says yes. */
    public boolean isRestricted() {
        return true;
    }

    public void showUploadDataNotifyDialog(Activity activity, String message, String button) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, null).show();
    }
}
