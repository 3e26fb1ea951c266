/*
 * Holds a whole editing project: clip, text, effect, sticker, music, voice and sound lists, a
 * title, a theme and display and output sizes, reached through getters and setters that pass the
 * list references themselves. clone and shallowCopy use Object.clone, so a copy shares every list
 * and entry with its source, while deepCopy writes the object graph through Java serialization and
 * reads it back as independent objects.
 */
package com.obsavel.videoeditor.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import com.obsavel.videoeditor.tool.Logger;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

public class MediaDatabase2 implements Serializable, Cloneable {

    public static final long serialVersionUID = 1L;
    /**
     * Every list starts as null and no method here creates one, so a getter returns null until a
     * list has been set.
     */
    ArrayList<MediaClipEntity> clipList = null;
    ArrayList<TextEntity2> textList = null;
    ArrayList<EffectEntity> globalEffectList = null;
    ArrayList<EffectEntity> effectList = null;
    /**
     * logoList has no accessor; toString reads it and deepCopy serializes its elements, so each
     * element must be serializable for the copy to succeed.
     */
    ArrayList<Object> logoList = null;
    ArrayList<FxStickerEntity> stickerList = null;
    ArrayList<FxStickerEntity> drawStickerList = null;//画图贴纸
    ArrayList<FxStickerEntity> themeStickerList = null;//主题贴纸
    ArrayList<FxStickerEntity> waterMarkStickerList = null;//水印
    ArrayList<MusicEntity> musicList = null;
    ArrayList<MusicEntity> blankMusicList = null;
    ArrayList<VoiceEntity> voiceList = null;
    ArrayList<SoundEntity2> soundList = null;
    /**
     * Starts at -1 and has a getter but no setter here.
     */
    int effectID = -1;
    /**
     * Holds whatever setDuration last stored; nothing here derives it from the clips.
     */
    float duration = 0;
    /**
     * No accessors exist for these sizes; within this class only toString reads them.
     */
    int displayWidth;
    int displayHeight;
    int outputWidth;
    int outputHeight;
    FxTitleEntity title;//标题
    ThemeU3DEntity themeU3D;//主题

