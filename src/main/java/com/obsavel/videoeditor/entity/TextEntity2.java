/*
 * Serializable record of a text overlay: content, timing, size, color, position, rotation, font
 * and scale, plus a list of recorded move and drag steps.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

/**
 * Only moveDragList has an initializer, so a new instance holds an empty list that callers can add
 * to without a null check, and serialization writes that list with its elements.
 */
public class TextEntity2 implements Serializable {

    public static final long serialVersionUID = 1L;
    public String content;
    public String text;
    public float startTime;
    public float endTime;
    public float textSize;
    public int textColor;
    public float textPosX;
    public float textPosY;
    public float textFontSize;
    public int textRotation;
    public String textFontType;
    public float scale;
    /**
     * 移动拖拽记录
     */
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

    /**
     * Prints content and the main layout fields; text, textFontSize, scale and the move-drag list
     * are not included.
     */
    @Override
    public String toString() {
        String mInfoString = "TextEntity Object Info:\n";
        mInfoString += "content:" + content + "\n";
        mInfoString += "startTime:" + startTime + "\n";
        mInfoString += "endTime:" + endTime + "\n";
        mInfoString += "textSize:" + textSize + "\n";
        mInfoString += "textColor:" + textColor + "\n";
        mInfoString += "textPosX:" + textPosX + "\n";
        mInfoString += "textPosY:" + textPosY + "\n";
        mInfoString += "textRotation:" + textRotation + "\n";
        mInfoString += "textFontType:" + textFontType + "\n";
        return mInfoString;
    }

}
