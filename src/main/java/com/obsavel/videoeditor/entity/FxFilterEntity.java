/*
 * Serializable record of a filter selection with its time range and a theme flag; both index and
 * filterId are -1 on a new instance.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class FxFilterEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 当前选中的滤镜的暂时存放于数据库中的date id 这里暂时用个index 就是根据index 的变化
     * 去拿到数据库中那个date_id 然后进行 相对应的滤镜处理
     */
    public int index = -1;

    /**
     * 当前选中的滤镜的id
     */
    public int filterId = -1;

    /**
     * 滤镜开始时间
     */
    public float startTime;

    /**
     * 滤镜结束时间
     */
    public float endTime;

    /**
     * 是否是主题滤镜
     */
    public boolean isTheme = false;

    /**
     * The text gives filterId and the time range only; index and isTheme do not appear in it.
     */
    @Override
    public String toString() {
        String mInfoString = "FxFilterEntity Object Info:\n";
        mInfoString += "filterId:" + filterId + "\n";
        mInfoString += "startTime:" + startTime + "\n";
        mInfoString += "endTime:" + endTime + "\n";
        return mInfoString;
    }
}
