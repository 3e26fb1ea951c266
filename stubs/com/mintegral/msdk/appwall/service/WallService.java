// Stand-in for the Mintegral SDK's wall service: opens the wall screen (MTGActivity) with the wall properties as extras.
package com.mintegral.msdk.appwall.service;

import android.content.Context;
import android.content.Intent;

import com.mintegral.msdk.shell.MTGActivity;

import java.util.Map;

public class WallService {
    public WallService(Context context, Map<String, Object> properties, Object listener) {
    }

    public void open(Context context, Map<String, Object> properties) {
        Intent intent = new Intent(context, MTGActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (e.getValue() instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) e.getValue());
            } else {
                intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        context.startActivity(intent);
    }
}
