package com.obsavel.album.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.BaseAppCompatActivity;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

/** Notification settings: turns the daily "new memories" notification (FileScanReceiver2) on (flag 1) or off (flag 2). */
public class NotificationSettingActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.file_scan_notification_dialog_title);
        Switch momentSwitch = new Switch(this);
        momentSwitch.setText(R.string.file_scan_notification_title);
        momentSwitch.setChecked(VideoEditorPrefs.getFileScanNotificationOpenFlag(this) != 2);
        momentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoEditorPrefs.setFileScanNotificationOpenFlag(NotificationSettingActivity.this, isChecked ? 1 : 2);
            }
        });
        setContentView(momentSwitch);
    }
}
