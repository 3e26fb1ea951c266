/*
 * Entry screen opened from the file-scan notification. While the saved flag is 0, a dialog asks
 * the user first: OK stores 1 and opens the album, and cancel stores 2 and exits the app. Any
 * non-zero flag skips the dialog and goes straight to AlbumActivity, which receives the
 * notification's "moment" extra. This activity then finishes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtils;

import org.xutils.x;

public class FileScanNotificationOpenActivity extends BaseActivity {

    private Context context;
    private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        x.Ext.init(getApplication());

        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION");

        Tools.loadFfmpegLibrary();
        // Only 0 shows the dialog, so a 2 stored by an earlier cancel also opens the album
        // directly.
        if (VideoEditorPrefs.getFileScanNotificationOpenFlag(context) == 0) {
            showScanDialog();
        } else{
            openAlbum();
        }
	}

    private void openAlbum(){
        // An album screen that is still open is finished first, so only the new one, carrying this
        // notification's moment, remains.
        if (AlbumActivity.instance != null && !AlbumActivity.instance.isFinishing()) {
            AlbumActivity.instance.finish();
        }

        Intent intent = new Intent(context, AlbumActivity.class);
        Bundle bundle = new Bundle();
        // The extra is passed on as is; if the intent lacks it, null is put in the bundle.
        bundle.putParcelable("moment", getIntent().getParcelableExtra("moment"));
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void showScanDialog() {
        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG");

        String okText = getString(R.string.file_scan_notification_dialog_ok);
        String cancelText = getString(R.string.file_scan_notification_dialog_cancel);

        Dialog dialog = DialogUtils.showGrayTipsDialog(this, getString(R.string.file_scan_notification_dialog_title),
                getString(R.string.file_scan_notification_dialog_content_1) + "\n" + getString(R.string.file_scan_notification_dialog_content_2), getString(R.string.file_scan_notification_dialog_content_tip), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorPrefs.setFileScanNotificationOpenFlag(context, 1);

                        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_OK");
                        openAlbum();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorPrefs.setFileScanNotificationOpenFlag(context, 2);
                        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_CANCEL");
                        VideoEditorApplication.exitApp(activity);
                    }
                }, null, true);

        // Not cancelable, so the user must pick OK or cancel. The button texts are set after
        // creation by looking up the dialog's own button ids.
        dialog.setCancelable(false);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okText);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setText(cancelText);
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app instead of returning to an earlier screen.
        VideoEditorApplication.exitApp(activity);
    }

}
