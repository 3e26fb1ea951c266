/*
 * Opens the app wall according to the wall type in the app's Setting, using the default Setting
 * when none is stored. Type 1 tags the properties "wall" and type 0 opens nothing. Any other type
 * tags them "shuffle", but only when a class from the native module loads. The tagged map then
 * goes to a WallService.
 */
package com.mintegral.msdk.appwall.launch;

import android.content.Context;

import com.mintegral.msdk.appwall.service.WallService;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.setting.Setting;
import com.mintegral.msdk.setting.SettingManager;

import java.util.Map;

public class WallOpener {
	public final static String TAG = "a";
	
	/**
	 * Built lazily with the first call's properties; later calls reuse it and hand their own map
	 * to open.
	 */
	WallService delegate;
	
	public void openWall(Context context, Map<String, Object> properties) {
		try {
			if(delegate == null) {
				delegate = new WallService(null, properties, null);
			}
			String appId = SdkController.getInstance().getAppId();
			Setting config = SettingManager.getInstance().getSetting(appId);
			if(null == config) {
				config = SettingManager.getInstance().getDefaultSetting();
			}
			// 0: no wall, 1: the wall, any other value: the shuffle, which needs the native module
			int wall = config.getWallType();
			if(wall == 1) {
				// This writes into the caller's map, so the caller sees the "type" entry
				// afterwards.
				properties.put("type", "wall");
			}else if(wall != 0) {
				try {
					Class.forName("com.mintegral.msdk.mtgnative.c.b");
					properties.put("type", "shuffle");
				} catch (Exception e) {
					Logger.error(TAG, "please put mintegral_native.jar in your project");
					return;
				}
			}else  {
				return;
			}	
			delegate.open(context, properties);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
