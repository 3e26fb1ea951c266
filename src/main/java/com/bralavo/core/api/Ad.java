/*
 * Holds one ad's data, such as text, image and icon URLs, rating, call-to-action text, size and an
 * attached native ad object, through plain getters and setters. Nothing is validated, so strings
 * stay null and numbers stay zero until set.
 */
package com.bralavo.core.api;

public class Ad {
    public final static int CATEGORY_GAME = 1; 
    public final static int CATEGORY_APP = 2;
    
    public final static int MP_NATIVE_TYPE = 0;
    public final static int FB_NATIVE_TYPE = 1;
    
	private String id;
	private String packageName;
	private String title;
	private String body;
	private String imageSize;
	private String imageUrl;
	private String iconUrl;
	private String adChoiceIconUrl;
	/**
	 * Defaults to 0.0 until set.
	 */
	private double rating;
	private String cta;
	/**
	 * Typed as Object, so callers must cast it to whatever native ad class they stored.
	 */
	private Object nativeAd;
	private String appSize;
	/**
	 * Defaults to 0, the same value as MP_NATIVE_TYPE.
	 */
	private int nativeType;
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getImageSize() {
		return imageSize;
	}
	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public double getRating() {
		return rating;
	}
	public void setRating(double rating) {
		this.rating = rating;
	}
	public String getCta() {
		return cta;
	}
	public void setCta(String cta) {
		this.cta = cta;
	}
	
	public Object getNativeAd() {
		return nativeAd;
	}
	/**
	 * Stores any object, whatever the parameter name says.
	 */
	public void setNativeAd(Object facebookAd) {
		this.nativeAd = facebookAd;
	}
	public String getAppSize() {
		return appSize;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	public int getNativeType() {
		return nativeType;
	}
	public void setNativeType(int nativeType) {
		this.nativeType = nativeType;
	}
	public String getAdChoiceIconUrl() {
		return adChoiceIconUrl;
	}
	public void setAdChoiceIconUrl(String adChoiceIconUrl) {
		this.adChoiceIconUrl = adChoiceIconUrl;
	}


}
