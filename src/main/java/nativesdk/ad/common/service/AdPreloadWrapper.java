/*
 * Schedules a repeating background alarm and, each time it fires, preloads ads and resends stored
 * notice and gp reports. A single process-wide instance reads all its switches, intervals and
 * limits from AppConfig once, at construction, and keeps them in fields. The alarm targets
 * AdPreloadService with the refresh action, and that service calls back into the three handle
 * methods here. Each handle method returns at once when no network is available. The two report
 * passes drop entries that are too old or retried too often, and send the rest.
 */
package nativesdk.ad.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

import nativesdk.ad.common.common.network.data.GpReport.GpReportData;
import nativesdk.ad.common.common.network.data.NoticeReport.NoticeReportData;
import nativesdk.ad.common.storage.GpReportStore;
import nativesdk.ad.common.storage.NoticeReportStore;
import nativesdk.ad.common.redirect.BeaconTask;
import nativesdk.ad.common.redirect.GpReportTask;
import nativesdk.ad.common.util2.AppConfig;
import nativesdk.ad.common.util2.DeviceInfo;
import nativesdk.ad.common.util2.SdkPreferences;
import nativesdk.ad.common.modules.activityad.manager.AdViewFactory;
import nativesdk.ad.common.modules.activityad.callback.NativeAdManager;
import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.util.AdUtils;
import app.ads.appwall.AppWallManager;

public class AdPreloadWrapper {
    private static AdPreloadWrapper instance;
    
    private Context context;
    
    private boolean alarmEnabled;
    private boolean wifiPreloadEnabled;
    private boolean mobilePreloadEnabled;
    private long wifiIntervalMillis;
    private long mobileIntervalMillis;
    private long alarmIntervalMillis;
    
    private boolean noticeReportEnabled;
    private boolean gpReportEnabled;
    private long noticeMaxAge;
    private long gpMaxAge;
    private int noticeMaxCount;
    private int gpMaxCount;
    
    private String adType;
    
