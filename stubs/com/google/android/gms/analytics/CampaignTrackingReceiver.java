// Stand-in for Google Analytics' install-referrer receiver (play-services-analytics): keeps the last referrer, no network.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /** The "referrer" extra of the last INSTALL_REFERRER broadcast. */
    public static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
