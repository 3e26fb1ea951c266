package com.obsavel.videoeditor.tool;

import com.obsavel.album.model.ImageInfo;

import java.util.Comparator;

/** Orders folders newest first (by modification time). */
public class FolderComparator implements Comparator<ImageInfo> {

    @Override
    public int compare(ImageInfo a, ImageInfo b) {
        return Long.compare(b.modifyTime, a.modifyTime);
    }
}
