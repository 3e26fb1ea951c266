/*
 * Loads and shows one Facebook Audience Network interstitial for the home screen.
 * initInterstitialAd creates the InterstitialAd once, registers this object as its listener and
 * starts a load. The callbacks set or clear isLoaded and send MobclickAgent events, and a load
 * error hands off to HomeInterstitialAdHandle.getInstance().initAd(). showInterstitialAd shows the
 * ad and sets VideoEditorApplication.interstitialAdShown.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * 主界面插屏广告
 */
public class FaceBookInterstitialAdForHome implements InterstitialAdListener {

	private static final String TAG = "FaceBookInterstitialAdForHome";

	private final String PLACEMENT_ID_NORMAL = "866722576767475_1180898988683164";

	public InterstitialAd ad;
	private Context mContext;
	private final int AD_NUMBER = 2;//广告数量
	private Handler mHandler;
	private static FaceBookInterstitialAdForHome mFaceBookNativeAd = null;

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static FaceBookInterstitialAdForHome getInstance() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookInterstitialAdForHome();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * Stays empty until the first initInterstitialAd call, then keeps its first resolved value.
	 */
	public String mPalcementId = "";

	public FaceBookInterstitialAdForHome() {
	}


	/**
	 * The context is updated on every call, but only the first call creates and loads an ad;
	 * palcementIdVersion is not used.
	 */
	public void initInterstitialAd(Context context, int palcementIdVersion,String palcement_id) {
		this.mContext = context;
		if (ad != null)
			return;
		// Example: a null or empty palcement_id on the first call gives PLACEMENT_ID_NORMAL.
		mPalcementId = mPalcementId.equals("")? getAdId(palcement_id,PLACEMENT_ID_NORMAL) : mPalcementId;
		// Create an Interstitial Ad with an ad network placement Id
		ad = new InterstitialAd(context, mPalcementId);
		// Set the Interstitial Ad Listener
		ad.setAdListener(this);
		// Initiate a request to load an ad.
		ad.loadAd();
	}

	/**
	 * Falls back to defaultAdId when adId is null or empty.
	 */
	private String getAdId(String adId,String defaultAdId){
		return adId==null||adId.equals("")?defaultAdId:adId;
	}
	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE_SUCCESS");
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		Logger.logDebug(TAG, "error:" + adError.getErrorMessage());
		setLoaded(false);
		MobclickAgent.onEvent(mContext, "ADS_SCREEN_FACEBOOK_SHOW_FAILD");
		// A failed load hands control to HomeInterstitialAdHandle.
		HomeInterstitialAdHandle.getInstance().initAd();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Logger.logDebug(TAG, "=adLoaded=");
		MobclickAgent.onEvent(mContext, "ADS_SCREEN_FACEBOOK_SHOW_SUCCESS");
		setLoaded(true);
	}

	@Override
	public void onAdClicked(Ad ad) {
		MobclickAgent.onEvent(mContext, "ADS_SCREEN_FACEBOOK_CLICK");
		MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK");
	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}


	private boolean isLoaded = false;

	/**
	 * Checks only that the ad object exists, not isLoaded, before showing it.
	 */
	public void showInterstitialAd(){
		if(null!=ad)
		{
			if(Tools.isDebuggable(mContext))
			{
				ToastUtil.showToastGravity("FaceBook插屏广告加载成功--AdId="+mPalcementId, Toast.LENGTH_LONG);
			}
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_FACEBOOK_DISPLAY_SUCCESS");
			ad.show();
			VideoEditorApplication.interstitialAdShown = true;
		}
	}
	public void setLoaded(boolean value) {
		isLoaded = value;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

}
