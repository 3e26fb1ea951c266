package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obsavel.videoeditor.receiver.BusinessTimeTaskReceiver;

/** Keeps BusinessTimeTaskReceiver on the minute tick (TIME_TICK reaches only registered receivers) for the daily 20:00 scan. */
public class LoginRewardsService extends Service {
    private BusinessTimeTaskReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BusinessTimeTaskReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
