package com.obsavel.album.model;

import android.os.Bundle;

/** Back-stack entry of the album screens: fragment index and its arguments. */
public class ScanResult {
    private int index;
    private Bundle extras;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
