/*
 * Keeps the album's SQLite records behind one DbManager and turns stored photos into highlight
 * projects. Video entries are ImageInfo rows. Photo rows are ImageDetail, told apart by imageType:
 * 1 for moment photos, 2 for favourites and 4 for cloud lookups. Day groups are MomentsInfo rows
 * keyed by a yyyy-MM-dd dateStr. The moment scan runs on a worker thread: it groups camera photos
 * by day, stores days with enough well-spaced shots, writes a collage, and reports a result code
 * through ScanCallback. Opening a moment or saving drafts builds a MediaDatabase with theme, music
 * and an output size. Progress, the loading dialog and static AppConfig/FxConfig fields are shared
 * side effects.
 */
package com.obsavel.album.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.ThemeU3DEntity;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.WheelProgressDialog;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import hl.productor.fxlib.FxConfig;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;
import org.dradelor.videoeditor.draft.DraftBean;
import org.dradelor.videoeditor.draft.DraftListManager;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Process-wide singleton that wraps the album database and also drives project building, activity
 * launch and the loading dialog.
 */
public class AlbumDbManager {
    /**
     * Opened once in the constructor; every query and write in this class goes through this
     * handle.
     */
    private DbManager dbHelper;
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AlbumDbManager instance = null;

    /**
     * Holds only the dialog from the latest showLoading/showProgress call; a second show before a
     * hide replaces the reference, and hideLoading dismisses only the one held here.
     */
    private WheelProgressDialog loadingDialog;

    /**
     * The first call runs the constructor, which opens the database; later calls return the same
     * object.
     */
    public static AlbumDbManager getInstance() {
        if (instance == null) {
            instance = new AlbumDbManager();
        }
        return instance;
    }

