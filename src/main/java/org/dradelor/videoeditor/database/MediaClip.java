package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.ThemeU3DEffectEntity;
import com.obsavel.videoeditor.entity.TransEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One clip of the editor project (MediaDatabase). Times are in milliseconds; startTime and
 * endTime give the trimmed range of a video, both 0 meaning the whole file.
 */
public class MediaClip implements Serializable {
	private static final long serialVersionUID = 1L;

	public String outputFilePath;
	public String tempDir;

	public String path;
	public String md5Path;
	/** VideoEditData.VIDEO_TYPE (0) or IMAGE_TYPE (1) */
	public int mediaType;
	public int duration;
	public int durationTmp;
	public int startTime;
	public int endTime;
	public int trimTempstartTime;
	public int trimTempendTime;
	public int index;
	public int clipType;
	public int ffVideoRate;
	public boolean isMute;
	public boolean isAppendClip;
	public boolean isNotSoWh;

	/** size as displayed (swapped for 90/270 rotation) and as stored in the file */
	public int video_w;
	public int video_h;
	public int video_w_real;
	public int video_h_real;
	public int video_rotate;
	public int video_w_real_cache_image;
	public int video_h_real_cache_image;
	public String cacheImagePath;
	public boolean rotate_changed;

	public int topleftXLoc;
	public int topleftYLoc;
	public int adjustWidth;
	public int adjustHeight;
	public int picWidth;
	public int picHeight;
	public int lastRotation;
	public float[] lastMatrixValue;
	public boolean isZoomClip;

	public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
	public TransEntity fxTransEntity;
	public FxFilterEntity fxFilterEntity = new FxFilterEntity();
	public ThemeU3DEffectEntity u3dEffectEntityPinP;

	/** per-clip lists of old drafts; DraftBoxHandler moves them into the project lists */
	public ArrayList<TextEntity> textList;
	public ArrayList<FxStickerEntity> stickerList;
	public ArrayList<VoiceEntity> voiceList;
	public SoundEntity videoSound;
	public float f_voice = 0.5f;

	public MediaClip(String outputFilePath, String tempDir) {
		this.outputFilePath = outputFilePath;
		this.tempDir = tempDir;
	}

	/** Length on the timeline: the trimmed span of a video, else the duration. */
	public int getClipDuration() {
		if (mediaType == VideoEditData.VIDEO_TYPE && !(startTime == 0 && endTime == 0)) {
			return endTime - startTime;
		}
		return duration;
	}

	public int getAvailableDuration() {
		return getClipDuration();
	}

	public int getTrimStartTime() {
		return startTime;
	}

	public int getTrimEndTime() {
		return endTime;
	}

	public int getWidthReal() {
		return video_w_real;
	}

	public int getHeightReal() {
		return video_h_real;
	}

	public int getCachePictrueRealWidth() {
		return video_w_real_cache_image;
	}

	public int getCachePictrueRealHeight() {
		return video_h_real_cache_image;
	}

	public int getVideoRotation() {
		return video_rotate;
	}

	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	public ArrayList<FxStickerEntity> getStickerList() {
		return stickerList;
	}

	public ArrayList<VoiceEntity> getVoiceList() {
		return voiceList;
	}

	/** The text at the given position of this clip's text list, or null. */
	public TextEntity findText(int index) {
		if (textList == null || index < 0 || index >= textList.size()) {
			return null;
		}
		return textList.get(index);
	}
}
