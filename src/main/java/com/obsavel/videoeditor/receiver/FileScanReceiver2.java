/*
 * Looks up the most recent album moment and, when it belongs to today, posts a notification that
 * opens FileScanNotificationOpenActivity with that moment attached. handleReceive first drops runs
 * the user has turned off (flag 2) and runs on the recorded first-run day. It then stores the
 * context, a Handler and a lowercase device string, and asks AlbumDbManager for a scan. The scan
 * reports back through a ScanCallback, and sendNotification reads today's moment from the album
 * database and builds the notification. Today's date and the device string travel from
 * handleReceive to the callback in instance fields, so handleReceive must run on an instance
 * before any callback.
 */
package com.obsavel.videoeditor.receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.FileScanNotificationOpenActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.export.NotificationHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.x;

/**
 * 扫描当天新增图片并发送通知
 */
public class FileScanReceiver2 {

    private Context context;
    private long lastScanTime = 0L;
    /**
     * One formatter per instance builds the yyyy-MM-dd day key, which is compared with prefs
     * values and moment dates.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String dateStr;
    private String deviceName;
    /**
     * new Handler() binds to the Looper of the thread that calls handleReceive, so that thread
     * needs a Looper, and posted notifications run there.
     */
    private Handler handler;

    public void handleReceive(final Context context, Intent intent) {
        // In debuggable builds a toast shows the time each scan starts.
        if(Tools.isDebuggable(context)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String curDateStr = sdf.format(new Date());
            ToastUtil.showToast("EXEC FileScan Receive Time:" + curDateStr);
        }

        Logger.logInfo("FileScanReceiver", "FileScanReceiver onReceive()");

        int fileScanNotificationOpenFlag = VideoEditorPrefs.getFileScanNotificationOpenFlag(context);
        // A stored flag of 2 switches the feature off before any other work.
        if(fileScanNotificationOpenFlag == 2) {
            return;
        }

        dateStr = dateFormat.format(new Date());

        // The default passed in is today's key, so the scan also stops when no first-run date is
        // stored. It goes on only when a different first-run date is saved.
        if(VideoEditorPrefs.getFirstRunAppLoginDate(context, dateStr).equals(dateStr)) {
            Logger.logInfo("FileScanReceiver", "FileScanReceiver curDateStr " + dateStr + " == FirstRunAppDate End");
            return;
        }

        this.context = context;
        handler = new Handler();
        deviceName = (DeviceUtil.getBrandHardware() + "," + DeviceUtil.getDeviceModel()).toLowerCase();
        Logger.logInfo("FileScanReceiver", "FileScanReceiver deviceName: " + deviceName
                + " | curDateStr: " + dateStr
                + " | getAppRuningFlag: " + VideoEditorPrefs.getAppRunningFlag(context));

        x.Ext.init(VideoEditorApplication.getInstance());

        // The scan is asynchronous, so this call returns before any notification is sent.
        requestRecentImages(context);
    }

    /**
     * 扫描最新一天新增图片
     */
    private int requestRecentImages(final Context context) {
        queryRecentAlbum(context, true, new ScanCallback() {
            @Override
            public void onResult(Object type, Object data) {
                // The callback's type object is turned into an int through its string form and is
                // only logged. A non-numeric value would throw NumberFormatException here.
                int cursorType = Integer.parseInt("" + type);
                Logger.logInfo("FileScanReceiver", "getRecentAlbumImages onSuccess() dateStr:" + data + " , type=" + cursorType);

                // When the app-running flag is "false" and the device string contains "sony", the
                // notification is built directly on the callback's thread. In every other case it
                // is posted to handler.
                if (VideoEditorPrefs.getAppRunningFlag(context).equals("false") &&
                        deviceName != null && deviceName.indexOf("sony") > -1) {
                    // The data string is passed along, but sendNotification looks the moment up by
                    // the date saved in handleReceive instead.
                    FileScanReceiver2.this.sendNotification(context, data == null ? null : data.toString());
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FileScanReceiver2.this.sendNotification(context, data == null ? null : data.toString());
                        }
                    });
                }
            }

            @Override
            public void onStart() {

            }
        });

        // The constant 1 says nothing about the outcome of the scan.
        return 1;
    }

    private void sendNotification(Context context, String dateStr) {
        Logger.logInfo("FileScanReceiver", "=================sendNotification==" + this.dateStr);
        // Uses the field this.dateStr (today's key from handleReceive), not the parameter of the
        // same name that shadows it.
        MomentsInfo latestMoment = AlbumDbManager.getInstance().getMomentByDate(this.dateStr);
        Logger.logInfo("FileScanReceiver", "=================sendNotification==" + latestMoment
                + " | latestMoment.dateStr=" + (latestMoment != null ? latestMoment.dateStr : null));

        // A notification goes out only when a moment exists and its date equals today's key;
        // otherwise the method does nothing.
        if (latestMoment != null && latestMoment.dateStr.equals(this.dateStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String curDateStr = sdf.format(new Date());
            // Records an analytics event with the send time as its value.
            com.umeng.analytics.MobclickAgent.onEvent(context, "FILE_SCAN_ADD_SEND_NOTIFICATION", curDateStr);

            Intent intent = new Intent(context, FileScanNotificationOpenActivity.class);
            // The open type 1 and the parcelled moment are the extras the opened activity
            // receives.
            intent.putExtra("fileScanOpenType", 1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("moment", latestMoment);
            intent.putExtras(bundle);
            // The context here comes from a receiver rather than an Activity, so the activity is
            // flagged to start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bitmap src = null;
            try {
                // decodeFile returns null for a missing or undecodable file, so src may be null
                // when it reaches the helper.
                src = BitmapFactory.decodeFile(latestMoment.imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationHelper helper = new NotificationHelper(context);
            helper.showNotification(intent, false, src);
        }
    }

    /**
     * Passes isSingle and the callback through to AlbumDbManager.initMomentsImages2. Results
     * arrive later through callback.onResult.
     */
    public void queryRecentAlbum(final Context context, boolean isSingle, ScanCallback callback) {
        if (VideoEditorPrefs.getAppRunningFlag(context).equals("false") && deviceName != null && deviceName.indexOf("sony") > -1) {
            AlbumDbManager.getInstance().initMomentsImages2(context, isSingle, callback, null);
        } else {
            AlbumDbManager.getInstance().initMomentsImages2(context, isSingle, callback, null);
        }
    }
}
