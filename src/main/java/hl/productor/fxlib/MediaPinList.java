/*
 * Keeps the pins of a render graph and reuses pins made from media clips. createPin first asks
 * findFilePin for a pin with the same source path, layout and rotation, and, for non-image clips,
 * the same trim range. A matching pin gets the new clip info and is returned. Otherwise a new pin
 * with its own FxFrame is added to both pins and filePins, so clips that match on all these fields
 * share one pin and one frame.
 */
package hl.productor.fxlib;

import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;

import java.util.ArrayList;
import java.util.Vector;

public class MediaPinList {
	/**
	 * Holds every pin added through addPin; filePins is the subset made by createPin and is the
	 * only list that findFilePin searches.
	 */
	Vector<MediaPin> pins;
	ArrayList<MediaPin> filePins;
	
	public ArrayList<MediaPin> allPins;

	public MediaPinList() {
		pins = new Vector<MediaPin>();
		filePins = new ArrayList<MediaPin>();
		allPins = new ArrayList<MediaPin>();
	}

	/**
	 * Returns the count after adding, which is the new pin's index plus one.
	 */
	public int addPin(MediaPin pin) {
		pins.add(pin);
		return pins.size();
	}

	public int getPinCount() {
		return pins.size();
	}

	public MediaPin getPin(int index) {
		return pins.get(index);
	}

	public ArrayList<MediaPin> getFilePins() {
		return filePins;
	}

	/**
	 * Compares by reference and returns the first pin whose renderer is this exact frame, or null.
	 */
	public MediaPin findPinByEffect(FxFrame renderer) {
		int count = pins.size();
		for (int i = 0; i < count; i++) {
			MediaPin pin = pins.get(i);
			if (pin.getRenderer() == renderer) {
				return pin;
			}
		}
		return null;
	}

	public MediaPin findFilePin(MediaClipEntity clip) {
		int count = filePins.size();
		for (int i = 0; i < count; ++i) {
			String tmpPath = clip.path;
			MediaPin tmpPin = filePins.get(i);
			// An image whose cached file exists is matched by that cache path, the same path
			// createPin stores, so lookups and new pins agree.
			if (clip.type == MediaType.Image && clip.cacheImagePath != null
					&& FileUtil.fileExists(clip.cacheImagePath)) {
				tmpPath = clip.cacheImagePath;
			}
			if (tmpPin.path.equalsIgnoreCase(tmpPath)
					&& tmpPin.topleftXLoc == clip.topleftXLoc
					&& tmpPin.topleftYLoc == clip.topleftYLoc
					&& tmpPin.adjustWidth == clip.adjustWidth
					&& tmpPin.adjustHeight == clip.adjustHeight
					&& tmpPin.picWidth == clip.picWidth
					&& tmpPin.picHeight == clip.picHeight
					&& tmpPin.rotation == clip.rotationNew
					&& tmpPin.rotationOffset == clip.video_rotation) {

				// Images match on path and layout alone. Videos also need equal trim start and
				// end, so two clips of one video trimmed differently get separate pins.
				if (clip.type == MediaType.Image) {
					return tmpPin;
				} else {

					if (tmpPin.clipInfo.trimStartTime == clip.trimStartTime
							&& tmpPin.clipInfo.trimEndTime == clip.trimEndTime) {
						return tmpPin;
					}
				}

			}
		}
		return null;
	}

	public void copyLayout(MediaPin pin, MediaClipEntity clip) {
		pin.topleftXLoc = clip.topleftXLoc;
		pin.topleftYLoc = clip.topleftYLoc;
		pin.adjustWidth = clip.adjustWidth;
		pin.adjustHeight = clip.adjustHeight;
		pin.picWidth = clip.picWidth;
		pin.picHeight = clip.picHeight;
		pin.rotation = clip.rotationNew;
		pin.rotationOffset = clip.video_rotation;
	}


	public MediaPin createPin(MediaClipEntity clip) {
		MediaPin existPin = findFilePin(clip);
		Logger.logInfo("MediaPin", "createFromFile begin!!");
		if (existPin != null) {
			existPin.setClipInfo(clip);
			copyLayout(existPin, clip);
			return existPin;
		} else {
			String finalPath = clip.path;
			MediaType t = clip.type;
			if(clip.type == MediaType.Image && clip.cacheImagePath != null && FileUtil.fileExists(clip.cacheImagePath)){
				finalPath=clip.cacheImagePath;
			}
			boolean userChangeRotation= clip.userChangeRotation;
			int userRotation=clip.userRotation;
			MediaPin pin = new MediaPin();
			pin.setPath(finalPath);
			pin.setMediaType(t);
			pin.setClipInfo(clip);
			pin.topleftXLoc = clip.topleftXLoc;
			pin.topleftYLoc = clip.topleftYLoc;
			pin.adjustWidth = clip.adjustWidth;
			pin.adjustHeight = clip.adjustHeight;
			pin.picWidth = clip.picWidth;
			pin.picHeight = clip.picHeight;
			pin.rotation = clip.rotationNew;
			pin.rotationOffset = clip.video_rotation;
			FxFrame renderer = new FxFrame();
			pin.setRenderer(renderer);
			// Only image pins receive the user's rotation choice.
			if (t == MediaType.Image) {
				pin.setRotateDegree(userChangeRotation, userRotation);
			}
			addPin(pin);
			filePins.add(pin);
			return pin;
		}
	}

}
