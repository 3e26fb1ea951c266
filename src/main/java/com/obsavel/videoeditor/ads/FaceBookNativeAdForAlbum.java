/*
 * Keeps a queue of Facebook native ads for the album screen and preloads their cover images.
 * initNativeAd creates a NativeAdsManager once, asking for AD_NUMBER (2) ads. onAdsLoaded moves
 * each unique ad into mNativeAds, starts an image download for each cover, and marks both this
 * object and AlbumAdHandle as loaded. getNextNativeAd takes ads from the front of the queue and
 * requests a new batch when it takes the last one. A load error clears isLoaded and hands off to
 * AlbumAdHandle.getInstance().initAd().
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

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
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForAlbum implements NativeAdsManager.Listener {

	private static final String TAG = "FaceBookNativeAdForAlbum";

	private final String PLACEMENT_ID_NORMAL = "866722576767475_1180897598683303";

	public NativeAd ad;
	private Context mContext;
	private final int AD_NUMBER = 2;//广告数量
	private NativeAdsManager listNativeAdsManager = null;

	private static FaceBookNativeAdForAlbum mFaceBookNativeAd = null;

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static FaceBookNativeAdForAlbum getInstance() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForAlbum();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * True from creation and after each reload request; set back to false when onAdsLoaded or
	 * onAdError runs.
	 */
	private boolean isLoading = true;
	private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
	private boolean isLoaded = false;
	/**
	 * Downloaded cover bitmaps keyed by image URL; entries are added as downloads finish and none
	 * are removed here.
	 */
	private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
	public String mPalcementId = "";

	public FaceBookNativeAdForAlbum() {
	}

	/**
	 * 图片的尺寸
	 */
	private ImageSize mImageSize;

	/**
	 * 图片的加载异步监听类
	 */
	private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, android.view.View view,
		                              Bitmap loadedImage) {
			// A null bitmap is not stored.
			if (loadedImage != null) {
				mAdsBitmap.put(imageUri, loadedImage);
				Logger.logDebug(TAG, " facebook ads size" + mAdsBitmap.size());

			}
		};

		@Override
		public void onLoadingFailed(String imageUri, android.view.View view,
		                            FailReason failReason) {
			Logger.logDebug(TAG, " facebook ads fail" + failReason);
			// Each failure starts another download of the same URL with the same size and
			// listener.
			ImageLoader.getInstance().loadImage(imageUri,
					mImageSize, mImageLoadingListener);
		}
	};


	/**
	 * Returns at once if the manager already exists, so repeated calls start no second load;
	 * palcementIdVersion is only logged.
	 */
	public void initNativeAd(Context context, int palcementIdVersion,String palcement_id) {
		if (listNativeAdsManager != null)
			return;
		Logger.logDebug(TAG,
				"FaceBookNativeAdForShare.initNativeAd palcement_id_version:"
						+ palcementIdVersion);
		this.mContext = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int imageW = dm.widthPixels;
		// Covers are requested at screen width and half that height, e.g. 1080 wide gives
		// 1080x540.
		int imageH = imageW / 2;
		mImageSize = new ImageSize(imageW, imageH);
		Logger.logDebug(TAG,
				"FaceBookNativeAdForShare.initNativeAd mPlacementId:"
						+ PLACEMENT_ID_NORMAL);
		// The first resolved ID sticks; a null or empty palcement_id gives PLACEMENT_ID_NORMAL.
		mPalcementId = mPalcementId.equals("")? getAdId(palcement_id,PLACEMENT_ID_NORMAL) : mPalcementId;
		if (listNativeAdsManager == null) {
			listNativeAdsManager = new NativeAdsManager(context,
					mPalcementId, AD_NUMBER);
		}
		listNativeAdsManager.setListener(this);
		listNativeAdsManager.loadAds();
	}

	private String getAdId(String adId,String defaultAdId){
		return adId==null||adId.equals("")?defaultAdId:adId;
	}

	public int getCount() {
		return mNativeAds.size();
	}

	public Hashtable<String, Bitmap> getAdsBitmap() {
		return mAdsBitmap;
	}

	/**
	 * Hands out ads in load order and returns null when the queue is empty; the previous ad is
	 * unregistered from its view before it is replaced.
	 */
	public NativeAd getNextNativeAd() {
		Logger.logDebug(TAG, "FaceBookNativeAdForShare get next ad");
		if (getCount() > 0) {
			if (ad != null) {
				ad.unregisterView();
				ad = null;
			}
			Logger.logDebug(TAG, "FaceBookNativeAdForShare get next ad sucess");
			ad = mNativeAds.pollFirst();
			// With 2 ads queued, the second call empties the queue, so it requests 2 more while
			// still returning the ad it just took.
			if (getCount() == 0 && listNativeAdsManager != null) {
				Logger.logDebug(TAG, "face book get new " + AD_NUMBER);
				listNativeAdsManager.setListener(this);
				listNativeAdsManager.loadAds();
				isLoading = true;
			}
				// Each handed-out ad gets a listener that only records clicks.
				ad.setAdListener(new AbstractAdListener() {
					@Override
					public void onAdClicked(Ad ad) {
						super.onAdClicked(ad);
						MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_FACEBOOK_CLICK");
					}
				});
				return ad;
		}
		return null;
	}

	@Override
	public void onAdsLoaded() {
		MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_FACEBOOK_SHOW_SUCCESS");
		isLoading = false;
		// The loop uses the manager's unique ad count, which may be below AD_NUMBER; new ads go
		// behind any still in the queue.
		int real_ad_number = listNativeAdsManager.getUniqueNativeAdCount();
		Logger.logDebug(TAG, "FaceBookNativeAdForShare.onAdsLoaded ad number:"
				+ real_ad_number);
		setIsLoaded(true);
		for (int i = 0; i < real_ad_number; i++) {
			NativeAd ad_get = listNativeAdsManager.nextNativeAd();
			mNativeAds.addLast(ad_get);
			ImageLoader.getInstance().loadImage(ad_get.getAdCoverImage().getUrl(),
					mImageSize, mImageLoadingListener);
		}
		// Also sets AlbumAdHandle's loaded flag directly.
		AlbumAdHandle.getInstance().isLoaded = true;


	}

	@Override
	public void onAdError(AdError adError) {
		MobclickAgent.onEvent(mContext, "ADS_COVER_NATIVE_FACEBOOK_SHOW_FAILD",adError.getErrorMessage());
		isLoading = false;
		setIsLoaded(false);
		Logger.logDebug(TAG, "FaceBookNativeAdForShare.onAdError errorCode:"
				+ adError.getErrorCode() + " errorMsg:"
				+ adError.getErrorMessage());
		// A failed load hands control to AlbumAdHandle, which decides what to load next.
		AlbumAdHandle.getInstance().initAd();
	}


	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean value) {
		isLoaded = value;
	}

}
