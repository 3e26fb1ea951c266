/*
 * Fetches a batch of native ads for the album screen through MntLib and hands them out one at a
 * time. initAds resolves the placement id, builds mBatMobiBuilder with a listener and loads it.
 * The listener stores the returned MntNative and sets ad_number to its ad count and isLoaded to
 * true. An empty batch or an error calls AlbumAdHandle's initAd() instead. getNextNativeAd walks
 * the batch in order and, once the batch is used up, reloads through the same builder, so initAds
 * must have run first.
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
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;

public class BatMobiForAlbum {

    private static final String TAG = "BatMobiForAlbum";

    public final static String ID_NORMAL = "11613_02229";
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static BatMobiForAlbum mBatMobiAdMaterialList;
    private MntBuild.Builder mBatMobiBuilder;
    private Context mContext;
    private Ad mAd;

    public String mBatMobiID = "";
    public MntNative mBatNativeAd;

    private boolean isLoaded = false;

    /**
     * Number of ads in mBatNativeAd not yet handed out. It is set to the batch size on each
     * successful load and counted down by getNextNativeAd.
     */
    private int ad_number = 0;

    public static BatMobiForAlbum getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiForAlbum();
        }
        return mBatMobiAdMaterialList;
    }

    public void initAds(final Context context, String batmobiAdId) {
        try {
            this.mContext = context;
            Logger.logInfo("video_show_ad_log", "batMobi导出结果页广告初始化并加载物料");
            // Resolved only while mBatMobiID is empty. Once set, later calls keep the first id
            // whatever batmobiAdId they pass.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(batmobiAdId, ID_NORMAL) : mBatMobiID;
            Logger.logDebug(TAG, batmobiAdId + "== BatMobi init = " + mBatMobiID);
            // The builder is kept in a field so getNextNativeAd can rebuild and reload with the
            // same id, listener and settings.
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object o) {
                    // A null result returns early and leaves isLoaded and ad_number unchanged; a
                    // non-MntNative result is ignored as well.
                    if (o == null) {
                        return;
                    }
                    if (o instanceof MntNative) {
                        mBatNativeAd = (MntNative) o;
                        // A new batch resets ad_number even if the previous batch was only partly
                        // used, so handing out restarts at the first ad of the new list.
                        if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            Logger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                            Logger.logInfo(TAG, "batMobi正在导出广告加载成功");
                            MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BATMOBI_SHOW_SUCCESS", DeviceUtil.getLanguage());
                            AlbumAdHandle.getInstance().isLoaded = true;
                        } else {
                            setIsLoaded(false);
                            Logger.logInfo("video_show_ad_log", "batMobi导出结果页获取的物料为零");
                            Logger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                            AlbumAdHandle.getInstance().initAd();
                            MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BATMOBI_SHOW_FAILD");
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdError(AdError adError) {
                    // isLoaded is cleared before AlbumAdHandle.initAd(), so the handle sees this
                    // provider as not ready.
                    setIsLoaded(false);
                    Logger.logInfo("video_show_ad_log", "batMobi导出结果页广告加载失败==" + adError.getMsg());
                    Logger.logDebug(TAG, "BatMobi onAdError:" + adError.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BATMOBI_SHOW_FAILD", adError.getMsg() + "=(" + DeviceUtil.getLanguage() + ")");
                    AlbumAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdClicked() {
                    Logger.logInfo("video_show_ad_log", "batMobi导出结果页广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_BATMOBI_CLICK", DeviceUtil.getLanguage());
                }

                @Override
                public void onAdShowed() {

                }
            }).setAdsNum(10).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the next ad in list order. With 3 ads, ad_number goes 3, 2, 1, 0 and the index size
     * - ad_number - 1 gives 0, 1, 2. The call that takes the last ad also clears isLoaded and
     * starts a reload. A call with nothing left reloads and returns null.
     */
    public Ad getNextNativeAd() {
        if (ad_number > 0) {
            ad_number = ad_number - 1;
            if (mAd != null) {//当获取下一个广告时，先销毁上次所获得广告
                mAd = null;
            }
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                // The index assumes the list size still equals the size ad_number was set from.
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {//当前物料全部取完后，重新再取一套物料
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                return mAd;
            } else {
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
                return null;
            }
        } else {
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
            return null;
        }

    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }


    /**
     * Uses aid as given unless it is null or empty, in which case defaultId is used; no format
     * check is made.
     */
    private String getAdId(String aid, String defaultId) {
        String defaultVID;
        if (aid == null || aid.equals("")) {
            defaultVID = defaultId;
        } else {
            defaultVID = aid;
        }
        return defaultVID;
    }
}
