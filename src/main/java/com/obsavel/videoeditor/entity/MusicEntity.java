/*
 * Serializable record of a music track with source and destination paths, an id, its duration,
 * trim and timeline time ranges, loop settings, and separate video and music volumes.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class MusicEntity implements Serializable {

    public static final long serialVersionUID = 1L;
    public String srcPath;
    public String dstPath;
    public int musicId;
    public float musicDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public boolean loop;
    public int loopTimes;
    public int videoVolume;
    public int musicVolume;

    /**
     * Every field except musicId goes into the text, one name:value pair per line, so two tracks
     * differing only in id print the same.
     */
    @Override
    public String toString() {
        String mInfoString = "FxMusicEntity Object Info:\n";
        mInfoString += "srcPath:" + srcPath + "\n";
        mInfoString += "dstPath:" + dstPath + "\n";
        mInfoString += "musicDuration:" + musicDuration + "\n";
        mInfoString += "trimStartTime:" + trimStartTime + "\n";
        mInfoString += "trimEndTime:" + trimEndTime + "\n";
        mInfoString += "gVideoStartTime:" + gVideoStartTime + "\n";
        mInfoString += "gVideoEndTime:" + gVideoEndTime + "\n";
        mInfoString += "loop:" + loop + "\n";
        mInfoString += "loopTimes:" + loopTimes + "\n";
        mInfoString += "videoVolume:" + videoVolume + "\n";
        mInfoString += "musicVolume:" + musicVolume + "\n";
        return mInfoString;
    }

}
