/*
 * Keeps one shared native ad for the exporting screen, mirroring the album variant with its own
 * default unit id and event names. initAds fixes the unit id, creates the e_2 and calls loadAd,
 * which registers mListener before calling d(). Callbacks update isLoaded and report MobclickAgent
 * events. A load error calls ExportingAdHandle's initAd(), and a successful load sets that
 * handle's isLoaded field. A click additionally shows a bottom toast about exporting.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.view.Gravity;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e_2;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.FloatRounder;

public class BaiduNativeAdForExport {

    private static final String TAG = "BaiduNativeAdForExport";
    /**
     * Single eager instance; the constructor is private, so getInstance() is the only way in.
     */
    private static BaiduNativeAdForExport sBaiDuAds = new BaiduNativeAdForExport();
    private Context mContext;
    // 广告加载完毕
    private boolean isLoaded = false;
    private e_2 mNativeAd; // 广告实例对象

    private final int UNIT_ID_MAIN = 138735;
    public int mBaiduID = 0;


    private BaiduNativeAdForExport() {

    }

    public static BaiduNativeAdForExport getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context context, String mExportBaiduAdId) {
        try {
            this.mContext = context;
            // Once mBaiduID is non-zero, the mExportBaiduAdId argument is ignored on later calls.
            // Non-numeric or unparsable input such as "abc" falls back to UNIT_ID_MAIN.
            mBaiduID = mBaiduID == 0 ? getAdId(mExportBaiduAdId, UNIT_ID_MAIN) : mBaiduID;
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
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_BAIDU_SHOW_FAILD", error.a());
            // isLoaded is already false here, so the handle sees this provider as not ready when
            // it reinitialises.
            ExportingAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(e_2 ad) {
            Logger.logDebug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_BAIDU_SHOW_SUCCESS");
            ExportingAdHandle.getInstance().isLoaded = true;
        }


        // Besides its own click event, this also counts the shared ADS_EXPORT_CLICK event. It then
        // shows the background_exporting_tips string at the bottom with duration 5000.
        @Override
        public void onClick(e_2 ad) {
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_BAIDU_CLICK");
            com.umeng.analytics.MobclickAgent.onEvent(mContext, "ADS_EXPORT_CLICK");
            ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
        }
    };

    /**
     * Parses aid when FloatRounder.isNumeric says it is numeric, and otherwise uses defaultId. A
     * parse failure inside the try, for example an out-of-range number, also falls back to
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
