/*
 * Runs on the thread pool through CampaignLoader.cacheAds and replaces the cached ads for the
 * loader's ad type and unit id with the given list.
 */
package com.bralavo.appwallad.loader;

import android.content.Context;

import com.bralavo.core.api.Ad;
import com.ralnorio.common.cache.AdDao;
import com.ralnorio.common.cache.DatabaseHelper2;
import com.ralnorio.common.entity.AdModel;

import java.util.List;

/**
 * 广告加载缓存
 *
 */
final class CacheAdsTask implements Runnable {

	final CampaignLoader campaignLoader;
	final List adList;

	CacheAdsTask(CampaignLoader campaignLoader, List adList) {
		this.campaignLoader = campaignLoader;
		this.adList = adList;
	}

	@Override
	public void run() {
		try {
			if (campaignLoader.contextRef == null) {
				return;
			}
			Context context = campaignLoader.contextRef.get();
			if (context != null) {
				AdDao adDao = AdDao.getInstance(DatabaseHelper2.getInstance(context));
				// Deleting first makes the write a replacement. A null or empty list leaves this
				// type's cache empty, and old rows for this type and unit do not remain next to
				// the new ones.
				adDao.deleteByTab(campaignLoader.adType, campaignLoader.unitId);
				
				if (adList != null && adList.size() > 0) {				
					for (Object obj : adList) {
						Ad ad = (Ad)obj;
						adDao.saveAd((AdModel) ad, campaignLoader.unitId);
					}						
				}
			}
		} catch (Exception e) {
		}
	}
}
