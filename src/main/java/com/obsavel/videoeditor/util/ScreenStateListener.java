package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Reports the screen going on and off. */
public class ScreenStateListener {

    public interface ScreenStateCallback {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private ScreenStateCallback callback;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                callback.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                callback.onScreenOff();
            }
        }
    };

    public ScreenStateListener(Context context) {
        this.context = context;
    }

    public void begin(ScreenStateCallback callback) {
        this.callback = callback;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
