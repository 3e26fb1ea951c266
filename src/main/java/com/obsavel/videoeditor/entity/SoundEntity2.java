/*
 * Serializable record of a sound clip with its source path, duration, trim and timeline time
 * ranges, a loop flag, and separate video and sound volumes.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class SoundEntity2 implements Serializable {

    public static final long serialVersionUID = 1L;
    public String srcPath;
    public float soundDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public boolean loop;
    public int videoVolume;
    public int soundVolume;

    /**
     * The text leaves out the trim times and the loop flag, so two entries differing only in those
     * print the same.
     */
    @Override
    public String toString() {
        String mInfoString = "FxMusicEntity Object Info:\n";
        mInfoString += "srcPath:" + srcPath + "\n";
        mInfoString += "soundDuration:" + soundDuration + "\n";
        mInfoString += "gVideoStartTime:" + gVideoStartTime + "\n";
        mInfoString += "gVideoEndTime:" + gVideoEndTime + "\n";
        mInfoString += "videoVolume:" + videoVolume + "\n";
        mInfoString += "soundVolume:" + soundVolume + "\n";
        return mInfoString;
    }

}
