/*
 * Wraps one theme picture: it keeps the path, display time and name it was built with and loads
 * the image into an FxFrame on demand. renderPrepare loads the bitmap, prepares the frame's
 * texture if none exists yet, copies the bitmap in, then recycles it and clears isModified.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;

import hl.productor.fxlib.FxFrame;

public class FxPictureEntity {
	public static final String DEBUG_TAG = "FxPictureEntity";
	/**
	 * Static, so the preference write on a missing picture happens at most once across all
	 * instances.
	 */
	private static boolean isThemeRawFlag = false;
	private Bitmap bitmap = null;
	private FxFrame frame = null;
	private boolean isModified = true;
	private float time = 0;
	private String path = "";
	private String name = "";

	public FxPictureEntity(String path, float time, String name) {
		this.path = path;
		this.name = name;
		this.time = time;
		frame = new FxFrame();
	}

	/**
	 * Returns true only on the call that loads the picture; every later call finds isModified
	 * cleared and returns false, so false alone does not mean failure.
	 */
	public boolean renderPrepare() {
		if (isModified) {
			if (bitmap == null) {
				bitmap = GalleryPaths.loadBitmap(path);
				if (bitmap == null && !isThemeRawFlag) {
					isThemeRawFlag = true;
					VideoEditorPrefs.setSaveMusicThemeRaw(VideoEditorApplication.appContext,false,DeviceUtil.getVersionCode(VideoEditorApplication.appContext));
				}
			}
			if (bitmap != null) {
				if (frame.isTextureCreated()) {
					// On failure the bitmap is kept, so the next call retries without reloading
					// the file.
					if (!frame.updateFromBitmap(bitmap, false)) {
						Logger.logError(DEBUG_TAG, "ThemeEffect"+" "+DEBUG_TAG+" Load Picture Failed.");
						return false;
					}
					isModified = false;
					Logger.logInfo(DEBUG_TAG, "ThemeEffect"+" "+DEBUG_TAG+" Load Picture success.");
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
				} else {
					frame.prepare();
					if (!frame.updateFromBitmap(bitmap, false)) {
						Logger.logError(DEBUG_TAG, "ThemeEffect"+" "+DEBUG_TAG+" Load Picture Failed.");
						return false;
					}
					isModified = false;
					Logger.logInfo(DEBUG_TAG, "ThemeEffect"+" "+DEBUG_TAG+" Load Picture success.");
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
				}
				if (isModified) {
					Logger.logError(DEBUG_TAG, "ThemeEffect"+" "+DEBUG_TAG+" Load Picture Failed.");
					return false;
				}
				return true;
			}
			Logger.logError(DEBUG_TAG, "ThemeEffect"+" "+DEBUG_TAG+" Load Picture Failed.");
			return false;

		}
		return false;
	}

	public FxFrame getFrame() {
		return frame;
	}

	public void setFrame(FxFrame f) {
		frame = f;
	}

	public float getTime() {
		return time;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}
}
