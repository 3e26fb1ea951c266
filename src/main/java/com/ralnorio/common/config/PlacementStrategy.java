package com.ralnorio.common.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位策略
 */
public final class PlacementStrategy {
	private int mpNum;// mpnum
	private int plSett;// plsett
	private int offset2;// offset2
	private long updateTime;// updatetime
	private int imNum;// imnum
	private long dto;// dto

	private boolean cbFlag;// cb
	private boolean networkFlag; //network

	public final int getClrt() {
		return clrt;
	}

	private int clrt;
	static String clrtKey = "clrt";

	public final void resetClrt() {
		this.clrt = 0;
	}

	public final void setDtoDefault() {
		this.dto = 3600000L;
	}

	public final void disableNetwork() {
		networkFlag = false;
	}
	
	public final void disableCb() {
		cbFlag = false;
	}

	public final int getMpNum() {
		return mpNum;
	}

	public final void setMpNum(int mpNum) {
		this.mpNum = mpNum;
	}

	public final int getPlSett() {
		return plSett;
	}

	public final void setPlSettDefault() {
		this.plSett = 1000 * 60 * 60;
	}

	public final void setOffset2One() {
		this.offset2 = 1;
	}


	public final long getUpdateTime() {
		return updateTime;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final int getImNum() {
		return imNum;
	}

	public final void setImNumDefault() {
		this.imNum = 10;
	}

	static String clickAreaKey = "click_area";
	private int clickArea;

	public final void resetClickArea() {
		this.clickArea = 0;
	}

	public final static PlacementStrategy parse(String json) {
		PlacementStrategy st = new PlacementStrategy();
		try {
			JSONObject jo = new JSONObject(json);
			st.mpNum = jo.optInt("mpnum");
			st.plSett = jo.optInt("plsett");
			st.offset2 = jo.optInt("offset2");
			st.updateTime = jo.optLong("updatetime");
			st.imNum = jo.optInt("imnum");
			st.dto = jo.optLong("dto");

			st.cbFlag = 1 == jo.optInt("cb") ? true : false;
			st.networkFlag = 2 == jo.optInt("network") ? true : false;

			if (jo.isNull(clrtKey)) {
				st.clrt = 0;
			} else {
				st.clrt = jo.optInt(clrtKey);
			}

			if (jo.isNull(clickAreaKey)) {
				st.clickArea = 0;
			} else {
				st.clickArea = jo.optInt(clickAreaKey);
			}
		} catch (JSONException e) {
		}
		return st;
	}

	public final static String toJson(PlacementStrategy st) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mpnum", st.mpNum);
			jo.put("plsett", st.plSett);
			jo.put("offset2", st.offset2);
			jo.put("updatetime", st.updateTime);
			jo.put("imnum", st.imNum);
			jo.put("dto", st.dto);

			jo.put("cb", st.cbFlag ? 1 : 0);
			jo.put("network", st.networkFlag ? 2 : 1);

			jo.put(clrtKey, st.clrt);
			jo.put(clickAreaKey, st.clickArea);
		} catch (JSONException e) {
		}
		return jo.toString();
	}
}
