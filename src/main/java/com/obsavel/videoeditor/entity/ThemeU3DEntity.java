/*
 * Serializable theme description holding a list of ThemeU3DEffectEntity items plus theme-wide
 * settings such as filter, background color, move type, per-clip durations, theme path and music
 * configuration.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public  class ThemeU3DEntity implements Serializable {

    public static final long serialVersionUID = 1L;
    public  ArrayList<ThemeU3DEffectEntity> u3dThemeEffectArr;
    public  int backgroundColor;
    public  int moveType;
    public int filterId;
    public float[] clipDuration;
    public int fxThemeId;
    public String u3dThemePath;
    public int isTransRand;
    public String musicConfig;
    public ThemeU3DEntity()
    {
        backgroundColor = 3;
        moveType = 0;
        u3dThemeEffectArr = new ArrayList<ThemeU3DEffectEntity>();
        filterId = -1;
    }
    
    /**
     * Appends each effect's own toString after the music config and path; the loop needs
     * u3dThemeEffectArr to be non-null, which the constructor ensures unless the field is
     * reassigned.
     */
    @Override
    public String toString() {
        String mInfoString = "FxThemeU3DEntity Object Info:\n";
        mInfoString += "musicConfig:" + musicConfig + "\n";
        mInfoString += "u3dThemePath:" + u3dThemePath + "\n";
        for(ThemeU3DEffectEntity mixInfo:u3dThemeEffectArr){
            mInfoString += mixInfo.toString();
        }
        return mInfoString;
    }
}
