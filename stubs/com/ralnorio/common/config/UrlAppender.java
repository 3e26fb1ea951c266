// Stand-in for the Bralavo/MP ad SDK's click-URL parameter rules: domain -> parameters to append, read from a JSON array.
package com.ralnorio.common.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UrlAppender {
    public static final String domainKey = "domain";
    public static final String paramsKey = "params";
    public final Map<String, String> rules = new HashMap<String, String>();

    public static UrlAppender parse(String json) throws Exception {
        UrlAppender a = new UrlAppender();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            a.rules.put(o.getString(domainKey), o.getString(paramsKey));
        }
        return a;
    }

    public static String getDefaultJson() {
        return "[]";
    }
}
