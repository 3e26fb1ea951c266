/*
 * Request parameters built on BaseRequestParam for a paged material list: language, app version,
 * package, OS type, start id, material type and screen resolution. All members are plain getters
 * and setters.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

public class ThemeRequestParam extends BaseRequestParam {
	private String lang;//语言
	/**
	 * Held as a String here, while ShuffleAdsRequestParam keeps its version code as an int.
	 */
	private String versionCode;//app版本号
	private String versionName;//app版本名
	private String pkgName;//包名
	private String osType;//系统类型
	/**
	 * Int start position for the list, 0 when never set.
	 */
	private int startId;//列表开始ID
	/**
	 * Kept as a String even though it names a type id.
	 */
	private String materialType;//素材类型 TypeId
	private String screenResolution;//分辨率

	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getMaterialType() {
		return materialType;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

}
