/*
 * Plain mutable record of a timeline entry's flags, layer, scale factors, index and child clips;
 * children starts as null.
 */
package com.obsavel.videoeditor.timeline;

import com.obsavel.videoeditor.clip.TimelineClip;

import java.util.ArrayList;

public class TimelineItem {

    public boolean enabled;
    public int layer;
    public float scaleX;
    public float scaleY;
    public int index;
    public ArrayList<TimelineClip> children = null;
}
