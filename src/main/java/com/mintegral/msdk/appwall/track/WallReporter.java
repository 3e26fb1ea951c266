/*
 * Sends app wall tracking events as "event" reports to NetConfig.eventUrl. reportClose builds its
 * body with the nested unit and ad source form of TrackJsonBuilder, and reportEvent uses the
 * ready-string form. Both log on success and ignore failure.
 */
package com.mintegral.msdk.appwall.track;

import android.content.Context;

import com.mintegral.msdk.base.net.NetConfig;
import com.mintegral.msdk.base.net.http.RequestParams;
import com.mintegral.msdk.base.net.report.ReportParams;
import com.mintegral.msdk.base.net.report.request.ReportListener;
import com.mintegral.msdk.base.net.report.request.ReportRequest;
import com.mintegral.msdk.base.utils.Logger;

import java.lang.ref.WeakReference;

public class WallReporter {
	public final static String TAG = "a";
	
	/**
	 * Report kind passed to every ReportRequest; nothing here changes it from 1.
	 */
	private int type = 1;
	
	/* 上下文 */
	private WeakReference<Context> contextRef;
	
	/**
	 * The Context is held only weakly, so it can be collected while the reporter lives on; after
	 * that, every report call returns without sending.
	 */
	public WallReporter(Context context) {
		this.contextRef = new WeakReference<Context>(context);
	}
	
	public final void reportClose(String unitId, String adSource) {
		if (contextRef == null || contextRef.get() == null) { return; }
		ReportRequest request = new ReportRequest(contextRef.get(), type);
		// The ad source is stored under the "app_id" key of the nested value object.
		RequestParams params = ReportParams.build("event", TrackJsonBuilder.build("close", unitId, adSource), contextRef.get(), unitId);
		request.send(NetConfig.eventUrl, params, new ReportListener(){

			@Override
            public final void onSuccess(String sucString) {
				Logger.debug(TAG, "report success");
			}

			@Override
            public final void onFailure(String errString) {
			}
			
		});
	}
	
	/**
	 * The parameter order differs from TrackJsonBuilder.build(action, output): output becomes the
	 * event's "value" and action its "action".
	 */
	public final void reportEvent(String output, String action, String unitId) {
		if (contextRef == null || contextRef.get() == null) { return; }
		ReportRequest request = new ReportRequest(contextRef.get(), type);
		RequestParams params = ReportParams.build("event", TrackJsonBuilder.build(action, output), contextRef.get(), unitId);
		request.send(NetConfig.eventUrl, params, new ReportListener(){

			@Override
            public final void onSuccess(String sucString) {
				Logger.debug(TAG, "report success");
			}

			@Override
            public final void onFailure(String errString) {
			}
			
		});
	}
	
}
