/*
 * Builds and keeps an in-memory index of the device's photos and videos, read from MediaStore and
 * grouped by parent directory into ImageInfo folders that each hold ImageDetail items, plus a
 * separate list of camera items. scanMedia and its helper readMediaFolders rebuild folderMap,
 * folders and cameraItems, while addScannedItem, deleteItems, copyItems and deleteFolders change
 * those same structures, most of them inside blocks that lock this instance. Slow work runs on new
 * threads, and results go back through ScanCallback on those worker threads. Progress goes to a
 * Handler as what=1 messages carrying the running AppConfig.scale value, and a bare message 0
 * follows each single added item. The lookup methods return null until a scan has filled
 * folderMap.
 */
package com.obsavel.album.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.folder.FolderFragment;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.net.MediaScanner;
import com.obsavel.videoeditor.tool.FolderComparator;
import com.obsavel.videoeditor.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One shared instance, created lazily by getInstance, holds all index state, so every caller sees
 * the same folders and camera items.
 */
public class AlbumManager {
    private static AlbumManager instance;
    /**
     * Keys are directory paths, meaning a file path cut at its last slash, for example
     * "/a/DCIM/Camera" for "/a/DCIM/Camera/x.jpg". Each value is the same ImageInfo object that
     * the folders list holds.
     */
    private LinkedHashMap<String, ImageInfo> folderMap;
    /**
     * Filled only by queryAllFolders and made new on every call, so the size-filtered folder
     * listing never disturbs folderMap.
     */
    private LinkedHashMap<String, ImageInfo> allFolderMap;
    /**
     * Items under DCIM, under its lowercase "dcim" sibling, or under the storage root's Photo
     * directory. The list is made new at the start of every scanMedia run.
     */
    private List<ImageDetail> cameraItems;
    private ImageInfo currentFolder = null;//当前执行命令的文件夹
    private ImageDetail currentItem = null;//当前的执行命令文件
    /**
     * Set from the result of a full scan. addScannedItem and copyItems append to it and
     * deleteFolders removes from it, so it can differ from the last returned scan list.
     */
    private List<ImageInfo> folders;
    /**
     * Stored target for the message 0 sent by addCapturedItem and addScannedItem; scanMedia
     * reports progress to its own handler parameter instead.
     */
    private Handler handler;

    private AlbumManager() {
    }

    /**
     * Sets each folder's cover path to its first image, which is the newest once scanMedia or
     * addScannedItem has sorted the list. Returns null if no scan has run yet.
     */
    public List<ImageInfo> prepareFolders() {
        if (folders == null) {
        } else {
            for (ImageInfo imageInfo : folders) {
                if (imageInfo.images != null && imageInfo.images.size() > 0) {
                    imageInfo.path = imageInfo.images.get(0).path;
                }
            }
        }
        return folders;
    }


    /**
     * Only the single-item add methods read this field.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 获取当前处理影像的文件夹
     */
    public ImageInfo getCurrentFolder() {
        return currentFolder;
    }

    /**
     * 获取当前处理影像
     */
    public ImageDetail getCurrentItem() {
        return currentItem;
    }

    public List<ImageInfo> getFolders() {
        return folders;
    }

    public void setFolders(List<ImageInfo> folders) {
        this.folders = folders;
    }

    /**
     * If no camera items are cached, this runs a camera-only scan on the calling thread, so the
     * MediaStore queries block the caller, and it returns the list that scan filled. A cached list
     * is returned as is, and AppConfig.sortMode is set to 60 only when a handler is given.
     */
    public List<ImageDetail> getCameraItems(Context context, Handler handler) {
        if (cameraItems == null || cameraItems.size() == 0) {
            AppConfig.sortMode = 0;
            scanMedia(context, 2, handler);
        } else {
            if (handler != null) {
                AppConfig.sortMode = 60;
            }
        }
        return cameraItems;
    }

