package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.entity.MusicEntity;

import java.util.Comparator;

/** Orders music by start time on the timeline; order 1 = ascending, else descending. */
public class TimeComparator implements Comparator<MusicEntity> {
    private final int order;

    public TimeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(MusicEntity a, MusicEntity b) {
        int c = Float.compare(a.gVideoStartTime, b.gVideoStartTime);
        return order == 1 ? c : -c;
    }
}
