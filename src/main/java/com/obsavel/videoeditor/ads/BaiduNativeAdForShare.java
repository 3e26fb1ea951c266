/*
 * Keeps one shared native ad for the share screen, built the same way as the album and export
 * variants but with its own default unit id. initAds fixes the unit id, constructs the e_2, calls
 * a() and runs loadAd, which sets mListener and calls d(). The callbacks track isLoaded and log
 * MobclickAgent events. An error calls ShareAdHandle's initAd(), while a successful load sets only
 * this class's own flag.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e_2;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FloatRounder;

public class BaiduNativeAdForShare {

    private static final String TAG = "BaiduNativeAdForShare";
    /**
     * The one instance is built at class load; the constructor is private.
     */
    private static BaiduNativeAdForShare sBaiDuAds = new BaiduNativeAdForShare();
    private Context mContext;
    // 广告加载完毕
    private boolean isLoaded = false;
    private e_2 mNativeAd; // 广告实例对象

    private final int UNIT_ID_MAIN = 138736;
    public int mBaiduID = 0;


    private BaiduNativeAdForShare() {

    }

    public static BaiduNativeAdForShare getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context context, String mShareBaiduAdId) {
        try {
            this.mContext = context;
            // The argument only matters while mBaiduID is still 0, so the first resolved id sticks
            // for the life of the process.
            mBaiduID = mBaiduID == 0 ? getAdId(mShareBaiduAdId, UNIT_ID_MAIN) : mBaiduID;
            mNativeAd = new e_2(context, mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.a(mListener);
            mNativeAd.d();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public e_2 getNativeAd() {
        return mNativeAd;
    }

    c_2 mListener = new c_2() {

        @Override
        public void onError(e_2 ad, a_2 error) {
            Logger.logDebug(TAG, "baidu error");
            setIsLoaded(false);
            // isLoaded is cleared before ShareAdHandle reinitialises, so it never reads a stale
            // true from this class.
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BAIDU_SHOW_FAILD", error.a());
            ShareAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(e_2 ad) {
            Logger.logDebug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BAIDU_SHOW_SUCCESS");
        }


        // Counts both a provider-specific click and the general ADS_SHARE_CLICK event.
        @Override
        public void onClick(e_2 ad) {
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_FINISH_NATIVE_BAIDU_CLICK");
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_SHARE_CLICK");
        }
    };

    /**
     * Returns the integer form of aid if FloatRounder.isNumeric accepts it, else defaultId. Any
     * exception during the check or parse also gives defaultId.
     */
    private int getAdId(String aid, int defaultId) {
        int defaultVID;
        try {
            if (FloatRounder.isNumeric(aid)) {
                defaultVID = Integer.valueOf(aid);
            } else {
                defaultVID = defaultId;
            }
        } catch (Exception e) {
            defaultVID = defaultId;
        }
        return defaultVID;
    }
}
