/*
 * Runs the app wall with adType 1 and also loads one native ad from the configured sources in
 * ascending priority order, then binds it into the tracker. On the first pause it sends a single
 * impression report listing the shown ads. On every pause it pushes a stats count that includes
 * the native ad. Stats are cleared when the view is destroyed.
 */
package app.ads.appwall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import nativesdk.ad.common.common.network.data.FetchAppConfigResult;
import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.util2.AppConfig;
import nativesdk.ad.common.ads.NativeAdData;
import nativesdk.ad.common.nativead.NativeAdListener;
import nativesdk.ad.common.nativead.NativeAdLoader;
import nativesdk.ad.common.report.ReportSender;
import nativesdk.ad.common.stats.StatsCollector;

public class NativeAppWallFragment extends BaseAppWallFragment {
	private boolean nativeAdLoaded = false;
	private NativeAdData nativeAd;
	/**
	 * Random per fragment instance and sent as impid, so this one showing can be identified.
	 */
	private UUID impressionId = UUID.randomUUID();
	private boolean reportSent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		owner = this;
		adType = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		loadNativeAd();
		return rootView;
	}
	
	@Override
	public void onResume() {
		StatsCollector.getInstance().setResumeTime(System.currentTimeMillis());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatsCollector.getInstance().setPauseTime(System.currentTimeMillis());

		// reportSent limits the impression report to once per fragment instance, however often the
		// fragment pauses.
		if (reportSent == false) {
			reportImpressions();
			reportSent = true;
		}

		// Cleared after the report, so the shared click flag does not carry into the next page's
		// report.
		jumpClicked = false;
		
		// Local count: one for a loaded native ad plus the list size. For example, a native ad and
		// 12 list ads give 13.
		int adCount = 0;
		if (nativeAdLoaded) {
			adCount++;
		}
		if (ads != null) {
			adCount += ads.size();
		}
		
		StatsCollector.getInstance().setAdCount(adCount);
		StatsCollector.getInstance().send(getActivity().getApplicationContext());
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		StatsCollector.getInstance().clear();
		super.onDestroyView();
	}
	
	private void loadNativeAd() {
		AppConfig appConfig = AppConfig.getInstance(getActivity().getApplicationContext());

		List<FetchAppConfigResult.DKConfig> sourceList = appConfig.getDkConfigs();

		if (sourceList.isEmpty()) {
			AdLog.debug("No native ad");
			return;
		}
		
		NativeAdLoader loader = new NativeAdLoader(getActivity().getApplicationContext());
		
		// Sorts by ascending priority value, so sources with lower numbers are added to the loader
		// first.
		Collections.sort(sourceList, new Comparator() {
			@Override
			public int compare(Object left, Object right) {
				int ret;
				FetchAppConfigResult.DKConfig lc = (FetchAppConfigResult.DKConfig)left; 
				FetchAppConfigResult.DKConfig rc = (FetchAppConfigResult.DKConfig)right;

				if (lc.priority < rc.priority) {
					ret = -1;
		        } else if (lc.priority > rc.priority) {
		            ret = 1;
		        } else {
		            ret = 0;
		        }
		        return ret;
			}
		});
		
		
		for (FetchAppConfigResult.DKConfig config : sourceList) {
			loader.addSource(config.source, config.id, config.cacheTime);
			AdLog.debug("Add source " + config.source + " id " + config.id);
		}

		loader.setListener(new NativeAdListener() {

			@Override
			public void onLoaded(List<NativeAdData> ads) {
				// Only the first loaded ad is bound, matching the single ad requested by load(1).
				nativeAd = ads.get(0);
				AdLog.debug("Native ad loaded. Title:" + nativeAd.getTitle());
				tracker.bindAd(nativeAd);
				nativeAdLoaded = true;
			}

			@Override
			public void onError(String error) {
				AdLog.error("Load native ad error : " + error);
			}

		});
		
		loader.load(1);

	}
	
	private void reportImpressions() {
		if (getActivity() == null) {
			return;
		}
		
		// Nothing is sent for an empty list, because the base URL is taken from the first ad.
		if (ads == null || ads.size() == 0) {
			return;
		}
		
		// Appends adlist (comma-separated ids, for example "7,9"), impid, imppage, showtime and
		// hasclick to the first ad's reportUrl.
		StringBuilder url = new StringBuilder();
		url.append(ads.get(0).reportUrl);
		url.append("&adlist=");

		for (int i=0; i<ads.size(); i++) {
			url.append(ads.get(i).id);
			if (i != ads.size()-1) {
				url.append(",");
			}
		}
		
		url.append("&impid=");
		url.append(impressionId.toString());
		
		url.append("&imppage=");
		url.append("appstore");
		
		url.append("&showtime=");
		url.append(StatsCollector.getInstance().getShowTime());
		
		url.append("&hasclick=");
		url.append(jumpClicked ? "true" : "false");
		
		AdLog.debugWithTag("final url", url.toString());
		ReportSender
				.getInstance(getActivity().getApplicationContext())
				.send(url.toString(),
						"appwall");
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
	}
}
