/*
 * Request parameters built on BaseRequestParam that describe the app and, for each placement, a
 * string of supported ad channels. The app fields are package name, version code and name, channel
 * and a first-open flag; module, zone-code and no-shuffle values complete the set. Every member is
 * a plain getter and setter with no validation or defaults, so unset strings stay null and unset
 * ints stay 0. Some accessor names differ in spelling from their fields, so renaming needs a
 * search for both forms.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

/**
 * Each setter stores its argument unchanged; nothing here joins or checks the channel strings.
 */
public class ShuffleAdsRequestParam extends BaseRequestParam {
	public static final int GET_NEW_REQUEST_DATA = 1;
	private String pkgName;
	private int appVerCode;
	private String appVerName;
	private String homeScreenSuportAdChannels;
	private String editorBannerSuportAdChannels;
	private String exportingSuportAdChannels;
	private String coverSuportAdChannels;

	private String appFeaturedSuportAdChannels;

	private String module;
	/**
	 * Int rather than boolean; any value passes through setIsNeedZonecode unchanged.
	 */
	private int isNeedZonecode;
	private String shareSuportedChannels;//分享
	private String incentiveSupportedChannels;//激励视频
	private String mystudioSupportedChannels;
	private String materialincentiveSupportedChannels;
	/**
	 * Its accessors are getMaterialSuportedChannels and setMaterialSuportedChannels, spelled
	 * "Suported" unlike this field.
	 */
	private String materialSupportedChannels;//素材商店页商品列表广告

	/**
	 * This accessor comes before its field, which is declared below with the other late fields;
	 * Java allows a method body to use a field declared later.
	 */
	public String getStickerSelectSupportedChannels() {
		return stickerSelectSupportedChannels;
	}

	public void setStickerSelectSupportedChannels(
			String stickerSelectSupportedChannels) {
		this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
	}

	/**
	 * Separate from materialSupportedChannels, with its own accessor pair.
	 */
	private String materiallistSupportedChannels;
	/**
	 * Int flag held as given; 0 when never set.
	 */
	private int isNotShuffle;
	private String umengChannel;
	/**
	 * Int flag held as given; defaults to 0 when never set.
	 */
	private int isFirstOpenApp;
	private String exitappSuportedChannels;
	private String stickerSelectSupportedChannels;

	public String getExitappSuportedChannels() {
		return exitappSuportedChannels;
	}

	public void setExitappSuportedChannels(String exitappSuportedChannels) {
		this.exitappSuportedChannels = exitappSuportedChannels;
	}

	public String getShareSuportedChannels() {
		return shareSuportedChannels;
	}

	/**
	 * The parameter carries an "m" prefix, but it is written to shareSuportedChannels.
	 */
	public void setShareSuportedChannels(String mshareSuportedChannels) {
		this.shareSuportedChannels = mshareSuportedChannels;
	}



	public int getIsNeedZonecode() {
		return isNeedZonecode;
	}

	public void setIsNeedZonecode(int isNeedZonecode) {
		this.isNeedZonecode = isNeedZonecode;
	}

	public int getAppVerCode() {
		return appVerCode;
	}

	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}

	public String getAppVerName() {
		return appVerName;
	}

	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	public int getIsFirstOpenApp() {
		return isFirstOpenApp;
	}

	public void setIsFirstOpenApp(int isFirstOpenApp) {
		this.isFirstOpenApp = isFirstOpenApp;
	}

	public int getIsNotShuffle() {
		return isNotShuffle;
	}

	public void setIsNotShuffle(int isNotShuffle) {
		this.isNotShuffle = isNotShuffle;
	}

	/**
	 * Reads materialSupportedChannels despite the different spelling in the method name.
	 */
	public String getMaterialSuportedChannels() {
		return materialSupportedChannels;
	}

	public void setMaterialSuportedChannels(String materialSuportedChannels) {
		this.materialSupportedChannels = materialSuportedChannels;
	}

	public String getUmengChannel() {
		return umengChannel;
	}

	public void setUmengChannel(String umengChannel) {
		this.umengChannel = umengChannel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getIncentiveSupportedChannels() {
		return incentiveSupportedChannels;
	}

	public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
		this.incentiveSupportedChannels = incentiveSupportedChannels;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getMateriallistSupportedChannels() {
		return materiallistSupportedChannels;
	}

	public void setMateriallistSupportedChannels(
			String materiallistSupportedChannels) {
		this.materiallistSupportedChannels = materiallistSupportedChannels;
	}

	public String getMaterialincentiveSupportedChannels() {
		return materialincentiveSupportedChannels;
	}

	public void setMaterialincentiveSupportedChannels(
			String materialincentiveSupportedChannels) {
		this.materialincentiveSupportedChannels = materialincentiveSupportedChannels;
	}

	public String getMystudioSupportedChannels() {
		return mystudioSupportedChannels;
	}

	public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
		this.mystudioSupportedChannels = mystudioSupportedChannels;
	}

	public String getHomeScreenSuportAdChannels() {
		return homeScreenSuportAdChannels;
	}

	public void setHomeScreenSuportAdChannels(String homeScreenSuportAdChannels) {
		this.homeScreenSuportAdChannels = homeScreenSuportAdChannels;
	}

	/**
	 * Editor-banner channels have a request field, but ShuffleAdResponse parses no matching array.
	 */
	public String getEditorBannerSuportAdChannels() {
		return editorBannerSuportAdChannels;
	}

	public void setEditorBannerSuportAdChannels(String editorBannerSuportAdChannels) {
		this.editorBannerSuportAdChannels = editorBannerSuportAdChannels;
	}

	public String getExportingSuportAdChannels() {
		return exportingSuportAdChannels;
	}

	public void setExportingSuportAdChannels(String exportingSuportAdChannels) {
		this.exportingSuportAdChannels = exportingSuportAdChannels;
	}

	public String getAppFeaturedSuportAdChannels() {
		return appFeaturedSuportAdChannels;
	}

	public void setAppFeaturedSuportAdChannels(String appFeaturedSuportAdChannels) {
		this.appFeaturedSuportAdChannels = appFeaturedSuportAdChannels;
	}

	public String getCoverSuportAdChannels() {
		return coverSuportAdChannels;
	}

	public void setCoverSuportAdChannels(String coverSuportAdChannels) {
		this.coverSuportAdChannels = coverSuportAdChannels;
	}
}
