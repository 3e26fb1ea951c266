// Stand-in for the Mintegral SDK's app-wall handler (obfuscated name j): keeps the wall properties and records each opening; there is no Mintegral wall screen to show.
package com.mintegral.msdk.out;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j {
    /** The properties of every wall opened so far. */
    public static final List<Map<String, Object>> opened = new ArrayList<Map<String, Object>>();
    private final Map<String, Object> properties;

    public j(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    /** The wall properties of an ad unit. */
    public static Map<String, Object> a(String unitId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unit_id", unitId);
        return map;
    }

    /** Opens the wall. */
    public void a() {
        opened.add(properties);
    }
}
