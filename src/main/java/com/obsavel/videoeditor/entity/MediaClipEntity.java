package com.obsavel.videoeditor.entity;

import hl.productor.fxlib.MediaType;

import java.io.Serializable;

import org.dradelor.videoeditor.database.AnimationFormat;

/**
 * 媒体剪辑实体
 */
public class MediaClipEntity implements Serializable, Cloneable {

    public static final long serialVersionUID = 1L;

    /**
     * 被引用图片的默认时长
     */
    public static final float IMAGE_DEFAULT_DURATION = 2.0f;

    /**
     * 媒体文件绝对路径
     */
    public String path;

    /**
     * 媒体文件类型
     */
    public MediaType type;

    /**
     * 媒体文件总长度
     */
    public float duration = IMAGE_DEFAULT_DURATION;

    public boolean hasEffect = false;//Whether there is a transition effects
    public int effectID = -1;//Special effects ID

    public String effectPath = null;//Special effects folder storage path
    public float effectDuration = 1.0f;//Special effects duration

    /**
     * 媒体文件旋转角度
     */
    public int rotation;

    /**
     * 媒体帧宽
     */
    public int width;

    /**
     * 媒体帧高
     */
    public int height;

    /**
     * 特效前媒体开始时间
     */
    public float gVideoEffectStartTime;

    /**
     * 特效前媒体结束时间
     */
    public float gVideoEffectEndTime;

    /**
     * 特效后媒体开始时间
     */
    public float gVideoClipStartTime;

    /**
     * 特效后媒体结束时间
     */
    public float gVideoClipEndTime;

    /**
     * 如果用户手动改变旋转角度，此值为true
     */
    public boolean userChangeRotation = false;
    /**
     * 用户手动改变的旋转角度
     */
    public int userRotation = 0;

    //Trimming time in video file
    /**
     * 文件剪辑开始时间
     */
    public float trimStartTime = 0.0f;

    /**
     * 文件剪辑结束时间
     */
    public float trimEndTime = 0.0f;

    /**
     * 媒体文件是否添加滤镜
     */
    public boolean hasFiterEffect = false;//Whether there is a filter effects
    /**
     * 媒体文件滤镜特效ID
     */
    public int fiterEffectID = -1;//Special effects ID

    /**
     * 动画描述信息
     */
    public AnimationFormat animationFormat = AnimationFormat.ANIMATION_NONE;

    /**
     * 缓存文件路径，适用于图片处理
     */
    public String cacheImagePath;

    //Rander parameters
    //Top left coordinate
    public int topleftXLoc = 0;
    public int topleftYLoc = 0;
    //width
    public int adjustWidth = 0;
    //height
    public int adjustHeight = 0;

    //After adjusting the image height and width
    public int picWidth = 0;
    public int picHeight = 0;

    public int rotationNew = 0;//The actual rotation can not directly get
    public int video_rotation = 0;//The actual rotation can not directly get

    public boolean isAppendClip = false;

    //Special effects mode of the clip
    public int effectMode;

    public ThemeU3DEffectEntity u3dEffectEntityPinP = null;//Picture in Picture MV effects

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        String mInfoString = "MediaClipEntity Object Info:\n";
        mInfoString += "path:" + path + "\n";
        mInfoString += "type:" + type + "\n";
        mInfoString += "duration:" + duration + "\n";
        mInfoString += "hasEffect:" + hasEffect + "\n";
        mInfoString += "effectID:" + effectID + "\n";
        mInfoString += "effectDuration:" + effectDuration + "\n";
        mInfoString += "rotation:" + rotation + "\n";
        mInfoString += "width:" + width + "\n";
        mInfoString += "height:" + height + "\n";
        mInfoString += "gVideoEffectStartTime:" + gVideoEffectStartTime + "\n";
        mInfoString += "gVideoEffectEndTime:" + gVideoEffectEndTime + "\n";
        mInfoString += "gVideoClipStartTime:" + gVideoClipStartTime + "\n";
        mInfoString += "gVideoClipEndTime:" + gVideoClipEndTime + "\n";
        mInfoString += "userChangeRotation:" + userChangeRotation + "\n";
        mInfoString += "userRotation:" + userRotation + "\n";
        mInfoString += "trimStartTime:" + trimStartTime + "\n";
        mInfoString += "trimEndTime:" + trimEndTime + "\n";
        return mInfoString;
    }

}
