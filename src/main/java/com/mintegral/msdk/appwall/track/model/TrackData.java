/*
 * Holds one track record and writes it as a single JSON object. It uses WallTrackItem's key names
 * for tab, layer, cell, ad source and request id, plus "cid" and "uid". toJsonString and toString
 * return the same text, so printing a record shows its JSON.
 */
package com.mintegral.msdk.appwall.track.model;

import org.json.JSONObject;

public final class TrackData implements Trackable {
	
	private int tabId;
	
	private String layerId;
	
	private int cellId;
	
	private String cid;
	
	private String uid;
	
	private int adSource;
	
	private String requestId;
	
	public final void setUid(String uid) {
		this.uid = uid;
	}
	
	public final void setTabId(int tabId) {
		this.tabId = tabId;
	}
	
	public final void setLayerId(String layerId) {
		this.layerId = layerId;
	}
	
	public final void setCellId(int cellId) {
		this.cellId = cellId;
	}
	
	public final void setCid(String cid) {
		this.cid = cid;
	}
	
	public final void setAdSource(int adSource) {
		this.adSource = adSource;
	}
	
	public final void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	@Override
	public final String toJsonString() {
		return buildJson(this);
	}
	
	@Override
	public final String toString() {
		return buildJson(this);
	}
	
	private static String buildJson(TrackData data) {
		if (data == null) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject();
				// Unset int fields are written as 0. A null String field is left out, since put
				// with a null value removes the key.
				json.put(WallTrackItem.JSON_KEY_TAB_ID, data.tabId);
				json.put(WallTrackItem.JSON_KEY_LAYER_ID, data.layerId);
				json.put(WallTrackItem.JSON_KEY_CELL_ID, data.cellId);
				json.put("cid", data.cid);
				json.put("uid", data.uid);
				json.put(WallTrackItem.JSON_KEY_ADSOURCE, data.adSource);
				json.put(WallTrackItem.JSON_KEY_REQUEST_ID, data.requestId);
				return json.toString();
			} catch (Exception e) {
				// Any exception yields null instead of a partial object.
				return null;
			}
		}
		
	}
	
}
