package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.obsavel.videoeditor.tool.Logger;

/**
 * A special {@link BroadcastReceiver} to automatically track analytics information passed
 * via the {@code INSTALL_REFERRER} intent.
 */
public class VideoTrackingReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        Logger.logInfo("GAV3", "[xxw]com.android.vending.INSTALL_REFERRER");
        new CampaignTrackingReceiver().onReceive(context, intent);
	}
}
