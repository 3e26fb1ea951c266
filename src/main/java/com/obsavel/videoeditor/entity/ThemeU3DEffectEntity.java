/*
 * Serializable record of one theme effect: its type and id, effect and text paths, timeline range,
 * durations, text color, title and width-height ratio, and flags for watermark and appended clips.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class ThemeU3DEffectEntity implements Serializable {

    public static final long serialVersionUID = 1L;
    public int type;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float duration;
    public float clipDuration;
    public int u3dEffectId;
    public String u3dEffectPath;
    public String textPath;
    public int textColor;
    public boolean isWater;
    public boolean isAppendClip;
    public float textWhRatio;
    /**
     * textTitle is the only field with an initializer, so it is non-null on a new instance while
     * the other strings start as null.
     */
    public String textTitle = "";
    @Override
    public String toString() {
        String mInfoString = "FxThemeU3DEffectEntity Object Info:\n";
        mInfoString += "type:" + type + "\n";
        mInfoString += "u3dEffectId:" + u3dEffectId + "\n";
        mInfoString += "u3dEffectPath:" + u3dEffectPath + "\n";
        mInfoString += "gVideoStartTime:" + gVideoStartTime + "\n";
        mInfoString += "gVideoEndTime:" + gVideoEndTime + "\n";
        mInfoString += "duration:" + duration + "\n";
        mInfoString += "duration:" + duration + "\n";
        return mInfoString;
    }

}
