/*
 * Keeps one shared holder that requests up to ten native ads through MntLib and hands them out one
 * at a time. initAds builds a reusable request builder. Its listener stores the returned
 * MntNative, copies the ad count into ad_number and sets isLoaded. On an empty result or an error
 * it reports the failure and passes control to ShareAdHandle.getInstance().initAd().
 * getNextNativeAd walks the stored list front to back by counting ad_number down, and asks the
 * same builder for a new batch once the list is used up or nothing is available.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;

public class BatMobiForShare {
	private static final String TAG = "ShareAdFragemt";
	public static final String ID_NORMAL = "11613_68200";
	private static BatMobiForShare mBatMobiAdMaterialList = null;
	public MntNative mBatNativeAd;
	private Context mContext;
	private MntBuild.Builder mBatMobiBuilder;
	private Ad mAd;

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static BatMobiForShare getInstance() {
		if (mBatMobiAdMaterialList == null) {
			mBatMobiAdMaterialList = new BatMobiForShare();
		}
		return mBatMobiAdMaterialList;

	}

	/**
	 * Stays empty until the first initAds call; once set, later initAds calls keep it and ignore
	 * their placement argument.
	 */
	public String mBatMobiID = "";

	public void initAds(Context context,String palcement_id) {
		try {
			this.mContext = context;
			Logger.logInfo("video_show_ad_log","batMobi导出结果页广告初始化并加载物料");
			// Example: with mBatMobiID empty and palcement_id null or "", the ID becomes
			// ID_NORMAL; a later call with another placement still keeps the first value.
			mBatMobiID = mBatMobiID.equals("")? getAdId(palcement_id,ID_NORMAL) : mBatMobiID;
			Logger.logDebug(TAG,palcement_id+"== BatMobi init = "+mBatMobiID);
			// The listener belongs to the builder, so every later MntLib.load of this builder
			// reports to these same callbacks.
			mBatMobiBuilder = new MntBuild.Builder(context, ""+mBatMobiID, MntAdType.NATIVE.getType(), new IAdListener(){

				@Override
				public void onAdShowed() {
				}

				@Override
				public void onAdLoadFinish(Object adobj) {
				    if(null==adobj)
				    {
				        return;
				    }
					if (adobj instanceof MntNative) {
						mBatNativeAd = (MntNative) adobj;
						// ad_number is reset to the full list size on each successful load, so
						// handing out starts again at index 0.
						if(mBatNativeAd!=null&&mBatNativeAd.getAds().size()>0){
							ad_number = mBatNativeAd.getAds().size();
							setIsLoaded(true);
							Logger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
							Logger.logInfo("video_show_ad_log","batMobi导出结果页广告加载成功");
							MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BATMOBI_SHOW_SUCCESS",DeviceUtil.getLanguage());
						}else{
							setIsLoaded(false);
							Logger.logInfo("video_show_ad_log","batMobi导出结果页获取的物料为零");
							Logger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
							// An empty batch hands off to ShareAdHandle, the same as a load error
							// does.
							ShareAdHandle.getInstance().initAd();
							MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BATMOBI_SHOW_FAILD");
						}
					}
				}

				@Override
				public void onAdError(AdError e) {
					setIsLoaded(false);
					Logger.logInfo("video_show_ad_log","batMobi导出结果页广告加载失败=="+e.getMsg());
					Logger.logDebug(TAG, "BatMobi onAdError:" + e.getMsg());
					MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BATMOBI_SHOW_FAILD",e.getMsg()+"=("+DeviceUtil.getLanguage()+")");
					ShareAdHandle.getInstance().initAd();
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdClicked() {
					Logger.logInfo("video_show_ad_log","batMobi导出结果页广告点击");
					MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BATMOBI_CLICK",DeviceUtil.getLanguage());
					MobclickAgent.onEvent(mContext, "ADS_SHARE_CLICK");
				}
			}).setAdsNum(10).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);
			MntLib.load(mBatMobiBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to defaultAdId when adId is null or empty.
	 */
	private String getAdId(String adId,String defaultAdId){
		return adId==null||adId.equals("")?defaultAdId:adId;
	}
	//广告数量
	private int ad_number = 0;

	/**
	 * Returns the next unused ad from the current batch, or null when none is left; running out
	 * starts a new load and clears isLoaded.
	 */
	public Ad getNextNativeAd() {
		if(ad_number>0){
			ad_number--;
			if (mAd != null) {
				mAd = null;
			}
			if(mBatNativeAd!=null&&mBatNativeAd.getAds().size()>0){
				// Index = size - remaining - 1. With 10 ads the first call counts ad_number down
				// to 9 and returns index 0, and the tenth call counts it down to 0 and returns
				// index 9.
				mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
				// The last ad is still returned, but a fresh batch is requested right away.
				if (ad_number == 0) {
					setIsLoaded(false);
					if (mBatNativeAd != null) {
						MntLib.load(mBatMobiBuilder.build());
					}
				}
				return mAd;
			}else{
				if (mBatNativeAd != null) {
					MntLib.load(mBatMobiBuilder.build());
					setIsLoaded(false);
				}
				return null;
			}
		}else{
			// A reload happens only if some batch has arrived before; until then this just returns
			// null.
			if (mBatNativeAd != null) {
				MntLib.load(mBatMobiBuilder.build());
				setIsLoaded(false);
			}
			return null;
		}
	}

	private boolean isLoaded = false;

	public boolean isLoaded(){
		return isLoaded;
	}
	public void setIsLoaded(boolean value) {
		isLoaded = value;
	}

}
