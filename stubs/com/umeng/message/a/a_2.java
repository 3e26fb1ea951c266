// Stand-in for Umeng push's message entity (UMessage, obfuscated com.umeng.message.a.a_2): fields read from the message JSON.
package com.umeng.message.a;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {
    /** title */
    public String g;
    /** text */
    public String h;
    /** custom */
    public String n;
    /** url */
    public String o;
    /** img */
    public String q;
    /** activity */
    public String s;
    /** extra */
    public Map<String, String> u;

    public a_2(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        g = str(body, "title");
        h = str(body, "text");
        n = str(body, "custom");
        o = str(body, "url");
        q = str(body, "img");
        s = str(body, "activity");
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            u = new HashMap<String, String>();
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                u.put(key, extra.optString(key));
            }
        }
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
