/*
 * Shows the splash screen, asks for storage access when needed, and then opens the album screen.
 * onCreate starts the privacy policy check if the policy has not been accepted and records whether
 * the write and read storage permissions are held. With both granted the album opens after 1500
 * ms; otherwise a non-cancelable explanation dialog appears whose OK button requests the two
 * permissions. onRequestPermissionsResult either schedules the same delayed launch or closes the
 * splash, and onDestroy drops any pending launch from the shared handler.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.policy.DialogPolicy;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.util.BackgroundUtil;

public class SplashActivity extends BaseActivity {

    private String tag = "SplashActivity";
    /**
     * Set once in onCreate; the dialog's OK button reads these flags to decide whether to request
     * permissions.
     */
    private boolean writePermissionGranted;
    private boolean readPermissionGranted;
    /**
     * Ties the permission request to its result in onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 1;
    /**
     * Carries the delayed launch of the album screen; onDestroy clears it so the launch cannot run
     * after this screen is gone.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (!AppPrefs.isPrivacyAccepted(this)) {
            DialogPolicy.getInstance().checkPolicy(this);
        }
        writePermissionGranted = BackgroundUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermissionGranted = BackgroundUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!writePermissionGranted || !readPermissionGranted) {
            showPermissionDialog(this, getString(R.string.user_permission_title_tip), getString(R.string.user_permission_msg_tip), true, false);
        } else {
            // Both permissions are held: wait 1500 ms, open the album with a fade, and finish so
            // back does not return here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.startActivity(SplashActivity.this, AlbumActivity.class);
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    finish();
                }
            }, 1500);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    /**
     * 显示权限说明对话框
     *
     * @param context 上下文
     * @param title   标题
     * @param message 内容
     */
    public Dialog showPermissionDialog(Context context, String title, String message, boolean isShowTitle, boolean isShowCancel) {
        // Needs an Activity as context, since it is cast to one below. The dialog cannot be
        // cancelled, and the cancel button is hidden unless isShowCancel is set, which leaves OK
        // as the way out.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        TextView ttsTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        ttsTitle.setText(title);
        if (isShowTitle) {
            ttsTitle.setVisibility(View.VISIBLE);
        } else {
            ttsTitle.setVisibility(View.GONE);
        }
        TextView ttsTips = (TextView) dialog.findViewById(R.id.dialog_content_tip);
        ttsTips.setText(message);
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!writePermissionGranted || !readPermissionGranted) {
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        });
        Button notGrantBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        if (isShowCancel) {
            notGrantBtn.setVisibility(View.VISIBLE);
        } else {
            notGrantBtn.setVisibility(View.GONE);
        }

        if (context != null) {
            Activity activity = (Activity) context;
            // The dialog is shown only while the activity is alive, but it is returned either way.
            if (!activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)){
                if (dialog != null){
                    dialog.show();
                }
            }
        }
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first result, the write permission, decides. If it is granted, the same
            // delayed album launch as in onCreate follows; anything else, including an empty
            // result array, closes the splash.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.startActivity(SplashActivity.this, AlbumActivity.class);
                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                        finish();
                    }
                }, 1500);

            } else {
                finish();
            }
        }
    }


}
