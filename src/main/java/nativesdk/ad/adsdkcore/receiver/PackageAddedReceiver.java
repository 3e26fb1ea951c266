/*
 * Logs its own class name at error level for every broadcast it receives and does nothing else.
 */
package nativesdk.ad.adsdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nativesdk.ad.common.util.AdLog;

public class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdLog.error(PackageAddedReceiver.class.getName());
    }
}
