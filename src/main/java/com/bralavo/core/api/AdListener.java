package com.bralavo.core.api;

import java.util.List;

public interface AdListener extends InstallCallbackInterface {
	/**
	 * SDK request data success.
	 * 
	 * @param adList
	 *            : ad data
	 */
	public void onAdLoaded(List<Ad> adList);

	/**
	 * SDK request data fail.
	 * 
	 * @param error
	 *            : ad error
	 */
	public void onLoadError(AdError error);

	/**
	 * Ad is clicked.
	 * 
	 * @param ad
	 *            : ad
	 * 
	 */
	public void onAdClicked(Ad ad);
	public void onAdClickStart(Ad ad);
	public void onAdClickEnd(Ad ad);
	public void onAdfilled();
}
