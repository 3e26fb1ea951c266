/*
 * Starts LoginRewardsService when this receiver gets a broadcast, unless NetworkStorageUtils
 * reports a process already running under that service's class name. The intent's action is only
 * logged and never checked, so every action routed here leads to the same start.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.materialdownload.NetworkStorageUtils;
import com.obsavel.videoeditor.service.LoginRewardsService;
import com.obsavel.videoeditor.tool.Logger;

public class BootCompleteReceiver extends BroadcastReceiver {

    private final String tag = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(tag, "BootCompleteReceiver Action:" + intent.getAction());
        // The fully qualified class name is the key passed to the running-process check.
        String serviceName = LoginRewardsService.class.getName();
        boolean isProessRunning = NetworkStorageUtils.isProcessRunning(context, serviceName);
        if(!isProessRunning) {
            Intent intent2 = new Intent(context, LoginRewardsService.class);
            try {
                // A failed start is caught and printed, and the "starting" log line below is still
                // written.
                context.startService(intent2);
            } catch (Exception e){
                e.printStackTrace();
            }
            Logger.logInfo(tag, "BootCompleteReceiver starting！");
        } else {
            Logger.logInfo(tag, "BootCompleteReceiver has started！");
        }
    }
}
