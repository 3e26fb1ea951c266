package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/** Permission checks for the splash screen and for background export (its floating progress window). */
public class BackgroundUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Background export shows a floating window: true when the app may draw over other apps. */
    public static boolean canRunInBackground(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user allows the app to draw over other apps. */
    public static void openPermissionSettings(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
        }
    }
}
