package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obsavel.videoeditor.activity.Tools;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/** File and bitmap helpers shared by the editor, album and downloader. */
public class FileUtil {

    /** Hidden app folder on external storage (themes, preload music). */
    public static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".1Gallery";
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /** Deletes the file; false where there is none (a null path names none: an export stopped before its output was named). */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).isFile() && new File(path).delete();
    }

    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes a folder and everything in it. */
    public static boolean deleteDir(String path) {
        return deleteTree(new File(path));
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    public static long getFileSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    public static double bytesToMb(long size) {
        return size / 1024.0 / 1024.0;
    }

    /** Formats a byte count with B/KB/MB/GB, using no unit larger than maxUnit bytes. */
    public static String formatSize(long size, long maxUnit) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int i = 0;
        while (i < 3 && Math.abs(value) >= 1024 && (1L << (10 * (i + 1))) <= maxUnit) {
            value /= 1024;
            i++;
        }
        return new DecimalFormat("#.##").format(value) + units[i];
    }

    /** Extension without the dot, "" when there is none. */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1);
    }

    /** The name (or path) with its extension cut off. */
    public static String getNameWithoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf(File.separatorChar) ? name : name.substring(0, dot);
    }

    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies src to dst; tells the handler the progress (what 0, Bundle "progress"/"total" in bytes) each time the percent changes. */
    public static boolean copyFileWithProgress(String src, String dst, Handler handler) {
        long total = new File(src).length();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            long progress = 0;
            int n, percent = -1;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                progress += n;
                if (progress * 100 / total != percent) {
                    percent = (int) (progress * 100 / total);
                    Bundle data = new Bundle();
                    data.putLong("progress", progress);
                    data.putLong("total", total);
                    Message msg = handler.obtainMessage(0);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Hex md5 of the file's content, "" when it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Copies the file into backupDir under the same name. */
    public static boolean backupFile(String path, String backupDir) {
        makeDirs(backupDir);
        return copyFile(path, backupDir + File.separator + new File(path).getName());
    }

    /** Fills paths and names of the files in dir, going into sub-folders when recursive. */
    public static void collectFileInfo(List<String> paths, List<String> names, String dir, boolean recursive) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectFileInfo(paths, names, file.getPath(), true);
                }
            } else {
                paths.add(file.getPath());
                names.add(file.getName());
            }
        }
    }

    /** Resolves a file:// or content:// Uri to a file path. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    /** True when the file is neither a video nor an image the editor can open. */
    public static boolean isUnsupportedFile(Context context, String path, boolean showTip) {
        boolean unsupported = !fileExists(path) || (!Tools.isVideoFile(path) && !Tools.isImageFile(path));
        if (unsupported && showTip) {
            com.obsavel.videoeditor.tool.ToastUtil.showToastRes(com.obsavel.flickmomentlite.R.string.unregnizeformat);
        }
        return unsupported;
    }

    /** Reads a meta-data string of the application from the manifest. */
    public static String getMetaData(Context context, String key, String defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /** Writes the database version beside the database. */
    public static void saveDbVersion(String path, int version) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(String.valueOf(version).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options opts) {
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Drawable bitmapToDrawable(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path, int quality, int rotation) {
        return saveBitmap(bitmap, path, quality, rotation, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, String path, int quality, int rotation) {
        return saveBitmap(bitmap, path, quality, rotation, Bitmap.CompressFormat.PNG);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path, int quality, int rotation, Bitmap.CompressFormat format) {
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