    /**
     * Delegates to shallowCopy, so a cloned database shares its lists, title and theme with this
     * one.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.shallowCopy();
    }

    /**
     * 深拷贝
     */
    public MediaDatabase2 deepCopy() {
        // Round-trips the object graph through an in-memory byte stream so the result shares no
        // mutable object with this one; every reachable object, list elements included, must be
        // serializable, and any failure while writing or reading is printed and turned into a null
        // return.
        Logger.logInfo("FxMediaDatabase", "deepCopy begin");
        MediaDatabase2 mDatabase = null;
        try {
            //将该对象序列化成流
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(bo);
            o.writeObject(this);

            //将流序列化成对象
            ByteArrayInputStream bi = new ByteArrayInputStream(
                    bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            // readObject creates fresh instances of every entry, and the cast matches the type
            // written just above.
            mDatabase = (MediaDatabase2) oi.readObject();
            if (mDatabase != null) {
                Logger.logInfo("FxMediaDatabase", "deepCopy end");
                return mDatabase;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 复制对象的基本信息，引用对象复用原来的数据
     * @return
     */
    public MediaDatabase2 shallowCopy() {
        MediaDatabase2 mDatabase = null;
        try {
            // Object.clone copies field values: primitives and flags become independent, but each
            // list, title and theme reference points at the same object as here. The class
            // implements Cloneable, so the catch below does not run and a copy is returned.
            mDatabase = (MediaDatabase2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mDatabase;
    }

    /**
     * Getters return the live list, not a copy, so adding or removing through the result changes
     * this database and every shallow copy sharing that list.
     */
    public ArrayList<MediaClipEntity> getClipList() {
        return clipList;
    }

    public ArrayList<TextEntity2> getTextList() {
        return textList;
    }

    public ArrayList<EffectEntity> getEffectList() {
        return effectList;
    }

    public ArrayList<EffectEntity> getGlobalEffectList() {
        return globalEffectList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getThemeStickerList() {
        return themeStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public ArrayList<MusicEntity> getMusicList() {
        return musicList;
    }

    public ArrayList<MusicEntity> getBlankMusicList() {
        return blankMusicList;
    }

    public ArrayList<VoiceEntity> getVoiceList() {
        return voiceList;
    }

    public ArrayList<SoundEntity2> getSoundList() {
        return soundList;
    }

    public int getEffectID() {
        return effectID;
    }

    /**
     * Setters keep the caller's reference, so the caller's later edits show up here; passing null
     * returns the field to its initial state.
     */
    public void setClipList(ArrayList<MediaClipEntity> clipList) {
        this.clipList = clipList;
    }

    public void setTextList(ArrayList<TextEntity2> textList) {
        this.textList = textList;
    }

    public void setEffectList(ArrayList<EffectEntity> effectList) {
        this.effectList = effectList;
    }

    public void setGlobalEffectList(ArrayList<EffectEntity> globalEffectList) {
        this.globalEffectList = globalEffectList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList;
    }

    public void setWaterMarkStickerList(
            ArrayList<FxStickerEntity> waterMarkStickerList) {
        this.waterMarkStickerList = waterMarkStickerList;
    }

    public void setMusicList(ArrayList<MusicEntity> musicList) {
        this.musicList = musicList;
    }

    public void setBlankMusicList(ArrayList<MusicEntity> blankMusicList) {
        this.blankMusicList = blankMusicList;
        // Logs the new list each time; String.valueOf turns a null argument into the text null
        // instead of throwing.
        Logger.logInfo("BLANKMUSIC", String.valueOf(blankMusicList));
    }

    public void setVoiceList(ArrayList<VoiceEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public void setSoundList(ArrayList<SoundEntity2> soundList) {
        this.soundList = soundList;
    }

    /**
     * 获取片段总时长
     * @return 数值
     */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public FxTitleEntity getTitle() {
        return title;
    }

    public void setTitle(FxTitleEntity title) {
        this.title = title;
    }

    public ThemeU3DEntity getThemeU3D() {
        return themeU3D;
    }

    public void setThemeU3D(ThemeU3DEntity themeU3D) {
        this.themeU3D = themeU3D;
    }

    /**
     * Public audio flags without accessors, false on a new instance and copied by value in a
     * shallow copy.
     */
    public boolean isVideosMute = false;
    public boolean isVideosMuteExceptSoundArea = false;
    public boolean isVideosMuteAdjustVolume = false;

    /**
     * Appends each list from clipList to voiceList, or a line marking it null, then effectID and
     * the four sizes; a list prints through ArrayList.toString, which uses each entry's own
     * toString.
     */
    @Override
    public String toString() {
        String mInfoString = "MediaDatabase Object Info:\n";
        if (clipList != null)
            mInfoString += clipList.toString() + "\n";
        else
            mInfoString += "clipList is Null." + "\n";

        if (textList != null)
            mInfoString += textList.toString() + "\n";
        else
            mInfoString += "textList is Null." + "\n";

        if (effectList != null)
            mInfoString += effectList.toString() + "\n";
        else
            mInfoString += "effectList is Null." + "\n";

        if (globalEffectList != null)
            mInfoString += globalEffectList.toString() + "\n";
        else
            mInfoString += "globalEffectList is Null." + "\n";

        if (logoList != null)
            mInfoString += logoList.toString() + "\n";
        else
            mInfoString += "logoList is Null." + "\n";

        if (stickerList != null)
            mInfoString += stickerList.toString() + "\n";
        else
            mInfoString += "stickerList is Null." + "\n";

        if (drawStickerList != null)
            mInfoString += drawStickerList.toString() + "\n";
        else
            mInfoString += "drawStickerList is Null." + "\n";

        if (themeStickerList != null)
            mInfoString += themeStickerList.toString() + "\n";
        else
            mInfoString += "themeStickerList is Null." + "\n";

        if (waterMarkStickerList != null)
            mInfoString += waterMarkStickerList.toString() + "\n";
        else
            mInfoString += "waterMarkStickerList is Null." + "\n";

        if (musicList != null)
            mInfoString += musicList.toString() + "\n";
        else
            mInfoString += "musicList is Null." + "\n";

        if (blankMusicList != null)
            mInfoString += blankMusicList.toString() + "\n";
        else
            mInfoString += "blankMusicList is Null." + "\n";

        if (voiceList != null)
            mInfoString += voiceList.toString() + "\n";
        else
            mInfoString += "voiceList is Null." + "\n";

        mInfoString += "effectID:" + effectID + "\n";
        mInfoString += "displayWidth:" + displayWidth + "\n";
        mInfoString += "displayHeight:" + displayHeight + "\n";
        mInfoString += "outputWidth:" + outputWidth + "\n";
        mInfoString += "outputHeight:" + outputHeight + "\n";
        return mInfoString;
    }

}
