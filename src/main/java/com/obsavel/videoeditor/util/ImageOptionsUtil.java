package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Universal Image Loader options with one placeholder for loading, empty and failed images. */
public class ImageOptionsUtil {

    public static DisplayImageOptions getDisplayOptions(int placeholderRes, boolean resetViewBeforeLoading,
                                                        boolean cacheInMemory, boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .resetViewBeforeLoading(resetViewBeforeLoading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk).build();
    }
}
