package com.bralavo.core.api;

public interface InstallCallbackInterface {
	/**
	 * App is installed.
	 * 
	 */
	public void installedCallback();
}
