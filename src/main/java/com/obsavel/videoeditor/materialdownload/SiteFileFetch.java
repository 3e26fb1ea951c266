/*
 * Downloads one material archive for a SiteInfoBean on its own thread, resumes from a partial temp
 * file, then unzips the archive and records the result. The constructor compares the temp file
 * with the size stored in a ".size" file beside it, and finishes at once if the file is complete.
 * run() gets the total size from fetchFileSize and stores it with writeSizeFile. It then streams a
 * ranged GET into FileAccess and passes each chunk to updateProgress until the completion check
 * leads to unzip and finishDownload. Failures are retried up to maxRetry times before onError, and
 * the stop flag set by cancel is checked between chunks.
 */
package com.obsavel.videoeditor.materialdownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.FileAccess;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.text.TextFileUtil;
import com.obsavel.videoeditor.net.AppStartConfigLoader;
import com.obsavel.videoeditor.net.HttpRequestHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.UrlEncoder;
import com.obsavel.videoeditor.util.ZipUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 下载线程
 *
 */
@SuppressLint("HandlerLeak")
public class SiteFileFetch extends Thread {
    /**
     * The bean being downloaded. The constructor links it back to this thread through
     * siteFileFecth, and progress, size and state are written into it as the download runs.
     */
    private SiteInfoBean siteInfo = null;
    /**
     * Total size reported by the server: -1 while unknown or after a failed lookup, and -2 when
     * fetchFileSize saw an HTTP status of 400 or more. run() downloads only when the value is none
     * of -1, 0 or -2.
     */
    private long nfileSize = -1;
    /**
     * Bytes already on disk plus bytes received, accumulated by updateProgress and cast to int for
     * siteInfo.downloadLength.
     */
    private long downloadSize = 0;
    private File tempFile;
    /**
     * True when no temp file existed at construction. run() then fetches the size, and this stays
     * true until writeSizeFile succeeds, so a failed write repeats the size lookup on the next
     * pass.
     */
    private boolean first = true;

    /**
     * Companion file holding the total size as a 4-byte int written by writeSizeFile. It is used
     * to tell whether an existing temp file is complete.
     */
    private File sizeFile;
    private DataOutputStream tempFileOutput;
    public boolean downloading = false;
    /**
     * Checked at the start of run() and between chunks in the read loop. It is set by
     * cancel/markCanceled, by the completion check and by the ProtocolException handler.
     */
    public boolean stop = false;
    /**
     * Set only when the constructor found the temp file already complete and finished it.
     */
    public boolean finished = false;
    /**
     * Writer for the downloaded bytes, recreated on each connection attempt with the current
     * resume offset.
     */
    private FileAccess fileAccess = null;

    private final Handler handler = new Handler();

    /**
     * Both messages are read from application resources when the class is first loaded, so the
     * VideoEditorApplication instance must already exist by then.
     */
    private static final String sdFullFailMessage = VideoEditorApplication.getInstance().getResources().getString(R.string.download_sd_full_fail);
    private static final String retryFailMessage = VideoEditorApplication.getInstance().getResources().getString(R.string.download_fail_try_again);
    /**
     * Number of attempts per failure streak. retryTime is reset to 0 whenever a connection yields
     * an input stream, so the count covers consecutive failures.
     */
    private final int maxRetry=3;
    private int retryTime=0;
    private int connCount=1;

