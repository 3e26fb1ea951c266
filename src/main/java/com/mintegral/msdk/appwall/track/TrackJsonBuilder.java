/*
 * Builds the JSON body of an app wall tracking event, with a fixed "category" and "label" and a
 * caller-given "action". One overload nests the unit id and ad source in a "value" object. The
 * other stores a ready string as "value".
 */
package com.mintegral.msdk.appwall.track;

import com.mintegral.msdk.base.utils.Logger;

import org.json.JSONObject;

public class TrackJsonBuilder {
	public final static String TAG = "b";
	
	public static String build(String action, String unitId, String adSource) {
		JSONObject val = new JSONObject();
		try {
			val.put("category", "appwall");
			val.put("action", action);
			val.put("label", "wall");
			JSONObject value = new JSONObject();
			value.put("unit_id", unitId);
			value.put("app_id", adSource);
			val.put("value", value);
		} catch (Exception e) {
			Logger.error(TAG, "ad track data failed !");
		}
		return val.toString();
	}
	
	public static String build(String action, String output) {
		JSONObject val = new JSONObject();
		try {
			val.put("category", "appwall");
			val.put("action", action);
			val.put("value", output);
			val.put("label", "wall");
		} catch (Exception e) {
			Logger.error(TAG, "ad track data failed !");
		}
		return val.toString();
	}
	
}
