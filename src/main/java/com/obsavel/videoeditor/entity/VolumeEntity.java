/*
 * Serializable audio volume setting with a file path, a volume starting at 50, start and end times
 * starting at 0 and 2000, and fade-in and fade-out lengths starting at the two 2000 defaults.
 * isFadeAllowed decides from the global FxConfig switch and the time span whether fading may be
 * applied.
 */
package com.obsavel.videoeditor.entity;

import hl.productor.fxlib.FxConfig;

import java.io.Serializable;

/**
 * 音频音量处理实体
 */
public class VolumeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 默认开始渐变时间
     */
    public static final int DEFAULT_START_GRADUAL_CHANGE_TIME = 2000;

    /**
     * 默认结束渐变时间
     */
    public static final int DEFAULT_END_GRADUAL_CHANGE_TIME = 2000;

    /**
     * 音量文件的地址路径
     */
    public  String path = null;

    /**
     * 音量百分比
     * 默认一半音量
     */
    public int volume = 50;

    /**
     * 音频处理的默认开始时间 开始渐变和音量的调节的起点时间
     */
    public int startTime = 0;

    /**
      * 音频处理的默认结束时间 结束渐变和音量的调节的终点时间
      * 单位毫秒
      */
    public int endTime = 2000;

    /**
     * 开始音量 渐变时间.
     * 默认为两秒
     */
    public int startGradualChangeTime = DEFAULT_START_GRADUAL_CHANGE_TIME;

    /**
     * 结束音量 渐变时间
     * 默认也为两秒
     */
    public int endGradualChangeTime = DEFAULT_END_GRADUAL_CHANGE_TIME;

    /**
     * 是否允许音频渐变：需开启渐变配置，且处理时长不少于 2000 毫秒
     * @return  是否允许渐变
     */
    public boolean isFadeAllowed() {
        // Both conditions must hold: with the global switch off the answer is false whatever the
        // times; with it on, the defaults give 2000 - 0 = 2000, which passes, while startTime 500
        // and endTime 2000 give 1500 and fail.
        if (FxConfig.enableAudioFade) {
            if (endTime - startTime >= 2000) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        String mInfoString = "FxVolumeEntity Object Info:\n";
        mInfoString += "volume:" + volume + "\n";
        mInfoString += "startTime:" + startTime + "\n";
        mInfoString += "endTime:" + endTime + "\n";
        mInfoString += "startGradualChangeTime:" + startGradualChangeTime
                + "\n";
        mInfoString += "endGradualChangeTime:" + endGradualChangeTime + "\n";
        return mInfoString;
    }
}
