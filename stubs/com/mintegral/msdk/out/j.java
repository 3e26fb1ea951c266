// Stand-in for the Mintegral SDK's app-wall handler (obfuscated name j): keeps the wall properties and opens the wall through the SDK's WallOpener.
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.appwall.launch.WallOpener;

import java.util.HashMap;
import java.util.Map;

public class j {
    private final Map<String, Object> properties;
    private final Context context;

    public j(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    /** The wall properties of an ad unit. */
    public static Map<String, Object> a(String unitId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unit_id", unitId);
        return map;
    }

    /** Opens the wall. */
    public void a() {
        new WallOpener().openWall(context, properties);
    }
}