    /**
     * Synchronized so that concurrent first callers build only one instance. Only the first
     * caller's context is used, reduced to its application context.
     */
    public static synchronized AdPreloadWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new AdPreloadWrapper(context.getApplicationContext());
		}
		return instance;
	}
    
    private AdPreloadWrapper(Context context) {
		loadConfig(context);
	}
    
    /**
     * Runs only from the constructor. The ad type read here decides which manager preloads later,
     * "appwall" or "native".
     */
    private void loadConfig(Context context) {
    	this.context = context;
		AppConfig appConfig = AppConfig.getInstance(this.context);
		alarmEnabled = appConfig.isPreloadEnabled();
		wifiPreloadEnabled = appConfig.isReportEnabled();
		mobilePreloadEnabled = appConfig.isRedirectEnabled();
		wifiIntervalMillis = appConfig.getLimitMillis();
		mobileIntervalMillis = appConfig.getTtlMillis();
		alarmIntervalMillis = appConfig.getWindowMillis();
		
		noticeReportEnabled = appConfig.isQuickMode();
		gpReportEnabled = appConfig.isSilentMode();
		noticeMaxAge = appConfig.getFrequencyMillis();
		gpMaxAge = appConfig.getRetryWindowMillis();
		noticeMaxCount = appConfig.getMaxConcurrent();
		gpMaxCount = appConfig.getMaxJumps();
		
		adType = AdUtils.getPageSource(context);
    }
    
    public void setupAlarm() {
    	if (alarmEnabled) {
    		AdLog.errorWithTag("AdPreloadWrapper: ", "setupAlarm");
    		
    		try {
        		Intent intent = new Intent(context, AdPreloadService.class);
        		intent.setAction("anative.action.refresh.cache");
        		
        		// The fixed request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent
        		// on every call, so a second setupAlarm replaces the existing alarm instead of
        		// adding another.
        		PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);       
        		// Wakes the device on elapsed realtime, first after one full interval and then at
        		// every interval. For example, 3600000 fires one hour after setup and hourly after
        		// that.
        		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmIntervalMillis, 
        		        alarmIntervalMillis, pendingIntent);		
    		} catch (Throwable e) {
    			// A scheduling failure is only printed; the caller never learns of it, and no
    			// alarm is set.
    			e.printStackTrace();
    		}
		}

    }

    /**
     * 处理预加载广告缓存
     *
     */
    public void handlePreloadBackground(){
    	AdLog.errorWithTag("AdPreloadWrapper: ", "handlePreloadBackground");
    	
    	//检查网络状况
    	boolean networkAvailable = AdUtils.isNetworkAvailable(context);
        if (!networkAvailable) {
            AdLog.errorWithTag("AdPreloadWrapper: ", "Network unavailable");
            return;
        }
        
    	//网络情况
        int networkType = DeviceInfo.getNetworkType(context);
        
        //距离上次广告预加载时间
        long action = 0;
        // Elapsed time since the last successful load of the current ad type; for any other type
        // it stays 0. For example, a last appwall success 7200000 ms ago against a
        // wifiIntervalMillis of 3600000 passes the wifi check below and preloads.
        if (adType.equals("appwall")) {
        	action = System.currentTimeMillis() - SdkPreferences.getAppwallTaskSuccessTime(context);
		} else if (adType.equals("native")) {
			action = System.currentTimeMillis() - SdkPreferences.getNativeTaskSuccessTime(context);
		}
        // Network type 1 is checked against the wifi flag and interval, and type 0 against the
        // mobile ones. Any other type skips preloading.
        AdLog.errorWithTag("AdPreloadWrapper: ", "networktype: " + networkType + ", interval: " + action);
        
        /**
         * WIFI
         */
		if (networkType == 1 
				&& wifiPreloadEnabled 
				&& action >= wifiIntervalMillis) {
			handlePreloadBackgroundInternal();
        } 
		
		/**
		 * 移动网络
		 */
		else if (networkType == 0 
				&& mobilePreloadEnabled 
				&& action >= mobileIntervalMillis) {
			handlePreloadBackgroundInternal();
        }
		
    }

    /**
     * If adType is neither value, or the manager lookup returns null, nothing is loaded.
     */
    private void handlePreloadBackgroundInternal() {
		AdLog.errorWithTag("AdPreloadWrapper: ", "handlePreloadBackgroundInternal");
    	if (adType.equals("appwall")) {
			AppWallManager appWallAdManager = AppWallManager.getInstance(context);
			if (appWallAdManager != null) {
				appWallAdManager.loadAppWall(null, false, true, null, 2);
			}
		} else if (adType.equals("native")) {
			NativeAdManager nativeAdManager = AdViewFactory.getNativeAdManager(context, 1);
			if (nativeAdManager != null) {
				nativeAdManager.loadAppWall(null, false, true, null, 2);
			}
		}
	}

    /**
     * 处理后台的通知上报
     */
    public void handleReportNoticeBackground() {
    	AdLog.errorWithTag("AdPreloadWrapper: ", "handleReportNoticeBackground");
    	
    	//检查网络状况
    	boolean networkAvailable = AdUtils.isNetworkAvailable(context);
    	if (!networkAvailable) {
    		AdLog.errorWithTag("AdPreloadWrapper: ", "Network unavailable");
    		return;
		}
    	
        // When notice reporting is off, the stored entries are left as they are, neither sent nor
        // pruned.
        if (noticeReportEnabled) {

        	List<NoticeReportData> ds = NoticeReportStore.getInstance(context).getAll();
        	if (ds == null || ds.size() == 0) {
        		return;
			}

        	for (NoticeReportData d : ds) {
        		// An entry is removed once retryCount exceeds noticeMaxCount or its age reaches
        		// noticeMaxAge. With noticeMaxCount 3, an entry at retry 3 is still sent and one
        		// at retry 4 is dropped.
        		if (d.retryCount > noticeMaxCount || (System.currentTimeMillis() - d.createTime) >= noticeMaxAge) {
        			//超过最大重连，或者超过最大生命周期
    				NoticeReportStore.getInstance(context).remove(d);
        		} else {
        			handleReportNoticeBackgroundInternal(d);
        		}
			}

        }
    }

    private void handleReportNoticeBackgroundInternal(NoticeReportData d) {
    	AdLog.errorWithTag("AdPreloadWrapper: ", "handleReportNoticeBackgroundInternal: id:" + d.id);
    	// An entry with an empty url is neither sent nor removed. Nothing here changes its
    	// retryCount, so it stays stored until it ages past noticeMaxAge.
    	if (!TextUtils.isEmpty(d.url)) {
    		new BeaconTask(context, d.url, d.retryCount, false, d.info, d.extra, d.id, SdkPreferences.getCoreSourceId(context)).execute(new Void[0]);
		}
	}

	/**
	 * 处理gp上报
	 * 
	 */
    public void handleReportGpBackground() {
    	AdLog.errorWithTag("AdPreloadWrapper: ", "handleReportGpBackground");
    	
    	//检查网络状况
    	boolean networkAvailable = AdUtils.isNetworkAvailable(context);
    	if (!networkAvailable) {
    		AdLog.errorWithTag("AdPreloadWrapper: ", "Network unavailable");
    		return;
		}
    	
        if (gpReportEnabled) {

        	List<GpReportData> ds = GpReportStore.getInstance(context).getAll();
        	if (ds == null || ds.size() == 0) {
        		return;
			}

        	for (GpReportData d : ds) {
        		// Same pruning as the notice reports, with gpMaxCount and gpMaxAge as the limits.
        		if (d.retryCount > gpMaxCount || (System.currentTimeMillis() - d.createTime) >= gpMaxAge) {
        			//超过最大重连，或者超过最大生命周期
    				GpReportStore.getInstance(context).remove(d);
        		} else {
        			handleReportGpBackgroundInternal(d);
        		}
			}

        }
    }

    private void handleReportGpBackgroundInternal(GpReportData d) {
    	AdLog.errorWithTag("AdPreloadWrapper: ", "handleReportGpBackgroundInternal: id:" + d.id + ", url: " + d.url);
    	// As with notices, an entry with an empty url stays stored until it ages past gpMaxAge.
    	if (!TextUtils.isEmpty(d.url)) {
    		new GpReportTask(context, d.url, d.id).execute(new Void[0]);
		}
	}


}
