/*
 * Collects impression records for campaigns shown on the app wall and writes them as
 * newline-separated JSON objects. addImpressions turns each Campaign into a WallTrackItem tagged
 * with tab, layer, unit and a per-layer cell position. toJsonString writes one object per stored
 * item.
 */
package com.mintegral.msdk.appwall.track.model;

import com.mintegral.msdk.base.entity.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class TrackBatch implements Trackable {
	
	List<WallTrackItem> items;
	
	/**
	 * Records are appended in list order; an empty list does nothing and leaves items null.
	 */
	public final void addImpressions(List<? extends Campaign> records, int tabId, String layerId, String unitId) {
		
		if (records.size() > 0) {
			if (items == null) {
				items = new ArrayList<WallTrackItem>();
			}
			for (int j = 0; j < records.size(); j++) {
				// the cell id is the number of items already on the same layer
				int cellId = 0;
				
				// Counting covers items from all earlier calls, so cells run on per layer. For
				// example, three "L1" records get 0, 1, 2, two "L2" records get 0, 1, and one more
				// "L1" record gets 3. Stored layer ids must not be null, since equals is called on
				// them.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getLayerId().equals(layerId)) {
						cellId += 1;
					}
				}
				
				Campaign record = records.get(j);
				WallTrackItem item = new WallTrackItem();
				item.setTabId(tabId);
				item.setLayerId(layerId);
				item.setUnitId(unitId);
				item.setCampaignId(record.getCampaignId());
				item.setAdSource(record.getAdSourceId());
				item.setCellId(cellId);
				item.setRequestId(record.getRequestId());
				
				items.add(item);
			}
		}
	}
	
	@Override
	public final String toJsonString() {
		try {
			if (items != null && items.size() > 0) {
				String batches = null;
				StringBuffer buffer = new StringBuffer();
				for (WallTrackItem item : items) {
					JSONObject object = new JSONObject();
					object.put(WallTrackItem.JSON_KEY_TAB_ID, item.getTabId());
					object.put("cid", item.getCampaignId());
					object.put(WallTrackItem.JSON_KEY_ADSOURCE, item.getAdSource());
					object.put(WallTrackItem.JSON_KEY_LAYER_ID, item.getLayerId());
					object.put(WallTrackItem.JSON_KEY_UNIT_ID, item.getUnitId());
					object.put(WallTrackItem.JSON_KEY_CELL_ID, item.getCellId());
					object.put(WallTrackItem.JSON_KEY_REQUEST_ID, item.getRequestId());
					// Each object is followed by a newline, including the last one.
					buffer.append(object.toString() + "\n");
				}
				batches = buffer.toString();
				return batches;
			} else {
				// With no items, as with any exception, the result is null rather than an empty
				// string.
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
}
