package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class MusicInfo implements Serializable {
    public String name;
    public String path;
    public String artist;

    public long songId;
    public long albumId;
    public int duration;
    public String time;
    public String albumArtist;
    public String musicName;
    /**
     * @Fields isChecked : 是否被试听
     */
    public boolean isChecked = false;// 试听调用
    /**
     * @Fields isplay : 是否被播放
     */
    public boolean isplay;
    /**
     * @Fields musicExpress : 音乐播放路径
     */
    public String musicExpress;

    /**
     * @Fields musicUser : 用户设置的音频名称
     */
    public String musicUser;

    /**
     * @Fields fileState : 0表示网络；1表示本地
     */
    public int fileState;
    public String express;

    /**
     * @Fields last_time:标记用户上次的播放时间
     */
    public long last_time;
    public boolean type;
}
