/*
 * Bridges push-notification data and Android components: toBundle copies a payload map into a
 * Bundle, isUmPushOpen tests an intent for a non-negative uCustomType extra, and
 * trackDismissedMessage applies the same test, then rebuilds a message from the uMessage JSON
 * extra and reports its dismissal through UTrack. Both intent methods swallow exceptions and
 * answer false.
 */
package com.obsavel.videoeditor.umengpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UTrack;
import com.obsavel.videoeditor.tool.Logger;

import java.util.Map;

import org.json.JSONObject;

public class UmPushHelper {

    /**
     * A null map yields an empty Bundle, and every value is stored as a string under its own key.
     */
    public static Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for(String key: map.keySet()) {
                bundle.putString(key, map.get(key));
            }
        }
        return bundle;
    }

    /**
     * Returns true when the intent carries a Umeng push custom type.
     */
    public static boolean isUmPushOpen(Intent intent) {
        try {
            // A missing extra falls back to -1, so only intents that set uCustomType to zero or
            // more count as push opens.
            int uCustomType = intent.getIntExtra("uCustomType", -1);
            Logger.logDebug("MyPushIntentService", "isUmPushOpen | " + uCustomType);
            if (uCustomType >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean trackDismissedMessage(Context context, Intent intent) {
        try {
            int uCustomType = intent.getIntExtra("uCustomType", -1);
            Logger.logDebug("MyPushIntentService", "content Dismissed | " + uCustomType);
            if (uCustomType >= 0) {
                String msgStr = intent.getStringExtra("uMessage");
                if (msgStr != null) {
                    Logger.logDebug("MyPushIntentService", "content Dismissed | " + msgStr);
                    // Invalid JSON throws here and lands in the catch, so nothing is tracked and
                    // false is returned.
                    com.umeng.message.a.a_2 uMessage = new com.umeng.message.a.a_2(new JSONObject(msgStr));
                    UTrack.getInstance(context).trackMsgDismissed(uMessage);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
