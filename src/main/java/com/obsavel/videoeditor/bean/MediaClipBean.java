/*
 * Public-field holder for a clip's size, rotation, orientation type and media type.
 */
package com.obsavel.videoeditor.bean;

public class MediaClipBean {
    public int width;
    public int height;
    public int rotation;
    public int orientationType;
    public int mediaType;

}
