/*
 * Starts the next home-screen interstitial provider by walking an ordered channel list with a
 * shared index. A lazily created single instance holds the list and the index. The list is
 * supplied via setAdChannel or filled from the AdConfig.SHARE_ADS defaults. Each initAd call that
 * passes the bounds check posts a runnable to the main looper, which starts the ADMOB, BATMOBI or
 * FACEBOOK interstitial wrapper with the entry's ad id and then advances the index.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.ads.BatMobiInterstitialForHome;
import com.obsavel.videoeditor.ads.FaceBookInterstitialAdForHome;

import java.util.ArrayList;
import java.util.List;

public class HomeInterstitialAdHandle {

	private static HomeInterstitialAdHandle mMaterialStoreAdHandle;
	private Context mContext;
	/**
	 * Cursor into mAdChannel; it changes only through the runnable in initAd or through
	 * setAdListIndex.
	 */
	private int mAdListIndex = 0;
	private List<AdItem> mAdChannel;
	private Handler mHandler;

	private HomeInterstitialAdHandle() {
		mContext = VideoEditorApplication.appContext;
	}

	public static HomeInterstitialAdHandle getInstance() {
		if (mMaterialStoreAdHandle == null) {
			mMaterialStoreAdHandle = new HomeInterstitialAdHandle();
		}
		return mMaterialStoreAdHandle;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	

	private String getAdChannelName() {
		return getAdChannel().get(getAdListIndex()).getName();
	}
	
	private String getAdChannelId() {
		String id = null;
		int adListIndex = getAdListIndex();
		List<AdItem> adList = getAdChannel();
		// Clamping to 0 keeps this from throwing: with two entries and index 2, the first entry's
		// id is used.
		if (adListIndex >= getAdChannel().size()) {
			adListIndex = 0;
		}
		id = adList.get(adListIndex).getAd_id();
		return id;
	}

	public int getAdListIndex() {
		return mAdListIndex;
	}

	public void setAdListIndex(int adListIndex) {
		this.mAdListIndex = adListIndex;
	}

	
	public void setAdChannel(List<AdItem> list) {
		this.mAdChannel = upData(list);
	}

	
	public List<AdItem> getAdChannel() {
		// A single supplied entry stays first, and every default is appended after it with an
		// empty ad id.
		if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {

			if (mAdChannel == null) {
				mAdChannel = new ArrayList<AdItem>();
			}
			for (int i = 0; i < AdConfig.SHARE_ADS.length; i++) {
				AdItem item = new AdItem();
				item.setName(AdConfig.SHARE_ADS[i]);
				item.setAd_id("");
				mAdChannel.add(item);
			}
		}

		return mAdChannel;
	}

	public void initAd() {
		
		// Stops once every entry has been tried; before any list exists, the default array length
		// is the limit.
		if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
			return;
		} else if (mAdChannel == null) {
			if (getAdListIndex() >= AdConfig.SHARE_ADS.length) {
				return;
			}
		}
		String name = null;
		if (mAdChannel == null) {
			name = AdConfig.SHARE_ADS[getAdListIndex()];
		} else {
			name = getAdChannelName();
		}
		MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT", "初始化广告为 ：" + name);
		
		
		final String adName = name;
		// Because the index advances only inside this runnable, two initAd calls made before it
		// runs both start the same entry.
		Handler handler = new Handler(mContext.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (adName.equals("ADMOB")) {
					AdmobInterstitialAdForHome.getInstance().initInterstitialAd(mContext, getAdChannelId());
				} else if (adName.equals("BATMOBI")) {
					BatMobiInterstitialForHome.getInstance().initAds(mContext, getAdChannelId());
				} else if (adName.equals("FACEBOOK")) {
					FaceBookInterstitialAdForHome.getInstance().initInterstitialAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
				}
				// Other names start nothing but still move the index on.
				setAdListIndex(getAdListIndex() + 1);
			}
		});

	}

	// If the first two entries share a channel name, the second is dropped and the first is appended at the end.
	private List<AdItem> upData(List<AdItem> adItems) {
		AdItem first = null;
		// For a list [A1, A2] whose entries share a name, the result is [A1, A1], the same first
		// item twice.
		for (int i = 0; i < adItems.size(); i++) {
			if (i == 0) {
				first = adItems.get(0);
			} else if (i == 1 && adItems.get(1).getName().equals(first.getName())) {
				adItems.remove(1);
				adItems.add(first);
			}
		}
		List<AdItem> list = new ArrayList<AdItem>();
		list.addAll(adItems);
		return list;
	}

}
