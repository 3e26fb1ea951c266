/*
 * Keeps one shared native ad for the album screen. initAds resolves a unit id, builds an e_2 with
 * it and starts loadAd, which attaches mListener and calls d(). The listener callbacks keep
 * isLoaded in step and send MobclickAgent events. On error they call AlbumAdHandle's initAd(); on
 * success they also set that handle's isLoaded field. Callers poll isLoaded() and take the ad
 * object from getNativeAd().
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e_2;
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FloatRounder;

public class BaiduNativeAdForAlbum {

    private static final String TAG = "BaiduNativeAdForAlbum";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static BaiduNativeAdForAlbum sBaiDuAds = new BaiduNativeAdForAlbum();
    private Context mContext;
    // 广告加载完毕
    private boolean isLoaded = false;
    private e_2 mNativeAd; // 广告实例对象

    private final int UNIT_ID_MAIN = 138737;
    public int mBaiduID = 0;


    private BaiduNativeAdForAlbum() {

    }

    public static BaiduNativeAdForAlbum getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context context, String mAlbumBaiduAdId) {
        try {
            this.mContext = context;
            // The id is resolved only while mBaiduID is 0. A first call with "5001" fixes it at
            // 5001, and a later call with "6002" still uses 5001. A parsed "0" leaves it
            // unresolved, so the next call resolves it again.
            mBaiduID = mBaiduID == 0 ? getAdId(mAlbumBaiduAdId, UNIT_ID_MAIN) : mBaiduID;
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
            Logger.logDebug(TAG, "baidu error===" + error.a());
            setIsLoaded(false);
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BAIDU_SHOW_FAILD", error.a());
            AlbumAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(e_2 ad) {
            Logger.logDebug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BAIDU_SHOW_SUCCESS");
            AlbumAdHandle.getInstance().isLoaded = true;
        }


        @Override
        public void onClick(e_2 ad) {
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BAIDU_CLICK");
        }
    };

    /**
     * Returns aid parsed as an int when FloatRounder.isNumeric accepts it, otherwise defaultId.
     * Any exception, such as a digit string beyond int range passing the check, also yields
     * defaultId.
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
