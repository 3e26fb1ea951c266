/*
 * Loads one AdMob unified native ad for the screen shown after an export, and holds it in a shared
 * instance created on first use. The flow matches the album loader: initNativeAdvcancedAd resolves
 * the unit id, builds an AdLoader and starts one request. Its callbacks keep isLoaded current,
 * store the ad, log Umeng export events and notify ExportingAdHandle on success or failure. When
 * the ad is opened, it also logs a general export click event and shows a toast at the bottom of
 * the screen.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.view.Gravity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdmobAdvancedNAdForExporting {
    private static final String TAG = "AdmobAdvancedNAdForExporting";
    /**
     * Default unit id, used when the caller gives none.
     */
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_EXPORTING_AD_UNIT_ID";//导出结束_版本

    private static AdmobAdvancedNAdForExporting mFaceBookNativeAd;
    /**
     * Set by the first successful load. While it is non-null, initNativeAdvcancedAd returns at
     * once and never requests another ad.
     */
    private UnifiedNativeAd mNativeAppInstallAd;
    private Context mContext;
    private boolean isLoaded = false;
    public AdView adView;
    /**
     * Resolved once on the first call and then kept, so ids passed in later calls have no effect.
     */
    public String mPalcementId = "";

    public static AdmobAdvancedNAdForExporting getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobAdvancedNAdForExporting();
        }
        return mFaceBookNativeAd;
    }


    public void initNativeAdvcancedAd(final Context context, String palcement_id_version) {
        Logger.logDebug(TAG, "==========palcement_id_version=");
        // The context is replaced even on the early-return path, and the callbacks below read this
        // field when they fire.
        mContext = context;
        if (mNativeAppInstallAd != null) {
            return;
        }
        // Example: with mPalcementId empty and an argument of "" or null, getAdId returns
        // PLACEMENT_ID_NORMAL, and that value sticks for the life of the instance.
        mPalcementId = mPalcementId.equals("") ?
                getAdId(palcement_id_version, PLACEMENT_ID_NORMAL) : mPalcementId;

        AdLoader.Builder builder = new AdLoader.Builder(context, mPalcementId);
        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Logger.logDebug(TAG, "=========onAppInstallAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_ADMOB_SHOW_SUCCESS");
                // Both this callback and onAdLoaded set the flag and log the same success event.
                setIsLoaded(true);
                mNativeAppInstallAd = unifiedNativeAd;
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.logDebug(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_ADMOB_SHOW_FAILD");
                // The flag is cleared before ExportingAdHandle.initAd() is called. Because no ad
                // was stored, the next init call will try again.
                setIsLoaded(false);
                ExportingAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setIsLoaded(true);
                Logger.logDebug(TAG, "=========onAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_ADMOB_SHOW_SUCCESS");
                // The handle's own isLoaded field is set only here, not in
                // onUnifiedNativeAdLoaded.
                ExportingAdHandle.getInstance().isLoaded = true;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(TAG, "=========onAdOpened========");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_ADMOB_CLICK");
                MobclickAgent.onEvent(mContext, "ADS_EXPORT_CLICK");
                // The toast uses the background_exporting_tips text at the bottom of the screen,
                // with 5000 passed as its duration.
                ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips,
                        Gravity.BOTTOM, 5000);
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    public UnifiedNativeAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns the default id for a null or empty argument, and the argument otherwise.
     */
    private String getAdId(String palcement_id_version, String palcement_id_version_normal) {
        if (palcement_id_version == null || palcement_id_version.equals("")) {
            return palcement_id_version_normal;
        }
        return palcement_id_version;
    }

}
