/*
 * Keeps a small queue of Facebook native ads for the export screen and hands them out one at a
 * time. initNativeAd must run first: it creates a NativeAdsManager that asks for two ads and
 * starts loading. onAdsLoaded then moves every loaded ad into a deque and starts downloading each
 * cover image into a bitmap table keyed by URL. getNextNativeAd pops the oldest ad, detaches the
 * ad it returned before, and asks the manager for more once the deque is empty. Load results are
 * also passed to ExportingAdHandle: it is flagged when ads arrive and its initAd is called on a
 * load error.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForExport implements NativeAdsManager.Listener {

    @SuppressWarnings("unused")
    private static final String TAG = "FaceBookNativeAdForExport";

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static FaceBookNativeAdForExport mFaceBookNativeAd;

    /**
     * Placement id used when the caller's default id is null or empty.
     */
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_EXPORT_PLACEMENT_ID";

    /**
     * Number of ads the manager is asked for on each load.
     */
    private final int AD_NUMBER = 2;

    /**
     * Created once in initNativeAd; once it is non-null, later initNativeAd calls return early.
     */
    private NativeAdsManager listNativeAdsManager = null;

    private boolean isLoading = true;

    private ImageSize mImageSize;
    private Context mContext;
    /**
     * Loaded ads waiting to be handed out, oldest first.
     */
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private boolean isLoaded = false;

    /**
     * Cover bitmaps keyed by cover image URL, filled asynchronously by mImageLoadingListener;
     * entries are only ever added.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    /**
     * Public so it can be set before initNativeAd; a non-empty value is kept, otherwise getAdId
     * picks it.
     */
    public String mPalcementId = "";

    /**
     * The ad most recently returned by getNextNativeAd; it is unregistered from its view before
     * the next ad replaces it.
     */
    public NativeAd ad;

    public static FaceBookNativeAdForExport getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForExport();
        }
        return mFaceBookNativeAd;
    }

    public FaceBookNativeAdForExport() {

    }

    /**
     * 初始化广告
     */
    public void initNativeAd(Context context,int palcement_id_version,String defalutId) {
        // Only the first call does any setup; later calls do nothing, whatever context or id they
        // pass.
        if (listNativeAdsManager != null) {
            return;
        }
        mContext = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Covers are decoded at screen width by half the width, so a 1080 px wide screen gives
        // 1080 by 540.
        mImageSize = new ImageSize(metrics.widthPixels, metrics.widthPixels / 2);

        String mPlacementId = PLACEMENT_ID_NORMAL;
        Logger.logDebug(TAG, "FaceBookNativeAdForShare.initNativeAd mPlacementId:"+mPlacementId);
        // getAdId returns defalutId unless it is null or empty, in which case the
        // PLACEMENT_ID_NORMAL value is used.
        mPalcementId = mPalcementId.equals("") ? getAdId(defalutId,mPlacementId): mPalcementId;

        if (listNativeAdsManager == null) {
            listNativeAdsManager = new NativeAdsManager(context,
                    mPalcementId, AD_NUMBER);
        }
        // Loading is asynchronous; the result comes back through onAdsLoaded or onAdError.
        listNativeAdsManager.setListener(this);
        listNativeAdsManager.loadAds();
    }

    public int getCount() {
        return mNativeAds.size();
    }

    public Hashtable<String, android.graphics.Bitmap> getAdsBitmap() {

        return mAdsBitmap;
    }

    public NativeAd getNextNativeAd() {
        Logger.logDebug(TAG, "FaceBookNativeAdForShare get next ad");
        // When nothing is queued this returns null and leaves the current ad registered.
        if (getCount() > 0) {
            if(ad != null){
                // Detach the previously returned ad from the view it was registered on before it
                // is replaced.
                ad.unregisterView();
                ad = null;
            }
            Logger.logDebug(TAG, "FaceBookNativeAdForShare get next ad sucess");
            ad = mNativeAds.pollFirst();
            // With two ads per load, the second call empties the deque and at once starts the next
            // load, which refills it through onAdsLoaded.
            if (getCount() == 0 && listNativeAdsManager != null) {
                Logger.logDebug(TAG, "face book get new 2");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                isLoading = true;
            }
            // A click is counted under two analytics events and shows the background-exporting tip
            // as a bottom toast for 5000 ms.
            ad.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_FACEBOOK_CLICK");
                    MobclickAgent.onEvent(mContext, "ADS_EXPORT_CLICK");
                    ToastUtil.showToastResGravityDuration(R.string.background_exporting_tips,Gravity.BOTTOM,5000);
                }
            });
            return ad;
        }
        return null;
    }

    @Override
    public void onAdsLoaded() {
        MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_FACEBOOK_SHOW_SUCCESS");

        isLoading = false;
        // May be fewer than AD_NUMBER; only this many ads are taken from the manager.
        int adnumber = listNativeAdsManager.getUniqueNativeAdCount();
        Logger.logDebug(TAG, "FaceBookNativeAdForShare.onAdsLoaded ad number:"+adnumber);
        setIsLoaded(true);
        for (int i = 0; i < adnumber; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
            // Each cover starts downloading now, and its bitmap lands in mAdsBitmap under the
            // cover URL.
            ImageLoader.getInstance().loadImage(ad.getAdCoverImage().getUrl(),
                    mImageSize, mImageLoadingListener);
        }
        // Tells ExportingAdHandle that ads are available.
        ExportingAdHandle.getInstance().isLoaded = true;
    }

    @Override
    public void onAdError(AdError e) {
        MobclickAgent.onEvent(mContext, "ADS_EXPORT_NATIVE_FACEBOOK_SHOW_FAILD", e.getErrorMessage());
        isLoading = false;
        setIsLoaded(false);
        Logger.logDebug(TAG, "FaceBookNativeAdForShare.onAdError errorCode:"+e.getErrorCode()+" errorMsg:"+e.getErrorMessage());
        // After a failed load, control passes to ExportingAdHandle.initAd.
        ExportingAdHandle.getInstance().initAd();
    }

    /**
     * Shared by every cover download; a null bitmap is not stored.
     */
    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                Logger.logDebug(TAG, " facebook ads size" + mAdsBitmap.size());
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            Logger.logDebug(TAG, " facebook ads fail" + failReason);
            // A failed cover is requested again with this same listener, so each failure triggers
            // another attempt until one completes.
            ImageLoader.getInstance().loadImage(imageUri, mImageSize,
                    mImageLoadingListener);
        }
    };

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean loaded) {
        isLoaded = loaded;
    }
    /**
     * Returns versionNum unless it is null or empty, else defaultId; initNativeAd passes the
     * caller's default id first and the constant second.
     */
    private String getAdId(String versionNum, String defaultId) {
        if (versionNum == null || versionNum.equals("")) {
            return defaultId;
        }
        return versionNum;
    }
}
