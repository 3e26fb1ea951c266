/*
 * Receives preload and report actions as intents and passes each one to the shared preload
 * wrapper. onHandleIntent runs on the IntentService worker thread, but it posts the real work to a
 * handler on the main looper, so each wrapper call runs on the main thread. The framework calls
 * onCreate before it delivers any intent, so the context field is already set when the posted
 * runnable reads it.
 */
package nativesdk.ad.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import nativesdk.ad.common.util.AdLog;

/**
 * 
 * 广告预加载服务
 * 
 * 
 */
public class AdPreloadService extends IntentService {
	private Handler handler = new Handler(Looper.getMainLooper());
	
    private Context context;
    
    public AdPreloadService() {
    	super(AdPreloadService.class.getName());
    	AdLog.debugWithTag("AdPreloadService: ", "AdPreloadService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	// An intent without an action has nothing to switch on, so it is dropped before anything
    	// is posted.
    	if (intent == null || intent.getAction() == null) {
    		return;
    	}
    	
    	final String action = intent.getAction();
    	AdLog.errorWithTag("AdPreloadService: ", "onHandleIntent, action: " + action);
    	
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				switch (action) {
				case "anative.action.setup.alarm":
					AdPreloadWrapper.getInstance(context.getApplicationContext()).setupAlarm();
					break;
				// A cache refresh is the action the repeating alarm sends. It runs the preload and
				// then both report passes in turn, while each other action runs a single step.
				case "anative.action.refresh.cache":
					AdPreloadWrapper.getInstance(context.getApplicationContext()).handlePreloadBackground();
					AdPreloadWrapper.getInstance(context.getApplicationContext()).handleReportNoticeBackground();
					AdPreloadWrapper.getInstance(context.getApplicationContext()).handleReportGpBackground();	
					break;	
				case "anative.action.report.notice":
					AdPreloadWrapper.getInstance(context.getApplicationContext()).handleReportNoticeBackground();
					break;
				case "anative.action.report.gp":
					AdPreloadWrapper.getInstance(context.getApplicationContext()).handleReportGpBackground();
					break;
				default:
					break;
				}
			}
		});
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AdLog.errorWithTag("AdPreloadService: ", "onCreate");
    }
   
}
