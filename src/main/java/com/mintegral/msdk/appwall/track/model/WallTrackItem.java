package com.mintegral.msdk.appwall.track.model;

import com.mintegral.msdk.base.entity.Campaign;

public class WallTrackItem extends Campaign {

	private static final long serialVersionUID = 1L;
	
	public final static String JSON_KEY_TAB_ID = "tab_id";
	public final static String JSON_KEY_LAYER_ID = "layer_id";
	public final static String JSON_KEY_UNIT_ID = "unit_id";
	public final static String JSON_KEY_CELL_ID = "cell_id";
	public final static String JSON_KEY_REQUEST_ID = "rid";
	public final static String JSON_KEY_ADSOURCE = "ad_source";
	
	private String layerId;
	
	private String unitId;
	
	private int adSource;
	
	private int cellId;
	
	/**
	 * @return the layerId
	 */
	public String getLayerId() {
		return layerId;
	}
	
	/**
	 * @param layerId the layerId to set
	 */
	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}
	
	/**
	 * @return the unitId
	 */
	public String getUnitId() {
		return unitId;
	}
	
	/**
	 * @param unitId the unitId to set
	 */
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	
	/**
	 * @return the adSource
	 */
	public int getAdSource() {
		return adSource;
	}
	
	/**
	 * @param adSource the adSource to set
	 */
	public void setAdSource(int adSource) {
		this.adSource = adSource;
	}

	/**
	 * @return the cellId
	 */
	public int getCellId() {
		return cellId;
	}

	/**
	 * @param cellId the cellId to set
	 */
	public void setCellId(int cellId) {
		this.cellId = cellId;
	}
	
}
