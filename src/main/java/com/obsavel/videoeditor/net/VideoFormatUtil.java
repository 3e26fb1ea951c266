/*
 * Decides whether a path names a supported video file by checking its extension.
 */
package com.obsavel.videoeditor.net;

import android.database.Cursor;

import org.stagex.danmaku.helper.SystemUtility;

public class VideoFormatUtil {
	static int counter=1;
	static Cursor secondCursor;
	static  Cursor firstCursor;
	
	public static boolean isVideoFile(String filePath){//sign is video file .
		if(filePath==null || filePath.equals("")){
			return false;
		}
		// The suffix keeps the dot, so clip.mp4 passes .mp4 to SystemUtility; a path without a dot
		// returns false.
		int lastDote = filePath.lastIndexOf(".");
		if(lastDote!=-1){
			String suff = filePath.substring(lastDote);
			if(SystemUtility.isSupVideoFormatPont(suff)){
				return true;
			}
		}
		return false;
	}
	
}
