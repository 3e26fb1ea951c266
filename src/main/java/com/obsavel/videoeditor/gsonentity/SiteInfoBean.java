/*
 * Serializable record of one material download job. It combines the material's catalog fields with
 * download state: URL, local path and name, total size, bytes received, split count and state,
 * plus the callbacks, Handler and SiteFileFetch tied to the job. compareTo orders jobs by state
 * alone. getProgress and getProgressText turn downloadLength over fileSize into per-mille and
 * percent values. The music path helpers repeat Material's lookup using materialID and
 * materialPic.
 */
package com.obsavel.videoeditor.gsonentity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.materialdownload.DownloadCallback;
import com.obsavel.videoeditor.materialdownload.SiteFileFetch;

import java.io.File;
import java.io.Serializable;

public class SiteInfoBean implements Serializable, Comparable {
    private static final long serialVersionUID = 1L;
    public Drawable dicon;
    public String zipUrl; // 下载链接
    public String sFilePath; // 本地保存位置
    public String sFileName; // 本地保存文件名
    public int place;
    public String materialName; // 素材名
    public String materialIcon; // 素材的图标
    public int materialID; // 素材的ID
    public int musicID; // 素材关联的音乐ID
    public int materialType; // 素材类型
    public int materialOldVerCode;
    public int materialVerCode; // 素材的版本号
    public double materialPrice;
    public String materialPaper;
    public String materialDetail;
    public String materialPubTime; // 取的pub_time
    public int materialIsNew; // 取的is_new
    public String materialPic;
    public int materialSort; // 取的material_sort
    public String itemList;
    public int fileSize; // 文件的大小
    /**
     * Copied from nState. The no-argument constructor sets it to Material.STATUS_NONE, and
     * compareTo sorts on it.
     */
    public int state; // 状态值
    public int nSplitter; // 分割的个数
    public int downloadLength; // 当前下载进度
    public int downloadstateHeader = 1;
    public int isFirstUrl = 1;

    /**
     * Filled by the constructor from VSCommunityUtils.getRequestID().
     */
    public String logId;

    public SiteFileFetch siteFileFecth;
    public DownloadCallback listener; // 监听事件
    public DownloadCallback notification; // 显示通知
    public Handler handler;

    public boolean isShowNotification = true;

    /**
     * Starts at 1 and is recomputed by setFlagProcess.
     */
    public int flagprocess = 1;

    /**
     * Parameters map to fields in order: sURL to zipUrl, sPath to sFilePath, sName to sFileName
     * and nState to state.
     */
    public SiteInfoBean(String sURL, String sPath, String sName,
                        int place, String materialName,
                        String materialIcon, int materialID, int musicID,
                        int materialType, int materialOldVerCode,
                        int materialVerCode, double materialPrice,
                        String materialPaper, String materialDetail,
                        String materialPubTime, int materialIsNew,
                        String materialPic, int materialSort,
                        String itemList, int fileSize, int nState,
                        int nSplitter, DownloadCallback listener,
                        DownloadCallback notification, Handler handler, String... logId) {
        this.zipUrl = sURL;
        this.sFilePath = sPath;
        this.sFileName = sName;
        this.place = place;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.materialID = materialID;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialOldVerCode = materialOldVerCode;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.itemList = itemList;
        this.fileSize = fileSize;
        this.state = nState;
        this.nSplitter = nSplitter;
        this.listener = listener;
        this.notification = notification;
        this.handler = handler;
        this.logId = VSCommunityUtils.getRequestID();
    }

    /**
     * Defaults are empty strings, zero numbers, materialType 1, state STATUS_NONE, nSplitter 1 and
     * null callbacks and handler.
     */
    public SiteInfoBean() {
        this("", "", "", 0, "", "", 0, 0, 1, 0, 0,
                0, "", "", "", 0, "", 0, "",
                0, Material.STATUS_NONE, 1, null, null, null);
    }

    /**
     * Lower state sorts first, so a state of 1 compared with 3 gives -1. Equal states or a null
     * argument give 0, and a non-SiteInfoBean argument throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object o) {
        int ret = 0;
        if (o != null) {
            if (((SiteInfoBean) o).state > this.state) {
                ret = -1;
            } else if (((SiteInfoBean) o).state < this.state) {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Per-mille progress computed in float, so the integer division does not truncate to 0. For
     * example, 250 of 1000 bytes gives 250. Results are capped at 1000, and a fileSize of 0 or
     * less returns 0.
     */
    public int getProgress() {

        if (fileSize > 0) {
            int progress = (int) (((float) downloadLength / (float) fileSize) * 1000);
            return progress > 1000 ? 1000 : progress;
        } else {
            return 0;
        }
    }

    /**
     * Buckets per-mille progress by level and adds one, so progress 250 with level 100 gives 250 /
     * 100 + 1 = 3. A level of 0 throws ArithmeticException.
     */
    public void setFlagProcess(int level) {
        flagprocess = (getProgress() / level) + 1;
    }

    /**
     * Same as getProgress but in percent, capped at 100. For example, 250 of 1000 bytes gives 25.
     */
    public int getProgressText() {
        if (fileSize > 0) {
            int progress = (int) (((float) downloadLength / (float) fileSize) * 100);
            return progress > 100 ? 100 : progress;
        } else {
            return 0;
        }
    }

    /**
     * 音乐素材的音频类型
     */
    public String getMusicExtension() {
        // Reads the materialPic field directly and returns the same result as
        // Material.getMusicExtension for the same string.
        String material_pic = materialPic;
        if (material_pic != null && !"".equals(material_pic)) {
            int lastIndexOfPoint = material_pic.lastIndexOf(".");
            if (lastIndexOfPoint > -1) {
                return material_pic.substring(lastIndexOfPoint);
            }
        }
        return ".aac";
    }

    /**
     * 获取音乐素材的音频路径
     */
    public String getMusicPath() {
        // Uses materialID where Material uses getId(), so equal ids and pics resolve to the same
        // file.
        String extension = getMusicExtension();

        String fileName = GalleryPaths.getMusicDownloadDir()
                + File.separator + materialID
                + "material"
                + File.separator
                + "music";

        String filePath = fileName + extension;
        File file = new File(filePath);
        if (file.exists()) {
            return filePath;
        }
        return getMusicOrAudioPath(fileName, extension);
    }

    /**
     * Same search as Material.getMusicOrAudioPath: only the two alternative extensions are tried,
     * and any other extension returns "".
     */
    public String getMusicOrAudioPath(String filePathWithOutExtension, String extension) {
        String filePath = "";
        //此处做兼容处理：
        //根据extension取其他类型的文件
        if (".aac".equals(extension)) {
            filePath = filePathWithOutExtension + ".m4a";
            //先取m4a
            if (!new File(filePath).exists()) {
                //再取mp3
                filePath = filePathWithOutExtension + ".mp3";
                if (!new File(filePath).exists()) {
                    return "";
                }
            }
        } else if (".mp3".equals(extension)) {
            //先取m4a
            filePath = filePathWithOutExtension + ".m4a";
            if (!new File(filePath).exists()) {
                //再取aac
                filePath = filePathWithOutExtension + ".aac";
                if (!new File(filePath).exists()) {
                    return "";
                }
            }
        } else if (".m4a".equals(extension)) {
            //先取aac
            filePath = filePathWithOutExtension + ".aac";
            if (!new File(filePath).exists()) {
                //再取mp3
                filePath = filePathWithOutExtension + ".mp3";
                if (!new File(filePath).exists()) {
                    return "";
                }
            }
        }
        return filePath;
    }
}