    /**
     * Decides where a download starts. An existing temp file gives the resume offset in
     * downloadSize. A temp file already at least the recorded size is unzipped and finished here,
     * before run(). A missing temp file leaves empty temp and size files with first still true.
     */
    public SiteFileFetch(SiteInfoBean bean) {
        this.siteInfo = bean;
        siteInfo.siteFileFecth = this;

        if (bean.place == 1) {// 如果文件下载在内置空间还要判断是否存在；存在则删除，从零开始下载
            try {
                // Opening with Context.MODE_PRIVATE creates or truncates the file of that name in
                // the app's private files directory, so both files there restart empty.
                VideoEditorApplication.getInstance().openFileOutput(bean.sFileName, Context.MODE_PRIVATE).close();
                VideoEditorApplication.getInstance().openFileOutput(bean.sFileName + ".size", Context.MODE_PRIVATE).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.logInfo(LOG_TAG, "tmpFile" + bean.sFilePath + File.separator + bean.sFileName);
        Logger.logInfo(LOG_TAG, "sizeFile" + bean.sFilePath + File.separator + bean.sFileName + ".size");
        tempFile = new File(bean.sFilePath + File.separator + bean.sFileName);
        sizeFile = new File(bean.sFilePath + File.separator + bean.sFileName + ".size");

        // A temp file here means an earlier attempt left data behind, so first is cleared and the
        // file's length becomes the resume offset.
        if (tempFile.exists() == true) {// 文件存在
            // 本地文件存在
            first = false;
            downloadSize = tempFile.length();
            siteInfo.downloadLength = (int) downloadSize;
            final String filename = bean.sFilePath + File.separator + bean.sFileName;
            try {
                // The recorded total size. A value of 0 or less means there is no usable record,
                // which keeps the download going rather than finishing it.
                int fiszie = NetworkStorageUtils.readSizeFile(bean.sFilePath + File.separator + bean.sFileName);
                Logger.logInfo(LOG_TAG, "fiszie为" + fiszie);
                // Example: a recorded size of 5000 and a temp file length of 5000 or more count as
                // complete. A length of 4200 falls to the else branch and resumes at byte 4200.
                if (fiszie > 0 && tempFile.length() >= fiszie) {
                    final String dirName = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                    try {
                        String dirNameStr = dirName + "material";
                        try {
                            // Only types 5 and 6 get the "material" directory created before
                            // unzipping; for other types it is not created here.
                            if (bean.materialType == 5 || bean.materialType == 6) {
                                FileUtil.makeDirs(dirNameStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The archive is unzipped to its own path with "material" appended, e.g.
                        // ".../123" into ".../123material". An unzip failure is only logged, and
                        // finishing still goes ahead.
                        ZipUtil.unzip(dirName, dirNameStr, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Finishing happens on the constructing thread in this case. finishDownload
                    // sets state to 3, so a later run() returns at once.
                    finishDownload(siteInfo, filename);
                    finished = true;
                    return;
                } else {
                    // A short file while getProgressText() is at least 100 is treated as unusable:
                    // both files are recreated empty and the offset restarts at zero. Otherwise
                    // the partial data is kept for resuming.
                    if (bean.getProgressText() >= 100) {
                        if (tempFile.exists())
                            tempFile.delete();
                        if (sizeFile.exists())
                            sizeFile.delete();
                        try {
                            tempFile.createNewFile();
                            sizeFile.createNewFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        this.downloadSize = 0;
                        this.siteInfo.downloadLength = (int) downloadSize;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 本地文件不存在
            if (sizeFile.exists() == true) {
                sizeFile.delete();
            }
            try {
                tempFile.createNewFile();
                sizeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.downloadSize = 0;
            this.siteInfo.downloadLength = (int) downloadSize;
        }
    }

    /**
     * Marks the bean complete (state 3) in the bean itself, the database, the application state
     * map and any task-list entry, and notifies the listener. It then copies bundled music for
     * types 5 and 6, publishes events, reports success and deletes the archive and its size file.
     * filename is the archive path, not the unzipped directory.
     */
    private void finishDownload(SiteInfoBean bean, String filename) {
        bean.state = 3;
        bean.siteFileFecth = null;
        // Resetting isFirstUrl to 1 makes a later fetchFileSize for this bean send isFirst=1 with
        // a requestId again.
        bean.isFirstUrl=1;
        // A sort of 0 means none has been assigned yet, so the next free sort for this material
        // type is taken from the database before saving.
        if (bean.materialSort == 0) {
            bean.materialSort = VideoEditorApplication.getInstance().getDownloadTaskManager().database.getNextSort(bean.materialType);
        }
        VideoEditorApplication.getInstance().getDownloadTaskManager().database.saveDownload(bean);
        VideoEditorApplication.getInstance().getMaterialStateMap().put(
                bean.materialID,
                3);
        // The task list can hold a separate SiteInfoBean object for the same material id, so its
        // state is set separately.
        if (VideoEditorApplication.getInstance().getTaskList().get(bean.materialID) != null) {
            ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get(bean.materialID)).state = 3;
        }

        if (bean != null && bean.listener != null) {
            bean.listener.onFinish(bean);
            // 清理下载线程引用
            bean.siteFileFecth = null;
        }
        if (bean.materialType == 5 || bean.materialType == 6) {
            //判断特效素材id的合法性，再去获取其相关的信息
            int materialID = bean.materialID;

            String fxDirName = null;

            // The theme directory is read from FxManager when getThemeValueAsInteger(materialID,
            // 1) is non-zero. Otherwise the default "<themeNewDir><id>material/" directory is
            // used.
            if ( FxManager.getThemeValueAsInteger( materialID, 1 ).intValue() != 0 ) {
                fxDirName =  FxManager.getThemeValueAsString(materialID, 6 );
            } else
                fxDirName = GalleryPaths.getThemeNewDir() + materialID + "material" + '/';

            // A null directory returns here, which skips the events, the success report and the
            // deletion of the temp and size files below.
            if ( fxDirName == null ) return;

            // Music is handled only when the bean carries a positive music id. config.json in the
            // theme directory must hold a "musicConfig" string that is itself a JSON object with a
            // "path".
            if (bean.musicID > 0) {
                try {
                    String fileConfigStr = TextFileUtil.readTextFile( fxDirName + "config.json" );
                    JSONObject cfgJson = new JSONObject(fileConfigStr);
                    String musicConfig = "";
                    if (cfgJson.has("musicConfig")) {
                        musicConfig = cfgJson.getString("musicConfig");
                    }
                    // A missing musicConfig, or one that is not a JSON object, skips the music
                    // handling without raising an error.
                    if (musicConfig.startsWith("{") && musicConfig.endsWith("}")) {
                        JSONObject musicObj = new JSONObject(musicConfig);
                        String musicPath = musicObj.getString("path");
                        //------获取音乐的后缀名-----
                        String musicPathSuffix = FileUtil.getExtension(musicPath);
                        // Example: fxDirName "/x/7material/" and path "a/song.mp3" give
                        // "/x/7material/a/song.mp3", which is accepted. A path such as
                        // "../../song.mp3" resolves outside the directory and throws, and the
                        // catch below only logs it.
                        String newMusicPath = fxDirName + musicPath;
                        if (!isInsideDir(fxDirName, newMusicPath)) {
                            throw new IOException("Invalid music path: " + musicPath);
                        }
                        File file = new File(newMusicPath);
                        // When the theme ships the music file, it is copied into the music
                        // download directory as "<musicID>material/music.<ext>" and registered as
                        // a finished type-7 download. If that copy already exists, nothing is
                        // copied or registered.
                        if (file.exists()) {
                            //开始拷贝音乐到音乐里面
                            String copyNewDirStr = GalleryPaths.getMusicDownloadDir() + File.separator + bean.musicID + "material/";
                            String copyMusicPathStr = copyNewDirStr + "music" + '.' + musicPathSuffix;
                            if (!isInsideDir(copyNewDirStr, copyMusicPathStr)) {
                                throw new IOException("Invalid music suffix: " + musicPathSuffix);
                            }
                            File copyFile = new File(copyMusicPathStr);
                            if (!copyFile.exists()) {
                                FileUtil.copyFile(newMusicPath, copyMusicPathStr);
                                //开始设置歌名
                                String systemLanguage = DeviceUtil.getLanguage();
                                String systemCountryLanguage = DeviceUtil.getLocaleName();
                                String musicName = "";
                                // The display name is taken from musicObj by device language, then
                                // by full locale name, then "en". It stays empty when none of
                                // these keys is present.
                                if (!musicObj.isNull(systemLanguage)) {
                                    musicName = musicObj.getString(systemLanguage);
                                } else if (!musicObj.isNull(systemCountryLanguage)) {
                                    musicName = musicObj.getString(systemCountryLanguage);
                                } else if (!musicObj.isNull("en")) {
                                    musicName = musicObj.getString("en");
                                }
                                int musicSort = VideoEditorApplication.getInstance().getDownloadTaskManager().database.getNextSort(7);
                                SiteInfoBean siteMusicInfoBean = new SiteInfoBean();
                                siteMusicInfoBean.zipUrl = "";
                                siteMusicInfoBean.sFilePath = GalleryPaths.getMusicDownloadDir();
                                siteMusicInfoBean.materialIcon = "";
                                siteMusicInfoBean.sFileName = "";
                                siteMusicInfoBean.materialName = musicName;
                                siteMusicInfoBean.materialID = bean.musicID;
                                siteMusicInfoBean.musicID = bean.musicID;
                                siteMusicInfoBean.materialType = 7;
                                siteMusicInfoBean.materialVerCode = 0;
                                siteMusicInfoBean.materialPrice = 0;
                                siteMusicInfoBean.materialPaper = "";
                                siteMusicInfoBean.materialDetail = "";
                                siteMusicInfoBean.materialPubTime = "";
                                siteMusicInfoBean.materialIsNew = 0;
                                // materialPic holds the remote URL of the music file, built from
                                // the zone file URL, the music id and the bundled file's
                                // extension.
                                siteMusicInfoBean.materialPic = ConfigServer.getZoneFileUrl() + "music_package/" + bean.musicID + "/music_" + bean.musicID + "." + musicPathSuffix;
                                siteMusicInfoBean.materialSort = musicSort;
                                siteMusicInfoBean.itemList = "";
                                siteMusicInfoBean.fileSize = 0;
                                siteMusicInfoBean.downloadLength = 0;
                                siteMusicInfoBean.state = 3;
                                siteMusicInfoBean.downloadstateHeader = 1;
                                siteMusicInfoBean.isFirstUrl=1;
                                siteMusicInfoBean.logId="";
                                // The music record is saved already complete (state 3) with empty
                                // names and a size of 0. It is marked 3 in the state map and task
                                // list, like the main material.
                                VideoEditorApplication.getInstance().getDownloadTaskManager().database.saveDownload(siteMusicInfoBean);
                                VideoEditorApplication.getInstance().getMaterialStateMap().put(siteMusicInfoBean.materialID, 3);
                                if (VideoEditorApplication.getInstance().getTaskList().get(siteMusicInfoBean.materialID) != null) {
                                    ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get(siteMusicInfoBean.materialID)).state = 3;
                                }
                            }

                        } else {
                            //去sqlite里面找有没有这个id的音乐，如果有再拷贝
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(bean.musicID);
                            // When the theme lacks the music file, an earlier download record with
                            // this music id supplies it. That file is copied into the theme
                            // directory at the configured path.
                            if (siteInfoBean != null) {
                                String musicPathSite = siteInfoBean.getMusicPath();
                                if (musicPathSite != null && musicPathSite.length() > 0) {
                                    FileUtil.copyFile(musicPathSite, newMusicPath);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Type 5 also publishes event 6. Types 4, 5, 6 and 7 send a success report, and any other
        // type publishes event 1 instead.
        if (bean.materialType == 5) {
            EventBus.getInstance().publish(6, null);
            reportDownloadSuccess(bean.materialType,bean.logId,bean.materialID);

        } else if (bean.materialType == 6|| bean.materialType == 4|| bean.materialType == 7) {
            reportDownloadSuccess(bean.materialType,bean.logId,bean.materialID);
        } else {
            EventBus.getInstance().publish(1, null);
        }
        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUCCESS");
        //最后成功之后，将临时文件和size文件删除
        String tempSize = filename + ".size";
        // Only the archive and its ".size" file are deleted; the unzipped "material" directory
        // stays.
        File tempFileSize = new File(filename);
        if (tempFileSize.exists()) {
            tempFileSize.delete();
        }
        File sizeFile = new File(tempSize);
        if (sizeFile.exists()) {
            sizeFile.delete();
        }

    }

    /**
     * Runs the download, retrying up to maxRetry times per failure streak. Each pass resolves the
     * size, opens a ranged GET from the current offset and copies chunks to disk until the
     * download is done, stopped or failed.
     */
    @Override
    public void run() {
        // A stop requested before start, or a bean already finished (state 3), ends the thread.
        // Any Throwable raised by Thread.stop here is swallowed.
        if (stop || siteInfo.state == 3) {
            try {
                stop();
            } catch (Throwable e) {
            }
            return;
        }

        while (retryTime< maxRetry) {
            InputStream input = null;
            try {
                // On the first pass with a fresh temp file, the total size is fetched and stored.
                // first stays true if writeSizeFile fails, so the next pass fetches the size
                // again.
                if (first) {
                    Logger.logInfo(LOG_TAG, "siteInfoBean.fileSize" + siteInfo.fileSize);
                    nfileSize = fetchFileSize();
                    Logger.logInfo(LOG_TAG, "nFileLength" + nfileSize);
                    // 写入文件大小记录
                    first = !writeSizeFile();
                } else {
                    // On a resume the size may still be unknown, so it is fetched here. If the
                    // bytes on disk already equal it, only a zero-length progress update is sent
                    // and the thread returns.
                    if (nfileSize == -1 || nfileSize == 0) {
                        nfileSize = fetchFileSize();
                    }
                    if (downloadSize == nfileSize) {
                        updateProgress(0, siteInfo.materialID, true);
                        return;
                    }

                }

                // -1 (unknown), 0 and -2 (HTTP error) all go to the else branch, which reports
                // retryFailMessage and ends without retrying.
                if (nfileSize != -1 && nfileSize != 0 && nfileSize != -2) {

                    siteInfo.fileSize = (int) nfileSize;

                    // State 1 on the bean makes the thread return before connecting. Any other
                    // state is set to 0 before downloading.
                    if (siteInfo.state == 1) {
                        return;
                    }
                    siteInfo.state = 0;
                    // Falls back to the application's shared download listener, so progress and
                    // errors have a receiver.
                    if (siteInfo.listener == null) {
                        siteInfo.listener = VideoEditorApplication.getInstance().downloadListener;
                    }

                    HttpURLConnection http = null;
                    // Example: an offset of 4200 restarts the request at 4190, so the last 10
                    // bytes are fetched again. Offsets of 10 or less are kept as they are.
                    if (siteInfo.downloadLength > 10) {
                        //断点续传时回退10字节
                        siteInfo.downloadLength = siteInfo.downloadLength - 10;
                    }
                    // FileAccess gets the archive path and this backed-off offset as the position
                    // to write from.
                    fileAccess = new FileAccess(siteInfo.sFilePath
                            + File.separator + siteInfo.sFileName,
                            siteInfo.downloadLength);

                    // The request URL appends version code, double-encoded version name and screen
                    // size to zipUrl. zipUrl must already carry a query string, because the first
                    // added parameter starts with "&".
                    URL url = new URL(siteInfo.zipUrl+"&versionCode="+VideoEditorApplication.versionCode+"&versionName="+ UrlEncoder.doubleUrlEncode(VideoEditorApplication.versionName)+"&screenResolution="+VideoEditorApplication.screenWidth+"*"+VideoEditorApplication.screenHeight);

                    http = (HttpURLConnection) url.openConnection();

                    http.setRequestMethod("GET");
                    // The Range header asks for bytes from the offset to fileSize, e.g.
                    // "bytes=4190-5000". Timestamp and Downloadstate are sent as extra headers on
                    // each attempt.
                    http.setRequestProperty("User-Agent", "NetFox");
                    http.setRequestProperty("Timestamp", ""+System.currentTimeMillis());
                    http.setRequestProperty("Downloadstate", ""+siteInfo.downloadstateHeader);
                    String sProperty = "bytes=" + siteInfo.downloadLength + "-"
                            + siteInfo.fileSize;
                    http.setRequestProperty("RANGE", sProperty);
                    // Both timeouts are 20 seconds. A timeout surfaces as an IOException and goes
                    // to the retry handler below.
                    http.setConnectTimeout(20 * 1000);// 请求超时
                    http.setReadTimeout(20 * 1000);// 读取超时
                    Logger.logInfo(LOG_TAG, "sProperty为" + sProperty);
                    input = http.getInputStream();
                    siteInfo.setFlagProcess(1);
                    byte[] buffer = new byte[1024];
                    // Getting a stream counts as success, so the failure count restarts at zero.
                    retryTime = 0;
                    int nRead = 0;
                    long lastTime = System.currentTimeMillis();
                    // With an offset beyond fileSize, the read loop is skipped and control goes
                    // straight to the checks after it.
                    if (siteInfo.downloadLength <= siteInfo.fileSize) {
                        while (true) {
                            nRead = input.read(buffer, 0, 1024);
                            if (nRead == -1)
                                break;

                            Logger.logInfo(LOG_TAG, "nRead" + nRead);
                            Logger.logInfo(LOG_TAG, "fileSize:" + siteInfo.fileSize + "  downloadLength:" + siteInfo.downloadLength);
                            // Cancel takes effect after the current read of up to 1024 bytes. The
                            // stream is closed and the thread returns without finishing.
                            if (stop) {
                                try {
                                    if (input != null) {
                                        input.close();
                                    }
                                    stop();
                                } catch (Throwable e) {
                                }
                                return;
                            }
                            // Each chunk is written before updateProgress adds it to downloadSize.
                            fileAccess.write(buffer, 0, nRead);
                            long currentTime = System.currentTimeMillis();
                            // Progress is reported for every chunk. The isReport argument is true
                            // when more than 400 ms have passed since it was last true.
                            if (currentTime - lastTime > 400) {
                                lastTime = currentTime;
                                updateProgress(nRead, siteInfo.materialID, true);
                            } else {
                                updateProgress(nRead, siteInfo.materialID, false);
                            }

                            // Completion test after updateProgress has added nRead. For example,
                            // fileSize 5000, downloadLength 4990 and a final read of 20 give 4990
                            // + 20 - 10 = 5000. A match sets stop, closes the connection, unzips
                            // and finishes.
                            if (siteInfo.fileSize == siteInfo.downloadLength
                                    + nRead - 10 ) {
                                stop = true;
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                http.disconnect();
                                final String dirName = siteInfo.sFilePath
                                        + File.separator + siteInfo.sFileName;
                                try {
                                    String dirNameStr = dirName + "material";
                                    try {
                                        if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                            FileUtil.makeDirs(dirNameStr);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ZipUtil.unzip(dirName, dirNameStr, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finishDownload(siteInfo, dirName);
                                return;
                            }
                        }
                    }

                    // The stream ended without the completion test matching.
                    if (input != null) {
                        input.close();
                    }
                    if (http != null) {
                        http.disconnect();
                    }
                    // While the file is still short of fileSize, the attempt is retried as long as
                    // retryTime stays below maxRetry. On the last attempt, onError is reported.
                    if (siteInfo.fileSize > siteInfo.downloadLength) {

                        retryTime+=1;
                        if (retryTime < maxRetry) {
                            continue;
                        }
                        onError((Exception) null,retryFailMessage);
                    }
                    // Unzip failures here are only logged, and the download is still finished.
                    final String dirName = siteInfo.sFilePath
                            + File.separator + siteInfo.sFileName;
                    try {
                        String dirNameStr = dirName + "material";
                        try {
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                FileUtil.makeDirs(dirNameStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ZipUtil.unzip(dirName, dirNameStr, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //出现异常也下载成功
                    }
                    finishDownload(siteInfo, dirName);
                    return;
                } else {
                    // For an unknown size or an HTTP error, the failure is reported once and no
                    // further attempts are made.
                    onError((Exception) null,retryFailMessage);
                    return;
                }
            } catch (ProtocolException e) {
                // A ProtocolException sets stop, so a later pass that reaches the read loop ends
                // there. Before that, the recorded size is checked, and a temp file at least that
                // long is unzipped and finished.
                stop=true;
                e.printStackTrace();
                //当断点续传失败时,检查文件大小是否为合格的,合格的话,算作成功
                int fiszie = NetworkStorageUtils.readSizeFile(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                Logger.logInfo(LOG_TAG, "fiszie为" + fiszie);
                if (fiszie > 0 && tempFile.length() >= fiszie) {
                    final String dirName = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                    try {

                        String dirNameStr = dirName + "material";
                        try {
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                FileUtil.makeDirs(dirNameStr);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        ZipUtil.unzip(dirName, dirNameStr, true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    finishDownload(siteInfo, dirName);
                    return;
                }
                // Otherwise the failure counts toward maxRetry and the loop tries again, reporting
                // onError on the last attempt.
                retryTime += 1;
                if (retryTime >= maxRetry) {
                    onError(e, retryFailMessage);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // With the temp file present, an I/O failure waits 200 ms and retries. The last
                // failure reports getErrorMessage, which names full storage when no free space is
                // left.
                if ( tempFile != null && tempFile.exists() ) {
                    try {
                        Thread.sleep(200);//暂停200ms后重试
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    retryTime += 1;
                    if (input != null)
                        try {
                            input.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    if ( retryTime >= maxRetry ) {
                        onError(e,getErrorMessage());
                    }
                    continue;
                }
                // Without a temp file there is nothing to resume, so the error is reported at
                // once.
                onError(e,retryFailMessage);
                return;
            } catch (Exception e) {
                // Any other exception also waits 200 ms and counts toward maxRetry, reporting
                // retryFailMessage when the limit is reached.
                try {
                    Thread.sleep(200);//暂停200ms后重试
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                retryTime+=1;
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                if ( retryTime >= maxRetry ) {
                    onError(e,retryFailMessage);
                }
            }
        }
    }

    /**
     * 写入文件大小记录
     */
    private boolean writeSizeFile() {
        // Overwrites sizeFile with nfileSize as a 4-byte big-endian int. It returns false on
        // failure, and reports an error only once retries are used up.
        try {
            tempFileOutput = new DataOutputStream(new FileOutputStream(sizeFile));
            tempFileOutput.writeInt((int) nfileSize);
            tempFileOutput.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            if (retryTime >= maxRetry) {
                onError(e1,retryFailMessage);
            }
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            if (retryTime >= maxRetry) {
                onError(e1,getErrorMessage());
            }
            return false;
        }
        return true;
    }

    /***
     * 获取文件大小，返回码大于等于400时返回-2
     *
     * @return
     */
    public long fetchFileSize() {
        // Synchronized on this thread object, like updateProgress. It returns -1 when the request
        // or the parsing fails.
        synchronized (this) {
            HttpURLConnection http = null;
            int nFileLength = -1;
            try {
                // The first request of a download carries isFirst=1 and a requestId. That id is
                // kept in logId, generated once if empty, and later sent by reportDownloadSuccess.
                String publishUrlStr=siteInfo.zipUrl+"&isFirst="+siteInfo.isFirstUrl;
                if(siteInfo.isFirstUrl==1){
                    if(siteInfo.logId==null||siteInfo.logId.equals("")){
                        siteInfo.logId= VSCommunityUtils.getRequestID();
                    }
                    publishUrlStr=publishUrlStr+"&requestId="+siteInfo.logId;
                }
                URL url = new URL(publishUrlStr);
                http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(20 * 1000);
                int responseCode = http.getResponseCode();
                Logger.logInfo(LOG_TAG, "responseCode为" + responseCode);
                // Any status of 400 or more is printed to stderr and returned as -2. isFirstUrl is
                // left unchanged, so the next lookup is again a first request.
                if (responseCode >= 400) {
                    logErrorCode(responseCode);
                    return -2;
                }
                siteInfo.isFirstUrl=0;
                // The size comes from the "ContentLengths" response header. A missing header makes
                // Integer.parseInt throw NumberFormatException, which is caught below, so -1 is
                // returned.
                nFileLength = Integer.parseInt(http
                        .getHeaderField("ContentLengths"));
                http.disconnect();
                Logger.logInfo(LOG_TAG, "nFileLength为" + nFileLength);
            } catch (IOException e) {
                e.printStackTrace();
                // Errors here reach onError only once retryTime has reached maxRetry; earlier ones
                // just yield -1.
                if (retryTime >= maxRetry) {
                    onError(e,retryFailMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (retryTime >= maxRetry) {
                    onError(e,retryFailMessage);
                }
            } finally {
                if (http != null) {
                    http.disconnect();
                }
            }
            Logger.logInfo(LOG_TAG, "getFileSize" + nFileLength);
            return nFileLength;
        }
    }

    private static final String LOG_TAG = "SiteFileFetch";

    /**
     * Returns true only when path, after canonical resolution of ".." and similar parts, lies
     * strictly under baseDir.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Appending the separator keeps a sibling with a common prefix from matching. Base "/a/fx"
        // accepts "/a/fx/x.mp3" but rejects "/a/fx2/x.mp3" and "/a/fx" itself.
        return target.startsWith(base + File.separator);
    }

    /**
     * 停止下载
     */
    public void cancel() {
        // Only raises the stop flag. A running thread notices it between reads or at the start of
        // run().
        markCanceled();
    }

    public void markCanceled() {
        stop = true;
    }

    /**
     * 日志输出
     *
     * @param errorCode
     */
    private void logErrorCode(int errorCode) {
        // Prints "Error Code : <code>" to stderr, not through Logger.
        final String errString = "Error Code : " + errorCode;
        System.err.println(errString);
    }

    /**
     * Synchronized on this object, like fetchFileSize. The listener is replaced by the
     * application's current downloadListener before onUpdate, and the material is marked 1 in the
     * state map. With no listener, only the counters change.
     */
    protected void updateProgress(int count, final int materialId, boolean isReport) {

        synchronized (this) {
            //累计已下载长度
            downloadSize += count;
            this.siteInfo.downloadLength = (int) downloadSize;


            if (siteInfo.listener != null) {
                if (siteInfo.listener != VideoEditorApplication.getInstance().downloadListener) {
                    siteInfo.listener = VideoEditorApplication.getInstance().downloadListener;
                }
                siteInfo.listener.onUpdate(siteInfo);
                VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfo.materialID, 1);
            }
        }

    }

    /**
     * The notification, when present, is told first. The state map entry is removed and the
     * download cancelled only when a listener exists.
     */
    public void onError(final Exception e,final String message) {
        if ( siteInfo.notification != null ) {
            siteInfo.notification.onError( e, message,siteInfo );
        }
        if (siteInfo.listener != null) {
            siteInfo.listener.onError(e, message, siteInfo);
            VideoEditorApplication.getInstance().getMaterialStateMap().remove(siteInfo.materialID);
            cancel();
        }
    }

    /**
     * Chooses the storage-full message for the bean's storage: place 0 checks external free bytes
     * and place 1 checks internal free bytes. Otherwise the generic retry message is returned.
     */
    public String getErrorMessage() {
        String message = retryFailMessage;
        if ( siteInfo.place == 0
                && NetworkStorageUtils.getExternalFreeBytes() <= 0 ) {
            //如果存储空间满了，则是外置存储空间满了
            message = sdFullFailMessage;
        } else if ( siteInfo.place == 1
                && NetworkStorageUtils.getInternalFreeBytes() <= 0 ) {
            message = "下载失败，手机存储空间已满";
        } 
        return message;
    }
    /**
     * Sends the success report on a new thread, so finishDownload does not wait on the network.
     * The outcome goes only to the log and analytics.
     */
    private void reportDownloadSuccess(final int materialType,final String logId, final int materialId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject request = null;
                    // If building the JSON fails, params stays null and is still passed to
                    // HttpRequestHelper.
                    String params = null;
                    try {
                        request = new JSONObject();
                        request.put("appVersion", VideoEditorApplication.versionName);
                        request.put("appVerCode", VideoEditorApplication.versionCode);
                        request.put("lang", VideoEditorApplication.language);
                        request.put("logId",logId);
                        request.put("requestId", VSCommunityUtils.getRequestID());
                        request.put("materialId", materialId);
                        params = request.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HttpRequestHelper.reportDownloadSuccess(materialType,params, new AppStartConfigLoader.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Logger.logInfo(LOG_TAG, "reqReportThemeDownSuccess=" + result);
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_OK");
                        }

                        @Override
                        public void onFailed(String result) {
                            Logger.logInfo(LOG_TAG, "reqReportThemeDownSuccess=" + result);
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_ERROR");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
