/*
 * Holds a whole editing project: the ordered clip list and, through the MediaCollection it owns,
 * the background sounds, voice-overs, stickers, texts and output settings. Clips enter through the
 * addClip family, which probes each file's size, rotation and duration. A file that is too large,
 * unsupported or over the count limit is refused with a STATE_ code, and updateIndex runs after
 * every list change so clip indexes stay consecutive. Timeline queries such as getTotalDuration
 * and getClipStartTime sum image durations, trimmed video spans and theme transitions in list
 * order, and initThemeU3D rewrites per-clip filters, transitions and durations and may wrap the
 * list in placeholder head and tail clips. Two jobs run on plain background threads and write back
 * into clips: initVideoRealClip, locked on SERIALIZABLE_EXTRA, and the cache-image writer, locked
 * on syncCacheFlag.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.ThemeU3DEntity;
import com.obsavel.videoeditor.entity.ThemeU3DEffectEntity;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.util.PathUtil;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.media.MediaInfoUtil;
import com.obsavel.videoeditor.text.TextImageUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.stagex.danmaku.helper.SystemUtility;

import text.layout.util.TextSizeUtil;

/**
 * Implements Serializable, so every non-transient field below, the caches and counters included,
 * is part of its serialized form.
 */
public class MediaDatabase implements Serializable {
	/**
	 * Besides its string value, this interned literal is the monitor that makes every
	 * initVideoRealClip probe thread run one at a time, across all instances.
	 */
	public static final String SERIALIZABLE_EXTRA = "serializableImgData";
	/**
	 * Result codes of the int-returning addClip methods: 0 added, 1 too large or unsupported, 2
	 * unrecognized extension or failed probe, 3 extension outside the accepted set or a video
	 * without audio, 4 clip count limit reached, 5 extension not matching the requested type.
	 */
	public static final int STATE_COUNT_UP = 4;
	public static final int STATE_FORMAT_ERROR = 5;
	public static final int STATE_NOSUPPORT_FORMAT = 3;
	public static final int STATE_OK = 0;
	public static final int STATE_PRO_4K = 6;
	public static final int STATE_TOO_BIG = 1;
	public static final int STATE_UNRECOGNIZED_FORMAT = 2;
	private static final long serialVersionUID = 1L;
	private final String TAG = "MediaDatabase";
	/**
	 * Owns the clip list and every other project list; all accessors below read and write through
	 * it. It is created in the constructor and never reassigned, so it is never null here.
	 */
	private MediaCollection mMediaCollection = null;
	/**
	 * Position of the clip returned by getCurrentClip; setToNextClip may push it past the end, and
	 * getCurrentClip then puts it back to 0.
	 */
	private int mPlayIndex = 0;
	/**
	 * tempDir and outputFilePath are passed to the constructor of every MediaClip this class
	 * creates.
	 */
	public String tempDir = null;
	public String outputFilePath = null;
	/**
	 * Stored as given by setOutputQuality; nothing in this class interprets the value.
	 */
	private int mOutputQuality = 1;

	public boolean isExecution = false;
	public float f_video = 0.5f;
	public float f_music = 0.5f;
	public int voiceset_video = 50;
	public int voiceset_voice = 50;
	public int musicset_video = 50;
	public int musicset_voice = 50;

	public int mFilterMode = -1;

	public float mWaterMarkFirstScale = 0.0f;
	public int mWaterMarkFirstVideoWidth = 0;
	public int mWaterMarkFirstVideoHeight = 0;
	public int mWaterMarkFirstHeight = 0;
	public int mWaterMarkFirstBottomGap = 0;
	public int mWaterMarkFirstRotate = 0;

	/**
	 * True while the sound list holds camera tracks rebuilt from clip videoSound entries;
	 * addCameraClipAudio and upCameraClipAudio act only when it is set.
	 */
	public boolean isCameraAudio;
	public boolean isComplete;
	public boolean isDraft = false;
	public boolean isDraftNewOpgl=true;
	public int mTransMode;
	public int transPosition = 0;
    /**
     * Counts videos whose real dimensions are pending: raised by initVideoRealClip and for clips
     * added without re-probing, and reset to 0 by the most recently started probe thread when it
     * finishes.
     */
    public int isPrcVideoRel;
	/**
	 * squareModeEnabled and videoMode 1, like isEditorClip, force getConvertType to report 1;
	 * addThemeDefault stores both.
	 */
	public boolean squareModeEnabled = false;
	public int videoMode = -1;

	public String themeTitle;
	public String themeTail;
	public FxTitleEntity titleEntity;
	private ThemeU3DEntity fxThemeU3DEntity;
	private int FX_CURRENT_VALUES = -1;
	private int TR_CURRENT_VALUES = -1;
	/**
	 * Id and layer counters: each add method gives the new entity the current count as id and the
	 * current sort as layer, then advances them, and the update*Sort methods lift an entity to the
	 * top by taking the next sort value.
	 */
	public int textCount = 0;
	public int textSort = 0;
	public int stickerCount = 0;
	public int stickerSort = 0;
	public int drawStickerCount = 0;
	public int drawStickerSort = 0;
	public int waterMarkStickerCount = 0;
	public int themeStickerCount = 0;
	public boolean isDraftMultEditor = true;
	public boolean isViewChangeEditor = false;
	public boolean isEditorClip = false;
	public int background_color = 0;
	public String load_type = "";

	public int durationBatchType = 0;

	public boolean isVideosMute = false;
	public boolean isVideosMuteExceptSoundArea = false;
	public boolean isVideosMuteAdjustVolume = false;
	public int isDraftExportSuccessful = -1;
	public boolean isSWEncodeMode = false;
	public boolean isSWDecodeMode = false;
	/**
	 * Pending cache-image jobs keyed by cache path. An entry is added when a job starts and
	 * removed when it finishes or fails, so a null or empty map means no job is pending.
	 */
	HashMap<String, MediaClip> cacheImageHashMap=null;
	/**
	 * Clips whose cache path matches a job already in flight; that job copies its result into them
	 * and then removes them from this list.
	 */
	ArrayList<MediaClip> samePathImageArr = null;
	/**
	 * Starts with an empty clip list so the add methods can append at once; the two paths are kept
	 * for the clips created later.
	 */
	public MediaDatabase(String appVideoSaveDirPath, String tempDir) {
		super();
		mMediaCollection = new MediaCollection();
		 mMediaCollection.clipArray = new ArrayList<MediaClip>();
		this.outputFilePath = appVideoSaveDirPath;
		this.tempDir = tempDir;
	}
	public int getFX_CURRENT_VALUES() {
		return FX_CURRENT_VALUES;
	}
	public void setFX_CURRENT_VALUES(int current_values) {
		this.FX_CURRENT_VALUES = current_values;
	}
	public int getTR_CURRENT_VALUES() {
		return TR_CURRENT_VALUES;
	}
	public void setTR_CURRENT_VALUES(int tr_current_values) {
		this.TR_CURRENT_VALUES = tr_current_values;
	}
	public void setTitleEntity(FxTitleEntity fxTitleEntity) {
		this.titleEntity = fxTitleEntity;
	}

	public FxTitleEntity getTitleEntity() {
		return titleEntity ;
	}

	/**
	 * Kept on the collection rather than on this object, so it is stored together with the clip
	 * list.
	 */
	public void setResultFilePath(String mResultFilePath) {
		this.mMediaCollection.resultFilePath = mResultFilePath;
	}

	public void setThemeU3dEntity(ThemeU3DEntity fxThemeU3DEntity) {
		this.fxThemeU3DEntity = fxThemeU3DEntity;
	}

	public ThemeU3DEntity getFxThemeU3DEntity() {
			return this.fxThemeU3DEntity;
	}

	public String getResultFilePath() {
		return this.mMediaCollection.resultFilePath;
	}

	/**
	 * Compares references, so only the very same MediaClip object is found; returns -1 when the
	 * clip is absent or the list is null.
	 */
	public int getPositionForClip(MediaClip clip) {
		if (mMediaCollection.clipArray != null) {
			for (int i = 0; i < mMediaCollection.clipArray.size(); i++) {
				if (mMediaCollection.clipArray.get(i) == clip) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * No bound check here; getCurrentClip resets an index at or past the end to 0 when it is next
	 * read.
	 */
	public void setToNextClip() {
		mPlayIndex++;
	}


	/**
	 * Probes the file and appends it, returning the new clip. Returns null when the list already
	 * holds 120 clips, when the path has no extension or one outside bmp, png, jpg, jpeg, 3gp, mp4
	 * and m4v, or when the video's pixel area exceeds FxConfig.cacheWidth times cacheHeight.
	 */
	public MediaClip addClipEntity(String path) {
		if (mMediaCollection.clipArray == null) {
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		} else if (mMediaCollection.clipArray.size() >= 120) {
			return null;
		}
		Tools.initVideoInfoLib();
		MediaClip clip = new MediaClip(outputFilePath, tempDir);
		clip.path = path;
		mMediaCollection.clipTotalNum++;
		String extension = Tools.getFileExtension(path);
		if (extension == null)
			return null;
        int[] frameInfo;
		if (extension.equals("bmp") || extension.equals("png")
				|| extension.equals("jpg") || extension.equals("jpeg") || extension.equals("3gp")
                || extension.equals("mp4") || extension.equals("m4v")) {
            if (extension.equals("3gp")
                    || extension.equals("mp4") || extension.equals("m4v")) {
				clip.mediaType = 0;
				// The probe result holds width, height, rotation in degrees, duration (used as
				// milliseconds elsewhere) and, in slot 4, a value whose zero sends the
				// ADD_VIDEO_HAS_NOT_AUDIO key below.
				frameInfo = Tools.getVideoRealWidthHeight(clip.path);
				Tools.releaseVideoInfoLib();
                // Compares pixel areas, not sides: with a 3840x2160 limit a 4096x2160 clip is
                // refused, while a 2160x3840 portrait clip has the same area and passes.
                if (frameInfo[0] * frameInfo[1] > FxConfig.cacheHeight * FxConfig.cacheWidth) {
					// The map describes the refused clip's size and rotation, the limit, and the
					// device; it goes with the key TOO_BIG_VIDEO_ADD to MobclickAgent.onEvent before
					// the clip is dropped.
					HashMap<String, String> singlestrs = new HashMap<String, String>();
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
					singlestrs.put("videowh", "" + frameInfo[0] + "*" + frameInfo[1]);
					singlestrs.put("rotation", "" + frameInfo[2]);
					singlestrs.put("maxwh", "" + FxConfig.cacheWidth + "*" + FxConfig.cacheHeight);
					singlestrs.put("appver", DeviceUtil.getVersionName(application));
					singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
					singlestrs.put("cpuname", DeviceUtil.getCpuName());
					singlestrs.put("model", DeviceUtil.getDeviceModel());
					singlestrs.put("androidid", DeviceUtil.getAndroidId(application));
					com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD", singlestrs);
					return  null;
				}
				// Display size follows rotation: a 1920x1080 file with rotation 90 gets video_w
				// 1080 and video_h 1920, while the _real fields keep the stored 1920x1080.
				if (frameInfo[2] % 180 == 0) {
					clip.video_w = frameInfo[0];
					clip.video_h = frameInfo[1];
				} else {
					clip.video_h = frameInfo[0];
					clip.video_w = frameInfo[1];
				}
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.duration = frameInfo[3];
				if (frameInfo[4] == 0) {
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
				}
			} else {
				// Images get a fixed 2000 ms duration; startTime and endTime of 0 mean untrimmed,
				// which the duration sums in this class read as "use the whole duration".
				clip.mediaType = 1;
				clip.duration = 2000;
				frameInfo = ImageSizeUtil.getImageSize(clip.path);
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.startTime = 0;
				clip.endTime = 0;
			}
			mMediaCollection.clipArray.add(clip);
			updateIndex();
		  return clip;
		}
		return null;
	}
	/**
	 * Same probing as addClipEntity, but reports the outcome as a STATE_ code: 4 at 120 clips, 2
	 * for a missing or unknown extension, 1 for a video that is too large, and 0 once the clip is
	 * appended and the indexes are renumbered.
	 */
	public int addClip(String path) {
		if (mMediaCollection.clipArray == null) {
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		} else if (mMediaCollection.clipArray.size() >= 120) {
			return 4;
		}
		Tools.initVideoInfoLib();
		MediaClip clip = new MediaClip(outputFilePath, tempDir);
		clip.path = path;
		mMediaCollection.clipTotalNum++;
		String extension = Tools.getFileExtension(path);
		if (extension == null)
			return 2;
        int[] frameInfo;
		if (extension.equals("bmp") || extension.equals("png")
				|| extension.equals("jpg") || extension.equals("jpeg")
				|| extension.equals("3gp") || extension.equals("mp4") || extension.equals("m4v")) {
			if (extension.equals("3gp")
					|| extension.equals("mp4") || extension.equals("m4v")) {
				clip.mediaType = 0;
				frameInfo = Tools.getVideoRealWidthHeight(clip.path);
				Tools.releaseVideoInfoLib();
	            if (frameInfo[0] * frameInfo[1] > FxConfig.cacheHeight * FxConfig.cacheWidth) {
					HashMap<String, String> singlestrs = new HashMap<String, String>();
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
	                singlestrs.put("videowh", "" + frameInfo[0] + "*" + frameInfo[1]);
	                singlestrs.put("rotation", "" + frameInfo[2]);
	                singlestrs.put("maxwh", "" + FxConfig.cacheWidth + "*" + FxConfig.cacheHeight);
	                singlestrs.put("appver",DeviceUtil.getVersionName(application));
	                singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
	                singlestrs.put("cpuname",DeviceUtil.getCpuName());
	                singlestrs.put("model", DeviceUtil.getDeviceModel());
	                singlestrs.put("androidid",DeviceUtil.getAndroidId(application));
				    com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD", singlestrs);
					return 1;
				}
				if (frameInfo[2] % 180 == 0) {
					clip.video_w = frameInfo[0];
					clip.video_h = frameInfo[1];
				} else {
					clip.video_h = frameInfo[0];
					clip.video_w = frameInfo[1];
				}
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.duration = frameInfo[3];
				if (frameInfo[4] == 0) {
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.getInstance() , "ADD_VIDEO_HAS_NOT_AUDIO");
				}
			} else {
				clip.mediaType = 1;
				clip.duration = 2000;
				frameInfo = ImageSizeUtil.getImageSize(clip.path);
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.startTime = 0;
				clip.endTime = 0;
			}
			mMediaCollection.clipArray.add(clip);
			updateIndex();
		} else {
			return 2;
		}
		return 0;
	}

	/**
	 * Same as addClip(String) except that clipType is stored on the clip before probing.
	 */
	public int addClip(String path, int clipType) {
		if (mMediaCollection.clipArray == null) {
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		} else if (mMediaCollection.clipArray.size() >= 120) {
			return 4;
		}
		Tools.initVideoInfoLib();
		MediaClip clip = new MediaClip(outputFilePath, tempDir);
		clip.path = path;
		clip.clipType=clipType;
		mMediaCollection.clipTotalNum++;
		String extension = Tools.getFileExtension(path);
		if (extension == null)
			return 2;
		int[] frameInfo;
		if (extension.equals("bmp") || extension.equals("png")
				|| extension.equals("jpg") || extension.equals("jpeg")
				|| extension.equals("3gp") || extension.equals("mp4") || extension.equals("m4v")) {
			if (extension.equals("3gp")
					|| extension.equals("mp4") || extension.equals("m4v")) {
				clip.mediaType = 0;
				frameInfo = Tools.getVideoRealWidthHeight(clip.path);
				Tools.releaseVideoInfoLib();
				if (frameInfo[0] * frameInfo[1] > FxConfig.cacheHeight * FxConfig.cacheWidth) {
					HashMap<String, String> singlestrs = new HashMap<String, String>();
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
	                singlestrs.put("videowh", "" + frameInfo[0] + "*" + frameInfo[1]);
	                singlestrs.put("rotation", "" + frameInfo[2]);
	                singlestrs.put("maxwh", "" + FxConfig.cacheWidth + "*" + FxConfig.cacheHeight);
	                singlestrs.put("appver",DeviceUtil.getVersionName(application));
	                singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
	                singlestrs.put("cpuname",DeviceUtil.getCpuName());
	                singlestrs.put("model", DeviceUtil.getDeviceModel());
	                singlestrs.put("androidid",DeviceUtil.getAndroidId(application));
				    com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD", singlestrs);
					return 1;
				}
				if (frameInfo[2] % 180 == 0) {
					clip.video_w = frameInfo[0];
					clip.video_h = frameInfo[1];
				} else {
					clip.video_h = frameInfo[0];
					clip.video_w = frameInfo[1];
				}
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.duration = frameInfo[3];
				if (frameInfo[4] == 0) {
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.getInstance() , "ADD_VIDEO_HAS_NOT_AUDIO");
				}
			} else {
				clip.mediaType = 1;
				clip.duration = 2000;
				frameInfo = ImageSizeUtil.getImageSize(clip.path);
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.startTime = 0;
				clip.endTime = 0;
			}
			mMediaCollection.clipArray.add(clip);
			updateIndex();
		} else {
			return 2;
		}
		return 0;
	}

	/**
	 * Builds and probes a clip exactly as addClipEntity does but never touches the list: no
	 * 120-clip limit, no clipTotalNum change and no updateIndex. Returns null for the same
	 * refusals.
	 */
	public MediaClip createClip(String path) {
		Tools.initVideoInfoLib();
		MediaClip clip = new MediaClip(outputFilePath, tempDir);
		clip.path = path;
		String extension = Tools.getFileExtension(path);
		if (extension == null)
			return null;
        int[] frameInfo;
		if (extension.equals("bmp") || extension.equals("png")
				|| extension.equals("jpg") || extension.equals("jpeg")
				|| extension.equals("3gp") || extension.equals("mp4") || extension.equals("m4v")) {
			if (extension.equals("3gp")
					|| extension.equals("mp4") || extension.equals("m4v")) {
				clip.mediaType = 0;
				frameInfo = Tools.getVideoRealWidthHeight(clip.path);
				Tools.releaseVideoInfoLib();
				if (frameInfo[0] * frameInfo[1] > FxConfig.cacheHeight * FxConfig.cacheWidth) {
					HashMap<String, String> singlestrs = new HashMap<String, String>();
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
	                singlestrs.put("videowh", "" + frameInfo[0] + "*" + frameInfo[1]);
	                singlestrs.put("rotation", "" + frameInfo[2]);
	                singlestrs.put("maxwh", "" + FxConfig.cacheWidth + "*" + FxConfig.cacheHeight);
	                singlestrs.put("appver",DeviceUtil.getVersionName(application));
	                singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
	                singlestrs.put("cpuname",DeviceUtil.getCpuName());
	                singlestrs.put("model", DeviceUtil.getDeviceModel());
	                singlestrs.put("androidid",DeviceUtil.getAndroidId(application));
				    com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD", singlestrs);
					return null;
				}
				if (frameInfo[2] % 180 == 0) {
					clip.video_w = frameInfo[0];
					clip.video_h = frameInfo[1];
				} else {
					clip.video_h = frameInfo[0];
					clip.video_w = frameInfo[1];
				}
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.duration = frameInfo[3];
				if (frameInfo[4] == 0) {
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.getInstance() , "ADD_VIDEO_HAS_NOT_AUDIO");
				}
			} else {
				clip.mediaType = 1;
				clip.duration = 2000;
				frameInfo = ImageSizeUtil.getImageSize(clip.path);
				clip.video_w_real = frameInfo[0];
				clip.video_h_real = frameInfo[1];
				clip.video_rotate = frameInfo[2];
				clip.startTime = 0;
				clip.endTime = 0;
			}
		} else {
			return null;
		}
		return clip;
	}

