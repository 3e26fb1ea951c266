/*
 * Builds the app's storage paths for exports, caches, temporary files, themes, music and native
 * libraries, mostly as strings under a chosen storage root. getStorageRootDir picks that root from
 * the mount state and the second-storage setting. Its removable-card lookup falls back to the
 * primary external storage, and most other getters append fixed folder names to the root. Many
 * getters create the directory through FileUtil.makeDirs before returning, while others only build
 * the string. Export file names are numbered by scanning the gallery folder for matching names and
 * taking one past the highest index found.
 */
package com.obsavel.videoeditor.export;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PathUtil;
import com.obsavel.videoeditor.util.SdCardUtils;
import com.obsavel.videoeditor.util.TimeUtil;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryPaths {

    /**
     * Filled lazily on first use and never reloaded by this class, so the storage map read here
     * stays the one found on first call.
     */
    static Map<String, File> mapIndexSdCard;

    public static final String GALLERY_DIR_PRIMARY = "DCIM" + File.separator + "1Gallery" + File.separator;
    public static final String GALLERY_DIR_SECONDARY = "DCIM" + File.separator + "1Gallery" + File.separator;
    public static final String V_CAMERA_DIR = "DCIM" + File.separator + "V Camera" + File.separator;
    public static final String TMP_DIR = "tmp" + File.separator;
    /**
     * findFilesContaining assigns a new list on every call, so lists returned earlier are not
     * altered by later scans.
     */
    private static List<String> fileList = new ArrayList<String>();

    public static String getExternalSdCardPath(){
        if(mapIndexSdCard == null){
            mapIndexSdCard = SdCardUtils.getAllStorageLocations();
        }
        // The fallback order is the "externalSdCard" map entry, then Tools.getExternalSdCardPath,
        // then the primary external storage. A path is returned even when no card is found.
        File sdcardFile = mapIndexSdCard.get("externalSdCard");
        if(sdcardFile == null){
            String path = Tools.getExternalSdCardPath();
            if(path == null){
                return getExternalStoragePath();
            }else{
                return path;
            }
        }else{
            return sdcardFile.getAbsolutePath();
        }
    }

    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isSdCardMounted(){
        String state = Environment.getExternalStorageState();
        // Read-only mounts also count as mounted, so writes under this root can still fail.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }


    /**
     * 获取图片缓存路径
     * @return
     */
    public static String getImageCacheDir(){
        // Creates root/1Gallery/imagecache/ on each call. This is a different folder from the
        // hidden .1Gallery/imagecache used by getCachedImagePath.
        String strRoot = getGalleryRootDir();
        if(strRoot != null){
            String strHistory = strRoot + "imagecache" + File.separator;
            FileUtil.makeDirs(strHistory);
            return strHistory;
        }
        return null;
    }

    /**
     * 获取工作空间路径
     * @return
     */
    public static String getWorkspaceDir(){
        // Creates root/1Gallery/workspace/ on each call; separate from the hidden
        // .1Gallery/workspace/databases/.
        String strRoot = getGalleryRootDir();
        if(strRoot != null){
            String strHistory = strRoot + "workspace" + File.separator;
            FileUtil.makeDirs(strHistory);
            return strHistory;
        }
        return null;
    }

    /**
     * 获取temp路径
     * @return
     */
    public static String getTmpDir(){
        String strRoot = getGalleryRootDir();
        if(strRoot != null){
            String strHistory = strRoot + TMP_DIR;
            FileUtil.makeDirs(strHistory);
            return strHistory;
        }
        return null;
    }

    /**
     * 获取视频剪辑根目录
     * @return
     */
    public static String getGalleryRootDir(){
        // Appends 1Gallery with a trailing separator, e.g. a root of /storage/emulated/0 gives
        // /storage/emulated/0/1Gallery/. The folder is not created here.
        return getStorageRootDir() + File.separator + "1Gallery" + File.separator;
    }

    /**
     * 获取存储(sd卡)根目录
     * @return
     */
    public static String getStorageRootDir() {
        String strRoot = null;
        // Mounted primary storage is used unless the second storage is selected. When primary is
        // not mounted, the card path is used, and that lookup may itself fall back to primary
        // storage.
        if (GalleryPaths.isSdCardMounted()) {
            if(!VideoEditorApplication.isSecondStorageSelected()){
                strRoot = getExternalStoragePath();
            }else{
                strRoot = getExternalSdCardPath();
            }
        } else {
            strRoot = getExternalSdCardPath();
        }
        return strRoot;
    }
    public static String getCameraDir(){
        File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(null!=photoDir){
            // Returns the public DCIM/Camera path without creating it.
            return photoDir.getAbsolutePath()+ File.separator + "Camera";
        }
        return null;
    }
    /**
     * 视频剪辑路径
     * @return
     */
    public static String getGalleryDir() {
        String strRoot = null;
        // Both branches give root/DCIM/1Gallery/, because the two constants hold the same text.
        if(FxConfig.enableSticker == true){
            strRoot = getStorageRootDir() + File.separator + GALLERY_DIR_SECONDARY;
        }else {
            strRoot = getStorageRootDir() + File.separator + GALLERY_DIR_PRIMARY;
        }
        FileUtil.makeDirs(strRoot);
        return strRoot;
    }

    public static String getDcimGalleryDir(){
        // Same folder as getGalleryDir but with no trailing separator, so callers must add one
        // before appending a file name.
        String path = getStorageRootDir() + File.separator + "DCIM" + File.separator + "1Gallery";
        FileUtil.makeDirs(path);
        return path;
    }

    public static String getMomentsFileName(Context context, String strExtension) {
        if (context == null) {
            return "";
        }
        // The export counter is recorded before the name is built, so each call with a context
        // counts as an export.
        DeviceUtil.recordExportCount(context);
        DeviceUtil.getExportCount(context);
        String fullTime = TimeUtil.formatTime(TimeUtil.nowMillis(), false);
        String strNow = String.format("%s_%s_moments",
                fullTime.substring(0, 12), fullTime.substring(12));
        String retName = strNow + strExtension;

        Logger.logInfo("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + retName);
        return retName;
    }

    /**
     *
     * @param context
     * @param extensionName
     * @param fileName
     * @param mode - 0:"_g"后缀 ; 1:"_a"后缀; 其他:无后缀
     * @return
     */
    public static String getTrimFileName(Context context, String extensionName, String fileName, int mode) {
        if (context == null) {
            return "";
        }
        String rename = "";
        String strbaseName = "";
        // Base name rules: "clip.mp4" gives "clip" and "clip" stays "clip". A name ending in a
        // dot, a null name and an empty name all give an empty base, so the result starts with the
        // suffix.
        if (fileName != null && fileName.length() > 0) {
            int lastindex = fileName.lastIndexOf('.');
            if (lastindex > -1 && (lastindex < (fileName.length() - 1))) {
                strbaseName = fileName.substring(0, lastindex);
            } else if (lastindex == -1) {
                strbaseName = fileName;
            }
        }
        String modestr = "";
        if (mode == 0) {
            modestr = "_g";
        } else if (mode == 1) {
            modestr = "_a";
        }
        String fullnamestr = strbaseName + modestr;
        // Matches any gallery file whose name contains the prefix anywhere, so "myclip_g05.mp4"
        // also counts toward the index for "clip_g".
        List<String> fileNameList = GalleryPaths.findFilesContaining(fullnamestr);
        int currentIndex = getNextFileIndex(fileNameList, mode);
        // Indexes below 10 are zero-padded to two digits. Example: mode 0, base clip, existing
        // clip_g01.mp4 and clip_g03.mp4, and extension .mp4 give clip_g04.mp4.
        if (currentIndex < 10) {
            rename = fullnamestr + "0" + currentIndex + extensionName;
        } else {
            rename = fullnamestr + currentIndex + extensionName;
        }
        Logger.logInfo("FileManager", "getTrimFileName = " + rename);
        return rename;
    }

    /**
     * 根据指定目录下的文件名称和指定的数组  进行查找下一个保存的位置
     *
     * @param mArrayList 当前目录下的文件列表
     * @param mode       - 0:"_g"后缀 ; 1:"_a"后缀; 其他:无后缀
     * @return
     */
    public static int getNextFileIndex(List<String> mArrayList, int mode) {
        int maxIndex = 0;
        // With no candidates, the first file gets index 1.
        if (mArrayList == null || mArrayList.size() == 0) {
            return 1;
        }
        for (int i = 0; i < mArrayList.size(); i++) {
            String compareName = mArrayList.get(i);
            int gindex = 0;
            if (mode == 0) {
                // For modes 0 and 1 the index is the text between the last "_g" or "_a" and the
                // last dot, e.g. clip_g03.mp4 gives "03", so 3.
                gindex = compareName.lastIndexOf("_g");
            } else if (mode == 1) {
                gindex = compareName.lastIndexOf("_a");
            } else {
                // Walks back from the last dot over digits and sets gindex two before them, so the
                // shared substring below extracts just the digits: clip07.mp4 gives 7. A name with
                // no digits before its dot fails the check below.
                int start = compareName.lastIndexOf(".");
                while (start > 0 && Character.isDigit(compareName.charAt(start - 1))) {
                    start--;
                }
                gindex = start - 2;
            }
            int dotindex = compareName.lastIndexOf(".");
            // Needs at least one character between the marker and the last dot. Names with no
            // marker, or no dot after it, are skipped.
            if (gindex >= 0 && dotindex > gindex + 2) {
                String indexStr = compareName.substring(gindex + 2, dotindex);
                int indexInt = 0;
                try {
                    // Non-numeric text such as "03_x", or a number beyond int range, throws and
                    // counts as 0, so it never raises the maximum.
                    indexInt = Integer.valueOf(indexStr);
                } catch (Exception e) {
                    // 非数字序号按0处理
                }
                if (maxIndex < indexInt)
                    maxIndex = indexInt;
            }
        }
        // One past the highest index seen, not the lowest gap: with 01 and 03 present, 4 is
        // chosen.
        return maxIndex + 1;
    }

    /**
     * 根据名称进行过滤查找
     *
     * @param nameStr
     * @return
     */

    public static List<String> findFilesContaining(final String nameStr) {
        fileList = new ArrayList<String>();
        // Mode 3 takes the default branch, so the gallery folder under the current storage root is
        // scanned. If that folder does not exist, listFiles returns null and the list stays empty.
        File rootDir = new File(getGalleryDirForMode(3));

        rootDir.listFiles(
                // 创建参数FileFilter的匿名实现对象
                new FileFilter() {
                    // accept方法的参数是待过滤文件所在目录下的某个文件
                    public boolean accept(File file) {
                        // 取出文件名
                        String name = file.getName();
                        // 文件名中包含"."，且包含指定字符串时，就接收该文件
                        if (name.indexOf('.') != -1 && name.contains(nameStr)) {
                            fileList.add(name);
                            return true;
                        }
                        return false;
                    }
                });
        return fileList;
    }

    /**
     * 获取转码片段路径
     * @return
     */
    public static String getEncodeVideoPath(){
        // getTmpDir creates the tmp folder first, so the returned file's parent exists.
        return getTmpDir() + "encode.m4v";
    }

    /**
     * 获取空音频路径
     * @return
     */
    public static String getBlankAacPath(){
        // Unlike getTmpDir, this does not create the root folder.
        return getGalleryRootDir() + "blank.aac";
    }

    /**
     * 获取视频截图路径
     * @return
     */
    public static String getVideoCapturePath(){
        return getGalleryRootDir() + "videoCapture.jpg";
    }

    public static void cleanTmpDirsAsync(){
        // Deletion runs on a new thread and the method returns at once; callers get no signal when
        // it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getTmpDir recreates the folder just before it is deleted. The FFVideo Preview
                // and Tmp folders under the current storage root are deleted afterwards.
                FileUtil.deleteDir(getTmpDir());
                cleanPreviewAndTmpDirs();
            }
        }).start();
    }

    public static void cleanPreviewAndTmpDirs() {
        FileUtil.deleteDir(getPreviewDir(3));
        FileUtil.deleteDir(getTmpDirForMode(3));
    }

    /**
     * Only builds the path. The mode number is passed to getFFVideoDir: 1 means primary storage, 2
     * the card, and any other value the current storage root.
     */
    public static String getPreviewDir(int sdpath) {
        String strRoot = getFFVideoDir(sdpath) + "Preview" + File.separator;
        return strRoot;
    }

    public static String getTmpDirForMode(int sdpath) {
        String strRoot = getFFVideoDir(sdpath) + "Tmp" + File.separator;
        return strRoot;
    }

    public static String getFFVideoDir(int sdPath) {
        String strRoot = null;
        if (1 == sdPath) {
            strRoot = getExternalStoragePath();
        } else if (2 == sdPath) {
            strRoot = getExternalSdCardPath();
        } else {
            strRoot = getStorageRootDir();
        }
        // Example: mode 1 with a primary path of /storage/emulated/0 gives
        // /storage/emulated/0/1Gallery/FFVideo/.
        strRoot = strRoot + File.separator + "1Gallery" + File.separator + "FFVideo" + File.separator;
        return strRoot;
    }


    /**
     * Uses the same mode numbers as getFFVideoDir and returns root/DCIM/1Gallery/ without creating
     * it.
     */
    public static String getGalleryDirForMode(int sdPath) {
        String strRoot = null;
        if (1 == sdPath) {
            strRoot = getExternalStoragePath();
        } else if (2 == sdPath) {
            strRoot = getExternalSdCardPath();
        } else {
            strRoot = getStorageRootDir();
        }
        strRoot = strRoot + File.separator + GALLERY_DIR_PRIMARY;
        return strRoot;
    }

    /**
     * Same root choice and suffix as getGalleryDirForMode, so each mode gives the same path.
     */
    public static String getGalleryDirForModeAlt(int sdPath) {
        String strRoot = null;
        if (1 == sdPath) {
            strRoot = getExternalStoragePath();
        } else if (2 == sdPath) {
            strRoot = getExternalSdCardPath();
        } else {
            strRoot = getStorageRootDir();
        }
        strRoot = strRoot + File.separator + GALLERY_DIR_PRIMARY;
        return strRoot;
    }

    public static String getCacheRelativePath() {
        // A relative path with no leading or trailing separator; callers join it to a base
        // themselves.
        return "1Gallery" + File.separator + "cache";
    }

    public static Bitmap getAppBitmap(int resId) {
        // Loads through the application context, so no Activity is needed.
        return FileUtil.loadResourceBitmap(VideoEditorApplication.getInstance().getApplicationContext(), resId);
    }

    public static Bitmap loadBitmap(String filePath) {
        return FileUtil.decodeBitmap(filePath, null);
    }
    public static Bitmap decodeBitmap(String filePath, BitmapFactory.Options opts) {
        return FileUtil.decodeBitmap(filePath, opts);
    }

    /**
     * 存储音频的地址
     * @return
     */
    public static String getAudioDir(){
        // Always under the primary external storage, not the selected root. No trailing separator
        // is added.
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String audioDir = internalPath+"/.1Gallery/audio";
        FileUtil.makeDirs(audioDir);
        return audioDir;
    }

    public static String getMaterialDir(){
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String materialDir = internalPath+"/.1Gallery/material";
        FileUtil.makeDirs(materialDir);
        return materialDir;
    }

    public static String getMusicDownloadDir(){
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String audioDir = internalPath+"/.1Gallery/music/download";
        FileUtil.makeDirs(audioDir);
        return audioDir;
    }

    /**
     * 获取ffmpeg库的位置信息
     * @param arch
     * @return
     */
    public static String getFfmpegLibPath(int arch){
        // arch 1 selects libffmpegv6.so and any other value selects libffmpegx86.so, both in the
        // app's private files folder. Nothing here checks that the file exists.
        PackageManager packageManager = VideoEditorApplication.getInstance().getPackageManager();
        String outFilePath = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(VideoEditorApplication.getInstance().getPackageName(), 0);
            outFilePath = applicationInfo.dataDir + File.separator + "files";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(arch == 1){
            outFilePath = outFilePath + File.separator + "libffmpegv6.so";
        }else{
            outFilePath = outFilePath + File.separator + "libffmpegx86.so";
        }
        return outFilePath;
    }

    /**
     * Computed once when the class loads, from FileUtil.getBaseDir at that moment;
     * getPreloadMusicDir reads the base dir on each call.
     */
    public static final String PRELOAD_MUSIC_DIR = FileUtil.getBaseDir() + "/music/preload/";

    public static String getPreloadMusicDir(){
        return FileUtil.getBaseDir() + File.separator + "music" + File.separator + "preload" + File.separator;
    }
    
    public static String getThemeDir(){
        return FileUtil.getBaseDir() + File.separator + "theme" + File.separator;
    }

    public static String getThemeNewDir(){
        // Unlike getThemeDir, this creates the folder before returning it.
        FileUtil.makeDirs(FileUtil.getBaseDir() + File.separator + "theme_new");
        return FileUtil.getBaseDir() + File.separator + "theme_new" + File.separator;
    }

    /**
     * 获取databases目录
     * @return
     */
    public static String getWorkspaceDatabaseDir(){
        // Sits in the hidden .1Gallery folder under the selected storage root, separate from
        // getWorkspaceDir's 1Gallery/workspace/.
        String strRoot = getStorageRootDir() + File.separator + ".1Gallery" + File.separator + "workspace" + File.separator + "databases" + File.separator;
        FileUtil.makeDirs(strRoot);
        return strRoot;
    }

    public static File getUserDbFile(Context context){
        // Resolves the file inside the app's private databases folder; the file is not created or
        // opened here.
        File dbFile = context.getDatabasePath("VideoShowUserDB.db");
        return dbFile;
    }


    /**
     * 获取自导出文件
     * @return
     */
    public static String getSelfExportDir(){
        String strRoot = getStorageRootDir() + File.separator + ".1Gallery" + File.separator + "selfexport" + File.separator;
        FileUtil.makeDirs(strRoot);
        return strRoot;
    }


    /**
     * 获取缓存图片的url
     * @return
     */
    public static String getCachedImagePath(String imagePath){
        String strRoot = getStorageRootDir() + File.separator + ".1Gallery" + File.separator + "imagecache" + File.separator;
        FileUtil.makeDirs(strRoot);
        TimeUtil.markStart();
        int maxPictureSize = FxConfig.getDefaultPictureMaxSize(true);
        // The cache name joins the md5 of the source path, the current maximum picture size and
        // the source extension: hash H, size 1080 and extension E give H.1080.E. A change in
        // maximum size therefore selects a different cache file.
        String md5Str = PathUtil.getPathMd5(imagePath) +  "." + maxPictureSize + "." + FileUtil.getExtension(imagePath);
        // markStart and elapsedMillis time the size lookup and hashing for this log line.
        Logger.logInfo(null, "CacheImage md5 file time:" + TimeUtil.elapsedMillis());
        return strRoot + md5Str;
    }

    /**
     * 删除imagecacheurl
     */
    public static void deleteImageCacheDir(){
        // Deletes only the hidden .1Gallery/imagecache used by getCachedImagePath, not the
        // 1Gallery/imagecache/ returned by getImageCacheDir.
        String strRoot = getStorageRootDir() + File.separator + ".1Gallery" + File.separator + "imagecache";
        File file = new File(strRoot);
        if(file.exists() && file.isDirectory()){
            FileUtil.deleteDir(strRoot);
        }
    }

    /**
     * 用于存储文件的根目录
     * @return
     */
    public static String getWriteFilesDir(){
        // Created on each call under the hidden .1Gallery folder of the selected root.
        String strRoot = getStorageRootDir() + File.separator + ".1Gallery" + File.separator + "writefiles" + File.separator;
        FileUtil.makeDirs(strRoot);
        return strRoot;
    }
}
