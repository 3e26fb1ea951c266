package com.obsavel.videoeditor.bean;

/** Size of one storage: sdCardNum 1 = primary, 2 = removable card. */
public class SDCardInfoBean {
    public long totalSize;
    public long freeSize;
    public int sdCardNum;
    public String sdCardPath;
}
