package com.ralnorio.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.DataLevelManager;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.cache.DatabaseHelper2;
import com.ralnorio.common.cache.PackageCacheDao;
import com.ralnorio.common.model.PackageCacheModel;
import com.ralnorio.common.log.DeviceInfo;
import com.ralnorio.common.log.Logger;
import com.ralnorio.common.log.Prefs;
import com.ralnorio.common.log.task.TaskCallback;
import com.ralnorio.common.jump.TaskExecutor;
import com.ralnorio.common.request.AdRequest2;
import com.ralnorio.common.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app策略getset管理器
 */
public class AppStrategyManager {

	public static final String TAG;

	static {
		TAG = "b";
	}

	private Context context;

	private boolean requesting;

	private static AppStrategyManager instance = null;

	private static UrlAppender settings;

	private static RemoteConfig strategy;

	private AppStrategyManager(Context context) {
		this.context = context;
		this.requesting = false;
	}

	public static AppStrategyManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AppStrategyManager.class) {
				if (instance == null) {
					instance = new AppStrategyManager(context);
				}
			}
		}

		if (instance.context == null) {
			SdkContext.getInstance().getContext();
			instance.context = context;
		}
		return instance;
	}

	public final RemoteConfig getStrategy(String appId) {
		if (strategy == null) {
			try {
				if (this.context == null) {
					this.context = SdkContext.getInstance().getContext();
				}
				String json = Prefs.getString(this.context, Constants.PREFS_NAME, appId + "_strategy", "");
				if (!TextUtils.isEmpty(json)) {
					Logger.info(TAG, "get json:" + json);
					strategy = RemoteConfig.parse(json);
				} else {
					strategy = createDefaultStrategy();
					putSettings(appId, strategy.getJtSet());
				}
			} catch (Exception e) {

			}
		}
		return strategy;
	}


	public static void putStrategy(String appId, String json) {
		try {
			Logger.info(TAG, "put json:" + json);
			Prefs.putString(SdkContext.getInstance().getContext(), Constants.PREFS_NAME, appId + "_strategy", json);
			strategy = RemoteConfig.parse(json);
			putSettings(appId, strategy.getJtSet());
			Logger.info(TAG, "app Settings is null?" + (strategy == null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void putSettings(String appId, String json) {
		try {
			Logger.info(TAG, "put json:" + json);
			Prefs.putString(SdkContext.getInstance().getContext(), Constants.PREFS_NAME, appId + "_settings", json);
			settings = UrlAppender.parse(json);
			Logger.info(TAG, "app Settings is null?" + (settings == null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final UrlAppender getSettings(String appId) {
		if (settings == null) {
			try {
				if (this.context == null) {
					this.context = SdkContext.getInstance().getContext();
				}
				String json = Prefs.getString(this.context, Constants.PREFS_NAME, appId + "_settings", "");
				Logger.info(TAG, "get json:" + json);
				if (!TextUtils.isEmpty(json)) {
					settings = UrlAppender.parse(json);
				} else {
					settings = UrlAppender.parse(UrlAppender.getDefaultJson());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return settings;
	}

	/**
	 * 异步请求app策略
	 */
	public final void requestStrategy() {
		try {
			// 如果data_level为3，需要停止请求所有的接口请求
			if (DataLevelManager.getInstance(this.context).getDataLevel() == 3) {
			} else {
				TaskExecutor.getInstance().execute(new TaskCallback() {

					@Override
					public final void run() {
						Logger.info(TAG, "requestAppStrategy");

						final String appId = SdkContext.getInstance().getAppId();
						final String appKey = SdkContext.getInstance().getAppKey();
						if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
							boolean needRequest = false;
							RemoteConfig strategysSettings = getStrategy(appId);
							if (strategysSettings != null) {
								long interval = strategysSettings.getAppSetting();
								long currentTimeMillis = System.currentTimeMillis();
								if (!(strategysSettings.getUpdateTime() + interval > currentTimeMillis)) {
									needRequest = true;
									Logger.info(TAG, "app Settings timeout or not exists");
								}
							} else {
								needRequest = true;
								Logger.info(TAG, "app Settings timeout or not exists");
							}

							if (needRequest & (!requesting)) {
								requesting = true;
								final AdRequest2 request = new AdRequest2(appId, appKey);
								request.load(new ResultCallback() {
									@Override
									public void onResult(int type, Object result) {
										requesting = false;
										Logger.info(TAG, "onLoadFinish");
										RemoteConfig strategy = (RemoteConfig) result;
										if (strategy != null) {
											Logger.info(TAG, "result != null");
											strategy.setUpdateTime(System.currentTimeMillis());
											putStrategy(appId, RemoteConfig.toJson(strategy));
										}
										String stufflist = request.getCacheStuff();
										if (!TextUtils.isEmpty(stufflist)) {
											try {
												JSONArray arr = new JSONArray(stufflist);
												long now = System.currentTimeMillis();
												for (int i = 0; i < arr.length(); i++) {
													PackageCacheModel model = new PackageCacheModel();
													model.setCacheTime(now);
													JSONObject json = arr.getJSONObject(i);
													if (json.has("p")) {
														String packge = json.getString("p").trim();
														model.setPackageName(packge);
														Logger.debug("保存stuffList-->", model.getPackageName());
														PackageCacheDao.getInstance(DatabaseHelper2.getInstance(context))
																.savePackage(model);
													}
												}
											} catch (Exception e) {
											}
										}
									}

									@Override
									public void onError(String error) {
										requesting = false;
									}

									@Override
									public void onComplete() {
										requesting = false;
									}

									@Override
									public void onEmpty() {
									}
								});
							} else {
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			requesting = false;
		}

	}

	public static boolean isStrategyMissing() {
		if (strategy == null 
				|| strategy != null && strategy.getUpdateTime() > 0) {
			return false;
		}
		return true;
	}

	public static RemoteConfig createDefaultStrategy() {
		RemoteConfig strategy = new RemoteConfig();
		strategy.resetRbanEnabled();
		strategy.resetRbasValue();
		strategy.resetRbaCooldown();
		Map<String, String> paramReplaceFilters = new HashMap<String, String>();
		paramReplaceFilters.put("app.appsflyer.com", "&android_id={android_id}&advertising_id={gaid}");
		paramReplaceFilters.put("app.adjust.com", "&android_id={android_id}&gps_adid={gaid}");
		paramReplaceFilters.put("app.adjust.io", "&android_id={android_id}&gps_adid={gaid}");
		paramReplaceFilters.put("control.kochava.com", "&device_id={android_id}&append_app_conv_trk_params=1");
		paramReplaceFilters.put("url.haloapps.com", "&d={android_id}");
		paramReplaceFilters.put("ad.apsalar.com", "&andi={android_id}");
		paramReplaceFilters.put("td.lenzmx.com", "&mb_devid={android_id}");
		paramReplaceFilters.put("cd.lenzmx.com", "&mb_devid={android_id}");
		paramReplaceFilters.put("rd.lenzmx.com", "&mb_devid={android_id}");
		paramReplaceFilters.put("tracking.lenzmx.com", "&mb_devid={android_id}");
		paramReplaceFilters.put("measurementapi.com", "&android_id={android_id}&google_aid={gaid}");
		paramReplaceFilters.put("api-0", "&android_id={android_id}&google_aid={gaid}");
		paramReplaceFilters.put("app-adforce", "&adid={gaid}");
		paramReplaceFilters.put("lnk8.cn", "&androidid={android_id}&advertisingid={gaid}");
		paramReplaceFilters.put("lnk0.com", "&androidid={android_id}&advertisingid={gaid}");
		paramReplaceFilters.put("sc.adsensor.org", "&androidid={android_id}&advertisingid={gaid}");

		paramReplaceFilters.put("clk.taptica.com", "&nall=a");
		paramReplaceFilters.put("clk.apxadtracking.net", "&nall=a");
		paramReplaceFilters.put("advclick.wecloud.io", "&nall=a");
		paramReplaceFilters.put("click.apprevolve.com", "&nall=a");
		paramReplaceFilters.put("wadogo.go2cloud.org", "&nall=a");
		paramReplaceFilters.put("ad688.com", "&nall=a");
		paramReplaceFilters.put("auto.bayctrk.com", "&nall=a");
		paramReplaceFilters.put("ad.api.yyapi.net", "&nall=a");
		paramReplaceFilters.put("c.traktum.com", "&nall=a");
		paramReplaceFilters.put("clktrk.torqmo.com", "&nall=a");
		paramReplaceFilters.put("161428.measurementapi.com", "&nall=a");
		paramReplaceFilters.put("308057.measurementapi.com", "&nall=a");
		paramReplaceFilters.put("310375.measurementapi.com", "&nall=a");
		paramReplaceFilters.put("admin.appnext.com", "&nall=a");
		paramReplaceFilters.put("app-adforce.jp", "&nall=a");
		paramReplaceFilters.put("click.startappservice.com", "&nall=a");
		paramReplaceFilters.put("global.ymtracking.com", "&nall=a");
		paramReplaceFilters.put("go5.mobrain.xyz", "&nall=a");
		paramReplaceFilters.put("ironsource.go2cloud.org", "&nall=a");
		paramReplaceFilters.put("kuaptrk.com", "&nall=a");
		paramReplaceFilters.put("oad.taptica.com", "&nall=a");
		paramReplaceFilters.put("stardeals.mobi", "&nall=a");
		paramReplaceFilters.put("t.adcrops.net", "&nall=a");
		paramReplaceFilters.put("track.spzan.com", "&nall=a");
		paramReplaceFilters.put("udelivery.trademob.com", "&nall=a");
		paramReplaceFilters.put("www.startcap.info", "&nall=a");

		paramReplaceFilters.put("onelink.me", "&android_id={android_id}&advertising_id={gaid}");
		paramReplaceFilters.put("42trck.com", "&google_advertising_id={gaid}");
		paramReplaceFilters.put("wadogo.go2cloud.org", "&google_aid={gaid}");

		JSONArray replaceArr = new JSONArray();
		Set<String> keys = paramReplaceFilters.keySet();
		for (String key : keys) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(UrlAppender.domainKey, key);
				obj.put(UrlAppender.paramsKey, paramReplaceFilters.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			replaceArr.put(obj);
		}
		strategy.setJtSet(replaceArr.toString());
		strategy.resetRbaTimeout();
		strategy.resetRetryFull();
		strategy.resetRetryUus();
		strategy.resetRetryDitr();
		strategy.resetRetryDiflr();
		strategy.resetRequestCount();
		strategy.resetAppSetting();
		strategy.resetOfcTime();
		strategy.resetRetryFreqCap();
		strategy.resetInterFreqCap();
		strategy.resetRequestNum();
		strategy.setPowerLevel1("6379");
		strategy.setPowerLevel2("6380");
		strategy.setUpdateTime(0L);
		strategy.resetRetryFreqFirst();
		strategy.resetRetryTime0();
		strategy.resetRetryTime1();
		strategy.resetRetryTime2();
		strategy.resetRetryTime3();
		strategy.resetTimeOffset1();
		strategy.resetIfRetryFreq();
		RemoteConfig.TimeRange railTimeRange = new RemoteConfig.TimeRange();
		railTimeRange.setCrTimeEnd(0);
		railTimeRange.setCrTimeStart(0);
		strategy.setCreateTimeRange(railTimeRange);
		strategy.resetOptionFlag();
		strategy.resetAaValue();
		strategy.resetProxy();
		strategy.resetRetryFreqClick();
		strategy.resetRetryLcOff();
		strategy.resetRetryJp();
		strategy.resetRetryRlcOff();
		strategy.resetRetryNrs();
		strategy.resetRetryDconFlag();
		strategy.resetRetryEco();
		strategy.resetRetryBiCrb();
		strategy.resetRetryIcou();
		strategy.resetRetryIcrb();
		JSONArray apkRetrisBlackList = new JSONArray();
		apkRetrisBlackList.put("rayjump.com");
		apkRetrisBlackList.put("mobpowertech.com");
		strategy.setRetryRset(apkRetrisBlackList.toString());
		strategy.resetRetryMoci();
		strategy.resetRetryUilkt();
		strategy.resetRetryUrkt();
		strategy.resetRetryIrc();
		strategy.resetRetrySpsti();
		strategy.resetRetrySosti();
		strategy.setApiS2s("http://scheme.mobpowertech.com/v1/video/callback");
		strategy.resetRetryRgs();
		strategy.resetAppWs();
		strategy.resetAppJss();
		strategy.resetAppAct();
		strategy.resetNopNum();
		strategy.resetRetryCds();
		strategy.resetRetryCdl();
		strategy.setGdprUrl("http://cdn.mobpowertech.com/gdpr/BralaVoPrivacyPolicySetting.html");
		JSONArray gdprCountries = new JSONArray();
		gdprCountries.put("AT");
		gdprCountries.put("BE");
		gdprCountries.put("BG");
		gdprCountries.put("HR");
		gdprCountries.put("CY");
		gdprCountries.put("CZ");
		gdprCountries.put("DK");
		gdprCountries.put("EE");
		gdprCountries.put("FI");
		gdprCountries.put("FR");
		gdprCountries.put("DE");
		gdprCountries.put("GR");
		gdprCountries.put("HU");
		gdprCountries.put("IS");
		gdprCountries.put("IE");
		gdprCountries.put("IT");
		gdprCountries.put("LV");
		gdprCountries.put("LI");
		gdprCountries.put("LT");
		gdprCountries.put("LU");
		gdprCountries.put("MT");
		gdprCountries.put("NL");
		gdprCountries.put("NO");
		gdprCountries.put("PL");
		gdprCountries.put("PT");
		gdprCountries.put("RO");
		gdprCountries.put("SK");
		gdprCountries.put("SI");
		gdprCountries.put("ES");
		gdprCountries.put("SE");
		gdprCountries.put("GB");
		gdprCountries.put("UK");
		String strCountries = gdprCountries.toString();
		strategy.setGdprAgreeText(strCountries);
		String countryCode = "";
		countryCode = DeviceInfo.getCountry(SdkContext.getInstance().getContext());
		boolean isGdpr = false;
		if (strCountries.contains(countryCode.toUpperCase()) 
				|| strCountries.contains(countryCode.toLowerCase())) {
			isGdpr = true;
		} else {
			isGdpr = false;
		}
		strategy.setGdprIa(isGdpr ? 1 : 0);
		strategy.resetRetryRuchao();
		strategy.setPowerLevel1(Constants.packageName);
		strategy.resetRetryDl();
		strategy.resetRetryIt();
		strategy.setPowerLevel2(Constants.packageName);
		strategy.resetGdprLevel();
		strategy.resetGdprSo();
		strategy.resetIconId();
		strategy.resetIconInr();
		return strategy;
	}
}
