/*
 * Reacts to two system broadcasts. On each minute tick it scans the running services for
 * MyPushIntentService and logs whether it was found. After boot completes, it starts that service
 * with an explicit intent.
 */
package com.obsavel.videoeditor.umengpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.tool.Logger;

public class MyBroadcastReceiver extends BroadcastReceiver {

    //判断是否服务在运行
    private boolean serviceRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logError("MyBroadcastReceiver", "onReceive:" + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // Reset before every scan, because the field lives on across calls on this receiver
            // instance and would otherwise carry a true over from an earlier tick.
            serviceRunning = false;
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE places no limit on how many running services are returned; the
            // loop stops at the first class-name match.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MyPushIntentService.class.getName().equals(service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
            Logger.logError("MyBroadcastReceiver", "isServiceRunning:" + serviceRunning);
            if (!serviceRunning) {
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //开机 启动服务
            Intent i = new Intent(context, MyPushIntentService.class);
            context.startService(i);
        }
    }
}
