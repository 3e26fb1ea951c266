/*
 * Gathers Trackable records for one unit and action and sends them together as one tracking event
 * through WallReporter. Each record's JSON is followed by a newline, so two TrackData records give
 * "{...}\n{...}\n".
 */
package com.mintegral.msdk.appwall.track.model;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.appwall.track.WallReporter;
import com.mintegral.msdk.base.controller.SdkController;

import java.util.ArrayList;
import java.util.List;

public final class TrackReporter {
	private List<Trackable> trackers;
	
	private WallReporter reporter;
	
	private String unitId;
	
	private String action;
	
	public TrackReporter(String unitId, String action) {
		this.unitId = unitId;
		this.action = action;
	}
	
	public final void addTrack(Trackable track) {
		if (trackers == null) {
			trackers = new ArrayList<Trackable>();
		}
		trackers.add(track);
	}
	
	public final void flush() {
		// The reporter field acts as a sent flag: after one flush creates it, later flushes send
		// nothing, even for tracks added afterwards. Without an SDK Context nothing is sent, and a
		// later flush can still try.
		if (trackers != null && trackers.size() > 0 && reporter == null) {
			Context context = SdkController.getInstance().getContext();
			if (context != null) {
				reporter = new WallReporter(context);
				String json = TrackReporter.Trackstrings(trackers);
				if (!TextUtils.isEmpty(json)) {
					reporter.reportEvent(json, action, unitId);
				}
			}
		}
	}
	
	private static String Trackstrings(List<Trackable> trackers) {
		if (trackers != null && trackers.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Trackable track : trackers) {
				buffer.append(track.toJsonString() + "\n");
			}
			String batches = null;
			batches = buffer.toString();
			return batches;
		}
		return null;
	}
	
}
