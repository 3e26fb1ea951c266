package com.obsavel.album.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

    /**
     * Determine whether a process with the specified name is running, if so return true otherwise false
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo info : processInfos){
            if(info.processName.equals(processName)){
                return true;
            }
        }
        return false;
    }

}
