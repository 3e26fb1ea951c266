/*
 * Mutable holder grouping a tip's text, a drawable icon and an index.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

/**
 * 提示框信息包装类
 */
public class TipInfo {
    /**
     * 提示本文
     */
    public CharSequence text;
    /**
     * 图片
     */
    public Drawable icon;
    public int index;
}
