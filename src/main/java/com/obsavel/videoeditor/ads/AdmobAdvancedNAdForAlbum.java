/*
 * Loads one AdMob unified native ad for the album list and keeps it in a shared instance that is
 * created on first use. Callers pass a context and an optional unit id to initNativeAdvcancedAd,
 * then read isLoaded() and getNativeAppInstallAd() after the load callbacks have run. The loader's
 * callbacks set the loaded flag, store the ad and send Umeng events. On failure they call
 * AlbumAdHandle.initAd(); on success they also set AlbumAdHandle's own isLoaded field.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.tool.Logger;

public class AdmobAdvancedNAdForAlbum {
    private static final String TAG = "AdmobAdvancedNAdForAlbum";

    /**
     * Default unit id, used when the caller passes null or an empty string.
     */
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_ALBUM_AD_UNIT_ID";//相册列表_版本

    private static AdmobAdvancedNAdForAlbum mFaceBookNativeAd;
    /**
     * Stays null until the first ad arrives. Once it is set, every later init call returns before
     * loading.
     */
    private UnifiedNativeAd mNativeAppInstallAd;
    private Context mContext;
    private boolean isLoaded = false;
    public AdView adView;
    /**
     * Stays empty until the first init call resolves it. After that it keeps its value, so a
     * different id passed in a later call is ignored.
     */
    public String mPalcementId = "";

    public static AdmobAdvancedNAdForAlbum getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobAdvancedNAdForAlbum();
        }
        return mFaceBookNativeAd;
    }


    public void initNativeAdvcancedAd(final Context context, String palcement_id_version) {
        Logger.logDebug(TAG, "==========palcement_id_version=");
        // The context is stored before the early return. The callbacks read mContext when they
        // run, so events from an earlier request are logged against the latest context.
        mContext = context;
        if (mNativeAppInstallAd != null) {
            return;
        }
        // Example: a first call with null resolves to PLACEMENT_ID_NORMAL. A later call with "abc"
        // keeps that first id, because mPalcementId is no longer empty.
        mPalcementId = mPalcementId.equals("") ?
                getAdId(palcement_id_version, PLACEMENT_ID_NORMAL) : mPalcementId;

        AdLoader.Builder builder = new AdLoader.Builder(context, mPalcementId);
        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Logger.logDebug(TAG, "=========onAppInstallAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_ADMOB_SHOW_SUCCESS");
                // This callback and onAdLoaded both set the flag, so it ends up true whichever of
                // them runs first.
                setIsLoaded(true);
                mNativeAppInstallAd = unifiedNativeAd;
            }

        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.logDebug(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_ADMOB_SHOW_FAILD");
                // The flag is cleared before AlbumAdHandle.initAd() runs, so isLoaded() reads
                // false during that call. mNativeAppInstallAd stays null, so a later init call
                // requests again.
                setIsLoaded(false);
                AlbumAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setIsLoaded(true);
                Logger.logDebug(TAG, "=========onAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_ADMOB_SHOW_SUCCESS");
                // Only this callback updates the handle's field; onUnifiedNativeAdLoaded sets only
                // this class's flag.
                AlbumAdHandle.getInstance().isLoaded = true;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(TAG, "=========onAdOpened========");
                MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_ADMOB_CLICK");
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
     * Returns the default when the given id is null or empty, and the given id otherwise.
     */
    private String getAdId(String palcement_id_version, String palcement_id_version_normal) {
        if (palcement_id_version == null || palcement_id_version.equals("")) {
            return palcement_id_version_normal;
        }
        return palcement_id_version;
    }

}
