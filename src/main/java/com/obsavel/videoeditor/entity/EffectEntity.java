/*
 * Serializable record of one effect over a startTime to endTime span, linking up to two media
 * clips through clipEntity0 and clipEntity1, which are serialized along with it.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class EffectEntity implements Serializable {

    public static final long serialVersionUID = 1L;
    public float startTime;
    public float endTime;
    public int effectID;
    public String effectPath = null;
    public int effectType;
    public int effectMode;
    public MediaClipEntity clipEntity0 = null;
    public MediaClipEntity clipEntity1 = null;

    /**
     * The text reports only id, start, end and type; path, mode and both clips are left out.
     */
    @Override
    public String toString() {
        String mInfoString = "EffectEntity Object Info:\n";
        mInfoString += "effectID:" + effectID + "\n";
        mInfoString += "startTime:" + startTime + "\n";
        mInfoString += "endTime:" + endTime + "\n";
        mInfoString += "effectType:" + effectType + "\n";
        return mInfoString;
    }
}
