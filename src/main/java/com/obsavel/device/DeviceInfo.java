package com.obsavel.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsavel.videoeditor.export.GalleryPaths;

import java.io.File;
import java.util.UUID;

/** Install id and debug-log location of this device. */
public class DeviceInfo {

    /** Folder for debug logs on storage. */
    public static String getDebugLogPath() {
        return GalleryPaths.getGalleryRootDir() + "log" + File.separator;
    }

    /** Debug logging is on when the log folder was made on storage. */
    public static boolean isDebugEnabled(Context context) {
        return new File(getDebugLogPath()).isDirectory();
    }

    /** A random id made once per install. */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
        String uuid = prefs.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }
}
