/*
 * Request parameters built on BaseRequestParam that add language, app version name and package
 * name. Each is a plain getter and setter with no checks or defaults, so unset values stay null.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

public class GdprRequestParam extends BaseRequestParam {
	private String lang;
	private String appVerName;
	private String pkgName;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getAppVerName() {
		return appVerName;
	}

	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

}
