/*
 * Holds one shared home-screen interstitial ad loaded through MntLib. initAds builds a request and
 * loads it. Its listener stores the MntInterstitial and sets isLoaded on success. On error it
 * clears isLoaded and calls HomeInterstitialAdHandle.getInstance().initAd(). showInterstitialAd
 * shows whatever interstitial was stored and sets VideoEditorApplication.interstitialAdShown; most
 * callbacks also send a MobclickAgent event.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.widget.Toast;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntInterstitial;
import com.mnt.MntLib;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;

public class BatMobiInterstitialForHome {
	private static final String TAG = BatMobiInterstitialForHome.class.getSimpleName();
	public static final String ID_NORMAL = "11613_19096";
	private static BatMobiInterstitialForHome mBatMobiAdMaterialList = null;
	public MntInterstitial mBatNativeAd;
	private Context mContext;
	private MntBuild.Builder mBatMobiBuilder;
	private Ad mAd;

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static BatMobiInterstitialForHome getInstance() {
		if (mBatMobiAdMaterialList == null) {
			mBatMobiAdMaterialList = new BatMobiInterstitialForHome();
		}
		return mBatMobiAdMaterialList;

	}

	public String mBatMobiID = "";

	public void initAds(Context context,String palcement_id) {
		try {
			this.mContext = context;
			Logger.logInfo("video_show_ad_log","batMobi主界面广告初始化并加载物料");
			// The first resolved ID sticks: a null or empty palcement_id gives ID_NORMAL, and
			// later calls do not change it.
			mBatMobiID = mBatMobiID.equals("")? getAdId(palcement_id,ID_NORMAL) : mBatMobiID;
			Logger.logDebug(TAG,palcement_id+"== BatMobi init = "+mBatMobiID);
			// Every later MntLib.load of this builder reports to the listener defined here.
			mBatMobiBuilder = new MntBuild.Builder(context, ""+mBatMobiID, MntAdType.INTERSTITIAL_320X480.getType(), new IAdListener(){

				@Override
				public void onAdShowed() {
				}

				@Override
				public void onAdLoadFinish(Object adobj) {
				    if(null==adobj)
				    {
				        return;
				    }
					// Only an MntInterstitial result is stored; any other object is ignored and
					// isLoaded keeps its value.
					if (adobj instanceof MntInterstitial) {
						mBatNativeAd = (MntInterstitial) adobj;
						MobclickAgent.onEvent(mContext, "ADS_SCREEN_BATMOBI_SHOW_SUCCESS",DeviceUtil.getLanguage());
						setIsLoaded(true);
						Logger.logInfo(TAG,"batMobi主界面广告加载成功");
					}
				}

				@Override
				public void onAdError(AdError e) {
					setIsLoaded(false);
					Logger.logInfo(TAG,"batMobi主界面广告加载失败=="+e.getMsg());
					Logger.logDebug(TAG, "BatMobi onAdError:" + e.getMsg());
					MobclickAgent.onEvent(mContext, "ADS_SCREEN_BATMOBI_SHOW_FAILD",e.getMsg()+"=("+DeviceUtil.getLanguage()+")");
					// A failed load hands control to HomeInterstitialAdHandle.
					HomeInterstitialAdHandle.getInstance().initAd();
				}

				@Override
				public void onAdClosed() {
					MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE_SUCCESS");
				}

				@Override
				public void onAdClicked() {
					Logger.logInfo("video_show_ad_log","batMobi导出结果页广告点击");
					MobclickAgent.onEvent(mContext, "ADS_SCREEN_BATMOBI_CLICK",DeviceUtil.getLanguage());
					MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK");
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

	private boolean isLoaded = false;

	public boolean isLoaded(){
		return isLoaded;
	}
	public void setIsLoaded(boolean value) {
		isLoaded = value;
	}


	/**
	 * Does nothing until a load has succeeded once. It checks only that an ad object is stored,
	 * not isLoaded, and nothing here clears mBatNativeAd or isLoaded after showing.
	 */
	public void showInterstitialAd(){
		if(null!=mBatNativeAd)
		{
			// The toast with the ad ID appears only in debuggable builds.
			if(Tools.isDebuggable(mContext))
			{
				ToastUtil.showToastGravity("BatMobi插屏广告加载成功--AdId="+mBatMobiID, Toast.LENGTH_LONG);
			}
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_BATMOBI_DISPLAY_SUCCESS",DeviceUtil.getLanguage());
			mBatNativeAd.show();
			VideoEditorApplication.interstitialAdShown = true;
		}
	}
}
