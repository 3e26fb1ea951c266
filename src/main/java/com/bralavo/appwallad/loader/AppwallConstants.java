/*
 * Holds string keys; AppwallController uses two of them as Intent extra names when it starts
 * AppwallActivity.
 */
package com.bralavo.appwallad.loader;

/**
 * 常量
 *         
 */
public final class AppwallConstants {

	public static final String PLACEMENT_ID = "placement_id";
	public static final String APPWALL_CONFIG = "appwall_config";
	public static final String CATEGORY = "category";
}
