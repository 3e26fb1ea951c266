/*
 * Applies UTF-8 form encoding twice, so a space becomes + and then %2B.
 */
package com.obsavel.videoeditor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
	public static String doubleUrlEncode(String url) throws UnsupportedEncodingException {
		return URLEncoder.encode(URLEncoder.encode(url, "utf-8"), "utf-8");
	}
}
