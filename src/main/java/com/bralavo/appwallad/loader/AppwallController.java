/*
 * Drives the app wall for one placement id. loadAds starts three CampaignLoader instances for ad
 * types 0, 2 and 1, hasCachedAds asks the same three whether they hold usable cached ads, and show
 * launches AppwallActivity. Every public method first needs SdkContext to be initialized and an
 * upload data level to be set; otherwise it returns without work, and hasCachedAds returns false.
 * The config given to setConfig is read only by show, so it must be set before show to reach the
 * activity.
 */
package com.bralavo.appwallad.loader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.appwallad.ui.AppwallActivity;
import com.ralnorio.common.core.DataLevelManager;
import com.ralnorio.common.core.SdkContext;

/**
 * 广告加载调度处理类
 *         
 */
public final class AppwallController {

	private Context context;
	private String placementId;
	private AppwallConfig config;

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param placementId
	 */
	public AppwallController(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	/**
	 * 加载广告
	 */
	public final void loadAds() {
		if (!SdkContext.isInitialized()) {
			return;
		}
		
		if (!DataLevelManager.getInstance(SdkContext.getInstance().getContext()).hasUploadLevel()) {
        	Log.e("Bralavo", "Upload data level is none, must called 'setUploadDataLevel' to set the level!");
        	return;
		}
		
		// Each loader is a new instance that is not kept. No listener is set on it, and its
		// loadAds requests silently, so results land in the cache database and no callback fires.
		CampaignLoader free = new CampaignLoader(context, placementId, 0);
		free.loadAds();
		
		CampaignLoader tbuy = new CampaignLoader(context, placementId, 2);
		tbuy.loadAds();
		
		CampaignLoader banner = new CampaignLoader(context, placementId, 1);
		banner.loadAds();
	}

	/**
	 * 是否有缓存
	 * 
	 * @return
	 */
	public final boolean hasCachedAds() {
		
		if (!SdkContext.isInitialized()) {
			return false;
		}
		
		if (!DataLevelManager.getInstance(SdkContext.getInstance().getContext()).hasUploadLevel()) {
        	Log.e("Bralavo", "Upload data level is none, must called 'setUploadDataLevel' to set the level!");
        	return false;
		}
		
		// Short-circuits in the order 0, 2, 1, so later types are not checked once one has ads.
		// Each check also deletes cached ads whose app is already installed.
		boolean hasCache = new CampaignLoader(context, placementId, 0).hasCachedAds(context)
				|| new CampaignLoader(context, placementId, 2).hasCachedAds(context)
				|| new CampaignLoader(context, placementId, 1).hasCachedAds(context);
				
		return hasCache;
	}

	/**
	 * 展示广告
	 */
	public final void show() {
		try {
			if (!SdkContext.isInitialized()) {
				return;
			}
			
			if (!DataLevelManager.getInstance(SdkContext.getInstance().getContext()).hasUploadLevel()) {
	        	Log.e("Bralavo", "Upload data level is none, must called 'setUploadDataLevel' to set the level!");
	        	return;
			}
			
			AppwallActivity.loaded = false;
			
			Intent intent = new Intent(context, AppwallActivity.class);
			intent.putExtra(AppwallConstants.PLACEMENT_ID, placementId);
			if (config != null) {
				intent.putExtra(AppwallConstants.APPWALL_CONFIG, config);
			}
			// Needed because context may be a non-Activity context. Starting an activity from such
			// a context without this flag throws, and the catch below would swallow that.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 设置config
	 * 
	 * @param config
	 */
	public final void setConfig(AppwallConfig config) {
		this.config = config;
	}

}