	/**
	 * Defaults to the MediaInfoUtil probe (issoinfo false), non-effect size checks, counting
	 * toward the clip limit and a background re-probe of videos.
	 */
	public int addClip(String path, String type) {
		return addClip(path, type, false);
	}

	public int addClip(String path, String type, boolean issoinfo) {
		return addClip(path, type, issoinfo, false, true, true);
	}

	/**
	 * isef reaches checkVideoTypeWH; isAudio and issoreday stay true.
	 */
	public int addClip(String path, String type, boolean issoinfo, boolean isef) {
		return addClip(path, type, issoinfo, isef, true, true);
	}

	/**
	 * Validates the path against type ("video", "image", or any other value meaning either) and
	 * appends the clip. isAudio turns the count limit on, issoinfo picks the Tools probe over
	 * MediaInfoUtil, and issoreday false skips the background re-probe and flags the clip
	 * isNotSoWh. Returns a STATE_ code, 0 on success.
	 */
	public int addClip(String path, String type, boolean issoinfo, boolean isef, boolean isAudio, boolean issoreday) {
		if (mMediaCollection.clipArray == null) {
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		} else if (type.equals("image")) {
			if (mMediaCollection.clipArray.size() == 120) {
				com.obsavel.videoeditor.tool.ToastUtil.showToastResGravityDuration(R.string.add_clip_memory_warn_tip, -1, 1);
                com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext,
                        "ADD_CLIP_ALBUM_NUMBER_GT_100");
			}
			if (isAudio && mMediaCollection.clipArray.size() >= 500) {

				return 4;
			}
		} else {
			// Other types stop at 120; with isAudio false neither limit applies.
			if (isAudio && mMediaCollection.clipArray.size() >= 120) {

				return 4;
			}
		}
		// The native probe library is initialised only while the list is still empty, that is, for
		// the first clip of a project.
		if (issoinfo && (mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0)) {
			Tools.initVideoInfoLib();
		}
		MediaClip clip = null;
		String extension = Tools.getFileExtension(path);
		if (extension == null)
			return 2;
		int[] videoInfo = null;
		// A "video" must end in 3gp, mp4 or m4v and pass checkVideoTypeWH. The videoInfo it fills
		// is handed to initMediaClip, so the file is not probed a second time.
		if ("video".equals(type)) {
			if (extension.equals("3gp")
					|| extension.equals("mp4") || extension.equals("m4v")) {
				videoInfo = new int[6];
				int result = checkVideoTypeWH(path, videoInfo, issoinfo, isef);
				if (result != 0) {
					return result;
				}
			} else {
				return 5;
			}
		} else if ("image".equals(type)) {
			if (extension.equals("bmp") || extension.equals("png")
					|| extension.equals("jpg") || extension.equals("jpeg")) {

			} else {
				return 5;
			}
		} else {
			// Any other type accepts both groups and returns 3 rather than 5 for an extension
			// outside them.
			if (extension.equals("bmp") || extension.equals("png")
					|| extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("3gp") || extension.equals("mp4") || extension.equals("m4v")) {
				if (extension.equals("3gp") || extension.equals("mp4") || extension.equals("m4v")) {
					videoInfo = new int[6];
					int result = checkVideoTypeWH(path, videoInfo, issoinfo, isef);
					if (result != 0) {
						return result;
					}
				}
			} else {
				return 3;
			}
		}
		// The clip kind comes from SystemUtility.isSupVideoFormat(extension), not from the type
		// argument.
		if (SystemUtility.isSupVideoFormat(extension)) {
			clip = initMediaClip(path, "video", videoInfo, issoinfo, issoreday);
		} else {
			clip = initMediaClip(path, "image", videoInfo, issoinfo, issoreday);
		}
		// md5Path is the md5 hash of the path string.
		clip.md5Path = PathUtil.getPathMd5(path);
        mMediaCollection.clipTotalNum++;
        mMediaCollection.clipArray.add(clip);
		updateIndex();
		return 0;
	}

	/**
	 * Returns 0 when the video may be added, 1 when it is too large or not supported, and 2 when
	 * probing fails. On success videoInfo holds the first videoInfo.length probe values, 6 when
	 * called from addClip.
	 */
	private int checkVideoTypeWH(String path, int[] videoInfo, boolean issoinfo, boolean isef) {
		boolean videoIsSupportedOrNot = false;
		// Unless FxConfig.checkSupportLater is set, support is tested up front and an unsupported
		// video is refused at once with 1.
		if (!FxConfig.checkSupportLater) {
			videoIsSupportedOrNot = DeviceUtil.isVideoSupported(path);
			if (!videoIsSupportedOrNot) {
				HashMap<String, String> singlestrs = new HashMap<String, String>();
				VideoEditorApplication application = VideoEditorApplication.getInstance();
				singlestrs.put("maxwh", "" + FxConfig.maxTextureWidth + "*" + FxConfig.maxTextureHeight);
				singlestrs.put("appver", DeviceUtil.getVersionName(application));
				singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
				singlestrs.put("cpuname", DeviceUtil.getCpuName());
				singlestrs.put("model", DeviceUtil.getDeviceModel());
				singlestrs.put("androidid", DeviceUtil.getAndroidId(application));
				singlestrs.put("videoIsSupportedOrNot", "" + videoIsSupportedOrNot);
				com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD_NOTBMP", singlestrs.toString());
				return 1;
			}
		}
		int[] frameInfo;
		// issoinfo selects the Tools probe checked by SystemUtility.isSupportVideoEnFormat;
		// otherwise MediaInfoUtil.getVideoInfo is used, and a negative width there means the probe
		// failed.
		if (issoinfo) {
			frameInfo = Tools.getVideoRealWidthHeight(path);
			if (!SystemUtility.isSupportVideoEnFormat(path, frameInfo)) {
				return 2;
			}
		} else {
			frameInfo = MediaInfoUtil.getVideoInfo(path);
			if (frameInfo[0] < 0) {
				return 2;
			}
		}
		// Copies exactly videoInfo.length entries, so the probe result must be at least that long
		// or arraycopy throws.
		System.arraycopy(frameInfo, 0, videoInfo, 0, videoInfo.length);
		// Refused only when both hold: the area exceeds (maxTextureHeight + 8) * (maxTextureWidth
		// + 8), so up to 8 extra pixels per side pass, and the support test fails. With
		// checkSupportLater off, the earlier return means videoIsSupportedOrNot is already true
		// here, so this branch can fire only when checkSupportLater is on.
		if (videoInfo[0] * videoInfo[1] > (FxConfig.maxTextureHeight + 8)
				* (FxConfig.maxTextureWidth + 8)
				&& (FxConfig.checkSupportLater ? !DeviceUtil.isVideoSupported(path)
				: !videoIsSupportedOrNot)) {
			HashMap<String, String> singlestrs = new HashMap<String, String>();
			VideoEditorApplication application = VideoEditorApplication.getInstance();
			singlestrs.put("videowh", "" + videoInfo[0] + "*" + videoInfo[1]);
			singlestrs.put("rotation", "" + videoInfo[2]);
			singlestrs.put("maxwh", "" + FxConfig.maxTextureWidth + "*" + FxConfig.maxTextureHeight);
			singlestrs.put("appver", DeviceUtil.getVersionName(application));
			singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
			singlestrs.put("cpuname", DeviceUtil.getCpuName());
			singlestrs.put("model", DeviceUtil.getDeviceModel());
			singlestrs.put("androidid", DeviceUtil.getAndroidId(application));
			com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD", singlestrs.toString());
			return 1;
		} else if (!isef && !VideoEditorApplication.isProUser()) {
			// Videos above the free size limit are currently accepted as well.
			if (Math.min(videoInfo[0], videoInfo[1]) > FxConfig.freeMaxShortSide) {
			}
		}
		return 0;
	}

	/**
	 * Creates the clip for a path addClip has already validated. For videos it reuses frameInfo
	 * when given, otherwise probes with the method issoinfo selects, then applies the same
	 * rotation swap as the add methods.
	 */
	private MediaClip initMediaClip(String path, String type, int[] frameInfo, boolean issoinfo, boolean issoreday) {
		MediaClip clip = new MediaClip(outputFilePath, tempDir);
		clip.path = path;
		if("video".equals(type)) {
			clip.mediaType = 0;
			if (frameInfo == null || frameInfo.length == 0) {
				if (issoinfo) {
					frameInfo = Tools.getVideoRealWidthHeight(path);
				} else {
					frameInfo = MediaInfoUtil.getVideoInfo(path);
				}
			}
			if (frameInfo[2] % 180 == 0) {
				clip.video_w = frameInfo[0];
				clip.video_h = frameInfo[1];
			} else {
				clip.video_h = frameInfo[0];
				clip.video_w = frameInfo[1];
			}
			clip.video_w_real = frameInfo[0];
			clip.video_h_real = frameInfo[1];
			clip.video_rotate = frameInfo[2];
			clip.duration = frameInfo[3];
			if (frameInfo[4] == 0) {
				com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
			}
			// Without the native probe the first dimensions come from MediaInfoUtil; issoreday
			// then schedules initVideoRealClip to overwrite them with
			// Tools.getVideoRealWidthHeight in the background.
			if (!issoinfo && issoreday) {
				initVideoRealClip(clip);
			}
			// Clips that are not re-probed are marked isNotSoWh and counted in isPrcVideoRel,
			// which keeps that counter above 0 until a probe thread resets it.
			if (!issoreday) {
				clip.isNotSoWh = true;
				synchronized (this) {
					isPrcVideoRel++;
				}
			}
		} else if("image".equals(type)) {
			clip.mediaType = 1;
			clip.duration = 2000;
			frameInfo = ImageSizeUtil.getImageSize(clip.path);
			clip.video_w_real = frameInfo[0];
			clip.video_h_real = frameInfo[1];
			clip.video_rotate = frameInfo[2];
			clip.startTime = 0;
			clip.endTime = 0;
		}
		return clip;
	}

	/**
	 * True when no cache-image job is pending, including when none was ever started.
	 */
	public boolean isCachePictrueFinished(){
		if(cacheImageHashMap == null
				|| (cacheImageHashMap != null && cacheImageHashMap.size() == 0)){
			return true;
		}
		return false;
	}

	/**
	 * Drops all pending entries; a job that has not yet looked up its path then finds no entry and
	 * writes nothing.
	 */
	public void clearCachePictrueFinished(){
		if(cacheImageHashMap != null
				&& cacheImageHashMap.size() > 0){
			cacheImageHashMap.clear();
		}
	}

	/**
	 * Points the clip at a downscaled copy of its image at GalleryPaths.getCachedImagePath. If that
	 * file exists, its size and rotation are read at once; otherwise one background job per cache
	 * path writes it, and clips asking for a path already in progress wait in samePathImageArr for
	 * that job's result.
	 */
	private void updateCacheImageInfo(final MediaClip mediaClip){
		final String cacheImagePath = GalleryPaths.getCachedImagePath(mediaClip.path);
		mediaClip.cacheImagePath = cacheImagePath;
		 if(!FileUtil.fileExists(cacheImagePath)){
			 if(cacheImageHashMap == null){
				 cacheImageHashMap = new HashMap<String, MediaClip>();
			 }
			 // A second clip with the same cache path starts no job of its own; it is parked and
			 // filled in when the first job finishes.
			 if(cacheImageHashMap.containsKey(cacheImagePath)){
				 if(samePathImageArr == null){
					 samePathImageArr = new ArrayList<MediaClip>();
				 }
				 samePathImageArr.add(mediaClip);
				 return;
			 }else{
				 cacheImageHashMap.put(cacheImagePath, mediaClip);
			 }
			 // The job runs on a new plain thread; all its work on the map and the parked list
			 // happens inside synchronized(syncCacheFlag).
			 new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							synchronized(syncCacheFlag){
								if(cacheImageHashMap != null
										&& cacheImagePath != null){
									MediaClip item = cacheImageHashMap.get(cacheImagePath);
									// A null entry means the map was cleared by
									// clearCachePictrueFinished before this job ran, so nothing is
									// written.
									if(item ==null){
										if(cacheImageHashMap != null
												&& cacheImageHashMap.containsKey(cacheImagePath)){
											cacheImageHashMap.remove(cacheImagePath);
										}
									}else{
										// saveImageToFile returns {1, width, height} on success;
										// the size is copied to the owning clip and to every
										// parked clip with the same cache path.
										int [] result=saveImageToFile(item);
										if (result[0] == 1) {
											item.video_w_real_cache_image = result[1];
											item.video_h_real_cache_image = result[2];
											cacheImageHashMap.remove(cacheImagePath);
											if(samePathImageArr != null
													&& samePathImageArr.size() > 0){
												// Walks backwards so remove(i) does not shift
												// entries still to be visited.
												for (int i=samePathImageArr.size()-1;i>=0;i--) {
													MediaClip item2 = samePathImageArr.get(i);
													if(item2 != null
															&& item2.cacheImagePath != null
															&& item2.cacheImagePath.equalsIgnoreCase(cacheImagePath)){
														item2.video_w_real_cache_image = result[1];
														item2.video_h_real_cache_image = result[2];
														samePathImageArr.remove(i);
													}
												}
											}
										}else{
											// On failure cacheImagePath is cleared on the clip and
											// on the parked clips, so none of them points at a
											// file that was never written.
											item.cacheImagePath = null;
											cacheImageHashMap.remove(cacheImagePath);
											if(samePathImageArr != null
													&& samePathImageArr.size() > 0){
												for (int i=samePathImageArr.size()-1;i>=0;i--) {
													MediaClip item2 = samePathImageArr.get(i);
													if(item2 != null
															&& item2.cacheImagePath != null
															&& item2.cacheImagePath.equalsIgnoreCase(cacheImagePath)){
														item2.cacheImagePath = null;
														samePathImageArr.remove(i);
													}
												}
											}
										}
									}
								}else{
									if(cacheImageHashMap != null
											&& cacheImageHashMap.containsKey(cacheImagePath)){
										cacheImageHashMap.remove(cacheImagePath);
									}
								}
							}
						} catch (Exception e) {
							// Any exception still removes the map entry, so a failed job does not
							// leave its path pending.
							if(cacheImageHashMap != null
									&& cacheImageHashMap.containsKey(cacheImagePath)){
								cacheImageHashMap.remove(cacheImagePath);
							}
							e.printStackTrace();
						}
					}
				}).start();
		 }else{
			// An existing cache file is reused without rewriting: its size becomes the cache
			// dimensions and its rotation replaces video_rotate.
			int[] frameInfo = null;
			frameInfo = ImageSizeUtil.getImageSize(cacheImagePath);
			mediaClip.video_rotate = frameInfo[2];
			mediaClip.video_w_real_cache_image = frameInfo[0];
			mediaClip.video_h_real_cache_image = frameInfo[1];
			Logger.logDebug("MediaDatabase", "CacheImage afterWidth-2:"+mediaClip.video_w_real_cache_image+" afterHeight-2:"+mediaClip.video_h_real_cache_image);

		 }
	}

	/**
	 * Decodes item.path with the sample size from getCacheImageDownSampleSize, rescales to the
	 * target size when needed, and writes the result to item.cacheImagePath at quality 85 with the
	 * clip's rotation, as PNG for .png sources and JPEG otherwise. Returns {1, w, h} on success
	 * and {0, 1, 1} when decoding gives null or anything throws.
	 */
	private int[] saveImageToFile(MediaClip item) {
		Bitmap bitmap = null;
		Bitmap bitmap_new = null;
		int[] result = {0,1,1};
		int[] afterWidthHeight;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			afterWidthHeight = getCacheImageDownSampleSize(item.video_w_real, item.video_h_real);
			opt.inSampleSize = afterWidthHeight[0];
			bitmap = BitmapFactory.decodeFile(item.path, opt);
			// Only the width is compared: a 4000x3000 source decoded at sample size 2 comes out
			// 2000x1500 and is then scaled to the 1440x1080 target.
			if(bitmap != null
					&& bitmap.getWidth() != afterWidthHeight[1]){
				bitmap_new = Bitmap.createScaledBitmap(bitmap, afterWidthHeight[1], afterWidthHeight[2], true);
				// The decoded bitmap is recycled as soon as the scaled copy exists, so only one of
				// the two stays in memory.
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}else{
				bitmap_new = bitmap;
			}
			int quality = 85;
			if(bitmap_new ==null){
				return result;
			}else if (FileUtil.getExtension(item.path).equalsIgnoreCase("png")) {
				FileUtil.saveBitmapAsPng(bitmap_new, item.cacheImagePath, quality, item.video_rotate);
			}else {
				FileUtil.saveBitmapAsJpeg(bitmap_new, item.cacheImagePath, quality, item.video_rotate);
			}
			if (!bitmap_new.isRecycled()) {
				bitmap_new.recycle();
			}
			System.gc();
		}catch (Exception e){
			e.printStackTrace();
			return result;
		}
		result[0] = 1;
		result[1] = afterWidthHeight[1];
		result[2] = afterWidthHeight[2];
		return result;
	}

	/**
	 * Returns {sampleSize, targetWidth, targetHeight}. The bound is the smaller of the GL texture
	 * limit and the screen, long side against long side; the sample size is the integer ratio of
	 * source to bound, and the target fits the short side, or else the long side, into the bound
	 * while keeping aspect. A 4000x3000 image, a 1920x1080 screen and a 4096 GL limit give ratios
	 * 2 and 2 and a 1080-high target 1080*4000/3000 = 1440 wide, so {2, 1440, 1080}.
	 */
	private int[] getCacheImageDownSampleSize(int w, int h){
		int beforeWidth = Math.max(w, h);
		int beforeHeight = Math.min(w, h);
		int afterWidth = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		int afterHeight = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		int[] result = {1,1,1};
		int glWidth = FxConfig.getDefaultPictureMaxSize(true);
		int glHeight = FxConfig.getDefaultPictureMaxSize(false);
		int glW= Math.max(glWidth, glHeight);
		int glH= Math.min(glWidth, glHeight);

		glW = Math.min(glW,afterWidth);
		glH = Math.min(glH,afterHeight);

		int selWidth = 1;
		int selHeight = 1;
		if(glW >0){
			// Integer truncation gives 0 for a source smaller than the bound; it is raised to 1,
			// meaning no subsampling.
			selWidth = (int)(beforeWidth*1.0f/glW);
			selWidth = selWidth == 0 ? 1:selWidth;
		}
		if(glH > 0){
			selHeight = (int)(beforeHeight*1.0f/glH);
			selHeight = selHeight == 0 ? 1:selHeight;
		}
		result[0] = Math.max(selWidth, selHeight);
		// Tried in order: the short side first; the last branch keeps the subsampled size when it
		// is already below the bound.
		if(glH <= (int)(beforeHeight/result[0])){
			result[2] = glH;
			result[1] = (int)(result[2]*beforeWidth/beforeHeight);
		}else if(glW <=  (int)(beforeWidth/result[0])){
			result[1] = glW;
			result[2] = (int)(result[1]*beforeHeight/beforeWidth);

		}else if(glW >  (int)(beforeWidth/result[0])){
			result[1] = (int)(beforeWidth/result[0]);
			result[2] = (int)(result[1]*beforeHeight/beforeWidth);

		}
		// Results are computed in landscape order and swapped for portrait sources, so 3000x4000
		// gives {2, 1080, 1440}.
		if(w < h)
		{
			int temp = result[1];
			result[1] = result[2];
			result[2] = temp;
		}
		return result;
	}

	/**
	 * Monitor for the cache-image jobs started by updateCacheImageInfo.
	 */
	private Boolean syncCacheFlag = false;
	/**
	 * Re-probes a video on a background thread with Tools.getVideoRealWidthHeight and overwrites
	 * its display size, real size, rotation and duration, with the same rotation swap as the add
	 * methods.
	 */
	private void initVideoRealClip(final MediaClip item) {
		final int prcVideRel;
		// Snapshot of the counter: when this probe finishes and no newer probe has been started
		// (snapshot still at least the counter), the counter goes back to 0. Three quick adds take
		// snapshots 1, 2 and 3, and while the counter stays at 3 only the thread holding 3 can
		// reset it.
		synchronized (this) {
			isPrcVideoRel++;
			prcVideRel = isPrcVideoRel;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The lock is a string literal, which Java interns, so probes from every
					// MediaDatabase share it and run one at a time.
					synchronized (SERIALIZABLE_EXTRA) {
						// The native library is initialised here only while the project holds at
						// most one clip.
						if (mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() <= 1) {
							Tools.initVideoInfoLib();
						}
						int[] frameInfo = Tools.getVideoRealWidthHeight(item.path);
						if (frameInfo[2] % 180 == 0) {
							item.video_w = frameInfo[0];
							item.video_h = frameInfo[1];
						} else {
							item.video_h = frameInfo[0];
							item.video_w = frameInfo[1];
						}
						item.video_w_real = frameInfo[0];
						item.video_h_real = frameInfo[1];
						item.video_rotate = frameInfo[2];
						item.duration = frameInfo[3];
						synchronized (MediaDatabase.this) {
							if (prcVideRel >= isPrcVideoRel) {
								isPrcVideoRel = 0;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Replaces the whole clip list with this single clip; indexes are not renumbered, so the clip
	 * keeps the index it already had.
	 */
	public void addClip(MediaClip clip) {
		mMediaCollection.clipArray.clear();
		mMediaCollection.clipArray.add(clip);
	}

	/**
	 * Batch variant: refuses with 4 when the current size plus addcount reaches 120, so 118 clips
	 * plus 2 pending are refused. Videos are probed without the library being initialised or
	 * released here, and a video whose slot-4 probe value is 0 is refused with 3 instead of only
	 * being reported. Anything other than 3gp, mp4 or m4v is treated as an image without checking
	 * its extension.
	 */
	public int addClip(String path,int addcount, int clipType) {
		if (mMediaCollection.clipArray == null) {
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		} else if (mMediaCollection.clipArray.size()+addcount >= 120) {
			return 4;
		}
		MediaClip clip = new MediaClip(outputFilePath, tempDir);
		clip.path = path;
		clip.clipType=clipType;
		mMediaCollection.clipTotalNum++;
		String extension = Tools.getFileExtension(path);
		if (extension == null)
			return 2;
        int[] frameInfo;
		if (extension.equals("3gp")
				|| extension.equals("mp4") || extension.equals("m4v")) {
			clip.mediaType = 0;
			frameInfo = Tools.getVideoRealWidthHeight(clip.path);
			if (frameInfo[0] * frameInfo[1] > FxConfig.cacheHeight * FxConfig.cacheWidth) {
				HashMap<String, String> singlestrs = new HashMap<String, String>();
                VideoEditorApplication application = VideoEditorApplication.getInstance();
                singlestrs.put("videowh", "" + frameInfo[0] + "*" + frameInfo[1]);
				singlestrs.put("rotation", "" + frameInfo[2]);
				singlestrs.put("maxwh", "" + FxConfig.cacheWidth + "*" + FxConfig.cacheHeight);
                singlestrs.put("appver", DeviceUtil.getVersionName(application));
                singlestrs.put("os:", DeviceUtil.getAndroidVersionName());
                singlestrs.put("cpuname",DeviceUtil.getCpuName());
                singlestrs.put("model", DeviceUtil.getDeviceModel());
                singlestrs.put("androidid", DeviceUtil.getAndroidId(application));
                com.umeng.analytics.MobclickAgent.onEvent(application, "TOO_BIG_VIDEO_ADD", singlestrs);
				return 1;
			}
			if (frameInfo[2] % 180 == 0) {
				clip.video_w = frameInfo[0];
				clip.video_h = frameInfo[1];
			} else {
				clip.video_h = frameInfo[0];
				clip.video_w = frameInfo[1];
			}
			clip.video_w_real = frameInfo[0];
			clip.video_h_real = frameInfo[1];
			clip.video_rotate = frameInfo[2];
			clip.duration = frameInfo[3];
			if (frameInfo[4] == 0) {
				return 3;
			}
		} else {
			clip.mediaType = 1;
			clip.duration = 2000;
			frameInfo = ImageSizeUtil.getImageSize(clip.path);
			clip.video_w_real = frameInfo[0];
			clip.video_h_real = frameInfo[1];
			clip.video_rotate = frameInfo[2];
			clip.startTime = 0;
			clip.endTime = 0;
		}
		mMediaCollection.clipArray.add(clip);
		updateIndex();
		return 0;
	}

	/**
	 * Out-of-range positions change nothing, but the indexes are renumbered either way.
	 */
	public void resetClip(int position, MediaClip clip) {
		if (mMediaCollection.clipArray != null) {
			if (position >= 0 && position < mMediaCollection.clipArray.size()) {
				mMediaCollection.clipArray.set(position, clip);
			}
			updateIndex();
		}
	}

	/**
	 * As with resetClip, an out-of-range position is ignored and the indexes are still renumbered.
	 */
	public void deleteClip(int position) {

		if (mMediaCollection.clipArray != null) {
			if (position >= 0 && position < mMediaCollection.clipArray.size()) {
				mMediaCollection.clipArray.remove(position);
			}
			updateIndex();
		}

	}

	/**
	 * Removes at most the first matching clip; the break right after remove keeps the for-each
	 * iterator from being advanced over the changed list, which would throw
	 * ConcurrentModificationException.
	 */
	public void deleteClip(String path) {
		if (mMediaCollection.clipArray != null) {
			for (MediaClip mClip : mMediaCollection.clipArray) {
				if (mClip.path==path) {
					mMediaCollection.clipArray.remove(mClip);
					break;
				}
			}
			updateIndex();
		}
	}

	/**
	 * Matches with equals and removes the first hit only; a clip whose path is null throws
	 * NullPointerException here.
	 */
	public void deleteClipEqu(String path) {
		if (mMediaCollection.clipArray != null) {
			for (MediaClip mClip : mMediaCollection.clipArray) {
				if (mClip.path.equals(path)) {
					mMediaCollection.clipArray.remove(mClip);
					break;
				}
			}
			updateIndex();
		}
	}

	/**
	 * Exchanges the positions of the clips found for the two paths; with duplicate paths the last
	 * match wins. If either path has no clip, indexOf yields -1 and Collections.swap throws
	 * IndexOutOfBoundsException.
	 */
	public void swapClip(String firstPath, String secondPath) {
		if (mMediaCollection.clipArray != null) {
			MediaClip firstClip = null;
			MediaClip secondClip = null;
			for (MediaClip mClip : mMediaCollection.clipArray) {
				if (mClip.path == firstPath) {
					firstClip = mClip;
				}
			}
			for (MediaClip mClip : mMediaCollection.clipArray) {
				if (mClip.path == secondPath) {
					secondClip = mClip;
				}
			}
			int firstIndex = mMediaCollection.clipArray.indexOf(firstClip);
			int secondIndex = mMediaCollection.clipArray.indexOf(secondClip);
			java.util.Collections.swap(mMediaCollection.clipArray, firstIndex, secondIndex);
			updateIndex();
		}
	}

	/**
	 * Numbers the non-append clips 0, 1, 2 and on in list order; append clips keep the -1 or -2
	 * set by addClipAppend. getClipStartTime, getIndex and the head and tail checks rely on these
	 * values, so every reordering must end with this call.
	 */
	public void updateIndex() {
		if (mMediaCollection.clipArray != null) {
			int index = 0;
			for (MediaClip mClip : mMediaCollection.clipArray) {
				if (!mClip.isAppendClip) {
					mClip.index = index;
					index++;
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty list. An index at or past the end is reset to 0 first, so
	 * with 3 clips and mPlayIndex 3 this returns clip 0.
	 */
	public MediaClip getCurrentClip() {
		MediaClip mClip = null;
		if (mMediaCollection.clipArray != null && mMediaCollection.clipArray.size() != 0) {
			if (mPlayIndex>= mMediaCollection.clipArray.size()){
				mPlayIndex= 0;
			}
			mClip = (MediaClip) mMediaCollection.clipArray.get(mPlayIndex);
		}
		return mClip;
	}

	/**
	 * No range check; getCurrentClip only corrects values at or past the end.
	 */
	public void setCurrentClip(int position) {
		mPlayIndex = position;
	}

	public int getCurrentClipIndex() {
		return mPlayIndex;
	}
	/**
	 * Returns the live list, not a copy, so changes made through it bypass updateIndex.
	 */
	public ArrayList<MediaClip> getClipArray() {
		return mMediaCollection.clipArray;
	}
	public void setClipArray(ArrayList<MediaClip> clipArray) {
		mMediaCollection.clipArray = clipArray;
	}

	/**
	 * Both sides are rounded down to a multiple of 8 before storing, so 1083x721 becomes 1080x720.
	 */
	public void setDisplaySize(int width, int height)
	{
		width = (width / 8) * 8;
		height = (height / 8) * 8;
		mMediaCollection.display_width = width;
		mMediaCollection.display_height = height;
	}

	public int getDisplayWidth()
	{
		return mMediaCollection.display_width ;
	}

	public int getDisplayHeight()
	{
		return mMediaCollection.display_height ;
	}

	/**
	 * Unless FxConfig.independentVolume is set, the new sound takes musicset_video from the first
	 * existing sound, or from the first voice when there are no sounds, so every track shares one
	 * setting. The list is then re-sorted by gVideoStartTime.
	 */
	public void addSoundEntity(SoundEntity soundEntity) {
		if (mMediaCollection.soundList == null) {
			mMediaCollection.soundList = new ArrayList<SoundEntity>();
		}
		if (!FxConfig.independentVolume) {
			if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
				soundEntity.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else {
				if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
					soundEntity.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
				}
			}
		}
		mMediaCollection.soundList.add(soundEntity);
		// Comparing boxed Integers avoids the overflow a subtraction of two start times could
		// produce.
		Collections.sort(mMediaCollection.soundList, new Comparator<SoundEntity>() {
			@Override
			public int compare(SoundEntity lhs, SoundEntity rhs) {
				return Integer.valueOf(lhs.gVideoStartTime).compareTo(
						Integer.valueOf(rhs.gVideoStartTime));
			}
		});
	}
	public ArrayList<SoundEntity> getSoundList() {
		return mMediaCollection.soundList;
	}

	public void setSoundList(ArrayList<SoundEntity> mSoundList) {
		this.mMediaCollection.soundList = mSoundList;
	}

	/**
	 * Sums end_time - start_time over the sound list; clip durations play no part, and loops or
	 * overlaps are not accounted for.
	 */
	public int getClipsTotalDuration() {
		int totalDuration = 0;
		if (mMediaCollection.soundList != null) {
			for (SoundEntity entity : mMediaCollection.soundList) {
				totalDuration += entity.end_time - entity.start_time;
			}
		}
		return totalDuration;
	}
	/**
	 * Like getClipsTotalDuration but caps each span at what the file holds after start_time: start
	 * 1000, end 9000 and duration 6000 contribute min(8000, 5000) = 5000.
	 */
	public int getRealClipsTotalDuration(){
		int totalDuration = 0;
		if (mMediaCollection.soundList != null) {
			for (SoundEntity entity : mMediaCollection.soundList) {
				totalDuration += entity.end_time - entity.start_time>entity.duration-entity.start_time?entity.duration-entity.start_time:entity.end_time - entity.start_time;
			}
		}
		return totalDuration;
	}
	/**
	 * Rebuilds the camera tracks: drops every isCamera sound, then walks the clips in order with a
	 * running timeline position and adds each clip's videoSound through addClipAudio from that
	 * position to position + duration - 1. isCameraAudio ends up true only if some clip had a
	 * sound.
	 */
	public void addCameraClipAudio() {
		if (isCameraAudio) {
			isCameraAudio = false;
			ArrayList<SoundEntity> cameraSoundArr = new ArrayList<SoundEntity>();
			// The first sound's volume, camera track or not, is remembered here and written back
			// to the new first entry at the end, so rebuilding the list keeps the shared setting.
			int frist_musicSet = -1;
			if (mMediaCollection.soundList != null) {
				for (SoundEntity item : mMediaCollection.soundList) {
					if (frist_musicSet == -1) {
						frist_musicSet = item.musicset_video;
					}
					if (!item.isCamera) {
						cameraSoundArr.add(item);
					}
				}
			}
			mMediaCollection.soundList = cameraSoundArr;
			if (mMediaCollection.clipArray != null) {
				int currentTime = 0;
				for (MediaClip item: mMediaCollection.clipArray) {
					SoundEntity sound = item.videoSound;
					if (sound != null) {
						isCameraAudio = true;
						addClipAudio(sound.name, sound.path, sound.start_time, sound.end_time, sound.duration, true, currentTime, currentTime + item.duration - 1, true, false);
					}
					// Timeline step per clip: an image adds its duration plus, from index 1 on, an
					// active transition's seconds times 1000; a video adds its trimmed span, or
					// the full duration when start and end are both 0. A 2000 ms image at index 1
					// with a 0.5 s transition advances 2500.
					if (item.mediaType == VideoEditData.IMAGE_TYPE) {
						currentTime += item.duration;
						if (item.index > 0
								&& item.fxTransEntityNew != null
								&& (item.fxTransEntityNew.transId > -1 || item.fxTransEntityNew.effectPath != null)) {
							currentTime += (int)(item.fxTransEntityNew.duration * 1000f);
						}
					}else {
						if (item.startTime == 0 && item.endTime == 0) {
							currentTime += item.duration;
						}else {
							currentTime += item.endTime - item.startTime;
						}
					}
				}
				if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0 && frist_musicSet >= 0) {
					mMediaCollection.soundList.get(0).musicset_video = frist_musicSet;
				}
			}
		}
	}
	/**
	 * Turns camera sounds into ordinary sounds and detaches each clip's videoSound; after
	 * isCameraAudio is cleared, addCameraClipAudio does nothing.
	 */
	public void upCameraClipAudio() {
		if (isCameraAudio && mMediaCollection.soundList != null) {
			for (SoundEntity item : mMediaCollection.soundList) {
				if (item.isCamera) {
					item.isCamera = false;
				}
			}
			if (mMediaCollection.clipArray != null) {
				for (MediaClip item: mMediaCollection.clipArray) {
					if (item.videoSound != null) {
						item.videoSound = null;
					}
				}
			}
			isCameraAudio = false;
		}
	}
	/**
	 * Appends a sound without re-sorting, unlike addSoundEntity. end_time falls back to duration
	 * when it is not after start_time. Camera sounds start at volume 0, but the shared-volume copy
	 * below overrides that whenever FxConfig.independentVolume is off and a sound or voice already
	 * exists.
	 */
	public SoundEntity addClipAudio(String name, String path, int start_time,
			int end_time, int duration,boolean soundisLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
		if (mMediaCollection.soundList == null) {
			mMediaCollection.soundList = new ArrayList<SoundEntity>();
		}
		SoundEntity entity = new SoundEntity();
		entity.name = name;
		entity.path = path;
		entity.local_path = path;
		entity.start_time = start_time;
		if (end_time>start_time) {
			entity.end_time = end_time;
		}else {
			entity.end_time = duration;
		}
		entity.gVideoEndTime = gVideoEndTime;
		entity.gVideoStartTime = gVideoStartTime;
		entity.duration = duration;
		entity.isLoop = soundisLoop;
		entity.isCamera = isCamera;
		entity.isTheme = isTheme;
		if (isCamera) {
			entity.musicset_video = 0;
		}
		if (!FxConfig.independentVolume) {
			if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
				entity.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else {
				if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
					entity.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
				}
			}
		}
		mMediaCollection.soundList.add(entity);
		return entity;
	}
	/**
	 * Finds the sound by gVideoStartTime, first match only, and copies path, trim range, loop flag
	 * and name; volume and timeline end stay as they were.
	 */
	public void updateSoundEntity(SoundEntity entity) {
		if (mMediaCollection.soundList != null) {
			for (SoundEntity mEntity : mMediaCollection.soundList) {
				if (mEntity.gVideoStartTime == entity.gVideoStartTime) {
					mEntity.path = entity.path;
					mEntity.start_time = entity.start_time;
					mEntity.end_time = entity.end_time;
					mEntity.isLoop = entity.isLoop;
					mEntity.name = entity.name;
					break;
				}
			}
		} else {
			Logger.logDebug("MediaDatabase", "updateSoundEntity textList is NULL");
		}
	}
	/**
	 * Removes the first sound whose range [gVideoStartTime, gVideoStartTime + duration) holds the
	 * position; the span uses the full file duration, not the trimmed one.
	 */
	public void deleteSoundEntity(int mGVideoPos) {
		if (mMediaCollection.soundList != null) {
			for (SoundEntity entity : mMediaCollection.soundList) {
				int endTime = entity.gVideoStartTime + entity.duration;
				if (mGVideoPos >= entity.gVideoStartTime && mGVideoPos < endTime) {
					mMediaCollection.soundList.remove(entity);
					break;
				}
			}
		}
	}

	/**
	 * Builds the trim paths from the first sound's extension under the collection's tempDir, such
	 * as <tempDir>trim_input.mp3, trim_output.mp3 and trim_inputs.txt. A null or empty sound list
	 * throws, and a path without an extension leaves the paths unchanged.
	 */
	public void updateTrimMusicInfo()
	{
		SoundEntity entity =this.getSoundList().get(0);
		if(entity!=null)
		{
			String ext = Tools.getFileExtension(entity.path);
			if(ext!=null)
			{
				mMediaCollection.backgroundMusicTrimInputPath = mMediaCollection.tempDir + "trim_input."+ext;
				mMediaCollection.backgroundMusicTrimOutputPath =  mMediaCollection.tempDir + "trim_output."+ext;
				mMediaCollection.tmpBackgroundMusicInputFilePath = mMediaCollection.tempDir + "trim_inputs.txt";
			}
		}
	}

	/**
	 * Returns the first sound whose trimmed span from gVideoStartTime covers the position: start
	 * 5000 with trim 1000 to 4000 covers 5000 up to, but not including, 8000.
	 */
	public SoundEntity getSoundEntity(int gVideoPos) {
		if (mMediaCollection.soundList != null) {
			for (SoundEntity entity : mMediaCollection.soundList) {
				float endTime = entity.gVideoStartTime + (entity.end_time - entity.start_time);
				if (gVideoPos >= entity.gVideoStartTime && gVideoPos < endTime) {
					return entity;
				}
			}
		}
		return null;
	}
	/**
	 * Voice counterpart of addSoundEntity: same shared-volume rule, then a re-sort by
	 * gVideoStartTime.
	 */
	public void addVoiceEntity(SoundEntity soundEntity) {
		if (mMediaCollection.voiceList == null) {
			mMediaCollection.voiceList = new ArrayList<SoundEntity>();
		}
		if (!FxConfig.independentVolume) {
			if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
				soundEntity.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else {
				if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
					soundEntity.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
				}
			}
		}
		mMediaCollection.voiceList.add(soundEntity);
		Collections.sort(mMediaCollection.voiceList, new Comparator<SoundEntity>() {
			@Override
			public int compare(SoundEntity lhs, SoundEntity rhs) {
				return Integer.valueOf(lhs.gVideoStartTime).compareTo(
						Integer.valueOf(rhs.gVideoStartTime));
			}
		});
	}

	public ArrayList<SoundEntity> getVoiceList() {
		return mMediaCollection.voiceList;
	}

	/**
	 * True when at least one voice does not loop; looping voices alone count as no audio.
	 */
	public boolean hasAudio()
	{
		boolean res = false;
		if( mMediaCollection.voiceList == null ||
				mMediaCollection.voiceList.size()==0 )
		{
			res = false;
		}
		else
		{
			for(SoundEntity entity: mMediaCollection.voiceList)
			{
				if(!entity.isLoop)
				{
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * True when some real clip, not an append placeholder, is an image (mediaType 1).
	 */
	public boolean hasPicture()
	{
		boolean res = false;
		if( mMediaCollection.clipArray == null ||
				mMediaCollection.clipArray.size()==0 )
		{
			res = false;
		}
		else
		{
			for(MediaClip item:mMediaCollection.clipArray)
			{
				if(item.mediaType == 1 && !item.isAppendClip)
				{
					res = true;
					break;
				}
			}
		}
		return res;
	}

	public void setVoiceList(ArrayList<SoundEntity> voiceList) {
		this.mMediaCollection.voiceList = voiceList;
	}

	/**
	 * Sum of the voices' trimmed spans, with no cap at file length.
	 */
	public int getVoiceTotalDuration() {
		int totalDuration = 0;
		if (mMediaCollection.voiceList != null) {
			for (SoundEntity voiceEntity : mMediaCollection.voiceList) {
				totalDuration += voiceEntity.end_time - voiceEntity.start_time;
			}
		}
		return totalDuration;
	}
	/**
	 * Caps each voice the same way getRealClipsTotalDuration caps sounds.
	 */
	public int getRealVoicesTotalDuration(){
		int totalDuration = 0;
		if (mMediaCollection.voiceList != null) {
			for (SoundEntity voiceEntity : mMediaCollection.voiceList) {
				totalDuration += voiceEntity.end_time - voiceEntity.start_time>voiceEntity.duration-voiceEntity.start_time?voiceEntity.duration-voiceEntity.start_time:voiceEntity.end_time - voiceEntity.start_time;
			}
		}
		return totalDuration;
	}
	private int step=0;
	/**
	 * Appends a voice without sorting; end_time falls back to duration as in addClipAudio, and the
	 * shared volume is copied unless FxConfig.independentVolume is set.
	 */
	public SoundEntity addClipVoice(String name, String path,
									int gVideoStartTime, int start_time, int end_time, int duration, boolean isLoop) {
		if (mMediaCollection.voiceList == null) {
			mMediaCollection.voiceList = new ArrayList<SoundEntity>();
		}
		step++;
		SoundEntity entity = new SoundEntity();
		entity.gVideoStartTime = gVideoStartTime;
		entity.name = name;
		entity.path = path;
		entity.local_path = path;
		entity.start_time = start_time;
		if (end_time>start_time) {
			entity.end_time = end_time;
		}else {
			entity.end_time = duration;
		}
		entity.duration = duration;
		entity.isLoop = isLoop;
		if (!FxConfig.independentVolume) {
			if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
				entity.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else {
				if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
					entity.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
				}
			}
		}
		mMediaCollection.voiceList.add(entity);
		return entity;
	}

	/**
	 * Voice counterpart of updateSoundEntity, matched by gVideoStartTime, first hit only.
	 */
	public void updateVoiceEntity(SoundEntity entity) {
		if (mMediaCollection.voiceList != null) {
			for (SoundEntity mEntity : mMediaCollection.voiceList) {
				if (mEntity.gVideoStartTime == entity.gVideoStartTime) {
					mEntity.path = entity.path;
					mEntity.start_time = entity.start_time;
					mEntity.end_time = entity.end_time;
					mEntity.isLoop = entity.isLoop;
					mEntity.name = entity.name;
					break;
				}
			}
		} else {
			Logger.logDebug("MediaDatabase", "updateVoiceEntity textList is NULL");
		}
	}
	/**
	 * Uses the full duration for the span, as deleteSoundEntity does, and removes only the first
	 * hit.
	 */
	public void deleteVoiceEntity(int gVideoPos) {
		if (mMediaCollection.voiceList != null) {
			for (SoundEntity entity : mMediaCollection.voiceList) {
				int endTime = entity.gVideoStartTime + entity.duration;
				if (gVideoPos >= entity.gVideoStartTime && gVideoPos < endTime) {
					mMediaCollection.voiceList.remove(entity);

					break;
				}
			}
		}
	}
	/**
	 * Voice counterpart of getSoundEntity, using the trimmed span.
	 */
	public SoundEntity getVoiceEntity(int gVideoPos) {
		if (mMediaCollection.voiceList != null) {
			for (SoundEntity entity : mMediaCollection.voiceList) {
				float endTime = entity.gVideoStartTime + (entity.end_time - entity.start_time);
				if (gVideoPos >= entity.gVideoStartTime && gVideoPos < endTime) {
					return entity;
				}
			}
		}
		return null;
	}
	public void setOutputWidthHeight(int outputWidth, int outputHeight) {
		mMediaCollection.outputVideoWidth = outputWidth;
		mMediaCollection.outputVideoHeight = outputHeight;
	}

	public int getOutputWidth() {
		return mMediaCollection.outputVideoWidth;
	}

	public int getOutputHeight() {
		return mMediaCollection.outputVideoHeight;
	}
	public void setBackgroundMusicParam(int i_BackgroundMusicTrimorNot,int i_BackgroundMusicZeroFill )
	{
		this.mMediaCollection.backgroundMusicTrimorNot= i_BackgroundMusicTrimorNot;
		this.mMediaCollection.backgroundMusicZeroFill = i_BackgroundMusicZeroFill;
	}
	public int getBackgroundMusicTrimorNot()
	{
		return mMediaCollection.backgroundMusicTrimorNot;
	}
	public int getBackgroundMusicZeroFill()
	{
		return mMediaCollection.backgroundMusicZeroFill;
	}
	/**
	 * Sums the lengths, trimmed span or full duration when start and end are 0, of every clip
	 * before list position index; transitions are not included. Clips of 2000, 3000 and 4000 with
	 * index 2 give 5000, and an index past the end sums all clips.
	 */
	public int getPreviousClipsDuration(int index) {
		int totalDuration = 0;
		if (mMediaCollection.clipArray != null && mMediaCollection.clipArray.size() != 0) {
			Iterator<MediaClip> iterator = mMediaCollection.clipArray.iterator();
			while (iterator.hasNext()) {
				MediaClip item = iterator.next();
				// indexOf returns the first occurrence, so one clip object listed twice stops the
				// sum at its first position.
				int currentIndex = mMediaCollection.clipArray.indexOf(item);
				if (currentIndex != index) {
					if (item.startTime == 0 && item.endTime == 0) {
						totalDuration += item.duration;
					} else {
						totalDuration += item.endTime - item.startTime;
					}
				} else {
					break;
				}
			}
		}
		return totalDuration;
	}

	/**
	 * Returns 1 for any project that does not hold exactly one clip. For a single clip it returns
	 * -1 when it is an unmuted, untrimmed video with no transition, filter, sticker, drawn
	 * sticker, text, watermark, sound, voice, theme, title above index 1, square mode, video mode
	 * 1 or editor flag; 0 for the same clip when trimmed; otherwise 1. The clip list must not be
	 * null.
	 */
	public int getConvertType() {
		int result = 1;
		int effectFlag = 0;
		if (mMediaCollection.clipArray.size() == 1) {
			final MediaClip clip = mMediaCollection.clipArray.get(0);
			if (!(isEditorClip || squareModeEnabled || videoMode == 1) &&
					!(mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) &&
					!(mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) &&
					!(fxThemeU3DEntity != null && fxThemeU3DEntity.fxThemeId > 0) &&
					!(titleEntity != null && titleEntity.index > 1)
					) {
				effectFlag = 0;
			}else {
				effectFlag = 1;
			}
			if (clip.mediaType == VideoEditData.VIDEO_TYPE && !clip.isMute && effectFlag == 0&&
					(clip.fxTransEntityNew == null ||
							(clip.fxTransEntityNew.transId == -1 && clip.fxTransEntityNew.effectPath == null)) &&
					(clip.fxFilterEntity == null || clip.fxFilterEntity.filterId == -1) &&
					!(mMediaCollection.stickerList != null
							&& mMediaCollection.stickerList.size()>0) &&
					!(mMediaCollection.drawStickerList != null
							&& mMediaCollection.drawStickerList.size()>0) &&
					!(mMediaCollection.textList!=null
							&& mMediaCollection.textList.size()>0) &&
					!(mMediaCollection.waterMarkStickerList != null
							&& mMediaCollection.waterMarkStickerList.size()>0)
					) {
				if ((clip.startTime==0)&& (clip.endTime==0)){
					result = -1;
				}else {
					result = 0;
				}
			} else {
				result =  1;
			}
		}
		return result;
	}


	public void setOutputQuality(int value) {
		mOutputQuality = value;
	}

	public int getOutputQuality() {
		return mOutputQuality;
	}

	public int getTotalDuration() {
		return getTotalDuration(true);
	}
	/**
	 * Sums every clip: images by duration, videos by trimmed span or full duration. With
	 * isHadTrans an image's active transition (transId above -1 or an effectPath) adds its seconds
	 * times 1000, except on the first real clip and on a trailing append clip. Images of 2000 ms
	 * at positions 0 to 2, those at 1 and 2 with 0.5 s transitions, give 7000 ms.
	 */
	public int getTotalDuration(boolean isHadTrans) {

		int totalDuration = 0;
		if (mMediaCollection.clipArray != null && mMediaCollection.clipArray.size() != 0) {
			boolean headClipAppend =mMediaCollection.clipArray.get(0).isAppendClip;
			boolean lastClipAppend =mMediaCollection.clipArray.get(mMediaCollection.clipArray.size() - 1).isAppendClip;
			int clipIndex = -1;
			Iterator<MediaClip> iterator = mMediaCollection.clipArray.iterator();
			while (iterator.hasNext()) {
				MediaClip item = iterator.next();
				clipIndex++;
				if (item.mediaType == VideoEditData.IMAGE_TYPE) {
					totalDuration += item.duration;
					// headOk skips the first real clip, which sits at position 1 when position 0
					// is a head append clip.
					boolean headOk = !headClipAppend && clipIndex > 0 || headClipAppend && clipIndex > 1;
					// The expression reduces to !(lastClipAppend && clipIndex >= size - 1): false
					// only for the final clip when that clip is an append clip.
					boolean lastOk = !(lastClipAppend && (!lastClipAppend || clipIndex >= mMediaCollection.clipArray.size() - 1));
					Logger.logDebug(null, "BatchTimeTest clipIndex:"
							+ clipIndex + " headRule:" + headOk
							+ " tailRule:" + lastOk + " item.duration:"
							+ item.duration + " totalDuration:"
							+ totalDuration);
					if (isHadTrans) {
						if (headOk && lastOk && item.fxTransEntityNew != null && (item.fxTransEntityNew.transId > -1 || item.fxTransEntityNew.effectPath != null)) {
							totalDuration += (int) (item.fxTransEntityNew.duration * 1000f);
							Logger.logDebug(null, "BatchTimeTest item.fxTransEntityNew.duration:"
									+ ((int) (item.fxTransEntityNew.duration * 1000f)) + " totalDuration:" + totalDuration);
						}
					}
				} else {
					if (item.startTime == 0 && item.endTime == 0) {
						totalDuration += item.duration;
						Logger.logDebug(null, "BatchTimeTest clipIndex:"
								+ clipIndex + " item.duration:"
								+ item.duration + " totalDuration:"
								+ totalDuration);
					} else {
						totalDuration += item.endTime - item.startTime;
						Logger.logDebug(null, "BatchTimeTest clipIndex:"
								+ clipIndex + " item.duration:"
								+ (item.endTime - item.startTime) + " totalDuration:"
								+ totalDuration);
					}
				}
			}
		}
		return totalDuration;
	}

	/**
	 * Start time of the clip whose index field equals clipIndex, summed over the clips before it
	 * in list order; returns 0 when fewer than two clips exist. Append clips add their duration
	 * but never match, since their indexes are negative.
	 */
	public int getClipStartTime(int clipIndex) {
		int totalDuration = 0;
		if (mMediaCollection.clipArray != null && mMediaCollection.clipArray.size() > 1) {
			boolean headClipAppend =mMediaCollection.clipArray.get(0).isAppendClip;
			Iterator<MediaClip> iterator = mMediaCollection.clipArray.iterator();
			while (iterator.hasNext()) {
				MediaClip item = iterator.next();
				int index =item.index;
				if (clipIndex != index) {
					if (item.mediaType == VideoEditData.IMAGE_TYPE) {
						totalDuration += item.duration;
						// Every image with index 1 or more adds its transition; the clip with
						// index 0 and the append clips, whose indexes are negative, add none.
						if ((!headClipAppend && index >= 1) || (headClipAppend && index >= 1)) {
							if (item.fxTransEntityNew != null && (item.fxTransEntityNew.transId > -1 || item.fxTransEntityNew.effectPath != null)) {
								totalDuration += (int) (item.fxTransEntityNew.duration * 1000f);
							}
						}
					} else {
						if (item.startTime == 0 && item.endTime == 0) {
							totalDuration += item.duration;
						} else {
							totalDuration += item.endTime - item.startTime;
						}
					}
				} else {
					break;
				}
			}
		}
		return totalDuration;
	}

	/**
	 * Only the transition part of getTotalDuration(true): image clips only, with the same head and
	 * tail rules.
	 */
	public int getTotalTransDuration() {
		int totalDuration = 0;
		if (mMediaCollection.clipArray != null && mMediaCollection.clipArray.size() != 0) {
			boolean headClipAppend =mMediaCollection.clipArray.get(0).isAppendClip;
			boolean lastClipAppend =mMediaCollection.clipArray.get(mMediaCollection.clipArray.size() - 1).isAppendClip;
			Iterator<MediaClip> iterator = mMediaCollection.clipArray.iterator();
			int clipIndex = -1;
			while (iterator.hasNext()) {
				MediaClip item = iterator.next();
				clipIndex++;
				if (item.mediaType == VideoEditData.IMAGE_TYPE) {
					boolean headOk = !headClipAppend && clipIndex > 0 || headClipAppend && clipIndex > 1;
					boolean lastOk = !(lastClipAppend && (!lastClipAppend || clipIndex >= mMediaCollection.clipArray.size() - 1));
					if (headOk && lastOk && item.fxTransEntityNew != null && (item.fxTransEntityNew.transId > -1 || item.fxTransEntityNew.effectPath != null)) {
						totalDuration += (int) (item.fxTransEntityNew.duration * 1000f);
					}
				}
			}
		}
		return totalDuration;
	}

	/**
	 * Deletes the rendered text images (png_path) in each clip's own text list; the project-level
	 * textList is left alone. A null png_path makes new File throw NullPointerException.
	 */
	public void deleteTextTempFile() {
		if (mMediaCollection != null && mMediaCollection.clipArray != null
				&& mMediaCollection.clipArray.size() >= 1) {
			for (MediaClip mediaClip : mMediaCollection.clipArray) {
				ArrayList<TextEntity> mTextList = mediaClip.textList;
				if (mTextList != null && mTextList.size() > 0) {
					for (TextEntity mText : mTextList) {
						String temppath = mText.png_path;
						File file = new File(temppath);
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}
		}
	}
	/**
	 * Returns null for a null list or a position outside 0 to size - 1.
	 */
	public MediaClip getClip(int position) {
		if (mMediaCollection.clipArray != null) {
			if(position <mMediaCollection.clipArray.size() && position>=0){
				MediaClip clip = (MediaClip) mMediaCollection.clipArray.get(position);
				return clip;
			}
		}
		return null;
	}
	/**
	 * Maps a timeline position to the index field of the clip covering it, using getDuration
	 * prefix sums as exclusive bounds. A time exactly on a boundary, or at or before 0, matches
	 * nothing and yields 0: clips of 2000 and 3000 give 1 for 2500 but 0 for 2000.
	 */
	public int getIndex(int time) {
		if (mMediaCollection.clipArray != null) {
			int before_duration = 0;
			int current_duration = 0;
			for (int i = 0; i < mMediaCollection.clipArray.size(); i++) {
				before_duration = getDuration(i);
				current_duration = getDuration(i + 1);
				if (before_duration < time && time < current_duration) {
					return mMediaCollection.clipArray.get(i).index;
				}
			}
		}
		return 0;
	}

	/**
	 * Prefix sum of getAvailableDuration over the first index clips; index is clamped to the size,
	 * so getDuration(size + 1) equals the full sum.
	 */
	public int getDuration(int index) {

		int duration = 0;
		if (mMediaCollection.clipArray != null) {
			if (index > mMediaCollection.clipArray.size()) {
				index = mMediaCollection.clipArray.size();
			}
			for (int i = 0; i < index; i++) {
				MediaClip clip = (MediaClip) mMediaCollection.clipArray.get(i);
				duration += clip.getAvailableDuration();
			}
		}
		return duration;
	}

	public int getmFilterMode() {
		return mFilterMode;
	}

	public void setmFilterMode(int mFilterMode) {
		this.mFilterMode = mFilterMode;
	}

	public int getMTransMode() {
		return mTransMode;
	}

	public void setMTransMode(int mTransMode) {
		this.mTransMode = mTransMode;
	}
	/**
	 * Returns the live list, which stays null until addMultiBgMusicEntity first runs.
	 */
	public ArrayList<MultiBgMusicEntity> getMultiBgMusicEntity(){
		if (mMediaCollection==null) {
			return null;
		}else{
			return mMediaCollection.mulBgEntitiesList;
		}
	}
	/**
	 * Null entities are ignored; the list is created on first use.
	 */
	public void addMultiBgMusicEntity(MultiBgMusicEntity multi){
		if (mMediaCollection!=null && multi!=null) {
			if (mMediaCollection.mulBgEntitiesList==null) {
				mMediaCollection.mulBgEntitiesList = new ArrayList<MultiBgMusicEntity>();
			}
			mMediaCollection.mulBgEntitiesList.add(multi);
		}
	}
	/**
	 * Stores the mode flags and, only for load_type "image", sets title entity 1 and gives every
	 * clip theme transition 2010; both branches do the same. One FxTransEntityNew instance is
	 * shared by all clips, so a change made through one clip shows on all of them. A null
	 * load_type throws.
	 */
	public void addThemeDefault(boolean squareModeEnabled,int videoMode ,String load_type) {
		this.squareModeEnabled=squareModeEnabled;
		this.videoMode=videoMode;
		this.load_type=load_type;
		if (load_type.equals("image")) {
			if (squareModeEnabled||videoMode == 1) {
				this.setTitleEntity(FxManager.buildFxTitleEntity(1,FxManager.getThemeValueAsInteger(1, 0),null,true,false,0,0));
				ArrayList<MediaClip> mClipArray =getClipArray();
				int transIndex = FxManager.getFxSubIndex(2010);
				FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
				fxTransEntityNew.index = transIndex;
				fxTransEntityNew.transId = 2010;
				fxTransEntityNew.isTheme = true;
				for (int i = 0; i < mClipArray.size(); i++) {
					MediaClip item = mClipArray.get(i);
					item.fxTransEntityNew= fxTransEntityNew;
				}
			}else {
				this.setTitleEntity(FxManager.buildFxTitleEntity(1,FxManager.getThemeValueAsInteger(1, 0),null,true,false,0,0));
				ArrayList<MediaClip> mClipArray =getClipArray();
				int transIndex = FxManager.getFxSubIndex(2010);
				FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
				fxTransEntityNew.index = transIndex;
				fxTransEntityNew.transId = 2010;
				fxTransEntityNew.isTheme = true;
				for (int i = 0; i < mClipArray.size(); i++) {
					MediaClip item = mClipArray.get(i);
					item.fxTransEntityNew= fxTransEntityNew;
				}
			}
		}
	}
	/**
	 * Creates a sticker with id stickerCount and layer stickerSort, records the given size and
	 * rotation also as its initial values, inserts it and re-sorts the list by start time, then
	 * advances both counters.
	 */
	public FxStickerEntity addSticker(String path,int resId ,String resName , float startTime, float endTime,
                                      float stickerPosX , float stickerPosY, float stickerWidth, float stickerHeight, int rotation, int[] border,
                                      float stickerModifyViewPosX,float stickerModifyViewPosY,float stickerModifyViewWidth,float stickerModifyViewHeight) {
		if (mMediaCollection.stickerList == null) {
			mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity renderEntity = new FxStickerEntity() ;
		renderEntity.id = stickerCount;
		renderEntity.sort= stickerSort;
		renderEntity.path = path;
		renderEntity.resId = resId;
		renderEntity.resName = resName;
		renderEntity.startTime = startTime;
		renderEntity.endTime = endTime;
		renderEntity.stickerPosX = stickerPosX;
		renderEntity.stickerPosY = stickerPosY;
		renderEntity.stickerWidth = stickerWidth;
		renderEntity.stickerHeight = stickerHeight;
		renderEntity.stickerInitWidth = stickerWidth;
		renderEntity.stickerInitHeight = stickerHeight;
		renderEntity.stickerRotation = rotation ;
		renderEntity.stickerInitRotation = rotation ;
		renderEntity.border = border;

		renderEntity.stickerModifyViewPosX = stickerModifyViewPosX;
		renderEntity.stickerModifyViewPosY = stickerModifyViewPosY;
		renderEntity.stickerModifyViewWidth = stickerModifyViewWidth;
		renderEntity.stickerModifyViewHeight = stickerModifyViewHeight;

		mMediaCollection.stickerList.add(renderEntity);
		// Start times are scaled by 1000 before truncating so sub-second differences still order:
		// 1.2 and 1.5 compare as 1200 - 1500 = -300 rather than 1 - 1 = 0. Differences under a
		// millisecond compare as equal.
		Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
			@Override
			public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
				int interval =0 ;
				interval = (int)(lhs.startTime * 1000)
						- (int)(rhs.startTime * 1000);
				return interval;
			}
		};
		Collections.sort(mMediaCollection.stickerList,comparator);
		stickerCount++;
		stickerSort++;
		return renderEntity;
	}
	/**
	 * Copies position, size, rotation, timing, matrix, modify-view and drag data into the sticker
	 * with the same id, then re-sorts because startTime may have changed; an unknown id changes
	 * nothing. resName and sort are not copied.
	 */
	public void updateStickerEntity(FxStickerEntity entity) {
		if (mMediaCollection.stickerList != null) {
			boolean isFound = false;
			Iterator<FxStickerEntity> iterator = mMediaCollection.stickerList.iterator();
			while (iterator.hasNext()) {
				FxStickerEntity item = iterator.next();
				if (item.id == entity.id) {
					item.path = entity.path;
					item.resId = entity.resId;
					item.startTime = entity.startTime;
					item.endTime = entity.endTime;
					item.stickerPosX = entity.stickerPosX ;
					item.stickerPosY = entity.stickerPosY ;
					item.stickerWidth = entity.stickerWidth;
					item.stickerHeight = entity.stickerHeight;
					item.stickerRotation = entity.stickerRotation ;
					item.change_x = entity.change_x ;
					item.change_y = entity.change_y ;
					item.matrix_value = entity.matrix_value ;
					item.rotate_init = entity.rotate_init ;

					item.stickerModifyViewPosX = entity.stickerModifyViewPosX ;
					item.stickerModifyViewPosY = entity.stickerModifyViewPosY;
					item.stickerModifyViewWidth = entity.stickerModifyViewWidth;
					item.stickerModifyViewHeight = entity.stickerModifyViewHeight;
					item.moveDragList = entity.moveDragList;
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				return;
			}
			Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
				@Override
				public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
					int interval =0 ;
					interval = (int)(lhs.startTime * 1000)
							- (int)(rhs.startTime * 1000);
					return interval;
				}
			};
			Collections.sort(mMediaCollection.stickerList,comparator);
		}
	}
	/**
	 * Lifts an entity to the top layer unless it is already the newest: with stickerSort 5, sort 2
	 * becomes 5 and the counter 6, while sort 4 stays.
	 */
	public void updateStickerSort(FxStickerEntity entity) {
		if (entity.sort<stickerSort-1) {
			entity.sort =stickerSort;
			stickerSort++;
		}
	}
	/**
	 * Case-insensitive match on resName, first hit only; a sticker with a null resName throws
	 * NullPointerException.
	 */
	public void deleteSticker(String resName) {
		if (mMediaCollection.stickerList != null && resName!=null) {
			for (FxStickerEntity entity : mMediaCollection.stickerList) {
				if (entity.resName.equalsIgnoreCase(resName)) {
					mMediaCollection.stickerList.remove(entity);
					break;
				}
			}
		}
	}

	public void deleteSticker(FxStickerEntity entity) {
		if (mMediaCollection.stickerList != null && entity!=null) {
			for (FxStickerEntity item : mMediaCollection.stickerList) {
				if (item.id == entity.id) {
					mMediaCollection.stickerList.remove(entity);
					break;
				}
			}
		}
	}
	/**
	 * Creates the list on first access, so callers never receive null.
	 */
	public ArrayList<FxStickerEntity> getStickerList() {
		if(mMediaCollection.stickerList == null){
			mMediaCollection.stickerList = new ArrayList<>();
		}
		return mMediaCollection.stickerList;
	}
	public void setStickerList(ArrayList<FxStickerEntity> list) {
		if(mMediaCollection.stickerList == null){
			mMediaCollection.stickerList = new ArrayList<>();
		}
		mMediaCollection.stickerList = list;
	}

	/**
	 * Type ids: 5 stickers, 20 drawn stickers, 21 watermarks, 22 theme stickers; any other id
	 * yields null.
	 */
	public ArrayList<FxStickerEntity> getStickerList(int typeId) {
		ArrayList<FxStickerEntity> item = null;
		switch (typeId) {
			case 5:
				item = getStickerList();
				break;
			case 20:
				item = getDrawStickerList();
				break;
			case 21:
				item = getWaterMarkStickerList();
				break;
			case 22:
				item = getThemeStickerList();
				break;
		}
		return item;
	}
	/**
	 * Dispatches on the same type ids as getStickerList(int); unknown ids do nothing.
	 */
	public void deleteSticker(String resName, int typeId){
		switch (typeId) {
			case 5:
				deleteSticker(resName);
				break;
			case 20:
				deleteDrawSticker(resName);
				break;
			case 21:
				deleteWaterMarkSticker(resName);
				break;
			case 22:
				deleteThemeSticker(resName);
				break;
		}
	}
	public void setStickerList(ArrayList<FxStickerEntity> list, int typeId) {
		if(mMediaCollection.stickerList == null){
			mMediaCollection.stickerList = new ArrayList<>();
		}
		switch (typeId) {
			case 5:
				setStickerList(list);
				break;

			case 20:
				setDrawStickerList(list);
				break;
			case 22:
				setThemeStickerList(list);
				break;
			case 21:
				setWaterMarkStickerList(list);
				break;
		}
	}

	/**
	 * Drawn-sticker counterpart of addSticker, with ids from drawStickerCount and layers from
	 * drawStickerSort, sorted by start time.
	 */
	public FxStickerEntity addDrawSticker(String path, int resId,String resName,
										  float startTime , float endTime ,float stickerPosX , float stickerPosY,
										  float stickerWidth, float stickerHeight, int rotation,int[] border,float stickerModifyViewPosX,
										  float stickerModifyViewPosY,float stickerModifyViewWidth,float stickerModifyViewHeight) {
		if (mMediaCollection.drawStickerList == null) {
			mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity draw = new FxStickerEntity();
		draw.id = drawStickerCount;
		draw.sort = drawStickerSort;
		draw.path = path;
		draw.resId = resId;
		draw.resName = resName;
		draw.startTime = startTime;
		draw.endTime = endTime;
		draw.stickerPosX = stickerPosX;
		draw.stickerPosY = stickerPosY;
		draw.stickerWidth = stickerWidth;
		draw.stickerHeight = stickerHeight;
		draw.stickerInitWidth = stickerWidth;
		draw.stickerInitHeight = stickerHeight;
		draw.stickerRotation = rotation;
		draw.stickerInitRotation = rotation;
		draw.border = border;

		draw.stickerModifyViewPosX = stickerModifyViewPosX;
		draw.stickerModifyViewPosY = stickerModifyViewPosY;
		draw.stickerModifyViewWidth = stickerModifyViewWidth;
		draw.stickerModifyViewHeight = stickerModifyViewHeight;

		mMediaCollection.drawStickerList.add(draw);
		Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
			@Override
			public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
				int interval =0 ;
				interval = (int)(lhs.startTime * 1000)
						- (int)(rhs.startTime * 1000);
				return interval;
			}
		};
		Collections.sort(mMediaCollection.drawStickerList,comparator);
		drawStickerCount++;
		drawStickerSort++;

		return draw;
	}
	/**
	 * Same copy-and-resort as updateStickerEntity, over the drawn-sticker list; an unknown id
	 * changes nothing.
	 */
	public void updateDrawStickerEntity(FxStickerEntity entity) {
		if (mMediaCollection.drawStickerList != null) {
			boolean isFound = false;
			Iterator<FxStickerEntity> iterator = mMediaCollection.drawStickerList.iterator();
			while (iterator.hasNext()) {
				FxStickerEntity item = iterator.next();
				if (item.id == entity.id) {
					item.path = entity.path;
					item.resId = entity.resId;
					item.startTime = entity.startTime;
					item.endTime = entity.endTime;
					item.stickerPosX = entity.stickerPosX ;
					item.stickerPosY = entity.stickerPosY ;
					item.stickerWidth = entity.stickerWidth;
					item.stickerHeight = entity.stickerHeight;
					item.stickerRotation = entity.stickerRotation ;
					item.change_x = entity.change_x ;
					item.change_y = entity.change_y ;
					item.matrix_value = entity.matrix_value ;
					item.rotate_init = entity.rotate_init ;

					item.stickerModifyViewPosX = entity.stickerModifyViewPosX ;
					item.stickerModifyViewPosY = entity.stickerModifyViewPosY ;
					item.stickerModifyViewWidth = entity.stickerModifyViewWidth;
					item.stickerModifyViewHeight = entity.stickerModifyViewHeight;
					item.moveDragList = entity.moveDragList;
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				return;
			}
			Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
				@Override
				public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
					int interval =0 ;
					interval = (int)(lhs.startTime * 1000)
							- (int)(rhs.startTime * 1000);
					return interval;
				}
			};
			Collections.sort(mMediaCollection.drawStickerList,comparator);
		}
	}
	/**
	 * Same top-layer rule as updateStickerSort, using drawStickerSort.
	 */
	public void updateDrawStickerSort(FxStickerEntity entity) {
		if (entity.sort<drawStickerSort-1) {
			entity.sort =drawStickerSort;
			drawStickerSort++;
		}
	}
	public void deleteDrawSticker(String resName) {
		if (mMediaCollection.drawStickerList != null && resName!=null) {
			for (FxStickerEntity entity : mMediaCollection.drawStickerList) {
				if (entity.resName == resName) {
					mMediaCollection.drawStickerList.remove(entity);
					break;
				}
			}
		}
	}

	public void deleteDrawSticker(FxStickerEntity entity) {
		if (mMediaCollection.drawStickerList != null && entity!=null) {
			for (FxStickerEntity item : mMediaCollection.drawStickerList) {
				if (item.id == entity.id) {
					mMediaCollection.drawStickerList.remove(entity);
					break;
				}
			}
		}
	}
	/**
	 * Creates the drawn-sticker list on first access, so callers never receive null.
	 */
	public ArrayList<FxStickerEntity> getDrawStickerList() {
		if(mMediaCollection.drawStickerList == null){
			mMediaCollection.drawStickerList = new ArrayList<>();
		}
		return mMediaCollection.drawStickerList;
	}
	public void setDrawStickerList(ArrayList<FxStickerEntity> list) {
		if(mMediaCollection.drawStickerList == null){
			mMediaCollection.drawStickerList = new ArrayList<>();
		}
		mMediaCollection.drawStickerList = list;
	}

	/**
	 * Watermark counterpart of addSticker without modify-view geometry or a layer value; ids come
	 * from waterMarkStickerCount.
	 */
	public FxStickerEntity addWaterMarkSticker(String path, int resId ,String resName , float startTime, float endTime,
											   float stickerPosX , float stickerPosY, float stickerWidth, float stickerHeight, int rotation,int[] border) {
		if (mMediaCollection.waterMarkStickerList == null) {
			mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity renderEntity = new FxStickerEntity() ;
		renderEntity.id = waterMarkStickerCount;
		renderEntity.path = path;
		renderEntity.resId = resId;
		renderEntity.resName = resName;
		renderEntity.startTime = startTime;
		renderEntity.endTime = endTime;
		renderEntity.stickerPosX = stickerPosX;
		renderEntity.stickerPosY = stickerPosY;
		renderEntity.stickerWidth = stickerWidth;
		renderEntity.stickerHeight = stickerHeight;
		renderEntity.stickerInitWidth = stickerWidth;
		renderEntity.stickerInitHeight = stickerHeight;
		renderEntity.stickerRotation = rotation ;
		renderEntity.stickerInitRotation = rotation ;
		renderEntity.border = border;
		mMediaCollection.waterMarkStickerList.add(renderEntity);
		Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
			@Override
			public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
				int interval =0 ;
				interval = (int)(lhs.startTime * 1000)
						- (int)(rhs.startTime * 1000);
				return interval;
			}
		};
		Collections.sort(mMediaCollection.waterMarkStickerList,comparator);
		waterMarkStickerCount++;
		return renderEntity;
	}
	/**
	 * Copies geometry, timing and matrix like updateStickerEntity, but not the modify-view fields
	 * or drag data; re-sorts only when the id is found.
	 */
	public void updateWaterMarkStickerEntity(FxStickerEntity entity) {
		if (mMediaCollection.waterMarkStickerList != null) {
			boolean isFound = false;
			Iterator<FxStickerEntity> iterator = mMediaCollection.waterMarkStickerList.iterator();
			while (iterator.hasNext()) {
				FxStickerEntity item = iterator.next();
				if (item.id == entity.id) {
					item.path = entity.path;
					item.resId = entity.resId;
					item.startTime = entity.startTime;
					item.endTime = entity.endTime;
					item.stickerPosX = entity.stickerPosX ;
					item.stickerPosY = entity.stickerPosY ;
					item.stickerWidth = entity.stickerWidth;
					item.stickerHeight = entity.stickerHeight;
					item.stickerRotation = entity.stickerRotation ;
					item.change_x = entity.change_x ;
					item.change_y = entity.change_y ;
					item.matrix_value = entity.matrix_value ;
					item.rotate_init = entity.rotate_init ;
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				return;
			}
			Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
				@Override
				public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
					int interval =0 ;
					interval = (int)(lhs.startTime * 1000)
							- (int)(rhs.startTime * 1000);
					return interval;
				}
			};
			Collections.sort(mMediaCollection.waterMarkStickerList,comparator);
		}
	}
	/**
	 * Case-sensitive match on resName, first hit only.
	 */
	public void deleteWaterMarkSticker(String resName) {
		if (mMediaCollection.waterMarkStickerList != null && resName!=null) {
			for (FxStickerEntity entity : mMediaCollection.waterMarkStickerList) {
				if (entity.resName.equals(resName)) {
					mMediaCollection.waterMarkStickerList.remove(entity);
					break;
				}
			}
		}
	}
	public void deleteWaterMarkSticker(FxStickerEntity entity) {
		if (mMediaCollection.waterMarkStickerList != null && entity!=null) {
			for (FxStickerEntity item : mMediaCollection.waterMarkStickerList) {
				if (item.id == entity.id) {
					mMediaCollection.waterMarkStickerList.remove(entity);
					break;
				}
			}
		}
	}
	/**
	 * First watermark whose [startTime, endTime) holds the position; the list is kept sorted by
	 * start, so on overlap the earliest-starting one wins.
	 */
	public FxStickerEntity findWaterMarkStickerEntity(float gVideoPos) {
		if (mMediaCollection.waterMarkStickerList != null) {
			for (FxStickerEntity item : mMediaCollection.waterMarkStickerList) {
				if (gVideoPos >= item.startTime && gVideoPos < item.endTime) {
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Creates the watermark list on first access, so callers never receive null.
	 */
	public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
		if(mMediaCollection.waterMarkStickerList == null){
			mMediaCollection.waterMarkStickerList = new ArrayList<>();
		}
		return mMediaCollection.waterMarkStickerList;
	}
	public void setWaterMarkStickerList(ArrayList<FxStickerEntity> list) {
		if(mMediaCollection.waterMarkStickerList == null){
			mMediaCollection.waterMarkStickerList =  new ArrayList<>();
		}
		mMediaCollection.waterMarkStickerList = list;
	}
	/**
	 * Clears the theme list first, so at most one theme sticker exists and the sort that follows
	 * sees a single element; themeName is kept on the FxThemeStickerEntity.
	 */
	public FxThemeStickerEntity addThemeSticker(String path, int resId, String resName,
											    float startTime, float endTime,
											    float stickerPosX , float stickerPosY, float stickerWidth,
											    float stickerHeight, int rotation,int[] border,String themeName) {
		if (mMediaCollection.themeStickerList == null) {
			mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
		}
		FxThemeStickerEntity renderEntity = new FxThemeStickerEntity() ;
		renderEntity.id = themeStickerCount;
		renderEntity.path = path;
		renderEntity.resId = resId;
		renderEntity.resName = resName;
		renderEntity.startTime = startTime;
		renderEntity.endTime = endTime;
		renderEntity.stickerPosX = stickerPosX;
		renderEntity.stickerPosY = stickerPosY;
		renderEntity.stickerWidth = stickerWidth;
		renderEntity.stickerHeight = stickerHeight;
		renderEntity.stickerInitWidth = stickerWidth;
		renderEntity.stickerInitHeight = stickerHeight;
		renderEntity.stickerRotation = rotation ;
		renderEntity.stickerInitRotation = rotation ;
		renderEntity.border = border;
		renderEntity.themeName = themeName;
		mMediaCollection.themeStickerList.clear();
		mMediaCollection.themeStickerList.add(renderEntity);
		Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
			@Override
			public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
				int interval =0 ;
				interval = (int)(lhs.startTime * 1000)
						- (int)(rhs.startTime * 1000);
				return interval;
			}
		};
		Collections.sort(mMediaCollection.themeStickerList,comparator);
		themeStickerCount++;
		return renderEntity;
	}
	/**
	 * Same field copy as updateWaterMarkStickerEntity, over the theme list.
	 */
	public void updateThemeStickerEntity(FxStickerEntity entity) {
		if (mMediaCollection.themeStickerList != null) {
			boolean isFound = false;
			Iterator<FxStickerEntity> iterator = mMediaCollection.themeStickerList.iterator();
			while (iterator.hasNext()) {
				FxStickerEntity item = iterator.next();
				if (item.id == entity.id) {
					item.path = entity.path;
					item.resId = entity.resId;
					item.startTime = entity.startTime;
					item.endTime = entity.endTime;
					item.stickerPosX = entity.stickerPosX ;
					item.stickerPosY = entity.stickerPosY ;
					item.stickerWidth = entity.stickerWidth;
					item.stickerHeight = entity.stickerHeight;
					item.stickerRotation = entity.stickerRotation ;
					item.change_x = entity.change_x ;
					item.change_y = entity.change_y ;
					item.matrix_value = entity.matrix_value ;
					item.rotate_init = entity.rotate_init ;
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				return;
			}
			Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
				@Override
				public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
					int interval =0 ;
					interval = (int)(lhs.startTime * 1000)
							- (int)(rhs.startTime * 1000);
					return interval;
				}
			};
			Collections.sort(mMediaCollection.themeStickerList,comparator);
		}
	}
	public void deleteThemeSticker(String resName) {
		if (mMediaCollection.themeStickerList != null && resName!=null) {
			for (FxStickerEntity entity : mMediaCollection.themeStickerList) {
				if (entity.resName.equals(resName)) {
					mMediaCollection.themeStickerList.remove(entity);
					break;
				}
			}
		}
	}
	public void deleteThemeSticker(FxStickerEntity entity) {
		if (mMediaCollection.themeStickerList != null && entity!=null) {
			for (FxStickerEntity item : mMediaCollection.themeStickerList) {
				if (item.id == entity.id) {
					mMediaCollection.themeStickerList.remove(entity);
					break;
				}
			}
		}
	}
	/**
	 * Empties the theme list in place; a null list is left null.
	 */
	public void clearThemeSticker() {
		if (mMediaCollection.themeStickerList != null) {
			mMediaCollection.themeStickerList.clear();
		}
	}
	/**
	 * First theme sticker whose [startTime, endTime) holds the position.
	 */
	public FxStickerEntity findThemeStickerEntity(float gVideoPos) {
		if (mMediaCollection.themeStickerList != null) {
			for (FxStickerEntity item : mMediaCollection.themeStickerList) {
				if (gVideoPos >= item.startTime && gVideoPos < item.endTime) {
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Creates the theme list on first access, so callers never receive null.
	 */
	public ArrayList<FxStickerEntity> getThemeStickerList() {
		if(mMediaCollection.themeStickerList == null){
			mMediaCollection.themeStickerList = new ArrayList<>();
		}
		return mMediaCollection.themeStickerList;
	}
	public void setThemeStickerList(ArrayList<FxStickerEntity> list) {
		if(mMediaCollection.themeStickerList == null){
			mMediaCollection.themeStickerList =  new ArrayList<>();
		}
		mMediaCollection.themeStickerList = list;
	}
	/**
	 * Creates a text with id textCount, also stored as a string, and layer textSort. Its width and
	 * height are measured with TextSizeUtil for the given text, size and font and reused as the
	 * cell size, and local_x and local_y start at the offsets. The list is then sorted by start
	 * time and both counters advance.
	 */
	public TextEntity addText(String text,float orignal_size,int orignal_color,
                              int orignal_offset_x,int orignal_offset_y,float degrees,
                              int displayWidth, int displayHeight,
                              int screenWidth,int screenHeight,
                              int video_width, int video_height,float from_x,float end_x,String font_typeStr ,
                              float textModifyViewPosX,float textModifyViewPosY,float textModifyViewWidth,float textModifyViewHeight) {
		if (mMediaCollection.textList == null) {
			mMediaCollection.textList = new ArrayList<TextEntity>();
		}
		TextEntity text_entity = new TextEntity();
		text_entity.TextId = textCount;
		text_entity.id = String.valueOf(textCount);
		text_entity.sort = textSort;
		text_entity.title = text;
		text_entity.size = orignal_size;
		int[] text_size = TextSizeUtil.getTextSize(text,orignal_size,font_typeStr);
		text_entity.text_width = text_size[0];
		text_entity.text_height = text_size[1];
		text_entity.cellWidth = text_size[0];
		text_entity.cellHeight = text_size[1];
		text_entity.color =orignal_color;
		text_entity.offset_x = orignal_offset_x;
		text_entity.offset_y = orignal_offset_y;
		text_entity.rotate = degrees;
		text_entity.display_width = displayWidth;
		text_entity.displaye_height = displayHeight;
		text_entity.screen_width = screenWidth;
		text_entity.screen_height = screenHeight;
		text_entity.video_width = video_width;
		text_entity.video_height = video_height;
		text_entity.startTime = from_x;
		text_entity.endTime = end_x;
		text_entity.font_type = font_typeStr;
		text_entity.local_x = orignal_offset_x;
		text_entity.local_y = orignal_offset_y;

		text_entity.textModifyViewPosX = textModifyViewPosX;
		text_entity.textModifyViewPosY = textModifyViewPosY;
		text_entity.textModifyViewWidth = textModifyViewWidth;
		text_entity.textModifyViewHeight = textModifyViewHeight;
		mMediaCollection.textList.add(text_entity);
		Comparator<TextEntity> comparator = new Comparator<TextEntity>() {
			@Override
			public int compare(TextEntity lhs, TextEntity rhs) {
				int interval =0 ;
				interval = (int)(lhs.startTime * 1000)
						- (int)(rhs.startTime * 1000);
				return interval;
			}
		};
		Collections.sort(mMediaCollection.textList,comparator);
		textCount++;
		textSort++;
		Logger.logDebug("EDITOR", "addText ok");
		return text_entity;
	}
	/**
	 * Finds the text by TextId, copies all editable state plus a fresh TextSizeUtil measure of the
	 * new title and size, re-sorts by start time and returns; an unknown id or a null list only
	 * logs.
	 */
	public void updateText(TextEntity text_entity) {
		if (mMediaCollection.textList != null) {
			Logger.logDebug("VIDEOEDIT", "$$$ updateText title:" + text_entity.title + "size:" + text_entity.size);
			Iterator<TextEntity> iterator = mMediaCollection.textList.iterator();
			while (iterator.hasNext()) {
				TextEntity entity = iterator.next();
				if (entity.TextId == text_entity.TextId) {
					entity.title = text_entity.title;
					entity.size = text_entity.size;
					int[] text_size = TextSizeUtil.getTextSize(entity.title,entity.size,text_entity.font_type);
					entity.text_width = text_size[0];
					entity.text_height = text_size[1];

					entity.color = text_entity.color;
					entity.offset_x = text_entity.offset_x;
					entity.offset_y = text_entity.offset_y;
					entity.rotate = text_entity.rotate;
					entity.rotate_rest = text_entity.rotate_rest;
					entity.rotate_init = text_entity.rotate_init;
					entity.startTime = text_entity.startTime;
					entity.endTime = text_entity.endTime;
					entity.png_path = text_entity.png_path;
					entity.font_type = text_entity.font_type;
					entity.points = text_entity.points;

					entity.bmp_w = text_entity.bmp_w;
					entity.bmp_h = text_entity.bmp_h;

					entity.scale_sx = text_entity.scale_sx;
					entity.scale_sy = text_entity.scale_sy;
					entity.rotate_degrees = text_entity.rotate_degrees;

					entity.mode = text_entity.mode;

					entity.savebmp_w = text_entity.savebmp_w;
					entity.savebmp_h = text_entity.savebmp_h;
					entity.saveoffset_x = text_entity.saveoffset_x;
					entity.saveoffset_y = text_entity.saveoffset_y;

					entity.from_x = text_entity.from_x;
					entity.end_x = text_entity.end_x;
					entity.matrix_value = text_entity.matrix_value;
					entity.freeTextSize = text_entity.freeTextSize;
					entity.texts = text_entity.texts;
					entity.tempH = text_entity.tempH;
					entity.hightLines = text_entity.hightLines;
					entity.border = text_entity.border;

					entity.cellWidth = text_entity.cellWidth;
					entity.cellHeight = text_entity.cellHeight;
					entity.change_y = text_entity.change_y;
					entity.change_x = text_entity.change_x;
					entity.isRelText = text_entity.isRelText;
					entity.textModifyViewPosX = text_entity.textModifyViewPosX;
					entity.textModifyViewPosY = text_entity.textModifyViewPosY;
					entity.textModifyViewWidth = text_entity.textModifyViewWidth;
					entity.textModifyViewHeight = text_entity.textModifyViewHeight;

					entity.moveDragList = text_entity.moveDragList;

					Logger.logDebug("EDITOR", "updateText ok");
					Comparator<TextEntity> comparator = new Comparator<TextEntity>() {
						@Override
						public int compare(TextEntity lhs, TextEntity rhs) {
							int interval =0 ;
							interval = (int)(lhs.startTime * 1000)
									- (int)(rhs.startTime * 1000);
							return interval;
						}
					};
					Collections.sort(mMediaCollection.textList,comparator);
					return;
				}
			}
			Logger.logDebug("MediaDatabase", "updateText cant find Text, id="
					+ text_entity.TextId);
		} else {
			Logger.logDebug("MEDIACLIP TEXT", "updateText textList is NULL");
		}
	}
	/**
	 * Same top-layer rule as updateStickerSort, using textSort.
	 */
	public void updateTextSort(TextEntity entity) {

		if (entity.sort<textSort-1) {
			entity.sort =textSort;
			textSort++;
		}
	}
	/**
	 * Stops at the first TextId match; an unknown id or a null list only logs.
	 */
	public void deleteText(TextEntity text_entity) {
		if (mMediaCollection.textList != null) {
			Iterator<TextEntity> iterator = mMediaCollection.textList.iterator();
			while (iterator.hasNext()) {
				TextEntity entity = iterator.next();
				if (entity.TextId == text_entity.TextId) {
					Logger.logDebug("MediaDatabase", "delete text,name:"
							+ text_entity.title);
					mMediaCollection.textList.remove(text_entity);
					Logger.logDebug("EDITOR", "deleteText ok");
					return;
				}
			}
			Logger.logDebug("MediaDatabase", "updateText cant find Text, id="
					+ text_entity.TextId);
		} else {
			Logger.logDebug("MediaDatabase", "deleteText textList is NULL");
		}
	}
	/**
	 * Creates the text list on first access, so callers never receive null.
	 */
	public ArrayList<TextEntity> getTextList() {
		if(mMediaCollection.textList == null){
			mMediaCollection.textList = new ArrayList<>();
		}
		return mMediaCollection.textList;
	}
	public void setTextList(ArrayList<TextEntity> list) {
		if(mMediaCollection.textList == null){
			mMediaCollection.textList = new ArrayList<>();
		}
		mMediaCollection.textList = list;
	}
	/**
	 * Resets each clip's crop, zoom and rotation state; every clip gets its own new 9-element
	 * matrix rather than a shared one.
	 */
	public void clearClipZoomValue(){
		if (mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0) {
			return;
		}
		Iterator<MediaClip> iterator = mMediaCollection.clipArray.iterator();
		while (iterator.hasNext()) {
			MediaClip clip = iterator.next();
			clip.adjustHeight = 0;
			clip.adjustWidth = 0;
			clip.topleftXLoc = 0;
			clip.topleftYLoc = 0;
			clip.lastRotation = 0;
			clip.lastMatrixValue = new float[9];
			clip.picWidth = 0;
			clip.picHeight = 0;
			clip.isZoomClip = false;
		}
	}
	/**
	 * Returns {ratio, beans, flag}: ratio 1 when every real clip is landscape, 2 when every one is
	 * portrait, 0 when mixed, and 3 when some clip is square and none is strictly landscape. Each
	 * bean holds the clip's size ordered so that width >= height for landscape and width < height
	 * for portrait. The flag is true when any clip's short side is at least 1080. A null list
	 * gives {0, empty, false}.
	 */
	public Object[] getClipType() {
		ArrayList<MediaClip> list = getClipArray();
		ArrayList<MediaClipBean> clipTypeList = new ArrayList<MediaClipBean>();
		if (list == null) {
			return new Object[] { 0, clipTypeList, false };
		}
		int clipCount = list.size();
		int tempRatio = 0;
		boolean isSquareBool = false;
		boolean isLandscapeBool = false;
		boolean isFound4K = false;
		for (int i = 0; i < clipCount; i++) {
			MediaClip item = list.get(i);
			if(item.isAppendClip){
				continue;
			}
			if (!isFound4K
					&& Math.min(item.video_w_real, item.video_h_real) >= 1080) {
				isFound4K = true;
			}
			MediaClipBean clipBean = new MediaClipBean();
			clipBean.width = item.video_w_real;
			clipBean.height = item.video_h_real;
			clipBean.rotation = item.video_rotate;
			clipBean.mediaType = item.mediaType;
			// A square clip sets isSquareBool but never isLandscapeBool, which needs a strictly
			// wider display.
			if (clipBean.width == clipBean.height) {
                if (!isSquareBool) {
                    isSquareBool = true;
                }
            }
            if (!isLandscapeBool) {
                if (item.mediaType == VideoEditData.IMAGE_TYPE) {
                    if (clipBean.width > clipBean.height) {
                        isLandscapeBool = true;
                    }
                } else {
                    // For videos a rotation of 90 or 270 swaps the test, so a 1920x1080 file
                    // rotated 90 counts as portrait.
                    if (item.video_rotate % 180 == 0) {
                        if (clipBean.width > clipBean.height) {
                            isLandscapeBool = true;
                        }
                    } else {
                        if (clipBean.height > clipBean.width) {
                            isLandscapeBool = true;
                        }
                    }
                }
            }
            // isLandscape uses >=, so a square clip counts as landscape here: a single 1080x1080
            // image sets tempRatio 1, and the square rule below turns it into 3.
            boolean isLandscape = false;
			if (item.mediaType == VideoEditData.VIDEO_TYPE) {
				if (item.video_rotate % 180 == 0) {
					if (clipBean.width >= clipBean.height) {
						isLandscape = true;
					}
				} else {
					if (clipBean.width < clipBean.height) {
						isLandscape = true;
					}
				}
			} else {
				if (item.video_rotate % 180 == 0) {
					if (clipBean.width >= clipBean.height) {
						isLandscape = true;
					}
				} else {
					if (clipBean.width < clipBean.height) {
						isLandscape = true;
					}
				}

			}
			// The first clip sets the ratio; a later clip of the other orientation drops it to 0
			// for good, since 0 matches neither test.
			if (clipTypeList.isEmpty()) {
				if (isLandscape) {
					tempRatio = 1;
				} else {
					tempRatio = 2;
				}
			} else {
				if (isLandscape) {
					if (tempRatio != 1) {
						tempRatio = 0;
					}
				} else {
					if (tempRatio != 2) {
						tempRatio = 0;
					}

				}
			}

			if (isLandscape) {
				clipBean.orientationType = 0;
				if (item.video_w_real >= item.video_h_real) {
					clipBean.width = item.video_w_real;
					clipBean.height = item.video_h_real;
				} else {
					clipBean.width = item.video_h_real;
					clipBean.height = item.video_w_real;
				}
			} else {
				clipBean.orientationType = 1;
				if (item.video_w_real < item.video_h_real) {
					clipBean.width = item.video_w_real;
					clipBean.height = item.video_h_real;
				} else {
					clipBean.width = item.video_h_real;
					clipBean.height = item.video_w_real;
				}
			}
			clipTypeList.add(clipBean);
		}
		if (isSquareBool && !isLandscapeBool) {
			tempRatio = 3;
		}
		return new Object[] { tempRatio, clipTypeList, isFound4K };
	}




    /**
     * True when the range is longer than 500 ms; no list is consulted.
     */
    public boolean requestMultipleSpace(int from_x, int end_x) {
        if ((end_x - from_x) > 500) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks that a new background sound could start at from_x: the range must exceed 500 ms,
     * from_x must not fall inside an existing sound, and the first sound after it must begin more
     * than 500 ms later. The walk relies on gVideoStartTime order, as kept by addSoundEntity. From
     * 1000, a sound at 1400 to 2000 gives false (400 ms) and one starting at 1600 gives true;
     * end_x is used only for the length test.
     */
    public boolean requestMusicSpace(int from_x, int end_x) {
        if ((end_x - from_x) > 500) {
            if (getSoundList() != null && getSoundList().size() != 0) {
                for (int i = 0; i < getSoundList().size(); i++) {
                    SoundEntity item = getSoundList().get(i);
                    if (from_x >= item.gVideoStartTime
                            && from_x <= item.gVideoEndTime) {
                        return false;
                    } else {
                        if (item.gVideoEndTime <= from_x) {
                            continue;
                        } else {
                            if ((item.gVideoStartTime - from_x) > 500) {
                                return true;
                            } else {
                                return false;
                            }

                        }
                    }
                }
                return true;
            } else {
                return true;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule as requestMusicSpace, over the voice list.
     */
    public boolean requestAudioSpace(int from_x, int end_x) {

        if ((end_x - from_x) > 500) {
            if (getVoiceList() != null && getVoiceList().size() != 0) {
                for (int i = 0; i < getVoiceList().size(); i++) {
                    SoundEntity item = getVoiceList().get(i);
                    if (from_x >= item.gVideoStartTime
                            && from_x <= item.gVideoEndTime) {
                        return false;
                    } else {
                        if (item.gVideoEndTime <= from_x) {
                            continue;
                        } else {
                            if ((item.gVideoStartTime - from_x) > 500) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * When true, initThemeU3D does not apply the theme's clip durations and restores stashed image
     * durations instead.
     */
    public boolean isUpDurtion;
    /**
     * Applies or removes a theme; the clip list must not be empty. With effects, it strips any
     * head and tail append clips, groups the effects by type (2 transitions, 3 head, 4 tail, 5
     * picture-in-picture), then sets each clip's duration, filter, picture-in-picture effect and,
     * from the second clip on, transition, and finally renders head and tail titles and inserts
     * their placeholder clips. Without effects it clears transitions and picture-in-picture on
     * every clip, and with isAutoClipDur also undoes theme filters, stashed durations and
     * placeholders.
     */
    public void initThemeU3D(ThemeU3DEntity themeEntity,
                             boolean isAutoClipDur, boolean isAutoMusic) {
        if (themeEntity != null && themeEntity.u3dThemeEffectArr != null) {
            ArrayList<MediaClip> list = getClipArray();
            // Placeholders from an earlier theme are removed here so they are not styled as real
            // clips; head and tail effects add them back below.
            if (list.get(list.size() - 1).isAppendClip) {
                list.remove(list.size() - 1);
            }
            if (list.get(0).isAppendClip) {
                list.remove(0);
            }
            ArrayList<ThemeU3DEffectEntity> u3dEffects_trans = new ArrayList<ThemeU3DEffectEntity>();
            ArrayList<ThemeU3DEffectEntity> u3dEffects_pingp = new ArrayList<ThemeU3DEffectEntity>();
            ThemeU3DEffectEntity u3dEffectEntityHead = null;
            ThemeU3DEffectEntity u3dEffectEntityTail = null;
            for (ThemeU3DEffectEntity u3dEffect : themeEntity.u3dThemeEffectArr) {
                if (u3dEffect.type == 2) {
                    u3dEffects_trans.add(u3dEffect);
                } else if (u3dEffect.type == 3) {
                    u3dEffectEntityHead = u3dEffect;
                } else if (u3dEffect.type == 4) {
                    u3dEffectEntityTail = u3dEffect;
                }else if(u3dEffect.type==5){
                    u3dEffects_pingp.add(u3dEffect);
                }
            }
            int size = u3dEffects_trans.size();
            int size_pingp=u3dEffects_pingp.size();
            if (size > 0 || size_pingp > 0) {
                int index = 0;
                int indexV2=0;
                if (themeEntity.filterId > 0) {
                    FxFilterEntity fxFilterEntity = new FxFilterEntity();
                    fxFilterEntity.isTheme = true;
                    fxFilterEntity.filterId = themeEntity.filterId;
                    fxFilterEntity.index = FxManager.getFxValueAsInteger(themeEntity.filterId, 0);
                    fxFilterEntity.startTime = 0f;
                    fxFilterEntity.endTime = 10000000000f;
                } else {
                    FxFilterEntity fxFilterEntity = new FxFilterEntity();
                }
                FxTransEntityNew fxTransEntityNew;
                ThemeU3DEffectEntity u3dEffectEntity = null;
                ThemeU3DEffectEntity u3dEffectEntityPingP=null;
                if (themeEntity.isTransRand == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        MediaClip clip = list.get(i);
                        // With isAutoMusic set and isUpDurtion false, images take the theme
                        // durations: clipDuration[0] seconds for the first clip and [1] for the
                        // rest, so 3.5 gives 3500 ms, and the old value is stashed in durationTmp.
                        // Otherwise a stashed duration is restored and cleared.
                        if (isAutoMusic && clip.mediaType == VideoEditData.IMAGE_TYPE && !isUpDurtion
                                && themeEntity.clipDuration != null && themeEntity.clipDuration.length > 1) {
                            if (i == 0 && themeEntity.clipDuration[0] > 0) {
                                clip.durationTmp = clip.duration;
                                clip.duration = (int) (themeEntity.clipDuration[0] * 1000);
                            } else if (i > 0 && themeEntity.clipDuration[1] > 0) {
                                clip.durationTmp = clip.duration;
                                clip.duration = (int) (themeEntity.clipDuration[1] * 1000);
                            } else {
                                if (clip.durationTmp > 0) {
                                    clip.duration = clip.durationTmp;
                                    clip.durationTmp = 0;
                                }

                            }
                        } else if(clip.mediaType == VideoEditData.IMAGE_TYPE){
                            if (clip.durationTmp > 0) {
                                clip.duration = clip.durationTmp;
                                clip.durationTmp = 0;
                            }
                        }

                        // A theme filter applies to the whole clip starting at 0; without one,
                        // only a filter that itself came from a theme is replaced by an empty
                        // FxFilterEntity, so a filter the user chose stays.
                        if (themeEntity.filterId > 0) {
                            FxFilterEntity fxFilterEntity = new FxFilterEntity();
                            fxFilterEntity.isTheme = true;
                            fxFilterEntity.filterId = themeEntity.filterId;
                            fxFilterEntity.index = FxManager.getFxValueAsInteger(themeEntity.filterId, 0);
                            fxFilterEntity.startTime = 0f;
                            fxFilterEntity.endTime = 10000000000f;
                            clip.fxFilterEntity = fxFilterEntity;
                        } else {
                            if (clip.fxFilterEntity != null && clip.fxFilterEntity.isTheme) {
                                FxFilterEntity fxFilterEntity = new FxFilterEntity();
                                clip.fxFilterEntity = fxFilterEntity;
                            }
                        }
                        // Picture-in-picture effects are dealt round-robin from clip 0,
                        // transitions round-robin from clip 1: three transitions over five clips
                        // give clips 1 to 4 effects 0, 1, 2, 0.
                        if (size_pingp > 0) {
                            u3dEffectEntityPingP = u3dEffects_pingp.get(indexV2 % size_pingp);
                            indexV2++;
                        }
                        clip.u3dEffectEntityPinP = u3dEffectEntityPingP;
                        if (i != 0) {
                            if (size > 0) {
                                u3dEffectEntity = u3dEffects_trans.get(index
                                        % size);
                                index++;
                            } else {
                                u3dEffectEntity = null;
                            }
                            fxTransEntityNew = new FxTransEntityNew();
                            // Theme id 1 uses the built-in transition 2010; other themes set
                            // transId -1 with effectMode 1 and depend on the U3D effect path.
                            // Without a U3D effect the clip ends up with no transition at all.
                            if (themeEntity.fxThemeId == 1) {
                                fxTransEntityNew.effectMode = 0;
                                fxTransEntityNew.transId = 2010;
                                fxTransEntityNew.index = FxManager
                                        .getFxSubIndex(fxTransEntityNew.transId);
                            } else {
                                fxTransEntityNew.index = 0;
                                fxTransEntityNew.transId = -1;
                                fxTransEntityNew.effectMode = 1;
                            }
                            fxTransEntityNew.isTheme = true;

                            if (u3dEffectEntity != null) {
                                fxTransEntityNew.effectPath = u3dEffectEntity.u3dEffectPath;
                                if (u3dEffectEntity.duration > 0) {
                                    fxTransEntityNew.duration = u3dEffectEntity.duration;
                                }
                            } else {
                                fxTransEntityNew = null;
                            }
                            clip.fxTransEntityNew = fxTransEntityNew;
                        }
                    }
                } else {
                    // FxManager.buildTransSequence supplies one 1-based effect number per clip, hence
                    // the - 1 when the effect lists are read.
                    int[] result = FxManager.buildTransSequence(list.size(),
                            size);
                    int[] result2 = FxManager.buildTransSequence(list.size(),
                            size_pingp);
                    for (int i = 0; i < list.size(); i++) {
                        MediaClip clip = list.get(i);
                        if (isAutoMusic && clip.mediaType == VideoEditData.IMAGE_TYPE && !isUpDurtion
                                && themeEntity.clipDuration != null && themeEntity.clipDuration.length > 1) {
                            if (i == 0 && themeEntity.clipDuration[0] > 0) {
                                clip.durationTmp = clip.duration;
                                clip.duration = (int) (themeEntity.clipDuration[0] * 1000);
                            } else if (i > 0 && themeEntity.clipDuration[1] > 0) {
                                clip.durationTmp = clip.duration;
                                clip.duration = (int) (themeEntity.clipDuration[1] * 1000);
                            } else {
                                if (clip.durationTmp > 0) {
                                    clip.duration = clip.durationTmp;
                                    clip.durationTmp = 0;
                                }

                            }
                        }else if(clip.mediaType == VideoEditData.IMAGE_TYPE){
                            if (clip.durationTmp > 0) {
                                clip.duration = clip.durationTmp;
                                clip.durationTmp = 0;
                            }
                        }
                        if (themeEntity.filterId > 0) {
                            FxFilterEntity fxFilterEntity = new FxFilterEntity();
                            fxFilterEntity.isTheme = true;
                            fxFilterEntity.filterId = themeEntity.filterId;

                            fxFilterEntity.index = FxManager.getFxValueAsInteger(themeEntity.filterId, 0);
                            fxFilterEntity.startTime = 0f;
                            fxFilterEntity.endTime = 10000000000f;
                            clip.fxFilterEntity = fxFilterEntity;
                        } else {
                            if (clip.fxFilterEntity != null && clip.fxFilterEntity.isTheme) {
                                FxFilterEntity fxFilterEntity = new FxFilterEntity();
                                clip.fxFilterEntity = fxFilterEntity;
                            }
                        }

                        if (size_pingp > 0) {
                            u3dEffectEntityPingP = u3dEffects_pingp.get(result2[i] - 1);
                        }
                        clip.u3dEffectEntityPinP = u3dEffectEntityPingP;
                        if (i != 0) {
                            if (size > 0) {
                                u3dEffectEntity = u3dEffects_trans.get(result[i] - 1);
                            } else {
                                u3dEffectEntity = null;
                            }
                            fxTransEntityNew = new FxTransEntityNew();
                            fxTransEntityNew.isTheme = true;
                            if (themeEntity.fxThemeId == 1) {
                                fxTransEntityNew.effectMode = 0;
                                fxTransEntityNew.transId = 2010;
                                fxTransEntityNew.index = FxManager.getFxSubIndex(fxTransEntityNew.transId);
                            } else {
                                fxTransEntityNew.index = 0;
                                fxTransEntityNew.transId = -1;
                                fxTransEntityNew.effectMode = 1;
                            }


                            if (u3dEffectEntity != null) {
                                fxTransEntityNew.effectPath = u3dEffectEntity.u3dEffectPath;
                                if (u3dEffectEntity.duration > 0) {
                                    fxTransEntityNew.duration = u3dEffectEntity.duration;
                                }
                            } else {
                                fxTransEntityNew = null;
                            }
                            clip.fxTransEntityNew = fxTransEntityNew;
                        }
                    }
                }
            } else {
                // A theme with neither transition nor picture-in-picture effects gives every clip,
                // the first included, transition 2010 and no picture-in-picture.
                for (int i = 0; i < list.size(); i++) {
                    MediaClip clip = list.get(i);
                    FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
                    fxTransEntityNew.isTheme = true;
                    fxTransEntityNew.effectMode = 0;
                    fxTransEntityNew.transId = 2010;
                    fxTransEntityNew.index = FxManager.getFxSubIndex(fxTransEntityNew.transId);
                    clip.u3dEffectEntityPinP = null;
                    clip.fxTransEntityNew = fxTransEntityNew;
                }
            }

            // A head effect with a text ratio above 0 gets the user's themeTitle, or the default
            // start text, rendered into it; if it is flagged as an append clip, a placeholder of
            // its duration (seconds times 1000) is inserted at position 0.
            if (u3dEffectEntityHead != null) {
                if (u3dEffectEntityHead.textWhRatio > 0) {
                    if (TextUtils.isEmpty(themeTitle)) {
                        u3dEffectEntityHead.textTitle = VideoEditorApplication.appContext
                                .getString(R.string.theme_clip_start_default_text);
                    } else {
                        u3dEffectEntityHead.textTitle = themeTitle;
                    }
                    TextImageUtil.createTextImage(themeEntity.u3dThemePath, u3dEffectEntityHead);
                }
                if (u3dEffectEntityHead.isAppendClip) {
                    addClipAppend(
                            0,
                            (int) (u3dEffectEntityHead.duration * 1000));
                }
            }
            if (u3dEffectEntityTail != null) {
                if (u3dEffectEntityTail.textWhRatio > 0) {
                    if (TextUtils.isEmpty(themeTail)) {
                        u3dEffectEntityTail.textTitle = VideoEditorApplication.appContext
                                .getString(R.string.theme_clip_end_default_text);
                    } else {
                        u3dEffectEntityTail.textTitle = themeTail;
                    }
                    TextImageUtil.createTextImage(themeEntity.u3dThemePath, u3dEffectEntityTail);
                }
                // list is the live clip array, so after a head insert list.size() already counts
                // it and the tail placeholder lands at the very end.
                if (u3dEffectEntityTail.isAppendClip) {
                    addClipAppend(list.size(),
                            (int) (u3dEffectEntityTail.duration * 1000));
                }
            }
        } else {
            // isAutoClipDur also undoes theme changes on the clips: theme transitions and filters
            // become empty entities, stashed image durations return, and placeholders are removed.
            if (isAutoClipDur) {
                ArrayList<MediaClip> list = getClipArray();
                for (MediaClip clip : list) {
                    if (clip.fxTransEntityNew != null
                            && clip.fxTransEntityNew.isTheme) {
                        FxTransEntityNew fxTransBean = new FxTransEntityNew();
                        clip.fxTransEntityNew = fxTransBean;
                    }
                    if (clip.fxFilterEntity != null
                            && clip.fxFilterEntity.isTheme) {
                        FxFilterEntity fxFilterEntity = new FxFilterEntity();
                        clip.fxFilterEntity = fxFilterEntity;
                    }
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                        if (clip.durationTmp > 0) {
                            clip.duration = clip.durationTmp;
                            clip.durationTmp = 0;
                        }
                    }
                }
                if (list.get(list.size() - 1).isAppendClip) {
                    list.remove(list.size() - 1);
                }
                if (list.get(0).isAppendClip) {
                    list.remove(0);
                }
            }
            // Whatever the flags, removing a theme leaves every clip with no transition and no
            // picture-in-picture.
            int size = getClipArray().size();
            for (int i = 0; i < size; i++) {
                MediaClip clip = getClipArray().get(i);
                clip.u3dEffectEntityPinP = null;
                clip.fxTransEntityNew = null;
            }
        }
    }

    /**
     * Inserts a 4x6 placeholder image clip, the file 1.png in PathUtil.getAppendClipDir, at the
     * given position with the given duration in ms. Its index is -1 at position 0 and -2
     * elsewhere; updateIndex leaves append clips alone, so these markers stay, and the duration
     * sums use isAppendClip to skip their transitions.
     */
    private void addClipAppend(int index, int duration) {
        String path = PathUtil.getAppendClipDir() + "1.png";
        MediaClip clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.video_w_real = 4;
        clip.video_h_real = 6;
        clip.video_w = 4;
        clip.video_h = 6;
        clip.duration = duration;
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.isAppendClip = true;
        if (index == 0) {
            clip.index = -1;
        } else {
            clip.index = -2;
        }
        getClipArray().add(index, clip);
    }
}
