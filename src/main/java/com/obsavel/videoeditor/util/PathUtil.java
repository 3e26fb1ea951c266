package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.export.GalleryPaths;

import java.io.File;
import java.security.MessageDigest;

/** Keys and names derived from file paths. */
public class PathUtil {

    /** Hex md5 of the path string: a stable key and file name for the path. */
    public static String getPathMd5(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(path.hashCode());
        }
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** A song id for music without one, made from its path (always the same for a path). */
    public static long getSongIdByPath(String path) {
        return path.hashCode() & 0xffffffffL;
    }

    /** Folder of the placeholder pictures used as append clips. */
    public static String getAppendClipDir() {
        return GalleryPaths.getWorkspaceDir();
    }
}
