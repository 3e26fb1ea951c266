/*
 * Keeps media watching and a daily alarm running in the background. onCreate first starts
 * FileScanServiceProtect if no process named "<package>:service2" is running. It then schedules a
 * repeating daily broadcast to BusinessTimeTaskReceiver and registers ImageObserver and
 * VideoObserver on the external image and video MediaStore URIs. onDestroy undoes the alarm and
 * the observer registrations, and onTrimMemory re-checks the companion service. Because
 * FileScanServiceProtect does the mirror check for ":service1", each service can start the other
 * again.
 */
package com.obsavel.album.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.obsavel.videoeditor.receiver.BusinessTimeTaskReceiver;
import com.obsavel.videoeditor.tool.Logger;

import java.util.Calendar;
import java.util.TimeZone;

import org.xutils.x;

/**
 * 扫描文件服务<p>
 */
public class FileScanService extends Service {

    public static String scanTag1;
    public static String scanTag2;
    public static String scanTag3;

    public static String scanTag4;
    public static String scanTag5;
    public static String scanTag6;
    public static String scanTag7;


    private ImageObserver imageObserver;
    private VideoObserver videoObserver;

    private FileObserver fileObserver1;
    private FileObserver fileObserver2;
    private FileObserver fileObserver3;

    private FileObserver fileObserver4;
    private FileObserver fileObserver5;
    private FileObserver fileObserver6;
    private FileObserver fileObserver7;

    /** 每天晚上8点扫描图片视频 */
    private final int scanHour = 20;

    /**
     * Built without a Looper, so it binds to the thread that creates the service, the main thread.
     * Both observers take it, so their onChange runs on that thread, and the message handler
     * itself takes no action.
     */
    Handler observerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.logError("obsavel", "FileScanService onCreate###############################");
        x.Ext.init(getApplication());

        //启动保护服务
        startProtectService();
        //每天晚上8点扫描一下文件
        scheduleDailyScan();
        //监听媒体库变化
        createObservers();
    }

    //每天晚上8点扫描一下文件
    public void scheduleDailyScan() {

        // Request code 0, flags 0 and this exact intent must match the ones in onDestroy, or
        // cancel would not find the alarm; setRepeating with the same PendingIntent also replaces
        // an earlier alarm instead of adding one.
        Intent intent = new Intent(this, BusinessTimeTaskReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);

        //开始计时的时间,SystemClock.elapsedRealtime()表示自开机以来到现在的毫秒数
        long firstime = SystemClock.elapsedRealtime();
        // The delay is computed on the wall clock, but the alarm is set on the boot clock below,
        // so only the difference carries over.
        long nowTimeMillis = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        //触发的时间
        cal.setTimeInMillis(System.currentTimeMillis());
        // Changing the zone after setting the time keeps the instant and recomputes the fields, so
        // the hour set below means 20:00 in GMT+8 whatever the device zone.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        cal.set(Calendar.HOUR_OF_DAY, scanHour);
        cal.set(Calendar.MINUTE, 0);//0分0秒
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long triggerTimeMillis = cal.getTimeInMillis();
        // Past today's trigger it moves to tomorrow: at 21:00 the delay is 23 h, at 18:30 it is
        // 1.5 h (5,400,000 ms); exactly at the trigger it is 0 and fires at once.
        if (nowTimeMillis > triggerTimeMillis) {
            cal.add(Calendar.DATE, 1);
            triggerTimeMillis = cal.getTimeInMillis();
        }
        long betweenMillis = triggerTimeMillis - nowTimeMillis;
        //开机以来的毫秒数加上距离触发时间的毫秒数
        long systemTime = firstime + betweenMillis;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The interval is 24 × 60 × 60 × 1000 = 86,400,000 ms; later firings follow the boot
        // clock, not the calendar.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, systemTime, 24 * 60 * 60 * 1000, pi);

        Logger.logInfo("obsavel", "setChecking "+triggerTimeMillis+"_"+nowTimeMillis+"###############################");

    }

    @Override
    public void onDestroy() {
        // Rebuilt identically to the one in scheduleDailyScan so the PendingIntents compare equal
        // and cancel removes that alarm.
        Intent intent = new Intent(this, BusinessTimeTaskReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);

        // 注销监听
        unregisterObservers();

        Logger.logInfo("obsavel", "FileScanService onDestroy###############################");
        // Each stopWatching is guarded, so unassigned FileObserver fields are skipped without
        // error.
        if (fileObserver1 != null) {
            fileObserver1.stopWatching();
        }
        if (fileObserver2 != null) {
            fileObserver2.stopWatching();
        }
        if (fileObserver3 != null) {
            fileObserver3.stopWatching();
        }
        if (fileObserver4 != null) {
            fileObserver4.stopWatching();
        }
        if (fileObserver5 != null) {
            fileObserver5.stopWatching();
        }
        if (fileObserver6 != null) {
            fileObserver6.stopWatching();
        }
        if (fileObserver7 != null) {
            fileObserver7.stopWatching();
        }

    }

    /**
     * Every memory-trim callback is used as a chance to restart the companion if its process is
     * gone.
     */
    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        //启动保护服务
        startProtectService();
    }

    /**
     * 启动保护服务，如果服务关闭了就再启动起来
     */
    private void startProtectService() {
        // The check matches the running process name exactly against the package name plus
        // ":service2"; a failed start is caught and logged so onCreate still goes on to the alarm
        // and observers.
        if (!ProcessUtil.isProcessRunning(this, this.getPackageName() + ":service2")) {

            try {
                Intent intent = new Intent(getBaseContext(), FileScanServiceProtect.class);
                getBaseContext().startService(intent);
                Logger.logInfo("FileScanServiceProtect", "服务开启成功！");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("FileScanServiceProtect", "服务开启失败！" + e);
            }
        } else {
            Logger.logInfo("FileScanServiceProtect", "服务已经在运行！");
        }
    }

    /**
     * 创建文件变化监听
     */
    private void createObservers() {
        // Both observers are built before registration and share observerHandler; their
        // constructors also reset the shared AppConfig.lastUpdateTime to the current time.
        imageObserver = new ImageObserver(this, observerHandler);
        videoObserver = new VideoObserver(this, observerHandler);
        registerObservers();
    }

    /**
     * 注册文件变化监听
     */
    private void registerObservers() {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With notifyForDescendants false, changes reported only on descendant URIs, such as a
        // single item's URI, are not delivered.
        getContentResolver().registerContentObserver(imagesUri, false, imageObserver);

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(videoUri, false, videoObserver);

    }

    /**
     * 注销文件变化监听
     */
    private void unregisterObservers() {

        if (imageObserver != null) {
            getContentResolver().unregisterContentObserver(imageObserver);
        }
        if (videoObserver != null) {
            getContentResolver().unregisterContentObserver(videoObserver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // intent itself is ignored.
        return START_STICKY;
    }
}
