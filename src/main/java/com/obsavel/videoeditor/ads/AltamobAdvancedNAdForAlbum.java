/*
 * Requests a batch of Altamob native ads for the album list and hands them out one at a time.
 * initAd builds a request from the placement id and loadAdCount, and passes this instance as the
 * callback target. onLoaded and onError then set isLoaded and show debug toasts. On an empty
 * result or an error they call AlbumAdHandle.initAd(). getNextNativeAd walks the stored list in
 * order, using ad_number as the count of ads still left.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mobi.sdk.a_2;
import com.mobi.sdk.b_2;
import com.mobi.sdk.d_2;
import com.mobi.sdk.s;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.List;

public class AltamobAdvancedNAdForAlbum implements s {
    private static final String TAG = "AltamobAdvancedNAdForAlbum";
    private final String PLACEMENT_ID_NORMAL = "YOUR_ALTAMOB_ALBUM_PLACEMENT_ID";//相册列表

    private static AltamobAdvancedNAdForAlbum mAltamobAdMyStudio;
    private Context mContext;
    private List<a_2> adList;
    private a_2 mAd;
    public d_2 mNativeAd;
    /**
     * Count of ads not yet handed out. It is set to the list size on load and decremented by
     * getNextNativeAd.
     */
    public int ad_number = 0;
    private boolean isLoaded = false;
    public String mPalcementId = "";
    /**
     * Number of ads asked for in each request.
     */
    private final int loadAdCount = 2;//拉取广告的数量

    public static AltamobAdvancedNAdForAlbum getInstance() {
        if (mAltamobAdMyStudio == null) {
            mAltamobAdMyStudio = new AltamobAdvancedNAdForAlbum();
        }
        return mAltamobAdMyStudio;
    }

    /**
     * Each call builds a new request; nothing checks for an earlier one. The placement id is
     * resolved once and then kept.
     */
    public void initAd(final Context context, String palcement_id_version) {
        // Any exception during setup is caught and printed. The caller sees no failure, and
        // isLoaded keeps its previous value.
        try {
            mContext = context;
            mPalcementId = mPalcementId.equals("") ?
                    getAdId(palcement_id_version, PLACEMENT_ID_NORMAL) : mPalcementId;

            Logger.logDebug(TAG, "altamob init---mPalcementId=" + mPalcementId);

            mNativeAd = new d_2(context, mPalcementId, loadAdCount);
            mNativeAd.a(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded(List<a_2> adList, String placementId) {
        // The list is stored before the check, so a null or empty result replaces any earlier
        // list.
        this.adList = adList;
        if (adList != null && adList.size() > 0) {
            if (Tools.isDebuggable(mContext)) {
                ToastUtil.showToast("altamob=相册列表广告：成功");
            }
            ad_number = adList.size();
            setIsLoaded(true);
            Logger.logDebug(TAG, "Altamob onAdLoadFinish:" + adList.size());
        } else {
            if (Tools.isDebuggable(mContext)) {
                ToastUtil.showToast("altamob=相册列表广告：失败");
            }
            setIsLoaded(false);
            Logger.logDebug(TAG, "Altamob onAdLoadFinish:mBatNativeAd为空或为0");
            // The flag is cleared before the handle's initAd() runs.
            AlbumAdHandle.getInstance().initAd();
        }
    }

    @Override
    public void onError(b_2 error, String placementId) {
        if (Tools.isDebuggable(mContext)) {
            ToastUtil.showToast("altamob=相册列表广告：失败");
        }
        setIsLoaded(false);
        Logger.logDebug(TAG, "Altamob onAdError:" + error.getMessage());
        AlbumAdHandle.getInstance().initAd();
    }

    public void onShowed(a_2 ad, String placementId) {
    }

    public void onClick(a_2 ad, String placementId) {
        Logger.logDebug(TAG, "Altamob相册列表广告点击");
    }

    public a_2 getNextNativeAd() {
        if (ad_number > 0) {
            // The count drops before the list is checked.
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (adList != null && adList.size() > 0) {
                // Example with two ads: the first call lowers ad_number from 2 to 1 and picks
                // index 2-1-1 = 0. The second lowers it to 0 and picks index 1. A third call
                // returns null.
                mAd = adList.get(adList.size() - ad_number - 1);
                int remaining = ad_number;
                return mAd;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String palcement_id_version, String palcement_id_version_normal) {
        if (palcement_id_version == null || palcement_id_version.equals("")) {
            return palcement_id_version_normal;
        }

        return palcement_id_version;
    }

}
