// Stand-in for the Bralavo/MP ad SDK's device state reader (network, SIM, carrier), from the Android services.
package com.ralnorio.shortcut;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Scheduler {
    private static Scheduler instance;
    private final Context context;

    private Scheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Scheduler getInstance(Context context) {
        if (instance == null) {
            instance = new Scheduler(context);
        }
        return instance;
    }

    /** The active network type, -1 when offline. */
    public int getNetworkState() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public int getSimState() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }

    public String getCarrierState() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }
}
