/*
 * Serializable record of a selected transition: a selection index and a transition id, both -1 on
 * a new instance, and a duration starting at DEFAULT_TRANS_TIME.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class TransEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final float DEFAULT_TRANS_TIME = 1.0f;
    /**
     * 当前选中特效的暂时存放于数据库中的date id 
     * 这里暂时用个index 就是根据index 的变化 去拿到数据库中那个date_id 
     * 然后进行 相对应的特效处理
     */
    public int index = -1;
    /**
     * 当前选中特效的ID
     */
    public int transId = -1;
    /**
     * 特效时长，默认为 DEFAULT_TRANS_TIME
     */
    public float duration = DEFAULT_TRANS_TIME;

    /**
     * Only transId and duration are printed; index is left out.
     */
    @Override
    public String toString() {
        String mInfoString = "FxTransEntity Object Info:\n";
        mInfoString += "transId:" + transId + "\n";
        mInfoString += "duration:" + duration + "\n";
        return mInfoString;
    }
}
