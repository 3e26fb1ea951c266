/*
 * Serializable description of a downloadable material, with catalog fields, a download status and
 * progress, and helpers that find its audio file on disk. The extension comes from the last dot in
 * material_pic and defaults to ".aac". The first candidate path is <dir>/<id>material/music or
 * .../audio plus that extension. If that file is missing, getMusicOrAudioPath tries the other two
 * of .aac, .m4a and .mp3 and returns an empty string when none exists.
 */
package com.obsavel.videoeditor.gsonentity;

import com.obsavel.videoeditor.export.GalleryPaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {

    /**
     * Values meant for the status field, from STATUS_FAILED (-1) up to STATUS_DONE (3). setStatus
     * accepts any int without checking against them.
     */
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_UNZIPING = 2;
    public static final int STATUS_DONE = 3;
    private static final long serialVersionUID = 1L;
    private int id;
    private String material_name;
    private String material_icon;
    private int material_type;
    private int ver_code;
    private double price;
    private String material_paper;
    private String material_detail;
    private String material_pic;
    private String pub_time;
    private ArrayList<ItemList> itemlist;
    private int file_size = 0;
    private int material_sort = 0;
    private int is_new;
    private int is_ver_update;
    private String itemlist_str;
    private int is_pro;
    private String save_path;
    private int adType;//素材商店广告类型

    /**
     * Defaults to 0, which equals STATUS_NONE.
     */
    private int status;
    private int progress; // 素材下载进度
    private boolean isPlaying;// 是否正在播放
    public int music_id;//音乐id

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public void setIs_ver_update(int is_ver_update) {
        this.is_ver_update = is_ver_update;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public void setMaterial_paper(String material_paper) {
        this.material_paper = material_paper;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public void setMaterial_detail(String material_detail) {
        this.material_detail = material_detail;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public ArrayList<ItemList> getItemlist() {
        return itemlist;
    }

    public void setItemlist(ArrayList<ItemList> itemlist) {
        this.itemlist = itemlist;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public void setMaterial_sort(int material_sort) {
        this.material_sort = material_sort;
    }

    public String getItemlist_str() {
        return itemlist_str;
    }

    public void setItemlist_str(String itemlist_str) {
        this.itemlist_str = itemlist_str;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * 音乐素材的音频类型
     */
    public String getMusicExtension() {
        // Returns the tail from the last dot, dot included, so "song.mp3" gives ".mp3". A null or
        // empty value, or one with no dot, falls back to ".aac".
        String material_pic = getMaterial_pic();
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
        // For id 42 and ".mp3", the first candidate is <music dir>/42material/music.mp3, with no
        // separator between the id and "material". If that file does not exist, the lookup moves
        // on to the alternative extensions.
        String extension = getMusicExtension();

        String fileName = GalleryPaths.getMusicDownloadDir()
                + File.separator + getId()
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
     * Callers have already checked the requested extension, so only the other two are tried here.
     * The comparison is case-sensitive, so any extension other than ".aac", ".mp3" or ".m4a"
     * (".wav" or ".AAC", say) returns "" without checking the disk.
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

    /**
     * 音频素材的音频类型
     */
    public String getAudioExtension() {
        // Despite the variable name, the index comes from lastIndexOf, so "a.b.m4a" gives ".m4a".
        // Null, empty or dotless values give ".aac", as in getMusicExtension.
        String material_pic = getMaterial_pic();
        if (material_pic != null && !"".equals(material_pic)) {
            int firstIndexOfPoint = material_pic.lastIndexOf(".");
            if (firstIndexOfPoint > -1) {
                return material_pic.substring(firstIndexOfPoint);
            }
            return ".aac";
        }
        return ".aac";
    }

    /**
     * 获取音频素材的音频路径
     */
    public String getAudioPath() {
        // Same scheme as getMusicPath, but under the audio directory with base name "audio". For
        // example, id 7 with ".aac" first tries <audio dir>/7material/audio.aac, then .m4a, then
        // .mp3.
        String extension = getAudioExtension();

        String fileName = GalleryPaths.getAudioDir()
                + File.separator + getId()
                + "material"
                + File.separator
                + "audio";

        String filePath = fileName + extension;
        File file = new File(filePath);
        if (file.exists()) {
            return filePath;
        }
        return getMusicOrAudioPath(fileName, extension);
    }
}