    /**
     * The lookup runs on a new thread, so the callback fires on that worker thread. It gets null
     * when no scan has run or the path is not a key of folderMap.
     */
    public void loadFolderItems(final String folderPath, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (folderMap == null || !folderMap.containsKey(folderPath)) {
                    callback.onResult(null, null);
                } else {
                    List<ImageDetail> images = folderMap.get(folderPath).images;
                    callback.onResult(images, null);
                }
            }
        }).start();
    }

    /**
     * Same lookup as loadFolderItems, but synchronous. The returned list is the live list inside
     * the folder, not a copy made here.
     */
    public List<ImageDetail> getFolderItems(final String folderPath) {
        if (folderMap == null || !folderMap.containsKey(folderPath)) {
            return null;
        } else {
            List<ImageDetail> images = folderMap.get(folderPath).images;
            return images;
        }
    }

    /**
     * Returns the live ImageInfo, so changes a caller makes show up in folderMap and folders.
     */
    public ImageInfo getFolder(final String folderPath) {
        if (folderMap == null || !folderMap.containsKey(folderPath)) {
            return null;
        } else {
            return folderMap.get(folderPath);
        }
    }

    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    /**
     * A reload flag or an empty cache starts a full scan (type 1) on a worker thread. Otherwise
     * the callback runs at once on the caller's thread with the cached list, so callers must
     * handle both threads.
     */
    public void loadFolders(final Context context, boolean reload, final ScanCallback callback) {
        if (reload || folders == null || folders.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ImageInfo> imageInfos = scanMedia(context, 1, null);
                    callback.onResult(imageInfos, null);
                }
            }).start();
        } else {
            callback.onResult(folders, null);
        }
    }

    /**
     * 查询是否有相机类型的媒体文件
     */
    public boolean hasCameraMedia(Context context) {
        // Asks MediaStore for rows whose path starts with DCIM/Camera and ends in one of the
        // listed extensions. It then checks whether any of them sits directly in that directory
        // rather than in a subfolder.
        ContentResolver cr = context.getContentResolver();
        String cameraPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/Camera";
        Cursor cursor = null;
        List<ImageDetail> imageInfos = null;
        // LIKE with a trailing % makes a prefix match on the Camera path. The bracketed OR list is
        // ANDed as one group, so the extension test applies to every row.
        String selection = MediaStore.MediaColumns.DATA + " LIKE  '" + cameraPath + "%' and "
                + "(" + MediaStore.MediaColumns.DATA + " LIKE  '%.jpg' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.jpeg' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.png' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.bmp' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.mp4' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.3gp' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.m4v'" + ")";
        try {
            // Any exception from the query or the read is printed and leaves imageInfos null, and
            // the method then returns false.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null,
                    null);
            imageInfos = readFirstCameraItem(cursor, 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // readFirstCameraItem already closes the cursor on success, so the isClosed check
            // keeps this from closing it a second time.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return imageInfos != null && imageInfos.size() > 0;
    }

    /**
     * Walks rows until it finds a file directly under "/Camera" and returns a list with at most
     * that one item. It closes the cursor itself.
     */
    private List<ImageDetail> readFirstCameraItem(Cursor cursor, int imageType) {
        List<ImageDetail> imageInfos = new ArrayList<ImageDetail>();
        if (cursor.moveToFirst()) {
            int photoPathIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            do {
                String photoPath = cursor.getString(photoPathIndex);
                String cameraName = "/Camera";
                int cameraIndex = photoPath.indexOf(cameraName);
                // The +1 skips the slash after "/Camera". For ".../Camera/a.jpg" endName is
                // "a.jpg" and the row is kept; for ".../Camera/sub/b.jpg" it is "sub/b.jpg" and
                // the row is skipped.
                String endName = photoPath.substring(cameraIndex + cameraName.length() + 1);
                if (endName.indexOf("/") < 0) {
                    //是当前目录下的媒体文件
                    ImageDetail imageInfo = new ImageDetail();
                    imageInfo.path = photoPath;
                    imageInfos.add(imageInfo);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imageInfos;
    }

    /**
     * Holds the instance lock, so it cannot interleave with the synchronized blocks of the add,
     * delete and copy methods. Type 1 reads every external image and video. Any other type reads
     * only DCIM and the Photo directory, up to the end of today.
     */
    private synchronized List<ImageInfo> scanMedia(final Context context, final int imageType,
                                                   final Handler handler) {
        // The old map is kept so that a camera-only scan can put it back at the end and leave the
        // folder index from the last full scan in place.
        LinkedHashMap<String, ImageInfo> previousMap = folderMap;
        // The photo and video passes both write into this one new map, so the second pass finds
        // directories the first pass already made.
        folderMap = new LinkedHashMap<String, ImageInfo>();
        cameraItems = new ArrayList<ImageDetail>();
        ContentResolver cr = context.getContentResolver();
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        List<ImageInfo> pthotoImageInfos = null;
        List<ImageInfo> videoImageInfos = null;
        // Adds 3 to the shared progress value and posts the new total as a what=1 message.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            AppConfig.scale += 3;
            msg.obj = AppConfig.scale;
            handler.sendMessage(msg);
        }
        if (imageType == 1) {
            String pathPhoto = MediaStore.MediaColumns.DATA + " LIKE  '%.jpg' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.jpeg' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.png' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.bmp'";
            // Rows come newest-modified first. With extend false, the DCIM subfolders filtered in
            // the other branch are kept.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, pathPhoto, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            pthotoImageInfos = readMediaFolders(cursor, 1, false, handler);
            String pathVideo = MediaStore.MediaColumns.DATA + " LIKE  '%.mp4' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.3gp' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.m4v'";
            Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, pathVideo, null,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");
            videoImageInfos = readMediaFolders(videoCursor, 0, false, handler);
        } else {
            String dcim = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + File.separator;
            String photo = GalleryPaths.getStorageRootDir() + File.separator + "Photo" + File.separator;

            //今日及以前的媒体文件
            Calendar calTomorrow = Calendar.getInstance();
            calTomorrow.setTimeInMillis(System.currentTimeMillis());
            calTomorrow.set(Calendar.HOUR_OF_DAY, 23);
            calTomorrow.set(Calendar.MINUTE, 59);
            calTomorrow.set(Calendar.SECOND, 59);
            calTomorrow.set(Calendar.MILLISECOND, 999);
            long endTomorrowTime = calTomorrow.getTimeInMillis();
            long currentSeconds = endTomorrowTime / 1000;
            // The outer brackets group the two path prefixes and the extension list, so the date
            // limit and the extension test both apply to rows under either directory.
            String pathPhoto = "(" + MediaStore.MediaColumns.DATA + " LIKE  '" + dcim + "%' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '" + photo + "%')"
                    + " and " + MediaStore.Images.Media.DATE_MODIFIED + " <= " + currentSeconds + "" +
                    " and (" + MediaStore.MediaColumns.DATA + " LIKE  '%.jpg' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.jpeg' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.png' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.bmp')";
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, pathPhoto, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (handler != null) {
                Message msg = new Message();
                msg.what = 1;
                AppConfig.scale += 6;
                msg.obj = AppConfig.scale;
                handler.sendMessage(msg);
            }
            // With extend true, readMediaFolders skips DCIM paths that begin with the V, 1V or 1F
            // prefixes.
            pthotoImageInfos = readMediaFolders(cursor, 1, true, handler);
            String pathVideo = "(" + MediaStore.MediaColumns.DATA + " LIKE  '" + dcim + "%' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '" + photo + "%')"
                    + " and " + MediaStore.Video.Media.DATE_MODIFIED + " <= " + currentSeconds
                    + "  and (" + MediaStore.MediaColumns.DATA + " LIKE  '%.mp4' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.3gp' or "
                    + MediaStore.MediaColumns.DATA + " LIKE  '%.m4v')";
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, pathVideo, null,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (handler != null) {
                Message msg = new Message();
                msg.what = 1;
                AppConfig.scale += 6;
                msg.obj = AppConfig.scale;
                handler.sendMessage(msg);
            }
            videoImageInfos = readMediaFolders(cursor, 0, true, handler);
        }
        // Video folders come first in the result. Each photo folder whose absPath matches a video
        // folder adds its images and count to that entry, for example 3 + 4 gives 7, and marks it
        // type 1. Unmatched photo folders are appended after the video folders.
        imageInfos.addAll(videoImageInfos);
        for (ImageInfo imageInfo : pthotoImageInfos) {
            boolean add = false;
            for (ImageInfo videoImageInfo : videoImageInfos) {
                if (videoImageInfo.absPath != null && videoImageInfo.absPath.equals(imageInfo.absPath)) {
                    videoImageInfo.images.addAll(imageInfo.images);
                    videoImageInfo.type = 1;
                    videoImageInfo.pictureCount += imageInfo.pictureCount;
                    add = true;
                    // Each photo folder joins at most one video folder.
                    break;
                }
            }
            if (!add) {
                imageInfos.add(imageInfo);
            }
        }
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            AppConfig.scale += 2;
            msg.obj = AppConfig.scale;
            handler.sendMessage(msg);
        }
        // Sorts every folder newest-added first and makes its first item the cover path that
        // prepareFolders and the folder list show.
        for (ImageInfo info : imageInfos) {
            List<ImageDetail> images = info.images;
            if (images != null && images.size() > 0) {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(images, new Comparator<ImageDetail>() {
                    public int compare(ImageDetail detail1, ImageDetail detail2) {
                        return compareByAddTime(detail1, detail2);
                    }

                    //按加入时间排序
                    public int compareByAddTime(ImageDetail detail1, ImageDetail detail2) {
                        if (detail1 != null && detail2 != null) {
                            // The arguments are swapped (detail2 against detail1), so a larger
                            // addTime sorts earlier and the order is descending. A null on either
                            // side compares as equal.
                            return new Date(detail2.addTime).compareTo(new Date(detail1.addTime));
                        } else {
                            return 0;
                        }
                    }
                });
                if (images.get(0) != null) {
                    info.path = images.get(0).path;
                }
            }
        }

        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            AppConfig.scale += 6;
            msg.obj = AppConfig.scale;
            handler.sendMessage(msg);
        }
        // A full scan, or a first scan with no earlier state, publishes the new list. A later
        // camera-only scan puts back the earlier folderMap and leaves folders alone, but it keeps
        // its new cameraItems and still returns its own list.
        if (imageType == 1 || folders == null || previousMap == null) {
            folders = imageInfos;
        } else {
            folderMap = previousMap;
        }
        return imageInfos;
    }

    /**
     * Reads one MediaStore cursor into the shared folderMap and cameraItems and returns only the
     * folders created during this call. imageType 1 marks photos and 0 marks videos, which also
     * read DURATION. The cursor is closed before return.
     */
    private List<ImageInfo> readMediaFolders(Cursor cursor, int imageType, boolean extend, Handler handler) {
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        if (cursor.moveToFirst()) {
            int photoIDIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int photoPathIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int photoNameIndex = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int photoSizeIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            int photoDateAddedIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);

            int photoFileSizeIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            long duration = 0;
            File dirDcim = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            String dcim = dirDcim.getAbsolutePath() + File.separator;
            String photo = GalleryPaths.getStorageRootDir() + File.separator + "Photo" + File.separator;
            String absoluteBasePath = dirDcim.getAbsolutePath();
            // Builds the lowercase "dcim" sibling of the DCIM directory, for example "/s/DCIM"
            // gives "/s/dcim/". Files there also count as camera items.
            String dcimAddr2 = absoluteBasePath.substring(0, absoluteBasePath.lastIndexOf("/")) + File.separator + "dcim" + File.separator;
            int photoCount = cursor.getCount();
            // The cursor has at least one row here, so the division is safe. With 10 rows each row
            // adds 2 to the progress value. With 40 rows the step is 0.5, which the int cast below
            // drops, so the value does not change.
            float countProgress = 20f / photoCount;
            do {
                String photoPath = cursor.getString(photoPathIndex);
                // A continue inside do-while still runs moveToNext, so skipped rows do not stall
                // the loop. A slash is needed to cut out the folder key.
                if (photoPath.indexOf("/") == -1) {
                    continue;
                }
                if (extend) {
                    String vPath = dcim + "V";
                    String vPath1 = dcim + "1V";
                    String vPath2 = dcim + "1F";
                    if (photoPath.startsWith(vPath) || photoPath.startsWith(vPath1) || photoPath.startsWith(vPath2)) {
                        continue;
                    }
                }
                // Files whose length is 0 according to FileDateUtils are left out of the index.
                long fileSize = FileDateUtils.getFileLength(photoPath);
                if (fileSize == 0) {
                    continue;
                }
                int photoIDColumn = cursor.getInt(photoIDIndex);
                // Both names come from the bucket display name column, which is looked up with
                // getColumnIndex, unlike the other columns.
                String photoNameString = cursor.getString(photoNameIndex);
                String curName = cursor.getString(photoNameIndex);
                long photoDateModified = cursor.getLong(photoSizeIndex);
                long addTime = cursor.getLong(photoDateAddedIndex);

                long photoSize = cursor.getLong(photoFileSizeIndex);
                ImageDetail imageInfo = new ImageDetail();
                if (imageType == 1) {
                    duration = 0;
                } else {
                    // Only video cursors carry this column, which is why photo rows keep duration
                    // at 0.
                    duration = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                }
                imageInfo.mediaType = imageType;
                imageInfo.id = photoIDColumn;
                imageInfo.path = photoPath;
                imageInfo.md5Path = PathUtil.getPathMd5(imageInfo.path);
                imageInfo.time = duration;
                if (curName == null) {
                    curName = "";
                }

                imageInfo.name = curName;
                imageInfo.size = photoSize;
                // MediaStore gives seconds, so they are turned into milliseconds, for example 5
                // becomes 5000. A DATE_ADDED of 0 or less falls back to the modified time, so
                // sorting always has a value.
                imageInfo.timeModified = photoDateModified * 1000;
                if (addTime > 0) {
                    imageInfo.addTime = addTime * 1000;
                } else {
                    imageInfo.addTime = imageInfo.timeModified;
                }
                imageInfo.date = FileDateUtils.formatDate(imageInfo.addTime);
                ImageInfo imageInfos1 = null;
                int offset = photoPath.lastIndexOf("/");
                String folderName = photoPath.substring(0, offset);
                if (folderMap.containsKey(folderName)) {
                    imageInfos1 = folderMap.get(folderName);
                } else {
                    // A new folder takes its id, bucket name and cover path from the first row
                    // seen. The rows come newest-modified first, and scanMedia later resets the
                    // cover after sorting.
                    imageInfos1 = new ImageInfo();
                    imageInfos1.id = photoIDColumn;
                    imageInfos1.displayName = photoNameString;
                    imageInfos1.absPath = folderName;
                    imageInfos1.path = photoPath;

                    imageInfos1.images = new ArrayList<ImageDetail>();
                    File file = new File(folderName);
                    if (file.exists()) {
                        long modifyTime = file.lastModified();
                        imageInfos1.modifyTime = modifyTime;
                    }
                    folderMap.put(folderName, imageInfos1);
                    imageInfos.add(imageInfos1);
                }
                // pictureCount counts every item of either type added to the folder, including
                // videos added on the second pass.
                imageInfos1.pictureCount++;
                imageInfos1.images.add(imageInfo);

                // && binds tighter than ||, so a path under DCIM or the dcim sibling counts only
                // when it avoids the V, 1V and 1F prefixes, while any path under Photo always
                // counts.
                if ((photoPath.startsWith(dcim) || photoPath.startsWith(dcimAddr2)) && (!photoPath.startsWith(dcim + "V") && !photoPath.startsWith(dcim + "1V") && !photoPath.startsWith(dcim + "1F"))
                        || photoPath.startsWith(photo)) {
                    cameraItems.add(imageInfo);
                }

                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    // The value is cumulative across the whole scan, not reset per cursor.
                    AppConfig.scale = (int) (AppConfig.scale + countProgress);
                    msg.obj = AppConfig.scale;
                    handler.sendMessage(msg);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imageInfos;
    }

    /**
     * On a worker thread, takes the newest photo and the newest video by modified time and keeps
     * the later one; on a tie the video wins. It is added only if it changed within the last
     * 120,000 ms (2 minutes) and its path differs from the one in AppPrefs.
     */
    public void checkNewestCapture(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                ContentResolver contentResolver = context.getContentResolver();
                String pathPhoto = MediaStore.MediaColumns.DATA + " LIKE  '%.jpg' or "
                        + MediaStore.MediaColumns.DATA + " LIKE  '%.jpeg' or "
                        + MediaStore.MediaColumns.DATA + " LIKE  '%.png' or "
                        + MediaStore.MediaColumns.DATA + " LIKE  '%.bmp'";
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, pathPhoto, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                ImageDetail imageInfo = readLatestItem(cursor, 1);
                String pathVideo = MediaStore.MediaColumns.DATA + " LIKE  '%.mp4' or "
                        + MediaStore.MediaColumns.DATA + " LIKE  '%.3gp' or "
                        + MediaStore.MediaColumns.DATA + " LIKE  '%.m4v'";
                Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, pathVideo, null,
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
                ImageDetail videoInfo = readLatestItem(videoCursor, 0);

                if (imageInfo != null && videoInfo != null) {
                    if (imageInfo.timeModified > videoInfo.timeModified) {
                    } else {
                        imageInfo = videoInfo;
                    }
                } else if (imageInfo == null && videoInfo != null) {
                    imageInfo = videoInfo;
                } else if (imageInfo != null && videoInfo == null) {
                } else {//都为null
                    imageInfo = null;
                }
                // For example, an item modified 90,000 ms ago passes the time test, while one
                // modified 150,000 ms ago does not.
                if (imageInfo != null && currentTime - imageInfo.timeModified < 2 * 60 * 1000 && !AppPrefs.getLastMediaPath(context).equals(imageInfo.path)) {
                    addCapturedItem(imageInfo);
                }
            }
        }).start();
    }

    /**
     * Reads only the first row, which is the newest because the query sorts by DATE_MODIFIED
     * descending. It returns null for a null cursor, no rows, a path without a slash, or a file of
     * length 0, and every path after the null check closes the cursor.
     */
    private ImageDetail readLatestItem(Cursor cursor, int imageType) {
        ImageDetail imageDetail = null;
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int photoIDIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int photoPathIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int photoNameIndex = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int photoSizeIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            int photoDateAddedIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);

            int photoFileSizeIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            long duration = 0;

            String photoPath = cursor.getString(photoPathIndex);
            if (photoPath.indexOf("/") == -1) {
                cursor.close();
                return null;
            }
            long fileSize = FileDateUtils.getFileLength(photoPath);
            if (fileSize == 0) {
                cursor.close();
                return null;
            }

            int photoIDColumn = cursor.getInt(photoIDIndex);
            String folderPath = cursor.getString(photoNameIndex);
            String photoNameString = cursor.getString(photoNameIndex);
            long photoDateModified = cursor.getLong(photoSizeIndex);
            long addTime = cursor.getLong(photoDateAddedIndex);

            long photoSize = cursor.getLong(photoFileSizeIndex);
            imageDetail = new ImageDetail();
            if (imageType == 1) {
                duration = 0;
            } else {
                duration = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            }

            imageDetail.mediaType = imageType;
            imageDetail.id = photoIDColumn;
            imageDetail.path = photoPath;
            imageDetail.md5Path = PathUtil.getPathMd5(imageDetail.path);
            imageDetail.time = duration;
            if (photoNameString == null) {
                photoNameString = "";
            }
            imageDetail.name = photoNameString;
            imageDetail.size = photoSize;
            // Seconds are turned into milliseconds here too, so checkNewestCapture can compare
            // against System.currentTimeMillis directly.
            imageDetail.timeModified = photoDateModified * 1000;
            if (addTime > 0) {
                imageDetail.addTime = addTime * 1000;
            } else {
                imageDetail.addTime = imageDetail.timeModified;
            }
            imageDetail.date = FileDateUtils.formatDate(imageDetail.addTime);
        }
        cursor.close();
        return imageDetail;
    }

    /**
     * Works on FolderFragment's static folderMap and folders, not on this class's maps. It holds
     * the instance lock, updates or creates the folder for the item's directory, writes the change
     * through AlbumDbManager, and then records the current folder and item.
     */
    public void addCapturedItem(ImageDetail imageInfo) {
        synchronized (this) {
            ImageInfo imageInfos = null;
            int offset = imageInfo.path.lastIndexOf("/");
            String folderName = imageInfo.path.substring(0, offset);
            if (FolderFragment.folderMap.containsKey(folderName)) {
                imageInfos = FolderFragment.folderMap.get(folderName);
                // An existing folder takes on the new item's media type and uses the item as its
                // cover. The list entry with the same absPath is replaced and the database row is
                // updated.
                imageInfos.type = imageInfo.mediaType;
                imageInfos.path = imageInfo.path;
                for (int i = 0; i < FolderFragment.folders.size(); i++) {
                    ImageInfo imageInfos1 = FolderFragment.folders.get(i);
                    if (imageInfos1.absPath != null && imageInfos1.absPath.equals(folderName)) {
                        imageInfos.dbId = FolderFragment.folderMap.get(folderName).dbId;
                        imageInfos.id = imageInfo.id;
                        FolderFragment.folders.set(i, imageInfos);
                        AlbumDbManager.getInstance().updateVideo(imageInfos);
                        break;
                    }
                }
            } else {
                // A new folder starts with pictureCount 1 and is inserted into the database as
                // well as into both FolderFragment structures.
                imageInfos = new ImageInfo();
                imageInfos.id = imageInfo.id;
                imageInfos.displayName = imageInfo.name;
                imageInfos.absPath = folderName;
                imageInfos.path = imageInfo.path;
                imageInfos.pictureCount = 1;
                imageInfos.type = imageInfo.mediaType;
                imageInfos.images = new ArrayList<ImageDetail>();
                File file = new File(folderName);
                if (file.exists()) {
                    long modifyTime = file.lastModified();
                    imageInfos.modifyTime = modifyTime;
                }
                FolderFragment.folderMap.put(folderName, imageInfos);
                FolderFragment.folders.add(imageInfos);
                AlbumDbManager.getInstance().insertVideo(imageInfos);
            }
            // Set last so that handler receivers reading getCurrentFolder and getCurrentItem after
            // message 0 see this item.
            currentFolder = imageInfos;
            currentFolder.path = imageInfo.path;
            currentItem = imageInfo;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Same flow as addCapturedItem, but against this class's folderMap and folders, and the item
     * is also appended to the folder's images. The folder is then re-sorted so its cover is the
     * newest item.
     */
    public void addScannedItem(ImageDetail imageInfo) {
        synchronized (this) {
            ImageInfo imageInfos = null;
            int offset = imageInfo.path.lastIndexOf("/");
            String folderName = imageInfo.path.substring(0, offset);
            if (folderMap.containsKey(folderName)) {
                imageInfos = folderMap.get(folderName);
                imageInfos.type = imageInfo.mediaType;
                // copyItems sets this flag to true. While it is true the item is not appended and
                // the flag is cleared, so only the next single call is skipped.
                if (!AppConfig.isEnabled) {
                    imageInfos.pictureCount++;
                    imageInfos.images.add(imageInfo);
                } else {
                    AppConfig.isEnabled = false;
                }

                List<ImageDetail> pictures = imageInfos.images;
                //最新添加的在首位
                Collections.sort(pictures, new Comparator<ImageDetail>() {
                    public int compare(ImageDetail detail1, ImageDetail detail2) {
                        return compareByAddTime(detail1, detail2);
                    }

                    //按加入时间排序
                    public int compareByAddTime(ImageDetail detail1, ImageDetail detail2) {
                        return new Date(detail2.addTime).compareTo(new Date(detail1.addTime));
                    }
                });
                imageInfos.path = pictures.get(0).path;

                if (folders != null) {
                    for (int i = 0; i < folders.size(); i++) {
                        ImageInfo imageInfos1 = folders.get(i);
                        if (imageInfos.absPath != null && imageInfos1.absPath.equals(folderName)) {
                            // The database id comes from FolderFragment's map entry for the same
                            // directory, so the update below targets that row.
                            imageInfos.dbId = FolderFragment.folderMap.get(folderName).dbId;
                            imageInfos.id = imageInfo.id;
                            folders.set(i, imageInfos);
                            AlbumDbManager.getInstance().updateVideo(imageInfos);
                            break;
                        }
                    }
                }

            } else {
                imageInfos = new ImageInfo();
                imageInfos.id = imageInfo.id;
                imageInfos.displayName = imageInfo.name;
                imageInfos.absPath = folderName;
                imageInfos.path = imageInfo.path;
                imageInfos.pictureCount = 1;
                imageInfos.type = imageInfo.mediaType;
                imageInfos.images = new ArrayList<ImageDetail>();
                File file = new File(folderName);
                if (file.exists()) {
                    long modifyTime = file.lastModified();
                    imageInfos.modifyTime = modifyTime;
                }
                // The new folder goes into both the map and the list, keeping them in step.
                folderMap.put(folderName, imageInfos);
                folders.add(imageInfos);
                imageInfos.images.add(imageInfo);
                AlbumDbManager.getInstance().insertVideo(imageInfos);
            }
            currentFolder = imageInfos;
            currentFolder.path = imageInfo.path;
            currentItem = imageInfo;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Works on a worker thread. The folder is taken from the first item's path, so only items in
     * that directory are matched and the others are ignored. onStart reports that nothing was done
     * and onResult(null, null) reports completion.
     */
    public void deleteItems(final Context context, final List<ImageDetail> imageInfos, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver();
                if (imageInfos == null || imageInfos.size() <= 0 || folderMap == null) {
                    callback.onStart();
                } else {
                    String folderName = imageInfos.get(0).path.substring(0, imageInfos.get(0).path.lastIndexOf("/"));
                    if (!folderMap.containsKey(folderName)) {
                        callback.onStart();
                        return;
                    }
                    synchronized (AlbumManager.this) {
                        ImageInfo imageInfo = folderMap.get(folderName);
                        List<ImageDetail> imageDetails = imageInfo.images;
                        for (ImageDetail info : imageInfos) {
                            for (ImageDetail detail : imageDetails) {
                                // For each match, the file is deleted and a media scan is
                                // triggered through both MediaScanner and a scan broadcast for
                                // that path. The item is then removed from the folder and
                                // pictureCount goes down by one.
                                if (info.path.equals(detail.path)) {
                                    File file = new File(detail.path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    new MediaScanner(context, file);
                                    imageDetails.remove(detail);
                                    int count = imageInfo.pictureCount;
                                    imageInfo.pictureCount--;
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(file);
                                    intent.setData(uri);
                                    context.sendBroadcast(intent);
                                    // Removing from imageDetails during the for-each would make
                                    // the next iteration throw ConcurrentModificationException, so
                                    // the inner loop must stop right after the removal.
                                    break;
                                }
                            }
                        }
                    }
                    callback.onResult(null, null);
                }
            }
        }).start();
    }

    /**
     * On a worker thread, copies each file into folder under a name that does not clash with an
     * existing file. Each copy is added to the index and announced to the media scanner, and the
     * callback gets the details of successful copies only.
     */
    public void copyItems(final Context context, final List<ImageDetail> imageInfos, final String folder, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Raised before copying so that the next addScannedItem call does not append an
                // item a second time; see addScannedItem.
                AppConfig.isEnabled = true;
                ContentResolver resolver = context.getContentResolver();
                List<ImageDetail> imageDetails = new ArrayList<ImageDetail>();
                if (imageInfos != null && imageInfos.size() > 0) {
                    File dest = new File(folder);
                    if (!dest.exists()) {
                        dest.mkdir();
                    }
                    for (ImageDetail info : imageInfos) {
                        // The base name is the text between the last slash and the last dot, and
                        // the extension comes from FileDateUtils.
                        String fileName = info.path.substring(info.path.lastIndexOf("/") + 1, info.path.lastIndexOf("."));
                        String extName = FileDateUtils.getFileExtension(info.path);
                        String picName = fileName + "." + extName;
                        File dir = null;
                        int n = 0;
                        boolean copy = true;
                        // Tries "a.jpg", then "a_0.jpg", "a_1.jpg" and so on until a name is free.
                        // For example, with a.jpg and a_0.jpg taken, the copy becomes a_1.jpg.
                        while (copy) {
                            dir = new File(folder + "/" + picName);
                            if (!dir.exists()) {
                                copy = false;
                            } else {
                                picName = fileName + "_" + n + "." + extName;
                                n++;
                                continue;
                            }
                        }
                        picName = folder + "/" + picName;
                        copy = FileDateUtils.copyFile(info.path, picName);
                        System.out.println("copyAlbumImage:" + copy);
                        if (copy) {
                            // The copy keeps the source's ids, times and name but points at the
                            // new path.
                            ImageDetail imageDetail = new ImageDetail();
                            imageDetail.dbId = info.dbId;
                            imageDetail.mediaType = info.mediaType;
                            imageDetail.id = info.id;
                            imageDetail.path = picName;
                            imageDetail.timeModified = info.timeModified;
                            imageDetail.addTime = info.addTime;
                            imageDetail.time = info.time;
                            imageDetail.name = info.name;
                            imageDetail.date = info.date;
                            imageDetails.add(imageDetail);
                            try {
                                synchronized (AlbumManager.this) {
                                    // The lookup uses folder exactly as passed, while a new entry
                                    // is keyed by dest.getAbsolutePath(), so the two keys match
                                    // only when folder is already absolute.
                                    ImageInfo imageInfo = folderMap.get(folder);
                                    if (imageInfo != null) {
                                        imageInfo.pictureCount++;
                                        imageInfo.images.add(imageDetail);
                                    } else {
                                        imageInfo = new ImageInfo();
                                        imageInfo.displayName = dest.getName();
                                        imageInfo.absPath = dest.getAbsolutePath();
                                        imageInfo.path = picName;
                                        imageInfo.pictureCount = 1;
                                        imageInfo.images = new ArrayList<ImageDetail>();
                                        imageInfo.images.add(imageDetail);
                                        folderMap.put(imageInfo.absPath, imageInfo);
                                        folders.add(imageInfo);
                                    }
                                }
                                File pf = new File(picName);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(pf);
                                intent.setData(uri);
                                context.sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                callback.onResult(imageDetails, null);
            }
        }).start();
    }

    /**
     * On a worker thread, for each folder known to folderMap, drops its images from
     * AlbumDbManager, deletes the files and then the directory, and removes the folder from
     * folders, folderMap and the database. Afterwards the old paths are scanned so MediaStore
     * drops them.
     */
    public void deleteFolders(final Context context, final List<ImageInfo> infos, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (infos == null || infos.size() <= 0 || folderMap == null) {
                    callback.onStart();
                } else {
                    for (ImageInfo info : infos) {
                        // Folders that are not in the index are skipped without touching the disk.
                        if (!folderMap.containsKey(info.absPath)) {
                            continue;
                        }
                        ImageInfo imageInfo = folderMap.get(info.absPath);
                        List<ImageDetail> imageDetails = imageInfo.images;
                        AlbumDbManager.getInstance().deleteImagesByPath(imageDetails);
                        AlbumDbManager.getInstance().removeImages(imageDetails, true, context);
                        int imageSize = imageDetails.size();
                        // Paths are collected before the files go, so the scan afterwards can tell
                        // MediaStore those entries no longer exist.
                        String[] paths = new String[imageDetails.size()];
                        for (int i = 0; i < imageSize; i++) {
                            ImageDetail imageDetail = imageDetails.get(i);
                            paths[i] = imageDetail.path;
                            File file = new File(imageDetail.path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        File file = new File(info.absPath);
                        // File.delete removes a directory only if it is empty, so the directory
                        // stays if it still holds files that were not in the index.
                        if (file.exists()) {
                            file.delete();
                        }
                        // Removal goes by equals on the passed ImageInfo, while the map removal
                        // goes by absPath.
                        folders.remove(info);
                        folderMap.remove(info.absPath);
                        AlbumDbManager.getInstance().deleteVideo(info);
                        MediaScannerConnection.scanFile(context, paths, null, null);
                    }
                    callback.onResult(null, null);
                }
            }
        }).start();
    }

    /**
     * On a worker thread, renames the file and on success scans both the old and the new path so
     * MediaStore drops one and adds the other. onResult(1, newPath) reports success and onStart
     * reports failure. folderMap and folders are left unchanged.
     */
    public void renameItem(final Context context, final ImageDetail imageDetail, final String newPath, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                File oldFile = new File(imageDetail.path);
                if (oldFile.exists()) {
                    File newFile = new File(newPath);
                    result = oldFile.renameTo(newFile);
                    if (result) {
                        MediaScannerConnection.scanFile(context, new String[]{imageDetail.path, newPath}, null, null);
                    }
                }
                if (result) {
                    callback.onResult(1, newPath);
                } else {
                    callback.onStart();
                }
            }
        }).start();
    }

    /**
     * Builds the filtered image-only folder list with queryAllFolders and sorts it with
     * FolderComparator on a worker thread, then hands it to the callback on that thread.
     */
    public void loadSortedFolders(final Context context, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> imageInfos = queryAllFolders(context, null);
                Collections.sort(imageInfos, new FolderComparator());
                callback.onResult(imageInfos, null);
            }
        }).start();
    }

    /**
     * Queries every external image by extension, newest modified first, into the fresh
     * allFolderMap. Each folder is then sorted newest timeModified first; unlike scanMedia, the
     * folder cover path is not reset.
     */
    private List<ImageInfo> queryAllFolders(Context context, Handler handler) {
        allFolderMap = new LinkedHashMap<String, ImageInfo>();
        ContentResolver cr = context.getContentResolver();
        List<ImageInfo> imageInfos;
        String pathPhoto = MediaStore.MediaColumns.DATA + " LIKE  '%.jpg' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.jpeg' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.png' or "
                + MediaStore.MediaColumns.DATA + " LIKE  '%.bmp'";
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, pathPhoto, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        imageInfos = readAllFolders(cursor, handler);
        for (ImageInfo info : imageInfos) {
            List<ImageDetail> images = info.images;
            if (images != null && images.size() > 0) {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(images, new Comparator<ImageDetail>() {
                    public int compare(ImageDetail detail1, ImageDetail detail2) {
                        return compareByTimeModified(detail1, detail2);
                    }

                    //按修改时间排序
                    public int compareByTimeModified(ImageDetail detail1, ImageDetail detail2) {
                        if (detail1 != null && detail2 != null) {
                            // Swapping the arguments gives descending modified time. A null on
                            // either side compares as equal.
                            return new Date(detail2.timeModified).compareTo(new Date(detail1.timeModified));
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        return imageInfos;
    }

    /**
     * Groups image rows into folders in allFolderMap. Rows are skipped when the path has no slash,
     * the file length is 0, the root filter rejects the path, the size is under 512,000 bytes, or
     * AlbumDbManager already knows the path as a cloud image. Each folder adds up its images' byte
     * sizes.
     */
    private List<ImageInfo> readAllFolders(Cursor cursor, Handler handler) {
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        if (cursor.moveToFirst()) {
            int photoIDIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int photoPathIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int photoNameIndex = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int photoSizeIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            int photoDateAddedIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);

            int photoFileSizeIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            int duration = 0;
            String rootPath = VideoEditorApplication.rootFilterPath;
            do {
                String photoPath = cursor.getString(photoPathIndex);
                if (photoPath.indexOf("/") == -1) {
                    continue;
                }
                long fileSize = FileDateUtils.getFileLength(photoPath);
                if (fileSize == 0) {
                    continue;
                }
                boolean filterFlag = false;
                // With showAllMedia set, every path passes. Otherwise a null or empty
                // rootFilterPath also lets every path pass, and a non-empty one keeps only paths
                // that start with it.
                if (!VideoEditorApplication.showAllMedia) {
                    if (rootPath == null
                            || rootPath.equals("")) {
                        filterFlag = true;
                    } else if (photoPath.startsWith(rootPath)) {
                        filterFlag = true;
                    } else {
                        filterFlag = false;
                    }
                } else {
                    filterFlag = true;
                }
                if (filterFlag) {
                } else {
                    continue;
                }
                int photoIDColumn = cursor.getInt(photoIDIndex);
                String photoNameString = cursor.getString(photoNameIndex);
                String curName = cursor.getString(photoNameIndex);
                long photoDateModified = cursor.getLong(photoSizeIndex);
                long addTime = cursor.getLong(photoDateAddedIndex);

                long photoSize = cursor.getLong(photoFileSizeIndex);
                // 500 * 1024 = 512,000 bytes, so, for example, a 409,600-byte (400 KB) image is
                // skipped and a 600,000-byte one is kept.
                if (photoSize < 500 * 1024) {
                    continue;
                }
                if (AlbumDbManager.getInstance().getCloudImageByPath(photoPath) != null) {
                    continue;
                }
                ImageDetail imageInfo = new ImageDetail();
                duration = 0;
                // This listing reads only the image table, so every item is marked as a photo with
                // no duration.
                imageInfo.mediaType = 1;
                imageInfo.id = photoIDColumn;
                imageInfo.path = photoPath;
                imageInfo.md5Path = PathUtil.getPathMd5(imageInfo.path);
                imageInfo.time = duration;
                if (curName == null) {
                    curName = "";
                }
                imageInfo.name = curName;
                imageInfo.size = photoSize;
                imageInfo.timeModified = photoDateModified * 1000;
                if (addTime > 0) {
                    imageInfo.addTime = addTime * 1000;
                } else {
                    imageInfo.addTime = imageInfo.timeModified;
                }
                imageInfo.date = FileDateUtils.formatDate(imageInfo.addTime);
                ImageInfo imageInfos1 = null;
                int offset = photoPath.lastIndexOf("/");
                String folderName = photoPath.substring(0, offset);
                if (allFolderMap.containsKey(folderName)) {
                    imageInfos1 = allFolderMap.get(folderName);
                } else {
                    imageInfos1 = new ImageInfo();
                    imageInfos1.id = photoIDColumn;
                    imageInfos1.displayName = photoNameString;
                    imageInfos1.absPath = folderName;
                    imageInfos1.path = photoPath;
                    imageInfos1.images = new ArrayList<ImageDetail>();
                    File file = new File(folderName);
                    if (file.exists()) {
                        long modifyTime = file.lastModified();
                        imageInfos1.modifyTime = modifyTime;
                    }
                    allFolderMap.put(folderName, imageInfos1);
                    imageInfos.add(imageInfos1);
                }
                // sizeBytes holds the total bytes of the items kept in the folder, not the size of
                // the whole directory on disk.
                imageInfos1.sizeBytes += photoSize;
                imageInfos1.pictureCount++;
                imageInfos1.images.add(imageInfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return imageInfos;
    }
}
