/*
 * Loads and shows an AdMob interstitial for the home screen through one shared instance created on
 * first use. initInterstitialAd creates the InterstitialAd, attaches a listener and starts one
 * load. The listener keeps the isLoaded flag current, logs Umeng events for close, click, success
 * and failure, and calls HomeInterstitialAdHandle.initAd() when loading fails. showInterstitialAd
 * shows the ad and then sets the application-wide interstitialAdShown flag.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdmobInterstitialAdForHome {
    private static final String TAG = "AdmobInterstitialAdForHome";
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_HOME_INTERSTITIAL_AD_UNIT_ID";//主页_插屏广告_版本

    private static AdmobInterstitialAdForHome mFaceBookNativeAd;
    /**
     * Created on the first init call and never cleared in this class.
     */
    private InterstitialAd interstitialAd;
    private Context mContext;
    private boolean isLoaded = false;
    public AdView adView;
    /**
     * Empty until first resolved; after that it is kept, and it is also shown in the debug toast.
     */
    public String mPalcementId = "";

    public static AdmobInterstitialAdForHome getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobInterstitialAdForHome();
        }
        return mFaceBookNativeAd;
    }

    public void initInterstitialAd(final Context context, String palcement_id_version) {
        Logger.logDebug(TAG, "==========palcement_id_version=");
        // The context is stored before the guard, so the listener and showInterstitialAd use the
        // most recent one.
        mContext = context;
        // The guard tests the ad object, which exists from the first call on. Only the first call
        // builds and loads an interstitial, whatever that load's outcome.
        if (interstitialAd != null) {
            return;
        }
        // Example: a null argument with an empty mPalcementId gives PLACEMENT_ID_NORMAL, and every
        // later call reuses it.
        mPalcementId = mPalcementId.equals("") ?
                getAdId(palcement_id_version, PLACEMENT_ID_NORMAL) : mPalcementId;

        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(mPalcementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE_SUCCESS");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The flag is cleared before the home handle's initAd() runs, so that call sees
                // this ad as not loaded.
                setIsLoaded(false);
                Logger.logDebug(TAG, "=======onAdFailedToLoad=======");
                MobclickAgent.onEvent(mContext, "ADS_SCREEN_ADMOB_SHOW_FAILD");
                HomeInterstitialAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                MobclickAgent.onEvent(mContext, "ADS_SCREEN_ADMOB_CLICK");
                MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(TAG, "=======onAdLoaded=======");
                MobclickAgent.onEvent(mContext, "ADS_SCREEN_ADMOB_SHOW_SUCCESS");
                // Only this callback sets the flag to true.
                setIsLoaded(true);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public AdView getNextBannerAd() {

        return adView;
    }

    /**
     * 显示admob插屏广告
     */
    public void showInterstitialAd() {
        // Shows the ad whenever the object exists. It does not check isLoaded first.
        if (interstitialAd != null) {
            // In debuggable builds, a long toast shows the unit id in use.
            if (Tools.isDebuggable(mContext)) {
                ToastUtil.showToastGravity("AdMob插屏广告加载成功--AdId=" + mPalcementId, Toast.LENGTH_LONG);
            }
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_ADMOB_DISPLAY_SUCCESS");
            interstitialAd.show();
            // The global flag is set right after show() is called, not from onAdOpened.
            VideoEditorApplication.interstitialAdShown = true;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * A null or empty id falls back to the default.
     */
    private String getAdId(String palcement_id_version, String palcement_id_version_normal) {
        if (palcement_id_version == null || palcement_id_version.equals("")) {
            return palcement_id_version_normal;
        }
        return palcement_id_version;
    }

}
