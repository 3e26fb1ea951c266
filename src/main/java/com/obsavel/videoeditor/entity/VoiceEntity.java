/*
 * Serializable record of a voice recording with its source path, duration, trim and timeline time
 * ranges, and separate video and voice volumes.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class VoiceEntity implements Serializable {

    public static final long serialVersionUID = 1L;
    public String srcPath;
    public float voiceDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public int videoVolume;
    public int voiceVolume;

    /**
     * The text shows path, duration, timeline range and both volumes; the trim times are not
     * printed.
     */
    @Override
    public String toString() {
        String mInfoString = "FxMusicEntity Object Info:\n";
        mInfoString += "srcPath:" + srcPath + "\n";
        mInfoString += "voiceDuration:" + voiceDuration + "\n";
        mInfoString += "gVideoStartTime:" + gVideoStartTime + "\n";
        mInfoString += "gVideoEndTime:" + gVideoEndTime + "\n";
        mInfoString += "videoVolume:" + videoVolume + "\n";
        mInfoString += "voiceVolume:" + voiceVolume + "\n";
        return mInfoString;
    }

}
