/*
 * Picks a wall handler from a property map, checking in a fixed order. A "shuffle" type with a
 * non-empty unit_id gives a ShuffleHandler, and a "webview" type with a msg gives a
 * type-and-message WallHandler. Failing those, a non-empty unit_id gives a unit WallHandler;
 * otherwise it returns null.
 */
package com.mintegral.msdk.appwall.launch;

import android.text.TextUtils;

import com.mintegral.msdk.appwall.ShuffleHandler;
import com.mintegral.msdk.appwall.WallHandler;
import com.mintegral.msdk.base.handler.BaseHandler;

import java.util.Map;

public class WallHandlerFactory {
	
	public static BaseHandler createHandler(Map<String, Object> properties) {
		BaseHandler action = null;
		if (properties.containsKey("type") && properties.containsKey("unit_id")) {
			// Values under these keys must be Strings, or the cast throws ClassCastException.
			String type = (String) properties.get("type");
			String unitId = (String) properties.get("unit_id");
			if ("shuffle".equals(type) && !TextUtils.isEmpty(unitId)) {
				return new ShuffleHandler(unitId);
			}
		}
		
		if(properties.containsKey("type")) {
			String type = (String) properties.get("type");
			if("webview".equals(type) && properties.containsKey("msg")) {
				String msg = (String) properties.get("msg");
				return new WallHandler (type,msg);
			}
		}
		
		// A "webview" type with no msg but unit_id "u1" lands here and gets a unit WallHandler.
		if(properties.containsKey("unit_id")) {
			String unitId = (String) properties.get("unit_id");
			if(!TextUtils.isEmpty(unitId)) {
				return new WallHandler (unitId);
			}
		}
		
		return action;
	}
}
