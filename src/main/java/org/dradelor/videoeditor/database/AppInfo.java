/*
 * Holds one app entry (index, title, icon and package URLs, description) and converts it to and
 * from org.json objects. toJsonObject writes all five fields under keys that match the field
 * names. initFromJson reads the same keys back, and initFromJsonArray applies that parser to each
 * element of a JSON array.
 */
package org.dradelor.videoeditor.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息
 * 
 */
public class AppInfo {
	/**
	 * 应用程序索引
	 */
	public int appID = 0;
	/**
	 * 应用程序标题
	 */
	public String title = null;
	/**
	 * 应用程序图标URL
	 */
	public String ImageUrl = null;
	/**
	 * 应用程序文件URL
	 */
	public String ApkUrl = null;
	/**
	 * 应用程序描述
	 */
	public String info = null;
	
	/**
	 * 默认构造函数
	 */	
	public AppInfo()
	{
		
	}
	/**
	 * 构造函数
	 * @param title 应用程序标题
	 * @param info 应用程序描述
	 */
	public AppInfo(String title, String info) {
		this.title = title;
		this.info = info;
	}

	/**
	 * Builds the JSON object twice, once for the null check and once for the text. Returns an
	 * empty string rather than null when building fails.
	 */
	public String toJson() {

		if (this.toJsonObject() == null) {
			return "";
		}

		return this.toJsonObject().toString();
	}

	public JSONObject toJsonObject() {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("appID", appID);
			jsonObject.put("title", title);
			jsonObject.put("ImageUrl", ImageUrl);
			jsonObject.put("ApkUrl", ApkUrl);
			jsonObject.put("info", info);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}

	/**
	 * title and info are required: if either is missing, getString throws, the error is printed
	 * and null is returned. appID falls back to 0 and both URLs to null when absent, so an object
	 * with only title and info gives appID 0 and ImageUrl null.
	 */
	public static AppInfo initFromJson(String json) {

		String title = null;
		String info = null;
		JSONObject jsonObject = null;
		AppInfo appInfo = null;
		try {
			jsonObject = new JSONObject(json);
			title = jsonObject.getString("title");
			info = jsonObject.getString("info");
			appInfo = new AppInfo(title, info);
			appInfo.appID = jsonObject.optInt("appID");
			appInfo.ImageUrl = jsonObject.optString("ImageUrl", null);
			appInfo.ApkUrl = jsonObject.optString("ApkUrl", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Never returns null: text that does not parse yields an empty list. An element that is not an
	 * object stops the loop, and the entries collected before it are kept.
	 */
	public static ArrayList<AppInfo> initFromJsonArray(String json) {

		ArrayList<AppInfo> audioTextureList = new ArrayList<AppInfo>();
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				AppInfo appInfo = initFromJson(jsonObject.toString());
				if (appInfo != null) {
					audioTextureList.add(appInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return audioTextureList;
	}

}
