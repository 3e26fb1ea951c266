/*
 * Holds a tag string, a table of transition name constants and a shared static thumbnail, plus one
 * method that switches the editor's storage location. applyOutputTransition chooses the storage
 * from msgIDValue, then rebuilds the storage paths, then shows msgIDTip as a toast.
 */
package com.obsavel.album.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ToastUtil;

public class OutputTransitions {
    public static String flickMomentTag = "FLICKMOMENT";

    public static String[] transitionNames = {
            "OUTPUT_TRANS_NONE",
            "OUTPUT_TRANS_CLOCK",
            "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION",
            "OUTPUT_TRANS_SHUTTERS",
            "OUTPUT_TRANS_DISSOLVE",
            "OUTPUT_TRANS_REDUCE",
            "OUTPUT_TRANS_RIGHT",
            "OUTPUT_TRANS_WHITE",
            "OUTPUT_TRANS_BLACK"};

    public static Bitmap thumbnail;

    public static void applyOutputTransition(Context context, int msgIDTip, int msgIDValue) {
        int transID_Tips = msgIDTip;
        // Only the value 1 passes true to switchStorage; every other value, including 0, passes
        // false.
        if (msgIDValue == 1) {
            VideoEditorApplication.switchStorage(true);
        } else {
            VideoEditorApplication.switchStorage(false);
        }
        // Runs after the switch, so the paths are rebuilt for the storage just chosen.
        VideoEditorApplication.getInstance().initStoragePaths();
        ToastUtil.showToastResGravityDuration(transID_Tips, -1, 6000);
    }
}
