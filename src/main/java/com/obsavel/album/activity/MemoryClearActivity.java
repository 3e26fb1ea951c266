package com.obsavel.album.activity;

import android.os.Bundle;

/**
 * The "clear" screen of the folder menu: frees space by compressing photos, which is the job of
 * ImageChooseListActivity. ImageChooseListActivity closes it through instance once the result shows.
 */
public class MemoryClearActivity extends ImageChooseListActivity {

    public static MemoryClearActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
