/*
 * Short-lived screen that logs each lifecycle step to both the Logger and the UAD.txt file log,
 * registers itself with the application, and shows its layout. Every onResume starts a new
 * background thread that sleeps about one second and then calls finish(). As a result, the screen
 * closes itself shortly after it becomes visible. Analytics resume and pause calls bracket the
 * visible period.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileLogger;

public class UADActivity extends BaseActivity{

	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("UADActivity", "Thread test start.....onCreate");
        FileLogger.getInstance().writeLog("UAD.txt","Thread test start.....onCreate");
        VideoEditorApplication.registerActivity(UADActivity.this, "UADActivity");
        setContentView(R.layout.activity_uad);
    }
	    
    
    
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		Logger.logInfo("UADActivity", "Thread test start.....onResume");
		FileLogger.getInstance().writeLog("UAD.txt","Thread test start.....onResume");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Logger.logInfo("UADActivity", "Thread test start.....");
				FileLogger.getInstance().writeLog("UAD.txt","Thread test start.....");
				// An interruption during the sleep is only printed; the thread still logs its end
				// and calls finish().
				try {
					Thread.sleep(1000);
					// Inside the Runnable, this refers to the anonymous Runnable, not the
					// activity.
					Logger.logInfo("UADActivity", "Thread test this....."+this);
					FileLogger.getInstance().writeLog("UAD.txt","Thread test this....."+this);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		Logger.logInfo("UADActivity", "Thread test end.....");
	    		FileLogger.getInstance().writeLog("UAD.txt","Thread test end.....");
	    		finish();
			}
		}).start();

	}
    
	@Override
	protected void onPause() {
		super.onPause();
		Logger.logInfo("UADActivity", "Thread test start.....onPause");
		FileLogger.getInstance().writeLog("UAD.txt","Thread test start.....onPause");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}


}
