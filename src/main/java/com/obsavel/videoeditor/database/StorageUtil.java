/*
 * Sets the shared storagePath to the image cache directory and creates that folder, but only when
 * external storage is mounted; otherwise storagePath is left unchanged.
 */
package com.obsavel.videoeditor.database;

import android.content.Context;
import android.os.Environment;

import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.util.FileUtil;

public class StorageUtil {

    public static String storagePath = "";
    public static final byte[] lock = new byte[0];

    public static void initStoragePath(Context context) {
        String externalState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalState)) {// 如果外部储存可用
            storagePath = GalleryPaths.getImageCacheDir();
            FileUtil.makeDirs(storagePath);
        }
    }

}
