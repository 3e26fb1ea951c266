/*
 * Carries an error code and message. The constants pair each code with a matching message, but the
 * setters don't link the two, so callers must set both.
 */
package com.bralavo.core.api;

public class AdError {
	public static final int ERROR_CODE_NETWORK = 2;
	public static final int ERROR_CODE_ADSERVER = 3;
	public static final int ERROR_CODE_APPINSTALLED = 4;
	public static final int ERROR_UPLOAD_DATA_LEVEL = 5;
	public static final int ERROR_NO_INIT = 6;
	
	public static final String ERROR_MSG_NETWORK = "NETWORK ERROR";
	public static final String ERROR_MSG_ADSERVER = "SERVER ERROR";
	public static final String ERROR_MSG_APPINSTALLED = "APP INSTALLED";
	public static final String ERROR_MSG_UPLOAD_DATA_LEVEL = "UPLOAD DATA LEVEL IS TOO LOW";
	public static final String ERROR_MSG_NO_INIT = "SDK IS NOT INIT";

	
	
	
	/**
	 * Defaults to 0, which matches none of the code constants.
	 */
	private int code;
	private String message;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
