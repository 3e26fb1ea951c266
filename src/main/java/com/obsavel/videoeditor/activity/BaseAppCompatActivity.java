/*
 * Common base for AppCompat screens. It registers each instance with ActivityManager2 for its
 * lifetime and keeps a finished flag that finish sets and onResume clears. It notifies the
 * application's resume callback when one is set and reports pauses to analytics.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ActivityManager2;
import com.obsavel.videoeditor.VideoEditorApplication;

public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * True after finish until the next onResume.
     */
    public boolean finished;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().register(this);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void finish() {
        super.finish();
        finished = true;
    }

    protected void onResume() {
        super.onResume();
        finished = false;
        if (VideoEditorApplication.resumeCallback != null) {
            // The callback gets no activity reference, only null and true.
            VideoEditorApplication.resumeCallback.onActivityResumed(null, true);
        }

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityManager2.getInstance().unregister(this);
    }
}