    /**
     * Configures database "album" at version 2 and opens it at once, so the schema upgrade runs
     * before any method here can query.
     */
    private AlbumDbManager() {
        DbManager.DaoConfig dbBuilder = new DbManager.DaoConfig();
        dbBuilder.setDbName("album");
        dbBuilder.setDbVersion(2);
        dbBuilder.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
           @Override
           public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
               // Databases created at version 1 lack favouriteTime, which loadFavouriteImages
               // sorts on; a failed ALTER is only printed and the upgrade goes on.
               if (oldVersion <= 1) {
                   try {
                       db.execNonQuery("alter table imageDetailInfo add favouriteTime integer default '0'");
                   } catch (DbException e) {
                       e.printStackTrace();
                   }
               }
           }
        });
        // Lets the DbManager wrap its own save/update work in transactions; the raw execNonQuery
        // loops below still run statement by statement.
        dbBuilder.setAllowTransaction(true);
        dbHelper = x.getDb(dbBuilder);
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: the path a'b.jpg becomes a''b.jpg. A null value stays null, and string
        // concatenation then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Saves the row as given; a DbException is printed and not rethrown, so callers cannot tell
     * whether the save worked.
     */
    public void insertVideo(ImageInfo imageInfo) {
        try {
            dbHelper.save(imageInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateVideo(ImageInfo imageInfo) {
        try {
            // Passing an empty column array updates the row without naming columns; errors are
            // printed and swallowed like the other writes.
            dbHelper.update(imageInfo, new String[0]);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread and orders rows by modifyTime descending, since the boolean argument of
     * orderBy is the descending flag. The callback also runs on that worker thread.
     */
    public void loadVideos(final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> videoInfoList = new ArrayList<>();
                try {
                    List<ImageInfo> list = dbHelper.selector(ImageInfo.class).orderBy("modifyTime", true).findAll();
                    if (list != null) {
                        for (ImageInfo imageInfo : list) {
                            // path and absPath are both checked, so a row whose file or thumbnail
                            // is gone is dropped from the database during this load, not just
                            // hidden.
                            File thumbFile = new File(imageInfo.path);
                            File videoFile = new File(imageInfo.absPath);
                            if (thumbFile.exists() && videoFile.exists()) {
                                videoInfoList.add(imageInfo);
                            } else {
                                deleteVideo(imageInfo);
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Called even after a DbException, so the callback then gets an empty list; the
                // second argument is always null here.
                callback.onResult(videoInfoList, null);
            }
        }).start();
    }

    /**
     * Also reached from the worker thread in loadVideos when a row's files are missing.
     */
    public void deleteVideo(ImageInfo imageInfo) {
        try {
            dbHelper.delete(imageInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads favourites (imageType 2) newest favouriteTime first, on a worker thread, and removes
     * rows whose file no longer exists before reporting.
     */
    public void loadFavouriteImages(final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageDetail> favouriteMomentList = new ArrayList<>();
                try {
                    List<ImageDetail> list = dbHelper.selector(ImageDetail.class)
                            .where("imageType", "=", "2")
                            .orderBy("favouriteTime", true).findAll();
                    if (list != null) {
                        for (ImageDetail imageDetail : list) {
                            File file = new File(imageDetail.path);
                            if (!file.exists()) {
                                deleteImage(imageDetail);
                                continue;
                            }
                            favouriteMomentList.add(imageDetail);
                        }
                    }
                } catch (DbException ex) {
                    ex.printStackTrace();
                }
                callback.onResult(favouriteMomentList, null);
            }
        }).start();
    }

    /**
     * Matches the exact path among favourites only; returns null when nothing matches or the query
     * fails.
     */
    public ImageDetail getImageByPath(String path) {
        try {
            return dbHelper.selector(ImageDetail.class)
                    .where("path", "=", path)
                    .and("imageType", "=", "2").findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the row exactly as passed: no duplicate check and no imageType change, unlike
     * insertImageIfAbsent.
     */
    public void insertImage(ImageDetail imageDetail) {
        try {
            dbHelper.save(imageDetail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the stored path of each favourite by its id, one SQL statement per item. A
     * DbException stops the loop, but earlier updates stay in place.
     */
    public void updateImagePaths(List<ImageDetail> oldImageDetailList) {
        if (oldImageDetailList != null) {
            try {
                for (ImageDetail imageDetail : oldImageDetailList) {
                    dbHelper.execNonQuery(
                            "update imageDetailInfo set path='" + escapeSql(imageDetail.path) + "' where id=" + imageDetail.id + " and imageType=2");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by loadFavouriteImages to prune favourites whose file has vanished.
     */
    public void deleteImage(ImageDetail imageDetail) {
        try {
            dbHelper.delete(imageDetail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by path, not id, so every favourite row sharing that path goes at once; imageType 2
     * keeps moment photos with the same path untouched.
     */
    public void deleteImagesByPath(List<ImageDetail> list) {
        if (list != null) {
            try {
                for (ImageDetail imageDetail : list) {
                    dbHelper.execNonQuery("delete from imageDetailInfo where path = '" + escapeSql(imageDetail.path) + "' and imageType=2");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result codes passed to the callback: 0 nothing stored; 1 a new moment day when there is no
     * earlier moment or isNotifyNew is false; 2 photos added to the latest moment's day; 3 a new
     * day after the latest moment. dataStr is the date of the last day that set the code.
     */
    public void initMomentsImages2(final Context context, final boolean isNotifyNew, final ScanCallback callback, final Handler prepareHandler) {
        // AppConfig.scale is the progress value sent to prepareHandler. It is reset so the sends
        // add up from zero: 10 after grouping, step per day, and 5 at the end.
        AppConfig.scale = 0;
        AppConfig.sortMode = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                String dataStr = null;
                try {
                    // Built once per scan and used only for days that qualify as moments.
                    MomentCollage collage = new MomentCollage(context);
                    List<ImageDetail> imageDetailList = AlbumManager.getInstance().getCameraItems(context, prepareHandler);
                    if (imageDetailList != null && imageDetailList.size() > 0) {
                        HashMap<String, MomentsInfo> momentsInfoMap = new HashMap<>();
                        // A debug build narrows the camera root to DCIM/Camera; the prefix test
                        // and the relative-path cut below both depend on this choice.
                        String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        if (AppConfig.isDebug) {
                            dcimPath += "/Camera";
                        }
                        // Three roots are accepted: the camera folder, the app's own Photo folder
                        // under the storage root, and DCIM/100ANDRO. Every other photo is skipped.
                        String localStatusPath = GalleryPaths.getStorageRootDir() + File.separator + "Photo" + File.separator;
                        String ANDROPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "100ANDRO" + File.separator;
                        for (ImageDetail m : imageDetailList) {
                            // The DCIM and 100ANDRO prefixes are compared upper-cased, so letter
                            // case does not matter there; the local Photo prefix is compared
                            // case-sensitively.
                            if (m.path.toUpperCase().startsWith(dcimPath.toUpperCase())
                                    || m.path.startsWith(localStatusPath) || m.path.toUpperCase().startsWith(ANDROPath.toUpperCase())) {
                                if (m.path.toUpperCase().startsWith(dcimPath.toUpperCase())) {
                                    // Photos in 100ANDRO or the local folder are accepted even
                                    // though they sit under DCIM; only other DCIM photos get the
                                    // direct-child check.
                                    if (m.path.toUpperCase().startsWith(ANDROPath.toUpperCase()) || m.path.startsWith(localStatusPath)) {

                                    } else {
                                        // only files directly inside the camera folder count
                                        String relativePath = AppConfig.isDebug ? m.path.substring(m.path.indexOf("/Camera") + 8) : m
                                                .path.substring(m.path.indexOf("/DCIM") + 6);
                                        // Example in a release build: ".../DCIM/Camera/IMG_1.jpg"
                                        // cuts 6 characters past "/DCIM" to "Camera/IMG_1.jpg".
                                        // That still holds a slash, so the photo is skipped.
                                        // ".../DCIM/IMG_1.jpg" gives "IMG_1.jpg" and is kept.
                                        if (relativePath.indexOf("/") >= 0) {
                                            continue;
                                        }

                                    }
                                }
                                try {
                                    // EXIF DateTime is read only when the provider gave no
                                    // positive time. If the tag is missing or does not parse,
                                    // takenTime keeps its old value. An IOException affects only
                                    // this photo.
                                    if (m.takenTime <= 0) {
                                        ExifInterface exifInterface = new ExifInterface(m.path);
                                        String t_ = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                                        if (t_ != null) {
                                            Date date = FileDateUtils.parseDate(t_, "yyyy:MM:dd HH:mm:ss");
                                            if (date != null) {
                                                m.takenTime = date.getTime();
                                            }
                                        }
                                        Logger.logDebug("AlbumDbManager", "t_" + t_);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // This yyyy-MM-dd string is the grouping key and later becomes
                                // dateStr and each photo's date, so every date query in this class
                                // depends on this format.
                                m.date = FileDateUtils.formatWithPattern(m.takenTime, "yyyy-MM-dd");
                                String imageDateKey = m.date;
                                MomentsInfo momentsInfo;
                                // pictureCount counts every accepted photo of the day, before the
                                // ten-second spacing filter is applied.
                                if (momentsInfoMap.containsKey(imageDateKey)) {
                                    momentsInfo = momentsInfoMap.get(imageDateKey);
                                } else {
                                    momentsInfo = new MomentsInfo();
                                    momentsInfo.imageList = new ArrayList<>();
                                    momentsInfo.dateStr = imageDateKey;
                                    momentsInfoMap.put(imageDateKey, momentsInfo);
                                }
                                momentsInfo.imageList.add(m);
                                ++momentsInfo.pictureCount;
                            } else {
                                continue;
                            }
                        }
                        List<ImageDetail> newerImages = null;
                        // First progress step: 10 after grouping, before any day is stored.
                        if (prepareHandler != null) {
                            Message message = new Message();
                            message.what = 1;
                            AppConfig.scale += 10;
                            message.obj = AppConfig.scale;
                            prepareHandler.sendMessage(message);
                        }
                        // dateStr sorts as text in yyyy-MM-dd form, so descending order gives the
                        // newest day. This lookup does not filter isDeleted, so a deleted moment
                        // can still count as latest.
                        MomentsInfo latestMomentInfo = getLatestMoment();
                        if (latestMomentInfo != null) {
                            // All stored moment photos of that day, including soft-deleted ones,
                            // newest addTime first; the first element seeds the time cursor below.
                            newerImages = getAllImagesByDate(latestMomentInfo.dateStr, true);
                        } else {
                            try {
                                // With no moment stored at all, the draft directory is wiped
                                // before new moments are made; a failure is printed and the scan
                                // goes on.
                                FileUtil.deleteDir(VideoEditorApplication.getInstance().getDraftListManager().getDraftDir());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Logger.logInfo("AlbumDbManager", "initMomentsImages momentsInfoMap size: " + momentsInfoMap.size());
                        Iterator<Map.Entry<String, MomentsInfo>> iterator = momentsInfoMap.entrySet().iterator();
                        int count = 0;
                        // sortMode was reset to 0, so the per-day steps add up to 40. Example: 4
                        // days give a step of 10.0, so progress runs 10, 20, 30, 40, 50 and then
                        // 55 at the end.
                        float step = (AppConfig.sortMode + 40.0F) / (momentsInfoMap.size() == 0 ? 1 : momentsInfoMap.size());
                        for (; iterator.hasNext(); ) {
                            ++count;
                            Map.Entry<String, MomentsInfo> entry = iterator.next();
                            MomentsInfo m = entry.getValue();
                            Logger.logInfo("AlbumDbManager",
                                    "m.dateStr:" + m.dateStr + " , m.pictureCount:" + m.pictureCount + " , count: " + count);
                            // When notifying and a moment already exists, days before the latest
                            // day are ignored entirely; otherwise every grouped day is judged on
                            // its own.
                            if (isNotifyNew && latestMomentInfo != null) {
                                // A date that fails to parse throws ParseException, which the
                                // outer catch takes; the scan ends there with the result set so
                                // far.
                                if (simpleDateFormat.parse(m.dateStr).getTime() >= simpleDateFormat
                                        .parse(latestMomentInfo.dateStr).getTime()) {
                                    // On the latest day, only photos taken at least 10 s after the
                                    // cursor are considered. Example: with the cursor at 1000000,
                                    // a shot at 1005000 is skipped and one at 1012000 is taken,
                                    // which moves the cursor to 1012000.
                                    if (latestMomentInfo.dateStr.equals(m.dateStr)) {
                                        List<ImageDetail> localList = m.imageList;
                                        long t = 0;
                                        if (newerImages != null && newerImages.size() > 0) {
                                            t = newerImages.get(0).takenTime;
                                        }
                                        int andNotifyNum = 0;
                                        for (ImageDetail l : localList) {
                                            if (l.takenTime - t >= 10 * 1000) {
                                                t = l.takenTime;
                                                boolean known = false;
                                                // A photo counts as known when its path matches a
                                                // stored photo of that day; only unknown photos are
                                                // flagged, inserted and counted.
                                                for (ImageDetail n : newerImages) {
                                                    if (l.path.equals(n.path)) {
                                                        known = true;
                                                        break;
                                                    }
                                                }
                                                if (!known) {
                                                    l.momentFlag = 1;
                                                    insertImageIfAbsent(l);
                                                    ++andNotifyNum;
                                                    result = 2;
                                                    dataStr = m.dateStr;
                                                }
                                            }
                                        }
                                        // The count grows by the newly added photos, and isDraft
                                        // is set back to 0 so saveMomentDrafts builds this day's
                                        // draft again.
                                        if (andNotifyNum > 0) {
                                            Logger.logInfo("AlbumDbManager",
                                                    "initMomentsImages(): " + latestMomentInfo.dateStr + " | " + latestMomentInfo
                                                            .isDraft + " | " + latestMomentInfo.draftPath);
                                            latestMomentInfo.pictureCount += andNotifyNum;
                                            latestMomentInfo.isDraft = 0;
                                            dbHelper.saveOrUpdate(latestMomentInfo);
                                        }
                                    } else {
                                        // A later day needs at least 5 photos, and at least 5 must
                                        // survive the spacing filter before it becomes a moment.
                                        if (m.pictureCount >= 5) {
                                            List<ImageDetail> localList = m.imageList;
                                            List<ImageDetail> retList = new ArrayList<>();
                                            long t = 0;
                                            for (ImageDetail l : localList) {
                                                // The cursor starts at 0 and the absolute gap is
                                                // used. Example with times 20 s, 25 s, 40 s, 41 s
                                                // and 60 s: 20, 40 and 60 are kept, only 3, so the
                                                // day is dropped.
                                                if (Math.abs(l.takenTime - t) >= 10 * 1000) {
                                                    t = l.takenTime;
                                                    retList.add(l);
                                                }
                                            }
                                            if (retList.size() >= 5) {
                                                result = 3;
                                                dataStr = m.dateStr;
                                                for (ImageDetail l : retList) {
                                                    l.momentFlag = 1;
                                                    insertImageIfAbsent(l);
                                                }
                                                // The collage uses every photo of the day, not just
                                                // the spaced ones; if no file is produced, imagePath
                                                // keeps whatever value it had.
                                                String collageImage = collage.createCollageFile(localList, m.dateStr);
                                                if (collageImage != null) {
                                                    m.imagePath = collageImage;
                                                }
                                                m.isDraft = 0;
                                                m.draftPath = "";
                                                // Inserted only when no moment with this dateStr
                                                // exists, so a day already stored is never
                                                // overwritten by a rescan.
                                                insertMomentIfAbsent(m);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Same five-photo and ten-second rules as for a later day,
                                // reported as result 1.
                                if (m.pictureCount >= 5) {
                                    List<ImageDetail> localList = m.imageList;
                                    List<ImageDetail> retList = new ArrayList<>();
                                    long t = 0;
                                    for (ImageDetail l : localList) {
                                        if (Math.abs(l.takenTime - t) >= 10 * 1000) {
                                            t = l.takenTime;
                                            retList.add(l);
                                        }
                                    }
                                    if (retList.size() >= 5) {
                                        result = 1;
                                        dataStr = m.dateStr;
                                        for (ImageDetail l : retList) {
                                            l.momentFlag = 1;
                                            insertImageIfAbsent(l);
                                        }
                                        String collageImage = collage.createCollageFile(localList, m.dateStr);
                                        if (collageImage != null) {
                                            m.imagePath = collageImage;
                                        }
                                        m.isDraft = 0;
                                        m.draftPath = "";
                                        insertMomentIfAbsent(m);
                                    }
                                }
                            }
                            // One progress step per grouped day, whether or not the day was
                            // stored.
                            if (prepareHandler != null) {
                                Message message = new Message();
                                message.what = 1;
                                AppConfig.scale += step;
                                message.obj = AppConfig.scale;
                                prepareHandler.sendMessage(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.logInfo("AlbumDbManager", "result :" + result + " , dataStr:" + dataStr);
                if (prepareHandler != null) {
                    Message message = new Message();
                    message.what = 1;
                    AppConfig.scale += 5;
                    message.obj = AppConfig.scale;
                    prepareHandler.sendMessage(message);
                }

                // Delivered on the worker thread with an Integer result and a date string that may
                // be null.
                callback.onResult(result, dataStr);
            }
        }).start();
    }

    /**
     * Delegates with a fixed width argument; the cleanup and callback behaviour are those of
     * cleanMomentByDate.
     */
    public void cleanMoment(final String date, final ScanCallback callback) {
        cleanMomentByDate(date, 99999999, callback);
    }

    /**
     * Runs on a worker thread. It drops records of moment photos whose files are gone, then
     * deletes the moment row and its moment_<date>.jpg thumbnail if no non-deleted photo remains
     * for the date.
     */
    public void cleanMomentByDate(final String date, final int width, final ScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageDetail> validImageDetailList = new ArrayList<>();
                try {
                    List<ImageDetail> imageDetailList = getImagesByDate(date);
                    if (imageDetailList != null && imageDetailList.size() != 0) {
                        for (ImageDetail imageDetail : imageDetailList) {
                            File file = new File(imageDetail.path);
                            if (!file.exists()) {
                                deleteImageRecord(imageDetail);
                            } else {
                                validImageDetailList.add(imageDetail);
                            }
                        }
                        // Queried again after the deletions above, so it reflects only the rows
                        // that still exist.
                        List<ImageDetail> list = dbHelper.selector(ImageDetail.class)
                                .where("imageType", "=", "1")
                                .and("isDelete", "=", 0)
                                .and("date", "=", date)
                                .orderBy("time_modified", true).findAll();
                        if (list == null || list.size() == 0) {
                            dbHelper.execNonQuery("delete from momentsInfo where dateStr='" + escapeSql(date) + "'");
                            // Thumbnails live under the app's external files folder named by
                            // AppConfig.sdcardPath, one file per date.
                            String thumbPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/Android/data/" + AppConfig.sdcardPath + "/files/moment/";
                            String path = thumbPath + "moment_" + date + ".jpg";
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        // Also reached when the date has no non-deleted photos at all, so an empty
                        // moment is removed as well.
                        dbHelper.execNonQuery("delete from momentsInfo where dateStr='" + escapeSql(date) + "'");
                        String thumbPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/Android/data/" + AppConfig.sdcardPath + "/files/moment/";
                        String path = thumbPath + "moment_" + date + ".jpg";
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // onResult gets the photos whose files exist, in addTime descending order; onStart
                // is the signal that nothing is left to show. Both run on the worker thread.
                if (callback != null) {
                    if (validImageDetailList != null && validImageDetailList.size() > 0) {
                        callback.onResult(validImageDetailList, null);
                    } else {
                        callback.onStart();
                    }
                }
            }
        }).start();
    }

    /**
     * Non-deleted moment photos of one date, newest addTime first.
     */
    public List<ImageDetail> getImagesByDate(String date) {
        return getSortedImagesByDate(date, true);
    }

    /**
     * sortByDate true gives descending addTime and false gives ascending. The result is null when
     * the query throws.
     */
    public List<ImageDetail> getSortedImagesByDate(String date, boolean sortByDate) {
        List<ImageDetail> imageDetailList = null;
        try {
            imageDetailList = dbHelper.selector(ImageDetail.class)
                    .where("imageType", "=", "1")
                    .and("isDelete", "=", 0)
                    .and("date", "=", date)
                    .orderBy("addTime", sortByDate)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return imageDetailList;
    }

    /**
     * Like getSortedImagesByDate but keeps soft-deleted rows, so a scan can recognise photos the
     * user removed and not add them again.
     */
    public List<ImageDetail> getAllImagesByDate(String date, boolean sortByDate) {
        List<ImageDetail> imageDetailList = null;
        try {
            imageDetailList = dbHelper.selector(ImageDetail.class)
                    .where("imageType", "=", "1")
                    .and("date", "=", date)
                    .orderBy("addTime", sortByDate)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return imageDetailList;
    }

    /**
     * Moments not marked deleted, newest date first; null on a query error.
     */
    public List<MomentsInfo> getAllMoments() {
        List<MomentsInfo> momentsInfos = null;
        try {
            momentsInfos = dbHelper.selector(MomentsInfo.class).where("isDeleted", "=", 0).orderBy("dateStr", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return momentsInfos;
    }

    /**
     * draft 0 selects moments without a current draft and 1 those with one, as saveMomentDrafts
     * and removeImages set these values.
     */
    public List<MomentsInfo> getMomentsByDraft(int draft) {
        List<MomentsInfo> momentsInfos = null;
        try {
            momentsInfos = dbHelper.selector(MomentsInfo.class)
                    .where("isDeleted", "=", 0)
                    .and("isDraft", "=", draft).orderBy("dateStr", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return momentsInfos;
    }

    /**
     * Ignores isDeleted, unlike getAllMoments.
     */
    public MomentsInfo getLatestMoment() {
        MomentsInfo momentsInfo = null;
        try {
            momentsInfo = dbHelper.selector(MomentsInfo.class).orderBy("dateStr", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return momentsInfo;
    }

    /**
     * Null when the id exists with another isDraft value, or on error.
     */
    public MomentsInfo getMomentByIdAndDraft(int id, int draft) {
        MomentsInfo momentsInfo = null;
        try {
            momentsInfo = dbHelper.selector(MomentsInfo.class)
                    .where("dbId", "=", id)
                    .and("isDraft", "=", draft).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return momentsInfo;
    }

    /**
     * Looks up by exact dateStr, which must be in yyyy-MM-dd form to match.
     */
    public MomentsInfo getMomentByDate(String test) {
        MomentsInfo momentsInfo = null;
        try {
            momentsInfo = dbHelper.selector(MomentsInfo.class).where("dateStr", "=", test).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return momentsInfo;
    }

    /**
     * Matches on dbId only; null when absent or on error.
     */
    public MomentsInfo getMomentById(int id) {
        MomentsInfo momentsInfo = null;
        try {
            momentsInfo = dbHelper.selector(MomentsInfo.class).where("dbId", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return momentsInfo;
    }

    /**
     * saveOrUpdate replaces an existing row that has the same id, otherwise inserts a new one.
     */
    public void insertMoment(MomentsInfo momentsInfo) {
        try {
            dbHelper.saveOrUpdate(momentsInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by dateStr only: an existing row for that day is left as it is, even if the passed
     * object carries a new collage or count.
     */
    public void insertMomentIfAbsent(MomentsInfo momentsInfo) {
        try {
            MomentsInfo m = dbHelper.selector(MomentsInfo.class).where("dateStr", "=", momentsInfo.dateStr).findFirst();
            if (m == null) {
                dbHelper.save(momentsInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are judged by md5Path among non-deleted moment photos only, so a soft-deleted
     * copy does not stop the same photo being stored again.
     */
    public void insertImageIfAbsent(ImageDetail imageDetail) {
        imageDetail.imageType = 1; // a moment's photo: the moment queries read imageType 1
        try {
            ImageDetail i = dbHelper.selector(ImageDetail.class).where("imageType", "=", "1").and("md5Path", "=", imageDetail.md5Path).and("isDelete", "=", 0).findFirst();
            if (i == null) {
                dbHelper.save(imageDetail);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same per-id path rewrite as updateImagePaths, but for moment photos (imageType 1).
     */
    public void updateLocalImagePaths(List<ImageDetail> oldImageDetailList) {
        if (oldImageDetailList != null) {
            try {
                for (ImageDetail imageDetail : oldImageDetailList) {
                    dbHelper.execNonQuery(
                            "update imageDetailInfo set path='" + escapeSql(imageDetail.path) + "' where id=" + imageDetail.id + " and imageType=1");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * removeFile true deletes rows outright, false only sets isDelete=1. The follow-up reads only
     * the first item's date, so photos of other dates in the list get no moment update.
     */
    public void removeImages(List<ImageDetail> imageDetailList, boolean removeFile, Context context) {
        try {
            if (imageDetailList != null && imageDetailList.size() > 0) {
                if (removeFile) {
                    // Used as a set of dates already handled, so each day's draft is dropped once
                    // however many of its photos are removed.
                    Map<String, Integer> test = new HashMap<>();
                    for (ImageDetail imageDetail : imageDetailList) {
                        dbHelper.execNonQuery("delete from imageDetailInfo where path = '" + escapeSql(imageDetail.path) + "' and imageType=1");
                        if (!test.containsKey(imageDetail.date)) {
                            test.put(imageDetail.date, 1);
                            // Only a moment that currently has a draft is touched: its draft file
                            // is deleted and it is marked draft-less so a later save rebuilds it.
                            MomentsInfo momentsInfo = dbHelper.selector(MomentsInfo.class).where("dateStr", "=", imageDetail.date).and("isDraft", "=", 1).findFirst();
                            if (momentsInfo != null) {
                                if (!TextUtils.isEmpty(momentsInfo.draftPath)) {
                                    FileUtil.deleteFile(momentsInfo.draftPath);
                                    momentsInfo.isDraft = 0;
                                    momentsInfo.draftPath = "";
                                    dbHelper.saveOrUpdate(momentsInfo);
                                }
                            }
                        }
                    }
                    test.clear();
                } else {
                    for (ImageDetail imageDetail : imageDetailList) {
                        dbHelper.execNonQuery("update imageDetailInfo set isDelete=1 where path = '" + escapeSql(imageDetail.path) + "' and imageType=1");
                    }
                }
                // Counts what is left of the first item's day after the removal.
                List<ImageDetail> list = dbHelper.selector(ImageDetail.class).where("imageType", "=", "1").and("isDelete", "=", 0).and("date", "=", imageDetailList.get(0).date).orderBy("addTime", true).findAll();
                if (list == null || list.size() == 0) {
                    // An emptied day loses its moment row and thumbnail, mirroring
                    // cleanMomentByDate.
                    dbHelper.execNonQuery("delete from momentsInfo where dateStr='" + escapeSql(imageDetailList.get(0).date) + "'");
                    String thumbPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Android/data/" + AppConfig.sdcardPath + "/files/moment/";
                    String path = thumbPath + "moment_" + imageDetailList.get(0).date + ".jpg";
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    MomentsInfo momentsInfo = dbHelper.selector(MomentsInfo.class).where("dateStr", "=", imageDetailList.get(0).date).findFirst();
                    if (momentsInfo != null) {
                        if (!TextUtils.isEmpty(momentsInfo.draftPath)) {
                            // The draft file is deleted even when pictureCount is already 0, but
                            // the flags are reset only inside the branch below.
                            FileUtil.deleteFile(momentsInfo.draftPath);
                        }
                        if (momentsInfo.pictureCount > 0) {
                            // The count is clamped at zero. Example: 6 stored and 8 removed gives
                            // -2, stored as 0.
                            momentsInfo.pictureCount -= imageDetailList.size();
                            momentsInfo.pictureCount = momentsInfo.pictureCount < 0 ? 0 : momentsInfo.pictureCount;
                            momentsInfo.isDraft = 0;
                            momentsInfo.draftPath = "";
                            dbHelper.saveOrUpdate(momentsInfo);
                        }
                        // After a soft delete, drafts are rebuilt on a new thread for every moment
                        // with isDraft 0, including this one.
                        if (!removeFile) {
                            saveMomentDrafts(VideoEditorApplication.appContext);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteImage; cleanMomentByDate uses it to drop records whose file has vanished.
     */
    public void deleteImageRecord(ImageDetail imageDetail) {
        try {
            dbHelper.delete(imageDetail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog on the calling thread. The callback then runs on cleanMomentByDate's worker
     * thread, which builds the project and starts the activity, so the handler is needed to
     * dismiss the dialog on its own thread.
     */
    public void openMomentByDate(final Activity activity, final Handler handler, String date, final boolean flag, final boolean clickImage) {
        showLoading(activity);
        cleanMomentByDate(date, 120, new ScanCallback() {
            @Override
            public void onResult(Object o, Object o1) {
                if (o != null) {
                    List<ImageDetail> list = (List<ImageDetail>) o;
                    if (list.size() == 0) {
                        hideLoading(activity, handler);
                        return;
                    }
                    // The list arrives newest-first, so reversing it puts the project clips in
                    // ascending addTime order.
                    Collections.reverse(list);
                    // flag becomes the trim switch in buildMediaDatabase: when true, videos longer
                    // than 4000 ms are cut to 4000 ms.
                    MediaDatabase mediaDatabase = createMediaDatabase(activity, list, flag, true, true);
                    if (mediaDatabase != null) {
                        startHighlightActivity(activity, mediaDatabase, AppConfig.modeList, clickImage);
                    }
                }
                // Reached after a launch or when the project came out null, so the dialog is
                // dismissed in both cases.
                hideLoading(activity, handler);
            }

            @Override
            public void onStart() {
                hideLoading(activity, handler);
            }
        });
    }

    /**
     * Builds on a new thread. imageReversed copies the list backwards without changing the
     * caller's list, and clickImage is the trim switch; the activity is always started with
     * fromImage false.
     */
    public void openMomentImages(final Activity activity, final Handler handler, final List<ImageDetail> list, final boolean imageReversed, final boolean clickImage) {
        showLoading(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (imageReversed) {
                    List<ImageDetail> newList = new ArrayList<>();
                    for (int i = list.size() - 1; i >= 0; --i) {
                        newList.add(list.get(i));
                    }
                    MediaDatabase mediaDatabase = createMediaDatabase(
                            activity, newList, clickImage, true, true);
                    if (mediaDatabase != null) {
                        startHighlightActivity(activity, mediaDatabase, AppConfig.modeList, false);
                    }
                } else {
                    MediaDatabase mediaDatabase = createMediaDatabase(
                            activity, list, clickImage, true, true);
                    if (mediaDatabase != null) {
                        startHighlightActivity(activity, mediaDatabase, AppConfig.modeList, false);
                    }
                }

                hideLoading(activity, handler);
            }
        }).start();
    }

    /**
     * Always asks for theme music and theme timing; b and b2 are forwarded as the s2 and s3
     * arguments of addClip.
     */
    private MediaDatabase createMediaDatabase(Context context, List<ImageDetail> imageDetailList, boolean flag, boolean b, boolean b2) {
        return buildMediaDatabase(context, imageDetailList, flag, true, true, b, b2);
    }

    /**
     * Creates the save folder if needed and adds each path as a clip. Videos under 200 ms are
     * dropped, and with s true videos over 4000 ms get endTime 4000. A failing clip is logged and
     * skipped.
     */
    public MediaDatabase buildMediaDatabase(Context activity, List<ImageDetail> imageDetailList, boolean s, boolean themeMusic, boolean themeTime, boolean s2, boolean s3) {
        String pstrSaveFolder = GalleryPaths.getGalleryDirForMode(3);
        String pstrSavefileName = VideoEditorApplication.getTempDirPath();

        File file = new File(pstrSaveFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        MediaDatabase mediaDatabase = new MediaDatabase(pstrSaveFolder, pstrSavefileName);
        Logger.logDebug("AlbumDbManager", "mMediaDB : " + mediaDatabase);
        for (ImageDetail imageInfo : imageDetailList) {
            try {
                if (mediaDatabase.addClip(imageInfo.path, "image/video", s2, true, themeTime, s3) == 0) {
                    // The clip just added is the last one in the array, which is why its index is
                    // size minus one.
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    // Example: a 150 ms video is removed again; a 6000 ms video is cut to 4000
                    // when s is true and kept whole when s is false.
                    if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE && mediaClip.duration < 200) {
                        mediaDatabase.deleteClip(mediaClip.path);
                    } else {
                        if (s && mediaClip.mediaType == VideoEditData.VIDEO_TYPE && mediaClip.duration > 4000) {
                            mediaClip.endTime = 4000;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logDebug("AlbumDbManager", "imageInfo.path : " + (imageInfo != null ? imageInfo.path : "NULL"));
                e.printStackTrace();
            }
        }
        // Null means no usable clip; every caller here checks for it before use.
        if (mediaDatabase.getClipArray().size() == 0) {
            return null;
        }
        if (themeMusic) {
            // Theme id 60001 is loaded for every project built with theme music; s also decides
            // musicset_video on the first sound.
            applyThemeMusic(activity, mediaDatabase, 60001, s);
        }
        return mediaDatabase;
    }

    public void startHighlightActivity(Context context, MediaDatabase previewProjectDatabase, int source, boolean fromImage) {
        // Only indexes 1 to 3 of the result are used: width, height and the 1080p flag.
        int[] outputSize = computeOutputSize(previewProjectDatabase);
        int s2 = outputSize[1];
        int s3 = outputSize[2];
        int s4 = outputSize[3];
        Intent intent = new Intent(context, MomentHighlightActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("load_type", "image/video");
        bundle.putString("editor_type", "editor_video");
        // The whole project travels as a Serializable extra, so MediaDatabase and everything it
        // holds must serialise.
        bundle.putSerializable("serializableImgData", previewProjectDatabase);
        intent.putExtras(bundle);
        intent.putExtra("selected", 0);
        intent.putExtra("isone_clip", "true");
        intent.putExtra("glWidthEditor", s2);
        intent.putExtra("glHeightEditor", s3);
        intent.putExtra("isPlaying", true);
        intent.putExtra("isClip1080p", s4 == 1);
        intent.putExtra("source", source);
        intent.putExtra("isClickVideoHighlight", fromImage);
        context.startActivity(intent);
    }

    /**
     * Same extras as startHighlightActivity plus justShow=true.
     */
    public void startHighlightJustShow(Context context, MediaDatabase previewProjectDatabase, int source, boolean fromImage) {
        int[] outputSize = computeOutputSize(previewProjectDatabase);
        int s2 = outputSize[1];
        int s3 = outputSize[2];
        int s4 = outputSize[3];
        Intent intent = new Intent(context, MomentHighlightActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("load_type", "image/video");
        bundle.putString("editor_type", "editor_video");
        bundle.putSerializable("serializableImgData", previewProjectDatabase);
        intent.putExtras(bundle);
        intent.putExtra("selected", 0);
        intent.putExtra("isone_clip", "true");
        intent.putExtra("glWidthEditor", s2);
        intent.putExtra("glHeightEditor", s3);
        intent.putExtra("isPlaying", true);
        intent.putExtra("isClip1080p", s4 == 1);
        intent.putExtra("source", source);
        intent.putExtra("isClickVideoHighlight", fromImage);
        intent.putExtra("justShow", true);
        context.startActivity(intent);
    }

    /**
     * Clears the title, loads and applies the theme, sets FxConfig background state, then adds one
     * music track; theme music is used only when the project has no sound or only a theme sound
     * and the theme loaded.
     */
    public void applyThemeMusic(final Context context, final MediaDatabase mMediaDB, final int pipJionThemeId, final boolean flag) {
        int tmpDuration = 0;
        mMediaDB.titleEntity = null;
        ThemeU3DEntity tmpThemeU3D = FxManager.loadThemeInfo(pipJionThemeId, 0);
        // The third argument is always false, because the literal "image/video" never equals
        // "image".
        mMediaDB.initThemeU3D(tmpThemeU3D, true, "image/video" != null && "image/video".equals("image"));
        applyThemeBackground(mMediaDB, tmpThemeU3D);
        mMediaDB.setThemeU3dEntity(tmpThemeU3D);
        ArrayList<SoundEntity> soundList = mMediaDB.getSoundList();
        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme))
                && tmpThemeU3D != null) {
            try {
                if (soundList != null) {
                    // Existing theme sound is removed first so the new track becomes the only
                    // entry and index 0 below refers to it.
                    soundList.clear();
                    mMediaDB.upCameraClipAudio();
                }
                int tmpVideoTotalDuration = mMediaDB.getTotalDuration();
                String musicName = "";
                String musicPath = "";
                if (TextUtils.isEmpty(tmpThemeU3D.musicConfig)) {
                    // Picks an index from 1 to size-1, so the first key in iteration order is
                    // never chosen. Example: 5 entries give nextInt(4)+1, that is 1 to 4. Fewer
                    // than 2 entries make nextInt throw; here the surrounding catch absorbs it.
                    int nindex = new Random().nextInt(VideoEditorApplication.getMusicMap().size() - 1) + 1;
                    int n1 = 0;
                    // Walks the keys until the counter reaches the random index, then stops
                    // whether or not a track was added.
                    for (String key : VideoEditorApplication.getMusicMap().keySet()) {
                        if (n1 == nindex) {
                            Map<String, String> musicPathMap = VideoEditorApplication.getMusicMap().get(key);
                            if (musicPathMap != null && musicPathMap.size() > 0) {
                                musicPath = GalleryPaths.getPreloadMusicDir() + musicPathMap.get("fileName");
                                File musicFile = new File(musicPath);
                                if (musicFile.exists()) {
                                    // The duration is stored as text; a non-numeric value throws,
                                    // and the outer catch leaves the project without music.
                                    int nDuration = Integer.valueOf(musicPathMap.get("duration"));
                                    mMediaDB.addClipAudio(musicPathMap.get("musicName"), musicPath, 0,
                                            nDuration, nDuration, true, 0, tmpVideoTotalDuration, false, true);
                                    if (flag) {
                                        mMediaDB.getSoundList().get(0).musicset_video = 0;
                                    }
                                }
                            }
                            break;
                        }
                        n1++;
                    }
                } else if (tmpThemeU3D.musicConfig.startsWith("{")
                        && tmpThemeU3D.musicConfig.endsWith("}")) {
                    try {
                        JSONObject musicJSON = new JSONObject(tmpThemeU3D.musicConfig);
                        musicPath = tmpThemeU3D.u3dThemePath + musicJSON.getString("path");
                        File musicFile = new File(musicPath);
                        // A missing bundled file returns with no music added, leaving the sound
                        // list empty after the clear above.
                        if (!musicFile.exists()) {
                            return;
                        }
                        String currentLanguage = DeviceUtil.getLanguage();
                        String currentCountry = DeviceUtil.getLocaleName();
                        // Title lookup order is language, then locale name, then "en"; when none
                        // is present the title stays empty.
                        if (!musicJSON.isNull(currentLanguage)) {
                            musicName = musicJSON.getString(currentLanguage);
                        } else if (!musicJSON.isNull(currentCountry)) {
                            musicName = musicJSON.getString(currentCountry);
                        } else if (!musicJSON.isNull("en")) {
                            musicName = musicJSON.getString("en");
                        }
                        try {
                            Uri u = Uri.parse(musicPath);
                            // MediaPlayer.create returns null when it cannot open the file, so
                            // getDuration then throws and the fallback prepares a fresh player
                            // straight from the path.
                            MediaPlayer mp = MediaPlayer.create(context, u);
                            tmpDuration = mp.getDuration();
                            mp.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            MediaPlayer mp = new MediaPlayer();
                            try {
                                mp.setDataSource(musicPath);
                                mp.prepare();
                                tmpDuration = mp.getDuration();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            } finally {
                                mp.release();
                            }
                        }
                        // The track is added only when a positive duration was measured.
                        if (tmpDuration > 0) {
                            mMediaDB.addClipAudio(musicName, musicPath, 0,
                                    tmpDuration, tmpDuration, true, 0, tmpVideoTotalDuration, false, true);
                            if (flag) {
                                mMediaDB.getSoundList().get(0).musicset_video = 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // Otherwise musicConfig is a key of the preloaded music map; an unknown key
                    // adds no music.
                    Map<String, String> musicPathMap = VideoEditorApplication.getMusicMap().get(tmpThemeU3D.musicConfig);
                    if (musicPathMap != null) {
                        musicPath = GalleryPaths.getPreloadMusicDir() + musicPathMap.get("fileName");
                        File musicFile = new File(musicPath);
                        if (musicFile.exists()) {
                            int nDuration = Integer.valueOf(musicPathMap.get("duration"));
                            mMediaDB.addClipAudio(musicPathMap.get("musicName"), musicPath, 0,
                                    nDuration, nDuration, true, 0, tmpVideoTotalDuration, false, true);
                            if (flag) {
                                mMediaDB.getSoundList().get(0).musicset_video = 0;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // no theme music to use: pick a random built-in track
            int tmpVideoTotalDuration = mMediaDB.getTotalDuration();
            // Same random choice as above but with no try around it, so a map with fewer than 2
            // entries or a bad duration throws out to the caller.
            int nindex = new Random().nextInt(VideoEditorApplication.getMusicMap().size() - 1) + 1;
            int n1 = 0;
            for (String key : VideoEditorApplication.getMusicMap().keySet()) {
                if (n1 == nindex) {
                    Map<String, String> musicPathMap = VideoEditorApplication.getMusicMap().get(key);
                    if (musicPathMap != null && musicPathMap.size() > 0) {
                        String musicPath = GalleryPaths.getPreloadMusicDir() + musicPathMap.get("fileName");
                        File musicFile = new File(musicPath);
                        if (musicFile.exists()) {
                            int nDuration = Integer.valueOf(musicPathMap.get("duration"));
                            mMediaDB.addClipAudio(musicPathMap.get("musicName"), musicPath, 0,
                                    nDuration, nDuration, true, 0, tmpVideoTotalDuration, false, true);
                            if (flag) {
                                mMediaDB.getSoundList().get(0).musicset_video = 0;
                            }
                        }
                    }
                    break;
                }
                n1++;
            }
        }
    }

    /**
     * Writes global FxConfig state. The theme's backgroundColor sets the mode: 1 white, 2 black, 3
     * black with isDebugBuild true only when enableBlur is on. Example: mode 3 with blur off falls
     * back to mode 2.
     */
    private void applyThemeBackground(final MediaDatabase mMediaDB, final ThemeU3DEntity tmpThemeU3D) {
        FxConfig.clearColorMode = 2;
        FxConfig.backgroundColor = Color.BLACK;
        FxConfig.isDebugBuild = false;
        if (tmpThemeU3D == null) {
            mMediaDB.background_color = 2;
            FxConfig.clearColorMode = 2;
            FxConfig.backgroundColor = Color.BLACK;
            FxConfig.isDebugBuild = false;
        } else {
            // Values other than 1, 2 and 3 are copied into clearColorMode as they are and keep the
            // black background set above.
            mMediaDB.background_color = tmpThemeU3D.backgroundColor;
            FxConfig.clearColorMode = tmpThemeU3D.backgroundColor;
            FxConfig.isDebugBuild = false;
            if (FxConfig.clearColorMode == 1) {
                FxConfig.backgroundColor = Color.WHITE;
            } else if (FxConfig.clearColorMode == 2) {
                FxConfig.backgroundColor = Color.BLACK;
            } else if (FxConfig.clearColorMode == 3) {
                FxConfig.backgroundColor = Color.BLACK;
                FxConfig.isDebugBuild = true;
                if (!FxConfig.enableBlur) {
                    FxConfig.clearColorMode = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.isDebugBuild = false;
                }
            }
        }
    }

    public void showLoading(Activity activity) {
        // The cancelable variant; showProgress below uses the not-cancelable one, and both
        // overwrite the shared field.
        loadingDialog = WheelProgressDialog.createBlueProgress(activity);
        loadingDialog.show();
    }

    public void showProgress(Activity activity) {
        loadingDialog = WheelProgressDialog.createBlueProgressNotCancelable(activity);
        loadingDialog.show();
    }

    /**
     * With a handler, the dismiss is posted to that handler's thread, which the worker-thread
     * callers depend on. Without one it runs on the calling thread. A finishing activity leaves
     * the field set.
     */
    public void hideLoading(final Activity activity, Handler handler) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回4个参数 0视频类型 1视频宽度 2视频高度 3是否是1080P
     */
    public int[] computeOutputSize(MediaDatabase mMediaDB) {
        //获取屏幕宽高
        final int s = VideoEditorApplication.screenWidth;
        // The screen height is used only as a cap on the final height, while most modes size
        // themselves from the screen width s.
        final int heightEditor = VideoEditorApplication.screenHeight;
        // With no project or no clip list, the result is a square of the screen width with type 0
        // and the 1080p flag off.
        if (mMediaDB == null)
            return new int[]{0, s, s, 0};
        ArrayList<MediaClip> mListMediaClip = mMediaDB.getClipArray();
        if (mListMediaClip == null)
            return new int[]{0, s, s, 0};
        // getClipType returns a three-slot array: Integer clip type, a list of MediaClipBean, and
        // a Boolean for the last result slot; these casts rely on that layout.
        Object[] vect = mMediaDB.getClipType();
        int typeClip = (Integer) vect[0];
        ArrayList<MediaClipBean> mMediaClipBeans = (ArrayList<MediaClipBean>) vect[1];
        boolean has_qt_rex = (Boolean) vect[2];
        int video_mode = mMediaDB.videoMode;
        // Example: typeClip 3 under a theme id above 1 gives video_mode 1, a square output. An
        // unknown type keeps the project's own mode.
        if (video_mode == -1 || (mMediaDB.getFxThemeU3DEntity() != null && mMediaDB.getFxThemeU3DEntity().fxThemeId > 1)) {
            // 按片段类型选择输出模式
            switch (typeClip) {
                case 0:
                case 1:
                    video_mode = 0;
                    break;
                case 2:
                    video_mode = 2;
                    break;
                case 3:
                    video_mode = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is written back only when there is no theme or its id is at most 0; for
        // themes it is used only inside this call.
        if (mMediaDB.getFxThemeU3DEntity() == null || mMediaDB.getFxThemeU3DEntity().fxThemeId <= 0) {
            mMediaDB.videoMode = video_mode;
        }
        Logger.logError("AlbumDbManager", "videoMode:" + mMediaDB.videoMode);
        // 获取到片段的数量
        final int n_count_clip = mListMediaClip.size();
        int mWidthEditor = 0;
        int mHeightEditor = 0;

        switch (video_mode) {
            case 0:
            {
                // Example: s = 1080 gives 1080 × 607 (1080·9/16 in integer division).
                if (typeClip == 2) {
                    int tmp_width = s;
                    int tmp_height = s * 9 / 16;
                    mWidthEditor = tmp_width;
                    mHeightEditor = tmp_height;

                } else {
                    // 选择宽高比最大的一个为基准
                    FxConfig.enableNoise = true;
                    int tmp_width = 0;
                    int tmp_height = 0;
                    int max_attr_clip_index = 0;
                    float max_attr = 0;
                    int mMediaClipBeanSize = mMediaClipBeans.size();
                    if (mMediaClipBeanSize == 0) {
                        mWidthEditor = s;
                        mHeightEditor = s;
                        break;
                    }
                    // Only landscape-flagged clips (orientationType 0) with a width are compared;
                    // when none qualifies the index stays 0 and the first bean is used.
                    for (int i = 0; i < mMediaClipBeanSize; i++) {
                        MediaClipBean mediaClipBean = mMediaClipBeans.get(i);
                        if (mediaClipBean.width == 0 || mediaClipBean.orientationType != 0) {
                            continue;
                        }
                        ;
                        float tmp_attr = ((float) (mediaClipBean.width * 1.0f / mediaClipBean.height));
                        if (tmp_attr > max_attr) {
                            max_attr = tmp_attr;
                            max_attr_clip_index = i;
                        }
                    }

                    MediaClipBean mSingleMediaClipBean = mMediaClipBeans.get(max_attr_clip_index);

                    tmp_width = mSingleMediaClipBean.width;
                    tmp_height = mSingleMediaClipBean.height;
                    if (mSingleMediaClipBean.width == 0) {
                        mWidthEditor = s;
                        mHeightEditor = s;
                    } else {
                        // Example with s = 1080: a 4000×3000 clip gives height 810, ratio 0.75,
                        // kept. A 3000×1000 clip gives 360, below 0.5625 of the width, so the
                        // height is raised to 607.
                        mWidthEditor = s;
                        mHeightEditor = mSingleMediaClipBean.height * s / mSingleMediaClipBean.width;
                    }
                    if ((float) (mHeightEditor) / (float) (s) < 0.5625) {
                        int heightTmp = s * 9 / 16;
                        mHeightEditor = heightTmp;
                    }
                }
                break;
            }
            case 1: // 比例1:1
            {
                // Square output also sets global FxConfig flags that later renders read.
                FxConfig.enableNoise = false;
                FxConfig.debugMode = true;
                int tmp_width = s;
                int tmp_height = s;
                mWidthEditor = tmp_width;
                mHeightEditor = tmp_height;
                break;
            }
            case 2:
            {
                FxConfig.enableNoise = true;
                int tmp_width = 0;
                int tmp_height = 0;
                int max_attr_clip_index = 0;
                float max_attr = 0;
                int mMediaClipBeanSize = mMediaClipBeans.size();
                if (mMediaClipBeanSize == 0) {
                    mWidthEditor = s;
                    mHeightEditor = s;
                    break;
                }
                // Picks the widest clip with a non-zero height; the output height is s and the
                // width follows that clip's aspect.
                for (int i = 0; i < mMediaClipBeanSize; i++) {
                    MediaClipBean mediaClipBean = mMediaClipBeans.get(i);
                    if (mediaClipBean.height == 0) {
                        continue;
                    }
                    ;
                    float tmp_attr = (mediaClipBean.width * 1.0f / mediaClipBean.height);
                    if (tmp_attr > max_attr) {
                        max_attr = tmp_attr;
                        max_attr_clip_index = i;
                    }
                }
                MediaClipBean mSingleMediaClipBean = mMediaClipBeans.get(max_attr_clip_index);
                tmp_width = mSingleMediaClipBean.width;
                tmp_height = mSingleMediaClipBean.height;
                if (mSingleMediaClipBean.width == 0) {
                    mHeightEditor = s;
                    mWidthEditor = s;
                } else {
                    mHeightEditor = s;
                    // Example with s = 1080: a 1080×1920 clip gives width 1080·1080/1920 = 607 and
                    // height 1080.
                    mWidthEditor = mSingleMediaClipBean.width * s / mSingleMediaClipBean.height;
                }
                break;
            }
            default:
                mWidthEditor = s;
                mHeightEditor = s;
                break;
        }
        // 设置默认预览分辨率
        if (mWidthEditor > s) {
            mWidthEditor = s;
        }
        if (mHeightEditor > heightEditor) {
            mHeightEditor = heightEditor;
        }
        // Under a theme the size snaps to one of five shapes by aspect: below 9/14 gives 9:16
        // portrait, below 0.9 gives 3:4, up to 10/9 gives square, up to 14/9 gives 4:3, and wider
        // gives 16:9.
        if (mMediaDB.getFxThemeU3DEntity() != null && mMediaDB.getFxThemeU3DEntity().fxThemeId > 1) {
            if (((float) mWidthEditor / (float) mHeightEditor) < (9.0 / 14.0)) {
                mHeightEditor = s;
                mWidthEditor = (int) ((9.0 * s) / 16.0);
                FxConfig.debugMode = true;
            } else if (((float) mWidthEditor / (float) mHeightEditor) < 0.9) {
                mHeightEditor = s;
                mWidthEditor = (int) ((3.0 * s) / 4.0);
                FxConfig.debugMode = true;
            } else if (((float) mWidthEditor / (float) mHeightEditor) <= (10.0 / 9.0)) {
                FxConfig.debugMode = true;
                mWidthEditor = s;
                mHeightEditor = s;
            } else if (((float) mWidthEditor / (float) mHeightEditor) <= (14.0 / 9.0)) {
                FxConfig.debugMode = true;
                mWidthEditor = s;
                mHeightEditor = (int) ((3.0 * s) / 4.0);
            } else {
                FxConfig.debugMode = true;
                mWidthEditor = s;
                mHeightEditor = (int) ((9.0 * s) / 16.0);
            }
        }
        Logger.logError("AlbumDbManager", "after videoMode:" + mMediaDB.videoMode);
        // Slot 0 is the clip type, slots 1 and 2 the chosen size, and slot 3 is 1 when the third
        // getClipType value is true.
        return new int[]{typeClip, mWidthEditor, mHeightEditor, has_qt_rex ? 1 : 0};
    }

    /**
     * On a new thread, rebuilds a draft for every non-deleted moment with isDraft 0, using its
     * photos in ascending addTime. A saved draft marks the moment isDraft 1 with its path. All
     * drafts in one run share curTime.
     */
    public void saveMomentDrafts(final Context context) {
        new Thread() {
            @Override
            public void run() {
                List<MomentsInfo> draftsList = getMomentsByDraft(0);
                if (draftsList == null || draftsList.size() == 0) {
                    return;
                }
                DraftListManager draftListManager = VideoEditorApplication.getInstance().getDraftListManager();
                long curTime = System.currentTimeMillis();
                for (MomentsInfo momentsInfo : draftsList) {
                    List<ImageDetail> imageDetailList = getSortedImagesByDate(momentsInfo.dateStr, false);
                    if (imageDetailList == null || imageDetailList.size() == 0) {
                        continue;
                    }
                    MediaDatabase mediaDatabase = createMediaDatabase(context, imageDetailList, true, false, false);
                    if (mediaDatabase == null) {
                        continue;
                    }
                    DraftBean item = new DraftBean();
                    // An appended first clip is not used as the cover; the next clip's path is
                    // used then.
                    if (mediaDatabase.getClipArray().get(0).isAppendClip) {
                        item.showPicPath = mediaDatabase.getClipArray().get(1).path;
                    } else {
                        item.showPicPath = mediaDatabase.getClipArray().get(0).path;
                    }
                    item.editorTime = curTime;
                    item.showTime = curTime;
                    if (TextUtils.isEmpty(momentsInfo.draftPath)) {
                        // A moment without a draft path gets a new file name built from curTime
                        // and its dbId; an existing path is reused so the same draft file is
                        // overwritten.
                        item.filePath = draftListManager.getDraftDir() + draftListManager.buildDraftFileName(curTime, momentsInfo.dbId + "");
                    } else {
                        item.filePath = momentsInfo.draftPath;
                    }
                    item.versionCode = DeviceUtil.getVersionCode(context);
                    item.previewProjectDatabase = mediaDatabase;
                    item.draftId = momentsInfo.dbId;
                    boolean result = draftListManager.saveDraft(item);
                    Logger.logInfo("AlbumDbManager", "saveMomentDraftBoxThread(): " + momentsInfo.dateStr + " | " + result + " | " + item.filePath);
                    if (result) {
                        momentsInfo.isDraft = 1;
                        momentsInfo.draftPath = item.filePath;
                        try {
                            dbHelper.saveOrUpdate(momentsInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * On a new thread, writes one draft per video that has images, at a path derived from absPath.
     * Existing draft files are skipped, no clip is trimmed, and the save result is not recorded
     * anywhere.
     */
    public void saveVideoDrafts(final Context context, final List<ImageInfo> videoList) {
        new Thread() {
            @Override
            public void run() {
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                DraftListManager draftListManager = VideoEditorApplication.getInstance().getDraftListManager();
                long curTime = System.currentTimeMillis();
                for (ImageInfo imageInfo : videoList) {
                    if (imageInfo.images == null || imageInfo.images.size() == 0) {
                        continue;
                    }
                    String destVideoPath = draftListManager.getDraftPath(imageInfo.absPath);
                    if (FileUtil.fileExists(destVideoPath)) {
                        continue;
                    }
                    MediaDatabase mediaDatabase = createMediaDatabase(context, imageInfo.images, false, false, false);
                    if (mediaDatabase == null) {
                        continue;
                    }
                    DraftBean item = new DraftBean();
                    if (mediaDatabase.getClipArray().get(0).isAppendClip) {
                        item.showPicPath = mediaDatabase.getClipArray().get(1).path;
                    } else {
                        item.showPicPath = mediaDatabase.getClipArray().get(0).path;
                    }
                    item.editorTime = curTime;
                    item.showTime = curTime;
                    item.filePath = destVideoPath;
                    item.versionCode = DeviceUtil.getVersionCode(context);
                    item.previewProjectDatabase = mediaDatabase;
                    item.draftId = 0;
                    draftListManager.saveDraft(item);
                }
            }
        }.start();
    }

    /**
     * Cloud entries are imageType 4 rows matched by exact path; null when absent or on error.
     */
    public ImageDetail getCloudImageByPath(String cloudImagePath) {
        try {
            return dbHelper.selector(ImageDetail.class)
                    .where("path", "=", cloudImagePath)
                    .and("imageType", "=", "4").findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves as-is with no type forcing or duplicate check; the caller sets imageType.
     */
    public void insertImageRecord(ImageDetail imageDetail) {
        try {
            dbHelper.save(imageDetail);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
