package com.obsavel.videoeditor.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /** Set once finish() has been called on this screen. */
    public boolean finishRequested;

    @Override
    public void finish() {
        super.finish();
        finishRequested = true;
    }
}
