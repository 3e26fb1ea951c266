/*
 * Companion to FileScanService. On creation and on each memory-trim callback, it checks whether a
 * process named "<package>:service1" is running. If that process is not running, it starts
 * FileScanService. FileScanService performs the mirror check for ":service2", so each service can
 * restart the other. onLowMemory and onDestroy add no work of their own.
 */
package com.obsavel.album.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;

public class FileScanServiceProtect extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        //开启主服务
        ensureMainServiceRunning(); //守护进程
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        //启动主服务
        ensureMainServiceRunning();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * 如果服务已经开启，就不重复开启该Service
     */
    private void ensureMainServiceRunning() {
        // The name must match exactly; a start failure is caught and logged at info level, so the
        // caller never sees it.
        if (!ProcessUtil.isProcessRunning(this, this.getPackageName() + ":service1")) {
            Intent intent = new Intent(getBaseContext(), FileScanService.class);
            try {
                getBaseContext().startService(intent);
                Logger.logInfo("FileScanService", "服务开启成功了！");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logInfo("FileScanService", "服务开启失败！" + e);
            }
        } else {
            Logger.logInfo("FileScanService", "服务已经在运行！");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky so the system recreates this companion after its process is killed.
        return START_STICKY;
    }

}
