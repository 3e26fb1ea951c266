package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.entity.VolumeEntity;

import java.util.Comparator;

/** Orders volume ranges by start time; order 1 = ascending, else descending. */
public class EntitySortComparator implements Comparator<VolumeEntity> {
    private final int order;

    public EntitySortComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(VolumeEntity a, VolumeEntity b) {
        int c = Integer.compare(a.startTime, b.startTime);
        return order == 1 ? c : -c;
    }
}
