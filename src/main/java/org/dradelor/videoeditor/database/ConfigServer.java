package org.dradelor.videoeditor.database;

/**
 * Addresses of the app's server (zone, material, ads, file downloads). The base address is a
 * setting: the system property "configserver.url", by default a server on this machine.
 */
public class ConfigServer {
	public static String SERVER_URL = System.getProperty("configserver.url", "http://127.0.0.1:8080");
	/** access token sent with device reports; none unless set */
	public static String token = null;

	/** base of the theme/music/sound client pages; callers append "/themeClient/..." */
	public static String getZoneUrl() {
		return SERVER_URL + "/zone";
	}

	/** callers append "<method>&<params>" */
	public static String getAdsUrl() {
		return SERVER_URL + "/ads/api?method=";
	}

	/** callers append "<method>&<params>" */
	public static String getMaterialUrl() {
		return SERVER_URL + "/material/api?method=";
	}

	/** base of downloadable files; callers append "music_package/..." */
	public static String getZoneFileUrl() {
		return SERVER_URL + "/zonefile/";
	}

	/** the ffmpeg library for ARM v6 (type 1) or x86 */
	public static String getSoDownloadUrl(int type) {
		return SERVER_URL + "/so/" + (type == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
	}
}
