/*
 * Records which clip is being exported in the export_sp preferences, using a lazily created
 * singleton.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

public class ExportProgressStore {
    private String tag = "ExportCrashUtil";
    Gson gson = new Gson();

    private static ExportProgressStore instance;

    public static ExportProgressStore getInstance() {
        if (instance == null) {
            instance = new ExportProgressStore();
        }
        return instance;
    }

    public void saveExportingProgress(String clipPath, String clipType) {
        Logger.logInfo(tag, "saveExportingProgress mediaType:" + clipType+" clipPath:"+clipPath);
        SharedPreferences sharedPreferences =  VideoEditorApplication.getInstance().getSharedPreferences("export_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("current_exporting_clip_path", clipPath);
        // Only clip_image and clip_video, matched case-insensitively, are written, always in
        // lowercase. Any other or null type leaves the stored type unchanged, while the path is
        // still updated.
        if (clipType != null && clipType.equalsIgnoreCase("clip_image")) {
            editor.putString("current_exporting_clip_type", "clip_image");
        } else if (clipType != null && clipType.equalsIgnoreCase("clip_video")) {
            editor.putString("current_exporting_clip_type", "clip_video");
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // this call does not block.
        editor.apply();
    }
}
