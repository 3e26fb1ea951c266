/*
 * Public-field holder for an ad entry: id, type, name, picture URL, link and target page.
 */
package com.obsavel.videoeditor.bean;

public class HomeAdvViewBean {
	public int id;
	public int type;//广告类型
	public String name;
	public String pic_url;
	public String advert_url;
	public String advert_activity;//点击后跳转app页面类型
}
