/*
 * Drives the editor's OpenGL preview and its export of a timeline held in a MediaDatabase2.
 * initData2 rebuilds a VideoTrack from a deep copy of the database, adding sticker, text, volume
 * and effect nodes category by category. The renderer then calls onRenderBegin and onRenderEnd for
 * every frame: the first prepares the media pins behind each active layer, drives the video
 * decoders and keeps the playhead in step with decoded video, posting time messages to the UI
 * handler. The second captures screenshots and, in output mode, reads back pixels, feeds the
 * encoder in 0.04 s steps and finishes the export. Much state is static and shared with other
 * classes, such as outputMode, exportEnded and the size chosen by getBestOutSize.
 */
package hl.productor.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.EffectEntity;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.entity.SoundEntity2;
import com.obsavel.videoeditor.entity.TextEntity2;
import com.obsavel.videoeditor.entity.VoiceEntity;
import com.obsavel.videoeditor.entity.VolumeEntity;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.export.FxManager;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.export.VolumeManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FloatRounder;
import com.obsavel.videoeditor.util.TimeComparator;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.encoder.HwEncodeThread;
import hl.productor.fxlib.BackgroundRenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.GlEnvironment;
import hl.productor.fxlib.GlSurfaceView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderCallback;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.ShaderEffect;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.effect.MoveEffectHelper;
import hl.productor.theme.ClipRequest;
import hl.productor.theme.ThemeRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

/**
 * 视频编辑界面元素渲染类
 */
@SuppressLint("NewApi")
public class VideoRenderView implements SurfaceTexture.OnFrameAvailableListener,
		RenderCallback {
	/** 输出帧计数 **/
	public static int frameCount = 1;
	/** 输出质量 **/
	static int outputQuality = 1;
	/**
	 * Output width and height chosen by prepareOutputSize; beginOutput hands them to the hardware
	 * encode thread.
	 */
	public static int outputMaxWidth = 16;
	public static int outputMaxHeight = 16;
	/**
	 * Result of the last encoder call in onRenderEnd; when it turns false before the end time, the
	 * export is aborted and preview is restored.
	 */
	public static boolean encodeFrameNotEnded = true;
	/**
	 * Both offsets are zeroed by beginOutput at the start of every export.
	 */
	public static float outputTimeOffset;
	public static int outputFrameOffset;
	/** 导出是否结束 **/
	public static boolean exportEnded;
	/** 是否需要截图变量 **/
	public static boolean captureRequested;
	/**
	 * Export speed computed by the progress handler: wall-clock seconds spent per second of video
	 * produced, rounded to two places.
	 */
	public static float playbackRate;
	/**
	 * Whole seconds elapsed since the first progress message of the current export.
	 */
	public static long passTime;
	/** 输出视频宽度 **/
	public static int outputVideoWidth;
	/** 输出视频高度 **/
	public static int outputVideoHeight;
	/**
	 * Screen and view limits recorded by getBestOutSize and computeViewSize; the progress handler
	 * logs them.
	 */
	static int screenMaxWidth;
	static int screenMaxHeight;
	static int viewMaxWidth;
	static int viewMaxHeight;
	/**
	 * Ratio of output size to GL view size, set by prepareOutputSize; 1.0 until then.
	 */
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	/**
	 * Cleared for each layer in onRenderBegin and set again when the renderer is not ready, which
	 * marks a seek in progress.
	 */
	public static boolean isSeeking;
	/**
	 * Millisecond position last passed to seekVideo; onVideoSeekComplete stays silent when the
	 * player lands exactly on it.
	 */
	private static int lastSeekTime;
	/**
	 * Gallery folder captured when encoding starts; exportVideo writes the muxed result there.
	 */
	public static String outputPath;
	/** 是否在输出模式 **/
	public static boolean outputMode;
	/** 是否已经开始输出 **/
	public static boolean outputStarted;
	/** 输出Buffer变量 **/
	static ByteBuffer outputBuffer;
	/**
	 * Application context set by the constructor; static, so the last constructed instance wins.
	 */
	public static Context appContext;
	/** 当前主线程Handler **/
	public static Handler uiHandler;
	/**
	 * Set by blockRender when an export begins and cleared by unblockRender.
	 */
	public static boolean renderBlocked;
	/** 输出视频总时长 **/
	public static float totalOutputTime;
	/**
	 * Created lazily in initEffects and reused for every later rebuild.
	 */
	private MoveEffectHelper moveEffectHelper;
	/**
	 * Pending bitmap requests; onRenderBegin uploads their bitmaps into new textures on the render
	 * thread.
	 */
	ClipRequest leftClipRequest;
	ClipRequest rightClipRequest;
	/**
	 * Exactly one of these two views is created, chosen by FxConfig.enableWatermark; getView and
	 * getVideoTrack branch on the same flag.
	 */
	GlSurfaceView previewView = null;
	BackgroundRenderView backgroundView = null;
	/**
	 * Counts the frames skipped after an export starts in watermark mode; onRenderEnd ignores the
	 * first two, and beginOutput resets the count.
	 */
	public int preWormTime = 0;
	/** 后台输出FrameBuffer **/
	FxFrame offscreenBuffer = null;
	/** FxRender渲染执行器 **/
	FxRender playbackController = null;
	/**
	 * Holds the most recent texture built from a clip request bitmap.
	 */
	FxFrame cache = null;
	FxNode currentLayer = null;
	/** 是否需要调节音量 **/
	public boolean isAdjustVolume = false;
	/**
	 * Pool of media pins feeding the track's textures; its allPins list also serves as the bounded
	 * cache of loaded images.
	 */
	MediaPinList effectPool = new MediaPinList();
	VideoTrack trackHolder = null;
	/**
	 * True once encoding has been set up for the current export; it gates one-time encoder setup
	 * and the final progress message.
	 */
	boolean exporting = false;
	/**
	 * Live database given by resetMediaList; initData2 builds from a deep copy of it, never from
	 * this object directly.
	 */
	MediaDatabase2 mediaDatabase = null;
	/** 是否渲染标识变量 **/
	boolean[] renderFlags = null;
	/**
	 * Refilled by splitByTime at the start of every onRenderBegin with the nodes active at that
	 * render time.
	 */
	Vector<FxNode> renderLayers = new Vector<FxNode>();
	Vector<FxNode> overlayLayers = new Vector<FxNode>();
	/**
	 * Zero marks a fresh export; the progress handler then restarts its timers and sets this to 1.
	 */
	float outProgress = 0.0f;
	/** 当前输出时间 **/
	float outputCurrentTime = 0.0f;
	/**
	 * True after a seek or rebuild; the next ready frame forces a time message to the UI and
	 * clears it.
	 */
	boolean seekPending = true;
	/**
	 * Compared with 2 (pause instead of stop at the end) and 7 (leave volume and mute alone) in
	 * onRenderBegin.
	 */
	private int playState = 0;
	private String outputFileName = "";
	Random random = new Random(TimeUtil.timestamp());
	int frameSkip = 0;
	/**
	 * Supplies the database for duration and clip lookup by time, and the clip requests for theme
	 * renderers; onRenderBegin does nothing while it is null.
	 */
	TimelineDataManager timelineProvider = null;
	/**
	 * Re-entry guard for initData2; while set, resetMediaList and nested rebuilds return without
	 * work.
	 */
	private boolean dataInitializing = false;
	/**
	 * When true, resetMediaList always rebuilds with type 9, which turns every clip into a camera
	 * source.
	 */
	private boolean splitMode = false;
	/**
	 * Set when volume entries are rebuilt and cleared after the next volume push in onRenderBegin,
	 * which passes it along so the change is applied.
	 */
	private boolean volumeChanged = false;
	/**
	 * Enables syncing the playhead with the video decoder position for video clips.
	 */
	private boolean videoTimeSync = true;
	/**
	 * Set by initEffects when a partial build needs a full one afterwards; initData2 then starts
	 * reloadClips with reloadType.
	 */
	boolean reloadClipsNeeded = false;
	int reloadType = 0;
	final int renderPassCount = 2;
	/**
	 * Effect index range for a partial build; -1 in either means the whole list.
	 */
	int startClipIndex = -1;
	int endClipIndex = -1;
	/**
	 * Last rotation applied; -1 until setVideoRotation is called, and reapplied after a background
	 * reload.
	 */
	public int videoRotation = -1;
	/**
	 * Result of the last prepareFromMode call; onRenderEnd encodes only when it is true, and a
	 * false value mutes video in preview.
	 */
	boolean outputPrepared = false;
	/**
	 * Asks the next onRenderBegin to clear the video render targets once.
	 */
	boolean renderResetRequested = false;
	boolean seekMoving = false;
	boolean seekFinished = false;
	/**
	 * Playhead time last sent to the UI; time messages are only sent when the playhead is not
	 * behind it, so the slider does not jump back.
	 */
	float lastRenderTime = 0;
	float seekStartTime = 0;
	/**
	 * Cleared at the start of every onRenderBegin.
	 */
	public boolean renderBlocking = false;

	/** 导出进度回调 **/
	Handler progressHandler = new Handler() {
		// Wall-clock time of the first progress message in an export; passTime and playbackRate
		// are measured from it.
		long lastCheckTime = 0;
		// Latched once 100 has been forwarded outside encoding, so later messages return early.
		boolean progressDone = false;
		// Last forwarded percentage; repeats are dropped.
		int lastProgress = 0;
		// Time of the last accepted message, used for the 150 ms throttle.
		long lastUpdateTime = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only values from 0 to 100 count as percentages; anything else is ignored.
			if (msg.what > 100 || msg.what < 0) {
				return;
			}
			// Any other value that arrives within 150 ms of the last accepted one is dropped.
			long currentTime = TimeUtil.nowMillis();
			// progress 0 and 100 are never throttled
			if ((currentTime - lastUpdateTime <= 150L)
					&& (msg.what != 100 && msg.what != 0)) {
				return;
			}
			lastUpdateTime = currentTime;
			// outProgress is reset to 0 by beginOutput, so the first message of a new export
			// restarts the clock and clears the latch and last value.
			if (outProgress == 0.0f) {
				lastCheckTime = TimeUtil.nowMillis();
				outProgress = 1.0f;
				progressDone = false;
				lastProgress = 0;
			}
			if (progressDone) {
				return;
			}
			String logStr = "";
			if (FxConfig.isSaveEnabled(appContext) || FxConfig.hasPermission(appContext)) {
				// Example: 20 s of wall time for 10 s of output gives 20000 / 10000 = 2.0, logged
				// as "rate:1-2.0"; before any output time exists the rate is 0.
				playbackRate = FloatRounder.round(outputCurrentTime != 0.0f
						? (TimeUtil.nowMillis() - lastCheckTime) / (outputCurrentTime * 1000.0f)
						: 0.0f, 2, 0);
				passTime = (TimeUtil.nowMillis() - lastCheckTime) / 1000L;
				// Size of the clip under the playhead, or 0*0 between clips, for the diagnostic
				// text.
				int[] clipSize = getClipSizeAt(playbackController.getCurrentTime());
				String romType;
				int romCount;
				// With the second storage selected, both storage rows are listed and free space is
				// queried with a count of 2.
				if (VideoEditorApplication.isSecondStorageSelected()) {
					romType = "\nRomType:Internal Storage" + "\nRomType:External Storage";
					romCount = 2;
				} else {
					romType = "\nRomType:Internal Storage";
					romCount = 1;
				}
				// If gathering any detail throws, logStr stays empty and only the stack trace is
				// printed.
				try {
					long freeSize = Tools.getSdCardFreeSize(romCount);
					logStr = "progress:" + msg.what + "/100"
							+ "\nTime/totalTime:"
							+ FloatRounder.round(outputCurrentTime > totalOutputTime ? outputCurrentTime - 0.04f : outputCurrentTime, 2, 0)
							+ "/" + FloatRounder.round(totalOutputTime, 2, 0)
							+ "\npassTime:" + passTime
							+ "\nrate:1-" + playbackRate
							+ "\nframeCnt:" + frameCount
							+ "\nphoneScreen[w*h]:" + screenMaxWidth + "*" + screenMaxHeight
							+ "\nopenGLView[w*h]:" + viewMaxWidth + "*" + viewMaxHeight
							+ "\noutputVideo[w*h]:" + outputVideoWidth + "*" + outputVideoHeight
							+ "\nclip[w*h]:" + clipSize[0] + "*" + clipSize[1]
							+ "\nRamAvaiMem:" + DeviceUtil.getAvailMemoryText(appContext)
							+ romType
							+ "\nRomFreeSize:" + FileUtil.formatSize(freeSize, 1073741824L)
							+ "\nvideoDecFmtIsRGB24OrNot:" + GlEnvironment.unpackAlignment
							+ "\nisHardWareEncode:" + FxConfig.useLegacy
							+ "\nisHardWareDecode:" + FxConfig.enableHardwareDecode
							+ "\nvideoMatrixIsNormalOrNot:" + FxConfig.enableDenoise + ":" + FxConfig.frameSkipCount;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The diagnostic toast only appears when saving is enabled; with only the
				// permission flag it is just logged.
				if (FxConfig.isSaveEnabled(appContext)) {
					ToastUtil.showToastGravity(logStr, 80);
				}
				Logger.logInfo("MyView", logStr);
			}

			Logger.logInfo("MyView", "lastProgress:" + lastProgress
					+ " msg.what:" + msg.what);
			// Forwarding happens only when the percentage has changed since the last message.
			if (lastProgress == msg.what) {
				return;
			}
			lastProgress = msg.what;
			// Both branches post message 21 with state 0 and the percentage; the first also
			// latches progressDone, so nothing after 100 gets through once encoding is no longer
			// marked active.
			if (msg.what == 100 && !progressDone && !exporting) {
				progressDone = true;
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				message.what = 21;
				bundle.putInt("state", 0);
				bundle.putInt("progress", msg.what);
				message.setData(bundle);
				uiHandler.sendMessage(message);
			} else {
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				message.what = 21;
				bundle.putInt("state", 0);
				bundle.putInt("progress", msg.what);
				message.setData(bundle);
				uiHandler.sendMessage(message);
			}
		}
	};

	/**
	 * VideoRenderView构造函数
	 *
	 * @param context
	 * @param ui_handler
	 *            主线程Handler
	 */
	public VideoRenderView(Context context, Handler ui_handler) {
		// The export flags are static and outlive instances, so every new view starts from a known
		// preview state.
		appContext = VideoEditorApplication.getInstance().getApplicationContext();
		outputMode = false;
		outputStarted = false;
		Logger.logInfo("MyView", "Set MyView.outPutMode----E = " + outputMode);
		exportEnded = false;
		encodeFrameNotEnded = true;
		Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----8 = " + encodeFrameNotEnded);
		// Without the watermark flag, a GlSurfaceView plus an FxFrame for pixel readback is used;
		// otherwise a BackgroundRenderView reads into the static outputBuffer, which is allocated
		// only once per process.
		if (!FxConfig.enableWatermark) {
			previewView = new GlSurfaceView(context);
			offscreenBuffer = new FxFrame();
		} else {
			backgroundView = new BackgroundRenderView(context);
			if (outputBuffer == null) {
				// Format 1 uses 2 bytes per pixel and any other format uses 4; the area is the
				// larger of screenWidth squared and previewHeightSd times previewHeightHd, plus
				// 128 bytes.
				if (FxFrame.pixelFormat == 1) {
					if (VideoEditorApplication.screenWidth * VideoEditorApplication.screenWidth <= FxConfig.previewHeightSd * FxConfig.previewHeightHd) {
						outputBuffer = ByteBuffer
								.allocateDirect(FxConfig.previewHeightSd * FxConfig.previewHeightHd * 2 + 128).order(ByteOrder.nativeOrder());
						Logger.logInfo("MyView", "outbuf is allocated size " + FxConfig.previewHeightSd + " x " + FxConfig.previewHeightHd + "16bit");
					} else {
						outputBuffer = ByteBuffer
								.allocateDirect(VideoEditorApplication.screenWidth * VideoEditorApplication.screenWidth * 2 + 128).order(ByteOrder.nativeOrder());
						Logger.logInfo("MyView", "outbuf is allocated size " + VideoEditorApplication.screenWidth + " x " + VideoEditorApplication.screenWidth + "16bit");
					}
				} else {
					if (VideoEditorApplication.screenWidth * VideoEditorApplication.screenWidth <= FxConfig.previewHeightSd * FxConfig.previewHeightHd) {
						outputBuffer = ByteBuffer.allocateDirect(FxConfig.previewHeightSd * FxConfig.previewHeightHd * 4 + 128).
								order(ByteOrder.nativeOrder());
						Logger.logInfo("MyView", "outbuf is allocated size " + FxConfig.previewHeightSd + " x " + FxConfig.previewHeightHd + "32bit");
					} else {
						outputBuffer = ByteBuffer.allocateDirect(VideoEditorApplication.screenWidth * VideoEditorApplication.screenWidth * 4 + 128).
								order(ByteOrder.nativeOrder());
						Logger.logInfo("MyView", "outbuf is allocated size " + VideoEditorApplication.screenWidth + " x " + VideoEditorApplication.screenWidth + "16bit");
					}
				}
			}
		}
		// Static, so every static callback such as onVideoPrepared posts to the handler of the
		// last constructed view.
		uiHandler = ui_handler;
		if (!FxConfig.enableWatermark) {
			// In watermark mode the render callback is registered now; otherwise initData2
			// registers it before the first build.
			playbackController = previewView.getRender();
		} else {
			playbackController = backgroundView.getRender();
			if (playbackController != null) {
				playbackController.setRenderProcess(this);
			}
		}
		Logger.logInfo("MyView", "themeTest filepath = " + GalleryPaths.getGalleryRootDir());
	}

	public View getView() {
		if (!FxConfig.enableWatermark) {
			return previewView;
		}
		return backgroundView;
	}

	public static void blockRender() {
		renderBlocked = true;
	}

	public static void unblockRender() {
		renderBlocked = false;
	}

	/**
	 * 释放预览的背景视图
	 */
	public void releaseBackgroundView() {
		// Only the watermark path owns a background view; after release getView and getVideoTrack
		// return null.
		if (true == FxConfig.enableWatermark && backgroundView != null) {
			backgroundView.release();
			backgroundView = null;
			Logger.logInfo("MyView", "backgroundView is to be released!");
		}
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setTimelineProvider(TimelineDataManager testClass) {
		timelineProvider = testClass;
	}

	public MediaDatabase2 getMediaDatabase() {
		return mediaDatabase;
	}

	public void resetMediaList(MediaDatabase2 listCLipItems, boolean refresh, int effect_type, boolean isThread) {
		// Rebuilding is skipped entirely while a build is running, so the new database is not even
		// stored.
		Logger.logInfo("MainActivity", "resetMediaList refresh:" + refresh + " mutex_init_data:" + dataInitializing + " isThread:" + isThread);
		if (!dataInitializing) {
			mediaDatabase = listCLipItems;
			if (mediaDatabase == null) {
				Logger.logInfo("MainActivity", "mMediaDatabase ==null ");
			} else {
				Logger.logInfo("MainActivity", "mMediaDatabase !=null ");
			}
			// Zeroing the total forces onRenderBegin to read the new duration and post it to the
			// UI.
			if (refresh) {
				totalOutputTime = 0.0f;
				Logger.logInfo("", "INITDATA--DO");
				if (!splitMode) {
					initData2(effect_type, isThread);
				} else {
					initData2(9, isThread);
				}
				// Forces the next ready frame to send a fresh time message.
				seekPending = true;
			} else {
				// Without refresh, only the database reference changes; the track is left as it
				// is.
				dataInitializing = false;
			}
		}
	}

	/**
	 * 设置需要渲染的片段范围
	 */
	public void setClipRange(int start, int end) {
		// An empty or inverted range is widened to one effect, e.g. (3, 3) becomes (3, 4).
		if (end <= start) {
			end = start + 1;
		}
		startClipIndex = start;
		endClipIndex = end;
	}

	private void initStickers(VideoTrack videoTrack, MediaDatabase2 mediaDatabase, int effectType) {
		// Adds one canvas node per sticker entry in the category given by effectType; other type
		// values add nothing.
		Logger.logInfo("MyView", "initSticker begin~ effectId:" + effectType);
		ArrayList<FxStickerEntity> stickerEntityList;
		switch (effectType) {
		case 5:
			stickerEntityList = mediaDatabase.getStickerList();
			break;
		case 20:
			stickerEntityList = mediaDatabase.getDrawStickerList();
			break;
		case 21:
			stickerEntityList = mediaDatabase.getWaterMarkStickerList();
			break;
		case 22:
			stickerEntityList = mediaDatabase.getThemeStickerList();
			break;
		default:
			stickerEntityList = null;
			break;
		}
		if (stickerEntityList != null) {
			for (FxStickerEntity stickerEntity : stickerEntityList) {
				// An entry is used when its path names an existing file, or when its resource id
				// is above 0 whatever the path.
				if (stickerEntity.path != null && FileUtil.fileExists(stickerEntity.path) || stickerEntity.resId > 0) {
					ShaderEffect layerEffect = FxManager.getFx(appContext, effectType);
					FxNode stickerClip = new FxNode(layerEffect,
							stickerEntity.startTime, stickerEntity.endTime);
					Logger.logInfo("MyView", "WEATHERCANVAS");
					// All parameters go in as strings; as in initText, the list closes with an
					// "end" entry whose value is null.
					stickerClip.addStringParam(layerEffect, -1, "isFadeShow", "0");
					stickerClip.addStringParam(layerEffect, -1, "stickerName", stickerEntity.resName);
					stickerClip.addStringParam(layerEffect, -1, "stickerPath", stickerEntity.path);
					stickerClip.addStringParam(layerEffect, -1, "stickerResId", "" + stickerEntity.resId);
					stickerClip.addStringParam(layerEffect, -1, "stickerRotation", "" + stickerEntity.stickerRotation);
					stickerClip.addStringParam(layerEffect, -1, "stickerWidth", "" + stickerEntity.stickerWidth);
					stickerClip.addStringParam(layerEffect, -1, "stickerHeight", "" + stickerEntity.stickerHeight);
					stickerClip.addStringParam(layerEffect, -1, "stickerPosX", "" + stickerEntity.stickerPosX);
					stickerClip.addStringParam(layerEffect, -1, "stickerPosY", "" + stickerEntity.stickerPosY);
					stickerClip.addStringParam(layerEffect, -1, "stickerStartTime", "" + stickerEntity.startTime);
					stickerClip.addStringParam(layerEffect, -1, "stickerEndTime", "" + stickerEntity.endTime);
					// Category 22 is always animated; other categories are gif only for file-based
					// entries whose extension is gif in any case, and png otherwise.
					if (22 == effectType) {
						stickerClip.addStringParam(layerEffect, -1, "stickerType", "gif");
					} else if (stickerEntity.resId == 0 && stickerEntity.path != null
							&& FileUtil.getExtension(stickerEntity.path).toLowerCase().equals("gif")) {
						stickerClip.addStringParam(layerEffect, -1, "stickerType", "gif");
					} else {
						stickerClip.addStringParam(layerEffect, -1, "stickerType", "png");
					}
					if (20 == effectType) {
						stickerClip.addStringParam(layerEffect, -1, "doodleOrNot", "1");
					} else {
						stickerClip.addStringParam(layerEffect, -1, "doodleOrNot", "0");
					}
					stickerClip.addStringParam(layerEffect, -1, "end", null);
					// The layer index comes from the category, so sortCanvasNodes stacks the
					// categories in a fixed order.
					stickerClip.setLayer(FxManager.getFxCategoryIndex(effectType));
					videoTrack.addCanvas(stickerClip);
				}
			}
		}
		Logger.logInfo("MyView", "initSticker end~");
	}

	private void initVolume(VideoTrack videoTrack, MediaDatabase2 mediaDatabase, int effectType) {
		// Two volume models are chosen by FxConfig.enableAntialias: timed entries in
		// VolumeManager, or one fixed video volume on every file pin.
		Logger.logInfo("MyView", "initVolume begin~ type:" + effectType);
		if (FxConfig.enableAntialias) {
			// When volume adjustment is on, gaps in music coverage are filled with a looping blank
			// track so that every moment of the timeline has a music entry.
			if (isAdjustVolume && mediaDatabase != null) {
				if (mediaDatabase.isVideosMuteAdjustVolume) {
					mediaDatabase.isVideosMute = false;
				}
				ArrayList<MusicEntity> musics = mediaDatabase.getMusicList();
				// Both names hold the result of getMusicList; the loop reads musics by index up to
				// the size taken before any blank is added.
				ArrayList<MusicEntity> audios = mediaDatabase.getMusicList();
				if (musics != null && musics.size() > 0) {
					// 在没有配乐的部分插入空白音频
					int musicsLenght = musics.size();
					float mTotalTime = mediaDatabase.getDuration();
					float mlastEntityEndTime = 0;
					for (int i = 0; i < musicsLenght; i++) {
						// Example: total 30 s with music at 5–12 s and 15–20 s adds blanks at 0–5,
						// 12–15 and 20–30 s; gaps of 0.1 s or less are left alone.
						if (mlastEntityEndTime + 0.1f < musics.get(i).gVideoStartTime) {
							float mlastEntityStartTime = musics.get(i).gVideoStartTime;
							MusicEntity blankMusicEntity = new MusicEntity();
							blankMusicEntity.gVideoStartTime = mlastEntityEndTime;
							blankMusicEntity.gVideoEndTime = mlastEntityStartTime;
							blankMusicEntity.srcPath = GalleryPaths.getBlankAacPath();
							blankMusicEntity.dstPath = blankMusicEntity.srcPath;
							blankMusicEntity.loop = true;
							blankMusicEntity.musicDuration = 60.0f;
							blankMusicEntity.musicVolume = 100;
							blankMusicEntity.videoVolume = 0;
							audios.add(blankMusicEntity);
							mlastEntityEndTime = musics.get(i).gVideoEndTime;
						} else {
							mlastEntityEndTime = musics.get(i).gVideoEndTime;
						}
						// 最后一段之后还小于总时长则添加结尾空白部分
						if (i == musicsLenght - 1 && musics.get(i).gVideoEndTime + 0.1f < mTotalTime) {
							mlastEntityEndTime = musics.get(i).gVideoEndTime;
							MusicEntity blankMusicEntity = new MusicEntity();
							blankMusicEntity.gVideoStartTime = mlastEntityEndTime;
							blankMusicEntity.gVideoEndTime = mTotalTime;
							blankMusicEntity.srcPath = GalleryPaths.getBlankAacPath();
							blankMusicEntity.dstPath = blankMusicEntity.srcPath;
							blankMusicEntity.loop = true;
							blankMusicEntity.musicDuration = 60.0f;
							blankMusicEntity.musicVolume = 100;
							blankMusicEntity.videoVolume = 0;
							audios.add(blankMusicEntity);
						}
					}
					// The blanks were appended at the end, so the list is sorted again with
					// TimeComparator(1).
					Collections.sort(audios, new TimeComparator(1));
				}
			}

			// Makes the next volume push in onRenderBegin apply even if the volume values look
			// unchanged.
			volumeChanged = true;

			VolumeManager mer = VolumeManager.getInstance();
			mer.setTimeline(this);
			// Only these rebuild types clear VolumeManager; music goes in as channel 2 and voice
			// as channel 3, with times in milliseconds (1.5 s becomes 1500).
			if (5 == effectType || effectType == 0 || 10 == effectType) {
				mer.clearAll();
				ArrayList<MusicEntity> audios = mediaDatabase.getMusicList();
				if (audios != null && audios.size() > 0) {
					// 添加配乐
					for (MusicEntity entity : audios) {
						VolumeEntity volume = new VolumeEntity();
						volume.path = entity.srcPath;
						volume.startTime = (int) (entity.gVideoStartTime * 1000);
						volume.endTime = (int) (entity.gVideoEndTime * 1000);
						volume.volume = entity.musicVolume;
						mer.addVolume(volume, 2);
					}
				}

				// 添加录音
				ArrayList<VoiceEntity> voices = mediaDatabase.getVoiceList();
				if (voices != null && voices.size() > 0) {
					for (VoiceEntity entity : voices) {
						VolumeEntity volume = new VolumeEntity();
						volume.path = entity.srcPath;
						volume.startTime = (int) (entity.gVideoStartTime * 1000);
						volume.endTime = (int) (entity.gVideoEndTime * 1000);
						volume.volume = entity.voiceVolume;
						mer.addVolume(volume, 3);
					}
				}
			}
		} else {
			// Example: if the last music entry has videoVolume 80, every file pin gets 0.8; with
			// no music the last voice entry decides, then the last sound entry, and with none of
			// them the volume is 1.0.
			ArrayList<MediaPin> pins = effectPool.getFilePins();
			if (pins != null) {
				int nSize = pins.size();
				for (int i = 0; i < nSize; i++) {
					float videoVolume = -1.0f;
					MediaPin pin = pins.get(i);
					ArrayList<MusicEntity> audios = mediaDatabase.getMusicList();
					if (audios != null && audios.size() > 0) {
						videoVolume = audios.get(audios.size() - 1).videoVolume / 100.0f;
					} else {
						ArrayList<VoiceEntity> voices = mediaDatabase.getVoiceList();
						if (voices != null && voices.size() > 0) {
							int n = voices.size();
							if (n > 0) {
								videoVolume = voices.get(n - 1).videoVolume / 100.0f;
							}
						} else {
							ArrayList<SoundEntity2> sounds = mediaDatabase.getSoundList();
							if (sounds != null && sounds.size() > 0) {
								int n = sounds.size();
								if (n > 0) {
									videoVolume = sounds.get(n - 1).videoVolume / 100.0f;
								}
							}
						}
					}
					if (videoVolume >= 0) {
						pin.setVideoVolume(videoVolume, true);
					} else {
						pin.setVideoVolume(1.0f, true);
					}
				}
			}
		}
		Logger.logInfo("MyView", "initVolume end~ ");
	}

	private void initText(VideoTrack videoTrack,
			MediaDatabase2 mediaDatabase) {
		Logger.logInfo("MyView", "initText begin~ ");
		ArrayList<TextEntity2> texts = mediaDatabase.getTextList();
		if (texts != null) {
			for (TextEntity2 text : texts) {
				ShaderEffect layerEffect = FxManager.getFx(appContext, 4);
				FxNode textClip = new FxNode(layerEffect, text.startTime,
						text.endTime);
				textClip.addStringParam(layerEffect, -1, "isFadeShow", "0");
				textClip.addStringParam(layerEffect, -1, "title", text.content);
				textClip.addStringParam(layerEffect, -1, "rotation", "" + text.textRotation);
				textClip.addStringParam(layerEffect, -1, "textSize", "" + text.textSize);
				textClip.addStringParam(layerEffect, -1, "color", "" + text.textColor);
				textClip.addStringParam(layerEffect, -1, "textPosX", "" + text.textPosX);
				textClip.addStringParam(layerEffect, -1, "textPosY", "" + text.textPosY);
				textClip.addStringParam(layerEffect, -1, "textFontType", "" + text.textFontType);
				textClip.addStringParam(layerEffect, -1, "textFontSize", "" + text.textFontSize);
				textClip.addStringParam(layerEffect, -1, "scale", "" + text.scale);
				textClip.addStringParam(layerEffect, -1, "textStartTime", "" + text.startTime);
				// Example: drag points (1.0, 2.0, 100, 200) and (2.0, 3.0, 150, 220) give
				// "1.0_2.0_100_200,2.0_3.0_150_220,"; null points are skipped.
				if (text.moveDragList.size() > 0) {
					// 拖动轨迹: startTime_endTime_posX_posY,...
					StringBuffer sb = new StringBuffer();
					for (FxMoveDragEntity entity : text.moveDragList) {
						if (entity == null) {
							continue;
						}
						sb.append(entity.startTime);
						sb.append("_");
						sb.append(entity.endTime);
						sb.append("_");
						sb.append(entity.posX);
						sb.append("_");
						sb.append(entity.posY);
						sb.append(",");
					}
					textClip.addStringParam(layerEffect, -1, "textMoveStr", sb.toString());
				} else {
					// An empty string is passed when there are no drag points.
					textClip.addStringParam(layerEffect, -1, "textMoveStr", "");
				}
				textClip.addStringParam(layerEffect, -1, "end", null);
				textClip.setLayer(FxManager.getFxCategoryIndex(4));
				videoTrack.addCanvas(textClip);
			}
		}
		Logger.logInfo("MyView", "initText end~ ");
	}

	private void initEffects(VideoTrack videoTrack,
			MediaDatabase2 mediaDatabase, int effectType) {
		Logger.logInfo("MyView", "initEffects begin~ type:" + effectType);
		ArrayList<EffectEntity> effects = mediaDatabase.getEffectList();
		if (effects != null) {
			int size = effects.size();
			int startIndex;
			int endIndex;
			if (startClipIndex != -1 && endClipIndex != -1) {
				startIndex = startClipIndex;
				endIndex = endClipIndex;
			} else {
				endIndex = size;
				startIndex = 0;
			}
			int i = startIndex;
			while (i < endIndex) {
				try {
					EffectEntity entity = effects.get(i);
					// Type 9 forces every first clip to a camera source and attaches only texture
					// slot 0.
					if (9 == effectType) {
						entity.clipEntity0.type = MediaType.Camera;
						MediaPin orgTextureArr = effectPool.createPin(entity.clipEntity0);
						ShaderEffect layerEffect = FxManager.getFx(appContext, entity.effectID);
						FxNode newClip = new FxNode(layerEffect,
								entity.startTime, entity.endTime);
						if (orgTextureArr != null) {
							newClip.setTexture(0, orgTextureArr.getRenderer());
							if (entity.clipEntity0.hasFiterEffect) {
								newClip.setInput(0, FxManager.getFx(appContext, entity.clipEntity0.fiterEffectID));
							}
							videoTrack.addTrack(newClip);
						}
					} else {
						MediaClipEntity clipEntity0 = entity.clipEntity0;
						MediaPin orgTextureArr1 = null;
						MediaPin orgTextureArr0;
						if (clipEntity0 != null) {
							// Only in a partial build: a reload is flagged when the first entry's
							// clip has no pin yet and the list has at least two entries, or when
							// the range stops before the list ends.
							if (i == startIndex && size >= 2 && effectPool.findFilePin(entity.clipEntity0) == null
									&& startClipIndex != -1 && endClipIndex != -1
									|| size > endIndex && startClipIndex != -1 && endClipIndex != -1) {
								// 需要重新加载
								reloadClipsNeeded = true;
								reloadType = 0;
							}
							// createPin is expected to return the pin for the clip; bitmapUpdated
							// is cleared so the image cache treats it as not yet loaded.
							orgTextureArr0 = effectPool.createPin(entity.clipEntity0);
							orgTextureArr0.bitmapUpdated = false;
							// Same volume priority as initVolume: last music entry, else last
							// voice, else last sound, else 1.0.
							float videoVolume = -1.0f;
							ArrayList<MusicEntity> audios = mediaDatabase.getMusicList();
							if (audios != null && audios.size() > 0) {
								videoVolume = audios.get(audios.size() - 1).videoVolume / 100.0f;
							} else {
								ArrayList<VoiceEntity> voices = mediaDatabase.getVoiceList();
								if (voices != null && voices.size() > 0) {
									int n = voices.size();
									if (n > 0) {
										videoVolume = voices.get(n - 1).videoVolume / 100.0f;
									}
								} else {
									ArrayList<SoundEntity2> sounds = mediaDatabase.getSoundList();
									if (sounds != null && sounds.size() > 0) {
										int n = sounds.size();
										if (n > 0) {
											videoVolume = sounds.get(n - 1).videoVolume / 100.0f;
										}
									}
								}
							}
							if (videoVolume >= 0) {
								orgTextureArr0.setVideoVolume(videoVolume, false);
							} else {
								orgTextureArr0.setVideoVolume(1.0f, false);
							}
						} else {
							orgTextureArr0 = null;
						}
						if (entity.clipEntity1 != null) {
							orgTextureArr1 = effectPool.createPin(entity.clipEntity1);
						}
						ShaderEffect layerEffect;
						// Mode 1 loads a theme renderer from the entry's path; effect id 0 with a
						// theme and a picture-in-picture entry loads that path instead; every
						// other case is looked up by effect id.
						if (1 == entity.effectMode) {
							layerEffect = FxManager.getFxFromU3dPath2(entity.effectPath);
							Logger.logInfo("MyView", "U3D_TEST TRANS_PATH:" + entity.effectPath);
							if (layerEffect != null) {
								((ThemeRenderer) layerEffect).setClipRequests(
										timelineProvider.getClipRequest(true),
										timelineProvider.getClipRequest(false));
							}
						} else if (entity.effectID == 0) {
							if (mediaDatabase.getThemeU3D() != null
									&& entity.clipEntity0.u3dEffectEntityPinP != null) {
								layerEffect = FxManager.getFxFromU3dPath2(entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
								Logger.logInfo("MyView", "U3D_TEST PINP_PATH:" + entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
								if (layerEffect != null) {
									((ThemeRenderer) layerEffect).setClipRequests(
											timelineProvider.getClipRequest(true),
											timelineProvider.getClipRequest(false));
								}
							} else {
								layerEffect = FxManager.getFx(appContext, entity.effectID);
							}
						} else {
							layerEffect = FxManager.getFx(appContext, entity.effectID);
						}
						// If no effect can be made, the loop stops and later entries get no nodes.
						if (layerEffect == null) {
							break;
						}

						Logger.logInfo("MyView", "MyView startTime:" + entity.startTime + " endTime:" + entity.endTime);
						FxNode newClip = new FxNode(layerEffect, entity.startTime, entity.endTime);
						// With a source pin the node is a track node with up to two textures, each
						// with its own optional filter; without one it becomes a canvas layer
						// placed by its effect's category.
						if (orgTextureArr0 != null) {
							newClip.setTexture(0, orgTextureArr0.getRenderer());
							if (entity.clipEntity0.hasFiterEffect) {
								newClip.setInput(0, FxManager.getFx(appContext, entity.clipEntity0.fiterEffectID));
							}
							if (orgTextureArr1 != null) {
								newClip.setTexture(1, orgTextureArr1.getRenderer());
								if (entity.clipEntity1.hasFiterEffect) {
									newClip.setInput(1, FxManager.getFx(appContext, entity.clipEntity1.fiterEffectID));
								}
							}
							videoTrack.addTrack(newClip);
						} else {
							newClip.setLayer(FxManager.getFxCategoryIndex(entity.effectID));
							videoTrack.addCanvas(newClip);
						}
						// During a partial build that needs a reload, the loop stops after index
						// 1, leaving the rest to the full rebuild started by initData2.
						if (reloadClipsNeeded && startClipIndex != -1
								&& endClipIndex != -1 && i == 1) {
							break;
						}

						// Move effects are prepared for the first six entries from the start index
						// and, if no reload is pending, for the last one.
						if (FxConfig.enableLogging) {
							if (moveEffectHelper == null) {
								moveEffectHelper = new MoveEffectHelper();
							}

							if (i <= startIndex + 5
									|| !reloadClipsNeeded && i == endIndex - 1) {
								try {
									// The theme's moveType wins when non-zero; otherwise the
									// title's move maps RANDOM to 1, RANDOM_NOT_SQUARE to 2 and
									// ALLLEFT to 3, and anything else gives 0.
									int type;
									if (mediaDatabase.getThemeU3D() != null
											&& mediaDatabase.getThemeU3D().moveType != 0) {
										type = mediaDatabase.getThemeU3D().moveType;
									} else if (mediaDatabase.getTitle() != null
											&& mediaDatabase.getTitle().getMove() != FxTitleEntity.Move.NONE) {
										switch (mediaDatabase.getTitle().getMove()) {
										case RANDOM:
											type = 1;
											break;
										case RANDOM_NOT_SQUARE:
											type = 2;
											break;
										case ALLLEFT:
											type = 3;
											break;
										default:
											type = 0;
											break;
										}
									} else {
										type = 0;
									}
									MoveEffectHelper.prepareTracks(moveEffectHelper, getVideoTrack(),
											effectPool, type);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					i++;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		Logger.logInfo("MyView", "initEffects end~ ");
	}

	private VideoTrack getVideoTrack() {
		// Returns the track of whichever view the watermark flag selects, or null once that view
		// is gone.
		if (!FxConfig.enableWatermark) {
			if (previewView == null) {
				return null;
			}
			return previewView.getVideoTrack();
		}
		if (backgroundView == null) {
			return null;
		}
		return backgroundView.getVideoTrack();
	}

	/**
	 * 初始化数据源
	 */
	public void initData2(int effectType, boolean isThread) {
		Logger.logInfo("MyView", "initData begin~");
		Logger.logInfo("MyView", "initData(int type, boolean isThread) | type=" + effectType + " isThread:" + isThread);
		// Nested or concurrent calls return at once; every exit below clears the flag again.
		if (dataInitializing) {
			Logger.logInfo("MyView", "MyView.initData return-1");
			return;
		}
		dataInitializing = true;
		if (mediaDatabase == null) {
			Logger.logInfo("MyView", "MyView.initData return-2");
			dataInitializing = false;
			return;
		}
		// The track is built from a snapshot, so later edits to the live database change nothing
		// until the next rebuild.
		MediaDatabase2 mediaDatabase = this.mediaDatabase.deepCopy();
		if (mediaDatabase == null) {
			Logger.logInfo("MyView", "MyView.initData return-3");
			dataInitializing = false;
			return;
		}

		VideoTrack videoTrack = getVideoTrack();
		if (videoTrack == null || playbackController == null) {
			Logger.logInfo("MyView", "MyView.initData return-4");
			dataInitializing = false;
			return;
		}
		// Rebuilding registers this object as the render callback, which the non-watermark path
		// has no other place to do.
		playbackController.setRenderProcess(this);

		// Chooses what is removed before adding: 0 and unknown types reset the whole track, 5
		// keeps every node, 1/4/6/7 remove one category, and 8/10 remove several, reset the track
		// and clear decoder file paths.
		switch (effectType) {
		case 0:
			videoTrack.reset();
			break;
		case 1:
			videoTrack.removeCanvasNodes(4);
			videoTrack.removeEffectNodes(4);
			break;
		case 4:
			videoTrack.removeCanvasNodes(5);
			videoTrack.removeEffectNodes(5);
			break;
		case 5:
			break;
		case 6:
			videoTrack.removeCanvasNodes(20);
			videoTrack.removeEffectNodes(20);
			break;
		case 7:
			videoTrack.removeCanvasNodes(21);
			videoTrack.removeEffectNodes(21);
			break;
		case 8:
		case 10:
			videoTrack.removeCanvasNodes(4);
			videoTrack.removeEffectNodes(4);
			videoTrack.removeCanvasNodes(5);
			videoTrack.removeEffectNodes(5);
			videoTrack.removeCanvasNodes(20);
			videoTrack.removeEffectNodes(20);
			videoTrack.removeCanvasNodes(46);
			videoTrack.removeEffectNodes(46);
			videoTrack.removeCanvasNodes(21);
			videoTrack.removeEffectNodes(21);
			videoTrack.removeCanvasNodes(22);
			videoTrack.removeEffectNodes(22);
			videoTrack.reset();
			resetVideoFilePath();
			break;
		default:
			videoTrack.reset();
			break;
		}

		Logger.logInfo("MYVEIW", "WEATHERCANVAS");
		// Which categories are added per type: doodle stickers for 0, 9, 6, 10; stickers for 0, 9,
		// 4, 10; text for 0, 9, 1, 10; volume for 5, 0, 10; watermark stickers for 0, 9, 7, 8;
		// effects for 0, 9, 2, 8, 10.
		if (effectType == 0 || 9 == effectType || 6 == effectType || 10 == effectType) {
			initStickers(videoTrack, mediaDatabase, 20);
		}
		if (effectType == 0 || 9 == effectType || 4 == effectType || 10 == effectType) {
			initStickers(videoTrack, mediaDatabase, 5);
		}
		if (effectType == 0 || 9 == effectType || 1 == effectType || 10 == effectType) {
			initText(videoTrack, mediaDatabase);
		}
		if (5 == effectType || effectType == 0 || 10 == effectType) {
			initVolume(videoTrack, mediaDatabase, effectType);
		}
		if (effectType == 0 || 9 == effectType || 7 == effectType || 8 == effectType) {
			initStickers(videoTrack, mediaDatabase, 21);
		}
		if (effectType == 0 || 9 == effectType || 2 == effectType || 8 == effectType || 10 == effectType) {
			initEffects(videoTrack, mediaDatabase, effectType);
		}
		// Sorting after every category is added gives canvas layers a stable draw order.
		videoTrack.sortCanvasNodes();

		// A build run off the UI thread reports with message 49 and its type.
		if (isThread) {
			Logger.logInfo("MyView", "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
			Message message = new Message();
			message.what = 49;
			message.obj = effectType;
			uiHandler.sendMessage(message);
		}

		// The flags and range are cleared before reloadClips, so its full rebuild on another
		// thread passes the re-entry guard; otherwise message 47 reports completion.
		if (reloadClipsNeeded && startClipIndex != -1 && endClipIndex != -1) {
			Logger.logInfo("MyView", "MyView.initData need reload clips~ isThread:" + isThread);
			dataInitializing = false;
			reloadClipsNeeded = false;
			startClipIndex = -1;
			endClipIndex = -1;
			reloadClips();
		} else {
			Logger.logInfo("MyView", "MyView.initData reload clips finished~ isThread:" + isThread);
			dataInitializing = false;
			Message message = new Message();
			message.what = 47;
			uiHandler.sendMessage(message);
		}

		dataInitializing = false;
		// VideoCreator receives the same snapshot the track was built from.
		VideoCreator.init(mediaDatabase, uiHandler);
		Logger.logInfo("MyView", "initData end~");
	}

	// 设置当前视频角度
	public void setVideoRotation(int rotation) {
		// Stored so reloadClips can apply it again after a background rebuild.
		videoRotation = rotation;
		VideoTrack videoTrack = getVideoTrack();
		if (videoTrack != null) {
			videoTrack.applyTextureLevel(appContext, rotation);
		}
	}

	// 获取当前视频角度
	public int getVideoRotation() {
		return videoRotation;
	}

	public void setVideoMute(boolean state, boolean muteAll) {
		Logger.logInfo("setVideoVol", "MyView.setVideoMuteExt mute:" + state + " force:" + muteAll);
		// Applies to the video pins behind either texture slot of the layers from the last split;
		// a failure while walking the layers is only printed.
		if (renderLayers == null) {
			return;
		}
		try {
			int size = renderLayers.size();
			for (int i = 0; i < size; ++i) {
				FxNode layer = renderLayers.get(i);
				FxFrame clip0 = layer.getTexture(0);
				FxFrame clip1 = layer.getTexture(1);
				MediaPin clipTexture0 = effectPool.findPinByEffect(clip0);
				MediaPin clipTexture1 = effectPool.findPinByEffect(clip1);
				if (clipTexture0 != null && clipTexture0.getMediaType() == MediaType.Video) {
					clipTexture0.setVideoMuteExt(state, muteAll);
				}
				if (clipTexture1 != null && clipTexture1.getMediaType() == MediaType.Video) {
					clipTexture1.setVideoMuteExt(state, muteAll);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestRenderReset() {
		// Handled by the next onRenderBegin, which clears the video buffers once.
		renderResetRequested = true;
	}

	/**
	 * 清除Video渲染缓存
	 */
	public void clearVideoBuffers() {
		// Calls renderTargets on the renderer of every video pin in the pool.
		int size = effectPool.getPinCount();
		for (int i = 0; i < size; ++i) {
			MediaPin pin = effectPool.getPin(i);
			if (pin != null && pin.getMediaType() == MediaType.Video) {
				pin.getRenderer().renderTargets();
				Logger.logInfo("MyView", "clear buffer!!!!!!!");
			}
		}
	}

	public void setBackgroundPaused(boolean isPaused) {
		// Watermark path only; in output mode the background renderer is always paused whatever
		// isPaused says.
		if (true == FxConfig.enableWatermark && backgroundView != null) {
			if (!outputMode) {
				if (!isPaused && !backgroundView.isRunning()) {
					backgroundView.resumeRender();
				} else if (isPaused && backgroundView.isRunning()) {
					backgroundView.pauseRender();
				}
			} else if (backgroundView.isRunning()) {
				backgroundView.pauseRender();
			}
		}
	}

	public void clearAVTimeStamps() {
		// Resets time stamps on every video pin in the pool, e.g. after an aborted export.
		int size = effectPool.getPinCount();
		for (int i = 0; i < size; ++i) {
			MediaPin pin = effectPool.getPin(i);
			if (pin != null && pin.getMediaType() == MediaType.Video) {
				pin.resetTimeStamps();
				Logger.logInfo("MyView", "pin " + i + "clearAVTimeStamp success");
			}
		}
	}

	private void trimImageCache(MediaPin pin, boolean isBackupMode) {
		// Keeps allPins as a bounded cache of loaded images; only a new image pin not yet loaded
		// can trigger eviction.
		if (pin == null || pin.bitmapUpdated || pin.getMediaType() != MediaType.Image) {
			return;
		}
		// Example: with a cache size of 4 and four or more cached pins, the pin at index 2 is
		// released and removed before the new one loads.
		int imageCacheSize = FxConfig.getImageCacheSize(isBackupMode);
		if (!effectPool.allPins.contains(pin)
				&& effectPool.allPins.size() >= imageCacheSize) {
			MediaPin tail = effectPool.allPins.get(imageCacheSize - 2);
			tail.bitmapUpdated = false;
			tail.releaseRenderer();
			effectPool.allPins.remove(tail);
		}
	}

	public void setSeekMoving(boolean isSeekMoving) {
		// While set, onRenderBegin moves lastRenderTime with the playhead so time messages keep
		// flowing during a drag.
		seekMoving = isSeekMoving;
		Logger.logInfo("MyView", "isSeekMoving---111:" + isSeekMoving);
	}

	/**
	 * Runs before each frame: splits the track at renderTime, prepares every pin feeding an active
	 * layer, drives the decoders, keeps the playhead and UI in step in preview, and uploads
	 * pending clip request bitmaps.
	 */
	@Override
	public void onRenderBegin(float renderTime) {
		Logger.logInfo("MyView", "MyView.BeginRender ----begin~ this:" + this + " myView.isRenderBlock:" + renderBlocking);
		Logger.logInfo("MyView", "MyView.BeginRender ----1 time:" + renderTime);
		renderBlocking = false;
		Logger.logInfo("MyView", "MyView.BeginRender ----3");
		// Once an export has finished, no frame is prepared until resetPlayState clears the flag.
		if (exportEnded) {
			return;
		}
		Logger.logInfo("MyView", "MyView.BeginRender ----4");
		// In output mode per-frame work runs only for audio modes 3 and 4.
		if (outputMode && VideoCreator.getAudioMode() != 3 && VideoCreator.getAudioMode() != 4) {
			return;
		}
		Logger.logInfo("MyView", "MyView.BeginRender ----5");
		if (timelineProvider == null) {
			Logger.logInfo("MyView", "testClass == null return");
			return;
		}
		Logger.logInfo("MyView", "MyView.BeginRender ----6");
		// Split canvas and clear canvas
		renderLayers.clear();
		overlayLayers.clear();
		VideoTrack videoTrack = getVideoTrack();
		if (videoTrack == null) {
			return;
		}
		Logger.logInfo("MyView", "MyView.BeginRender ----7");
		videoTrack.splitByTime(renderTime, renderLayers, overlayLayers);
		// A total of 0 means unknown; it is read from the provider and posted to the UI as message
		// 4.
		if (totalOutputTime == 0.0f) {
			totalOutputTime = timelineProvider.getFxMediaDatabase().getDuration();
			Message message = new Message();
			message.what = 4;
			message.obj = totalOutputTime;
			uiHandler.sendMessage(message);
		}

		if (renderResetRequested) {
			clearVideoBuffers();
			renderResetRequested = false;
		}

		Logger.logInfo("MyView", "MyView.BeginRender ----8");
		try {
			int size = renderLayers.size();
			for (int i = 0; i < size; ++i) {
				FxNode layer = renderLayers.get(i);
				FxFrame texture0 = layer.getTexture(0);
				FxFrame texture1 = layer.getTexture(1);
				MediaPin pin0 = effectPool.findPinByEffect(texture0);
				MediaPin pin1 = effectPool.findPinByEffect(texture1);
				// When both inputs are videos, the first pin is not prepared on its own here; only
				// the second is.
				boolean isPartialFrame = pin0 != null && pin1 != null
						&& pin0.getMediaType() == MediaType.Video
						&& pin1.getMediaType() == MediaType.Video;
				if (pin0 != null && !isPartialFrame) {
					// Remembers whether the image was loaded before, so an image loaded by this
					// call is added to the cache.
					boolean needReset = pin0.bitmapUpdated;
					trimImageCache(pin0, outputMode);
					outputPrepared = pin0.prepareFromMode(
							playbackController.getRenderMode(),
							renderTime,
							pin1,
							timelineProvider.getMediaClip(timelineProvider.getMediaClipIndexByTime(renderTime)));
					if (pin0.getMediaType() == MediaType.Image
							&& !needReset && pin0.bitmapUpdated) {
						effectPool.allPins.add(pin0);
					}
				}
				if (pin1 != null) {
					boolean needReset = pin1.bitmapUpdated;
					trimImageCache(pin1, outputMode);
					outputPrepared = pin1.prepareFromMode(playbackController.getRenderMode(), renderTime, null,
							timelineProvider.getMediaClip(timelineProvider.getMediaClipIndexByTime(renderTime)));
					if (pin1.getMediaType() == MediaType.Image
							&& !needReset && pin1.bitmapUpdated) {
						effectPool.allPins.add(pin1);
					}
				}
				isSeeking = false;
				if (!outputMode) {
					// When the renderer is ready, a playing video is paused once more than one
					// frame has been decoded (muted until then), and a stopped video that has
					// decoded fewer than two frames is muted and started.
					if (isPlaybackReady()) {
						if (pin0 != null && pin0.getMediaType() == MediaType.Video) {
							if (pin0.isVideoPlaying()) {
								if (MediaPin.hasVideoDataTimes > 1) {
									pin0.pauseVideo();
								} else {
									setVideoMute(true, true);
								}
							} else if (MediaPin.hasVideoDataTimes < 2) {
								setVideoMute(true, true);
								pin0.playVideo();
							}
						}
						if (pin1 != null && pin1.getMediaType() == MediaType.Video) {
							if (pin1.isVideoPlaying()) {
								if (MediaPin.hasVideoDataTimes > 1) {
									pin1.pauseVideo();
								} else {
									setVideoMute(true, true);
								}
							} else if (MediaPin.hasVideoDataTimes < 2) {
								setVideoMute(true, true);
								pin1.playVideo();
							}
						}
					} else {
						// Otherwise a seek is under way: both video inputs are started and sound
						// is restored unless playState is 7.
						isSeeking = true;
						if (pin0 != null && pin0.getMediaType() == MediaType.Video
								&& (pin1 == null || pin1 != null && pin1.getMediaType() == MediaType.Video)) {
							if (!pin0.isVideoPlaying()) {
								Logger.logInfo("Seek", "seek BeginRender: pin1.playVideo");
								pin0.playVideo();
							}
							if (playState != 7) {
								setVideoMute(false, false);
							}
						}
						if (pin1 != null && pin1.getMediaType() == MediaType.Video) {
							if (!pin1.isVideoPlaying()) {
								Logger.logInfo("Seek", "seek BeginRender: pin2.playVideo");
								pin1.playVideo();
							}
							if (playState != 7) {
								setVideoMute(false, false);
							}
						}
					}
				}
			}

			Logger.logInfo("MyView", "MyView.BeginRender ----9 outPutMode:" + outputMode);
			if (!outputMode) {
				// At the end of the timeline: while playing, state 2 pauses, and any other state
				// stops, clears the buffers and sends message 0; both post message 3 with current
				// and total time.
				if (totalOutputTime > 0.0f
						&& playbackController.getCurrentTime() >= totalOutputTime) {
					FxConfig.skipPreviewEffects = false;
					lastRenderTime = 0.0f;
					if (playbackController.isPlaying()) {
						if (2 == playState) {
							pausePlayback();
							Message message = new Message();
							Bundle bundle = new Bundle();
							message.what = 3;
							bundle.putFloat("cur_time", playbackController.getCurrentTime());
							bundle.putFloat("total_time", totalOutputTime);
							message.setData(bundle);
							uiHandler.sendMessage(message);
						} else {
							stopPlayback();
							uiHandler.sendEmptyMessage(0);
							clearVideoBuffers();
							Message message = new Message();
							Bundle bundle = new Bundle();
							message.what = 3;
							bundle.putFloat("cur_time", playbackController.getCurrentTime());
							bundle.putFloat("total_time", totalOutputTime);
							message.setData(bundle);
							uiHandler.sendMessage(message);
						}
						return;
					}
					// Stopped at the end with a seek pending: seek once to the start of the last
					// clip.
					if (!seekPending) {
						return;
					}
					seekPending = false;
					// Example: clips of 3, 4 and 5 s where the second and third are images with 1
					// s effects give 3 + (1 + 4) + 1 = 9 s; with fewer than two clips the target
					// is 0.
					float totalTime = 0.0f;
					ArrayList<MediaClipEntity> clipItems = mediaDatabase.getClipList();
					if (clipItems != null) {
						int size0 = clipItems.size();
						if (size0 > 1) {
							for (int i = 0; i < size0; ++i) {
								MediaClipEntity clip = clipItems.get(i);
								if (i > 0 && clip.hasEffect && MediaType.Image == clip.type) {
									totalTime += clip.effectDuration;
								}
								if (i != size0 - 1) {
									totalTime += clip.duration;
								}
							}
						}
					}
					seekTo(totalTime);
				} else if (!seekPending && !isPlaying()) {
					FxConfig.skipPreviewEffects = false;
				} else {
					// Playing or seeking: decide whether to follow the decoder and whether to
					// report the time.
					float renderTimeLocal = playbackController.getCurrentTime();
					int index = Integer.valueOf(timelineProvider.getMediaClipIndexByTime(renderTimeLocal));
					Logger.logInfo("MyView", "@@@@@@@ index:" + index);
					MediaClipEntity mediaClipEntity = timelineProvider.getFxMediaDatabase().getClipList().get(index);
					boolean displayFrame;
					boolean needSync;
					// Example: a clip placed at 10 s and trimmed 2 s in, with the decoder at 5 s,
					// gives newTime 13 s; with the renderer at 12.8 s the drift is 0.2 s.
					if (mediaClipEntity.type == MediaType.Video && videoTimeSync) {
						float currentVideoTime = MediaPin.getCurrentPosition() / 1000.0f;
						float newTime = mediaClipEntity.gVideoClipStartTime + currentVideoTime
								- mediaClipEntity.trimStartTime;
						float interval = newTime - renderTimeLocal;
						Logger.logInfo("MyView", "@@@@@@@interval:" + interval + " newTime:" + newTime + " currentVideoTime:" + currentVideoTime + " gVideoClipStartTime:"
								+ mediaClipEntity.gVideoClipStartTime + " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);

						// Before any frame is decoded, the reported time is pinned to the clip
						// start.
						if (MediaPin.hasVideoDataTimes == 0) {
							lastRenderTime = mediaClipEntity.gVideoClipStartTime;
						}
						Logger.logInfo("MyView", "isSeekMoving---222:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + renderTimeLocal);
						// 拖动期间，上次渲染时间设置为当前渲染时间
						if (seekMoving) {
							lastRenderTime = renderTimeLocal;
						}
						Logger.logInfo("MyView", "isSeekMoving---555:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + renderTimeLocal);
						Logger.logInfo("MyView", "@@@@@@@ curRenderTimeLocal:"
								+ renderTimeLocal + " gVideoEffectStartTime:" + mediaClipEntity.gVideoEffectStartTime
								+ " gVideoEffectEndTime:" + mediaClipEntity.gVideoEffectEndTime);
						// Inside the clip's transition window the renderer's own time is kept.
						boolean validTrans = mediaClipEntity.hasEffect
								&& renderTimeLocal >= mediaClipEntity.gVideoEffectStartTime
								&& renderTimeLocal <= mediaClipEntity.gVideoEffectEndTime;
						if (!validTrans && newTime >= 0.0f
								&& newTime > mediaClipEntity.gVideoClipStartTime) {
							Logger.logInfo("TIME_SYNC", "@@@@@@@real update rendertime 111 newTime:" + newTime
									+ " renderTime:" + renderTimeLocal);
							// With no frames yet, the renderer jumps to the decoder time unless
							// the point lies within the transition; while paused it keeps its own
							// time.
							if (MediaPin.hasVideoDataTimes == 0) {
								if (mediaClipEntity.hasEffect && newTime <= mediaClipEntity.gVideoEffectEndTime) {
									displayFrame = true;
								} else {
									Logger.logInfo("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 222 newTime:" + newTime
											+ " renderTime:" + renderTimeLocal);
									Logger.logInfo("MyView", "isSeekMoving---333:" + seekMoving);
									if (seekMoving) {
										lastRenderTime = newTime;
									}
									if (!isPlaying()) {
										playbackController.setCurrentTime(renderTimeLocal);
									} else {
										playbackController.setCurrentTime(newTime);
									}
									displayFrame = false;
								}
							} else {
								Logger.logInfo("TIME_SYNC", "@@@@@@@real update rendertime 333 gap:"
										+ Math.abs(interval) + " gap2:" + Math.abs(interval)
										+ " gap3:"
										+ (mediaClipEntity.gVideoClipEndTime - mediaClipEntity.gVideoClipStartTime - 1.0f));
								// With frames decoded, a resync happens only when the drift is at
								// least 0.1 s, at most the clip length minus 1 s, and outside the
								// transition; e.g. for an 8 s clip a 0.2 s drift resyncs but 7.5 s
								// does not.
								if (!(Math.abs(interval) >= 0.1f)
										|| !(Math.abs(interval) <= mediaClipEntity.gVideoClipEndTime - mediaClipEntity.gVideoClipStartTime - 1.0f)
										|| mediaClipEntity.hasEffect && newTime <= mediaClipEntity.gVideoEffectEndTime) {
									displayFrame = true;
								} else {
									Logger.logInfo("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 444 newTime:" + newTime
											+ " renderTime:" + renderTimeLocal);
									Logger.logInfo("MyView", "isSeekMoving---444:" + seekMoving);
									if (seekMoving) {
										lastRenderTime = newTime;
									}
									if (!isPlaying()) {
										playbackController.setCurrentTime(renderTimeLocal);
									} else {
										playbackController.setCurrentTime(newTime);
									}
									displayFrame = false;
								}
							}
						} else {
							displayFrame = true;
						}
						// Fewer than two decoded frames are never reported to the UI.
						if (MediaPin.hasVideoDataTimes < 2) {
							displayFrame = false;
						}
						// Preview effects are skipped while playing until five frames have been
						// decoded.
						if (MediaPin.hasVideoDataTimes < 5 && isPlaying()) {
							FxConfig.skipPreviewEffects = true;
						} else {
							FxConfig.skipPreviewEffects = false;
						}
						needSync = false;
					} else {
						// Image clips trust the renderer's clock and always report it.
						lastRenderTime = playbackController.getCurrentTime();
						FxConfig.skipPreviewEffects = false;
						needSync = true;
						displayFrame = true;
					}

					Logger.logInfo("MyView", "@@@@@@@ lastRenderTime:" + lastRenderTime + " renderTime:"
							+ playbackController.getCurrentTime());
					// The first ready frame after a pending seek forces a report; while not ready
					// the seek stays pending.
					if (isPlaybackReady()) {
						if (seekPending) {
							needSync = true;
						}
						seekPending = false;
					} else {
						seekPending = true;
					}
					Logger.logInfo("MyView", "UPDATE_CURRENT_TIME   " + needSync + "   " + displayFrame + "   " + lastRenderTime + "   " + playbackController.getCurrentTime() + "\n");
					// A report goes out when forced, or when the frame is shown and the playhead
					// is not behind the last reported time; a shown frame also advances
					// lastRenderTime.
					if (needSync
							|| displayFrame && lastRenderTime <= playbackController.getCurrentTime()) {
						if (!needSync) {
							lastRenderTime = playbackController.getCurrentTime();
						}
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.what = 3;
						bundle.putFloat("cur_time", playbackController.getCurrentTime());
						bundle.putFloat("total_time", totalOutputTime);
						message.setData(bundle);
						uiHandler.sendMessage(message);
					}

					// If the last prepare failed, video is muted without forcing the other pins.
					if (!outputPrepared) {
						setVideoMute(true, false);
					}

					// Pushes the VolumeManager video volume for the current millisecond; the third
					// argument is 0 or 50 depending on isVideosMuteExceptSoundArea.
					if (FxConfig.enableAntialias) {
						if (playState != 7) {
							if (mediaDatabase.isVideosMuteExceptSoundArea) {
								MediaPin.getInstance().setVideoMultiVolume(
										VolumeManager.getInstance().getVideoVolume(
												(int) (playbackController.getCurrentTime() * 1000.0f), 1, 0),
										volumeChanged);
							} else {
								MediaPin.getInstance().setVideoMultiVolume(
										VolumeManager.getInstance().getVideoVolume(
												(int) (playbackController.getCurrentTime() * 1000.0f), 1, 50),
										volumeChanged);
							}
						}
						volumeChanged = false;
					}
				}
			}
			// Pending is cleared before uploading, so each request is applied once; the left
			// request fills slot 0 and the right one fills slot 0 and/or 1.
			if (leftClipRequest != null && leftClipRequest.pending) {
				leftClipRequest.pending = false;
				cache = new FxFrame();
				cache.prepare();
				cache.updateFromBitmap(leftClipRequest.firstSource, false);
				leftClipRequest.node.setTexture(0, cache);
			}
			Logger.logInfo("MyView", "MyView.BeginRender ----2");
			if (rightClipRequest != null && rightClipRequest.pending) {
				rightClipRequest.pending = false;
				if (rightClipRequest.firstSource != null) {
					cache = new FxFrame();
					cache.prepare();
					cache.updateFromBitmap(rightClipRequest.firstSource, false);
					rightClipRequest.node.setTexture(0, cache);
				}
				if (rightClipRequest.secondSource != null) {
					cache = new FxFrame();
					cache.prepare();
					cache.updateFromBitmap(rightClipRequest.secondSource, false);
					rightClipRequest.node.setTexture(1, cache);
				}
			}
		} catch (Exception e) {
			// Any failure during preparation clears decoder file paths, so the next frames start
			// the decoders afresh.
			Logger.logInfo("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
			e.printStackTrace();
			resetVideoFilePath();
			Logger.logInfo("xxw3", "Error ArrayIndexOutOfBoundsException:报错");
		}
		Logger.logInfo("MyView", "MyView.BeginRender ----end~");
	}

	/**
	 * 单独开一个线程重新加载片段
	 */
	void reloadClips() {
		// Runs a full rebuild on a new thread with the saved reload type, then reapplies the last
		// rotation to the new nodes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.logInfo("MyView", "MyView.reloadClips reloadType:" + reloadType);
				Logger.logInfo("MyView", "Init TestClass MyView.reloadClips reloadType:" + reloadType);
				startClipIndex = -1;
				endClipIndex = -1;
				initData2(reloadType, false);
				setVideoRotation(videoRotation);
			}
		}).start();
	}

	ByteBuffer getOutputBuffer() {
		// Pixels come from the offscreen frame, or in watermark mode from the shared static
		// buffer.
		if (!FxConfig.enableWatermark) {
			return offscreenBuffer.getPixelBuffer();
		}
		return outputBuffer;
	}

	private void readPixels(int width, int height, ByteBuffer byteBuffer) {
		((Buffer) outputBuffer).position(0);
		if (FxFrame.pixelFormat == 2) {
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
		} else {
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, byteBuffer);
		}
	}

	private void readPixelsRgb565(int width, int height, ByteBuffer byteBuffer) {
		((Buffer) outputBuffer).position(0);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, byteBuffer);
	}

	private void clearOutputBuffer() {
		// Buffer.clear only resets position and limit for the next read; the bytes remain.
		if (!FxConfig.enableWatermark) {
			((Buffer) offscreenBuffer.getPixelBuffer()).clear();
		} else {
			((Buffer) outputBuffer).clear();
		}
	}

	/**
	 * Runs after each frame: takes a pending screenshot, and in output mode reads the frame back,
	 * encodes it, fills skipped frame slots, reports progress and finishes or aborts the export.
	 */
	@Override
	public void onRenderEnd(float renderTime) {
		Logger.logInfo("MyView", "MyView.EndRender ----begin~");
		Logger.logInfo("MyView", "MyView.EndRender ----1 time:" + renderTime + " openGLexportEnd:" + exportEnded);
		if (exportEnded) {
			return;
		}
		Logger.logInfo("MyView", "MyView.EndRender ----2 outPutMode:" + outputMode);
		if (outputMode && VideoCreator.getAudioMode() != 3 && VideoCreator.getAudioMode() != 4) {
			return;
		}

		Logger.logInfo("MyView", "MyView.EndRender ----3 ENABLED:" + FxConfig.enableWatermark);
		// In watermark mode the first two frames after an export starts are not used.
		if (true == FxConfig.enableWatermark && preWormTime < 2) {
			preWormTime++;
			return;
		}
		Logger.logInfo("MyView", "MyView.EndRender ----4 needCaptureVideo:" + captureRequested);
		// Width and height are rounded down to even values, e.g. 1081 becomes 1080; doubleSize is
		// twice screenWidth squared and chooses the read path and bitmap format.
		if (captureRequested && getView() != null) {
			int width = getView().getWidth();
			int height = getView().getHeight();
			Logger.logInfo("MyView", "needCaptureVideo getWidth:" + width + " getHeight:" + height);
			int doubleSize = VideoEditorApplication.screenWidth * VideoEditorApplication.screenWidth * 2;
			width = width / 2 * 2;
			height = height / 2 * 2;
			Logger.logInfo("MyView", "after adjust needCaptureVideo getWidth:" + width + " getHeight:" + height);
			Logger.logInfo("MyView", "dooleSize = " + doubleSize);
			// Cleared before reading, so one request gives one capture.
			captureRequested = false;
			if (!FxConfig.enableWatermark) {
				offscreenBuffer.setNextFx(MediaPin.videoTexture);
				if (doubleSize > FxConfig.cacheHeight * FxConfig.cacheWidth) {
					offscreenBuffer.readPixelsDefault(width, height);
				} else {
					offscreenBuffer.readPixels(width, height);
				}
			} else {
				backgroundView.setBuffer(outputBuffer);
				if (FxFrame.pixelFormat == 2 && doubleSize > FxConfig.previewHeightHd * FxConfig.previewHeightHd) {
					readPixelsRgb565(width, height, outputBuffer);
				} else {
					readPixels(width, height, outputBuffer);
				}
			}

			ByteBuffer byteBuffer = getOutputBuffer();
			if (byteBuffer != null) {
				Bitmap bitmap;
				if (doubleSize > FxConfig.cacheHeight * FxConfig.cacheWidth) {
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				} else {
					switch (FxFrame.pixelFormat) {
					case 1:
						bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
						break;
					case 2:
						bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						break;
					default:
						bitmap = null;
						break;
					}
				}

				if (bitmap != null) {
					bitmap.copyPixelsFromBuffer(byteBuffer);
					Matrix matrix = new Matrix();
					// 读出的像素上下颠倒，需要翻转
					matrix.postScale(-1.0f, 1.0f);
					matrix.postRotate(180.0f);

					Bitmap bitmap0 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}

					if (bitmap0 != null) {
						// Saved as JPEG at quality 85, then event 5 is published.
						FileUtil.saveBitmapAsJpeg(bitmap0, GalleryPaths.getVideoCapturePath(), 85, 0);
						EventBus.getInstance().publish(5, (Object) null);
						if (!bitmap0.isRecycled()) {
							bitmap0.recycle();
						}
					}
					clearOutputBuffer();
				}
			}
		}
		Logger.logInfo("MyView", "MyView.EndRender ----5 outPutMode:" + outputMode + " isPrepareFromMode:" + outputPrepared);
		// Frames are only encoded when their pins prepared successfully.
		if (outputMode && outputPrepared) {
			Logger.logInfo("MyView", "MyView.EndRender ----6 output_video_time:" + totalOutputTime + " output_video_time:" + totalOutputTime);
			// Once the encoded time reaches the total, further frames are ignored.
			if (totalOutputTime > 0.0f && outputCurrentTime >= totalOutputTime) {
				return;
			}

			Logger.logInfo("MyView", "MyView.EndRender ----7 video_hw_encode_enable:" + FxConfig.useLegacy);
			int pixelBufferWidth = playbackController.getOutWidth();
			int pixelBufferHeight = playbackController.getOutHeight();
			// The legacy path leaves encoding to the thread started in beginOutput; here it only
			// marks the export as started and records the folder.
			if (FxConfig.useLegacy) {
				Logger.logInfo("MyView", "MyView.EndRender ----7-1");
				if (!exporting) {
					exporting = true;
					outputPath = GalleryPaths.getGalleryDir();
					Logger.logInfo("MyView", "MyView.EndRender ----7-1-1");
				}
			} else {
				Logger.logInfo("MyView", "setBuffer begin: w = " + pixelBufferWidth + " h = " + pixelBufferHeight);
				Logger.logInfo("MyView", "MyView.EndRender ----7-2");
				if (!FxConfig.enableWatermark) {
					offscreenBuffer.setNextFx(MediaPin.videoTexture);
					// A landscape output wider than the screen is read with width and height
					// swapped, and the encoder is set up with the same swap.
					if (pixelBufferWidth > pixelBufferHeight && pixelBufferWidth > VideoEditorApplication.screenWidth) {
						offscreenBuffer.readPixels(pixelBufferHeight, pixelBufferWidth);
						Logger.logInfo("MyView", "MyView.EndRender ----7-2-1");
					} else {
						offscreenBuffer.readPixels(pixelBufferWidth, pixelBufferHeight);
						Logger.logInfo("MyView", "MyView.EndRender ----7-2-2");
					}
				}

				Logger.logInfo("MyView", "MyView.EndRender ----8 isExporting:" + exporting);
				// Encoder setup happens on the first encoded frame only, at 25 fps to match the
				// 0.04 s step; prepareEncode's first argument follows enableVignette and the
				// second is 1 for the swapped case.
				if (!exporting) {
					Logger.logInfo("MyView", "MyView.EndRender ----8-1");
					exporting = true;
					outputPath = GalleryPaths.getGalleryDir();
					VideoEncoder.newEncFile(GalleryPaths.getEncodeVideoPath());
					Logger.logInfo("MyView", "MyView.EndRender ----8-2");
					if (pixelBufferWidth > pixelBufferHeight && pixelBufferWidth > VideoEditorApplication.screenWidth) {
						VideoEncoder.setWidth(pixelBufferHeight);
						VideoEncoder.setHeight(pixelBufferWidth);
						Logger.logInfo("MyView", "MyView.EndRender ----8-2-1");
					} else {
						VideoEncoder.setWidth(pixelBufferWidth);
						VideoEncoder.setHeight(pixelBufferHeight);
						Logger.logInfo("MyView", "MyView.EndRender ----8-2-2");
					}
					VideoEncoder.setFPS(25.0f);
					Logger.logInfo("MyView", "VideoEncoder setWidth " + pixelBufferWidth);
					Logger.logInfo("MyView", "VideoEncoder setHeight " + pixelBufferHeight);
					Logger.logInfo("MyView", "VideoEncoder setFPS 25.0");
					Logger.logInfo("MyView", "MyView.EndRender ----8-3");
					if (FxConfig.enableVignette) {
						if (pixelBufferWidth > pixelBufferHeight && pixelBufferWidth > VideoEditorApplication.screenWidth) {
							VideoEncoder.prepareEncode(1, 1);
							Logger.logInfo("MyView", "MyView.EndRender ----8-3-1-1");
						} else {
							VideoEncoder.prepareEncode(1, 0);
							Logger.logInfo("MyView", "MyView.EndRender ----8-3-1-2");
						}
					} else if (pixelBufferWidth > pixelBufferHeight && pixelBufferWidth > VideoEditorApplication.screenWidth) {
						VideoEncoder.prepareEncode(0, 1);
						Logger.logInfo("MyView", "MyView.EndRender ----8-3-2-1");
					} else {
						VideoEncoder.prepareEncode(0, 0);
						Logger.logInfo("MyView", "MyView.EndRender ----8-3-2-2");
					}
				}
				Logger.logInfo("MyView", "MyView.EndRender ----9");
				ByteBuffer byteBuffer = getOutputBuffer();
				Logger.logInfo("MyView", "MyView.EndRender ----A");
				if (FxConfig.useHighBitrate) {
					if (pixelBufferWidth > pixelBufferHeight && pixelBufferWidth > VideoEditorApplication.screenWidth) {
						adjustFrameBuffer(pixelBufferHeight, pixelBufferWidth, byteBuffer);
					} else {
						adjustFrameBuffer(pixelBufferWidth, pixelBufferHeight, byteBuffer);
					}
				}
				Logger.logInfo("MyView", "MyView.EndRender ----B pixel_format:" + FxFrame.pixelFormat);
				// Format 2 is encoded as 32-bit; format 1 and any other value as RGB565.
				switch (FxFrame.pixelFormat) {
				case 1:
					Logger.logInfo("EndRender", "encodeFramefromRgb565 called");
					encodeFrameNotEnded = VideoEncoder.encodeFramefromRgb565(byteBuffer);
					Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----2 = " + encodeFrameNotEnded);
					Logger.logInfo("MyView", "MyView.EndRender ----B-1");
					break;
				case 2:
					Logger.logInfo("EndRender", "encodeFramefromRgb32 called");
					encodeFrameNotEnded = VideoEncoder.encodeFramefromRgb32(byteBuffer);
					Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----3 = " + encodeFrameNotEnded);
					Logger.logInfo("MyView", "MyView.EndRender ----B-2");
					break;
				default:
					Logger.logInfo("EndRender", "encodeFramefromRgb default called");
					encodeFrameNotEnded = VideoEncoder.encodeFramefromRgb565(byteBuffer);
					Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----4 = " + encodeFrameNotEnded);
					Logger.logInfo("MyView", "MyView.EndRender ----B-3");
					break;
				}
			}

			Logger.logInfo("MyView", "MyView.EndRender ----C");
			frameCount++;
			Logger.logInfo("JNIMsg", "EndRender output_frameCnt:" + frameCount + " output_current_time1:" + outputCurrentTime + " renderTime:" + renderTime);

			// Each frame is 0.04 s (25 fps), e.g. 0.12 becomes 0.16; the sum is re-rounded through
			// FloatRounder after each step.
			outputCurrentTime += 0.04f;
			outputCurrentTime = FloatRounder.round(outputCurrentTime, 2, 4);
			Logger.logInfo("JNIMsg", "EndRender output_current_time2:" + outputCurrentTime + " renderFlags.length:" + renderFlags.length);
			if (renderFlags != null && !FxConfig.useLegacy) {
				ByteBuffer duplicatedByteBuffer = getOutputBuffer();
				Logger.logInfo("MyView", "MyView.EndRender ----C-1 output_frameCnt:" + frameCount + " renderFlags.length:" + renderFlags.length);
				// Frame slots flagged false are filled by encoding the same buffer again,
				// advancing the count, time and progress for each one.
				if (frameCount < renderFlags.length) {
					Logger.logInfo("JNIMsg", "MyView.EndRender ----C-1-1 renderFlags:" + (!renderFlags[frameCount]) + " output_video_time:" + totalOutputTime);
					// 跳过的帧用当前画面补齐
					while (!renderFlags[frameCount] && outputCurrentTime <= totalOutputTime) {
						switch (FxFrame.pixelFormat) {
						case 1:
							Logger.logInfo("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb565 called");
							encodeFrameNotEnded = VideoEncoder.encodeFramefromRgb565(duplicatedByteBuffer);
							Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----5 = " + encodeFrameNotEnded);
							break;
						case 2:
							Logger.logInfo("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb32 called");
							encodeFrameNotEnded = VideoEncoder.encodeFramefromRgb32(duplicatedByteBuffer);
							Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----6 = " + encodeFrameNotEnded);
							break;
						default:
							Logger.logInfo("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb default called");
							encodeFrameNotEnded = VideoEncoder.encodeFramefromRgb565(duplicatedByteBuffer);
							Logger.logInfo("MyView", "Set encodeFrameIsNotEnded----7 = " + encodeFrameNotEnded);
							break;
						}

						++frameCount;
						Logger.logInfo("JNIMsg", "MyView.EndRender ----C-1-2 output_frameCnt =" + frameCount);
						outputCurrentTime += 0.04f;
						outputCurrentTime = FloatRounder.round(outputCurrentTime, 2, 4);
						Logger.logInfo("JNIMsg", "MyView.EndRender ----C-1-3 output_current_time2 =" + outputCurrentTime);
						if (totalOutputTime > 0.0f) {
							// Example: 12.34 s encoded of 60 s gives 12340 * 100 / 60000 = 20
							// percent.
							int myRefYWith10000000 = (int) (outputCurrentTime * 1000.0f) * 100;
							int myRefY = (int) (totalOutputTime * 1000.0f);
							if (myRefY > 0) {
								try {
									int i = myRefYWith10000000 / myRefY;
									progressHandler.sendEmptyMessage(i);
								} catch (Exception e) {
									e.printStackTrace();
									Logger.logError("EndRender", "Error by zero");
								}
							} else {
								Logger.logError("EndRender_total", "total=zero==================");
							}
						}
						// Stops when the count reaches the end of the flag array.
						if (frameCount >= renderFlags.length) {
							Logger.logError("JNIMsg", "output_frameCnt overflow");
							break;
						}
						Logger.logInfo("JNIMsg", "MyView.EndRender ----C-1-4");
					}
				}
			}

			Logger.logInfo("MyView", "MyView.EndRender ----D");
			if (totalOutputTime == 0.0f) {
				totalOutputTime = timelineProvider.getFxMediaDatabase().getDuration();
				Logger.logInfo("JNIMsg", "MyView.EndRender ----D-1 output_video_time:" + totalOutputTime);
			}
			// The renderer is moved to the next output time, so the next frame is rendered there.
			playbackController.setCurrentTime(outputCurrentTime);

			Logger.logInfo("MyView", "MyView.EndRender ----E time:" + renderTime + " renderTime:" + playbackController.getCurrentTime() + " output_current_time:" + outputCurrentTime + " output_video_time:" + totalOutputTime);
			// Reaching the total ends the export: the software path ends the encoder, stops
			// decoding and audio copy and muxes with the frame count; the legacy path only stops
			// decoding and audio copy; then exportEnded blocks later callbacks.
			if (outputCurrentTime >= totalOutputTime) {
				if (!FxConfig.useLegacy) {
					Logger.logInfo("MyView", "MyView.EndRender ----E-1");
					Logger.logInfo("JNIMsg", "VideoEncoder.endEncode called");
					VideoEncoder.endEncode();
					Logger.logInfo("JNIMsg", "VideoProvider AbortEncoding");
					if (!FxConfig.enableHardwareDecode) {
						VideoProvider.AbortEncoding();
					} else {
						MediaPin.stopHwDecoder();
					}
					VideoCreator.stopAudioCopy();
					Logger.logInfo("JNIMsg", "Start audio/video mux");
					VideoCreator.exportVideo(appContext, outputPath,
							GalleryPaths.getEncodeVideoPath(), frameCount, getOutputFileName());
				} else {
					Logger.logInfo("MyView", "MyView.EndRender ----E-2");
					Logger.logInfo("JNIMsg", "VideoProvider AbortEncoding");
					if (!FxConfig.enableHardwareDecode) {
						VideoProvider.AbortEncoding();
					} else {
						MediaPin.stopHwDecoder();
					}
					VideoCreator.stopAudioCopy();
				}
				exporting = false;
				exportEnded = true;
			} else if (!encodeFrameNotEnded) {
				outputMode = false;
				outputStarted = false;
				FxConfig.enableRecording = false;
				Logger.logInfo("MyView", "Set MyView.outPutMode----D = " + outputMode);
				Logger.logInfo("JNIMsg", "VideoEncoder.endEncode called");
				Logger.logInfo("MyView", "MyView.EndRender ----E-3");
				if (!FxConfig.useLegacy) {
					VideoEncoder.endEncode();
					Logger.logInfo("JNIMsg", "VideoProvider AbortEncoding");
					if (!FxConfig.enableHardwareDecode) {
						VideoProvider.AbortEncoding();
					} else {
						MediaPin.stopHwDecoder();
					}
					Logger.logInfo(null, "Crash MyView.EndRender ----E-4");
				} else {
					Logger.logInfo("JNIMsg", "VideoProvider AbortEncoding");
					if (!FxConfig.enableHardwareDecode) {
						VideoProvider.AbortEncoding();
					} else {
						MediaPin.stopHwDecoder();
					}
					Logger.logInfo("JNIMsg", "EncodeThread.SetEncodingAbort");
					HwEncodeThread.abortEncoding();
					Logger.logInfo("MyView", "MyView.EndRender ----E-5");
				}

				Logger.logInfo("MyView", "MyView.EndRender ----E-6");
				exporting = false;
				Logger.logInfo("JNIMsg", "resetVideoFilePath");
				MediaPin.resetVideoFilePath();
				resetPlayState();
				clearAVTimeStamps();
				Message message = new Message();
				message.what = 22;
				uiHandler.sendMessage(message);
				Logger.logInfo("MyView", "MyView.EndRender ----E-7");
			}

			Logger.logInfo("MyView", "MyView.EndRender ----F output_video_time:" + totalOutputTime);
			// Progress is reported after every encoded frame, throttled by progressHandler.
			if (totalOutputTime > 0.0f) {
				int myRefYWith10000000 = (int) (outputCurrentTime * 1000.0f) * 100;
				int myRefY = (int) (totalOutputTime * 1000.0f);
				if (myRefY > 0) {
					try {
						int i = myRefYWith10000000 / myRefY;
						progressHandler.sendEmptyMessage(i);
					} catch (Exception e) {
						Logger.logError("EndRender", "Error:total by zero");
						e.printStackTrace();
					}
				} else {
					Logger.logError("EndRender_total", "total=zero=====================");
				}
			}
			Logger.logInfo("MyView", "MyView.EndRender ----G");
		}
		Logger.logInfo("MyView", "MyView.EndRender ----end~");
	}

	// 获取视频片段当前时刻尺寸
	int[] getClipSizeAt(float time) {
		// Returns the size of the first clip whose start is at or before time and whose end is
		// after it, or {0, 0} when none matches.
		int[] clipSize = new int[] {0, 0};
		MediaDatabase2 mediaDatabase = timelineProvider.getFxMediaDatabase();
		if (mediaDatabase != null) {
			ArrayList<MediaClipEntity> clips = mediaDatabase.getClipList();
			if (clips != null && clips.size() > 0) {
				for (MediaClipEntity clip : clips) {
					if (time >= clip.gVideoClipStartTime && time < clip.gVideoClipEndTime) {
						clipSize[0] = clip.width;
						clipSize[1] = clip.height;
						break;
					}
				}
			}
		}
		return clipSize;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Frames are not handled here; the listener only takes and releases the lock.
		synchronized (this) {
			return;
		}
	}

	private static int getAspectQuality(int finalWidth, int finalHeight) {
		// Uses the long side over the short side: below 1.3 gives thumbWidth, below 1.7
		// thumbHeight, else smallHeight; e.g. 1280x720 (1.78) gives smallHeight and 640x480 (1.33)
		// gives thumbHeight.
		double value_ratio_inverse;
		if (finalWidth >= finalHeight) {
			value_ratio_inverse = (finalWidth + 0.0f) / (finalHeight + 0.0f);
		} else {
			value_ratio_inverse = (finalHeight + 0.0f) / (finalWidth + 0.0f);
		}

		if (value_ratio_inverse < 1.3f) {
			return FxConfig.thumbWidth;
		}
		if (value_ratio_inverse < 1.7f) {
			return FxConfig.thumbHeight;
		}
		return FxConfig.smallHeight;
	}

	private static void computeViewSize(int w, int h) {
		// In watermark mode without keepAspectRatio the view is fitted into the cache box with
		// sides aligned down to 8; otherwise the given size is used.
		if (FxConfig.enableWatermark && true != FxConfig.keepAspectRatio) {
			float ratio = (w + 0.0f) / (h + 0.0f);
			float scrRatio = (FxConfig.cacheWidth + 0.0f) / (FxConfig.cacheHeight + 0.0f);
			double value_ratio_inverse = ratio;
			if (value_ratio_inverse <= 1.0) {
				viewMaxWidth = FxConfig.cacheWidth;
				viewMaxHeight = (int) ((FxConfig.cacheWidth + 0.0f) / ratio) / 8 * 8;
			} else {
				// Example with a 720x1280 cache box and a 2000x1000 view: ratio 2 first gives
				// 1440x720, and since 2 exceeds 1280/720 it becomes 1280x640.
				viewMaxWidth = (int) ((FxConfig.cacheWidth + 0.0f) * ratio) / 8 * 8;
				viewMaxHeight = FxConfig.cacheWidth;
			}
			if (value_ratio_inverse < 1.0 && ratio < scrRatio) {
				viewMaxHeight = FxConfig.cacheHeight;
				viewMaxWidth = (int) ((FxConfig.cacheHeight + 0.0f) * ratio) / 8 * 8;
			} else if (value_ratio_inverse > 1.0 && ratio > 1.0f / scrRatio) {
				viewMaxWidth = FxConfig.cacheHeight;
				viewMaxHeight = (int) ((FxConfig.cacheHeight + 0.0f) / ratio) / 8 * 8;
			}
		} else {
			viewMaxWidth = w;
			viewMaxHeight = h;
		}
	}

	public static void disableHwEncodeIfLarge(int maxInputVideoWidth,
			int maxInputVideoHeight) {
		// Example: 3840x2160 is 8,294,400 pixels, above the limit, so the legacy encoder is
		// switched off unless large encoding is supported.
		if (maxInputVideoHeight * maxInputVideoWidth > 8284160 && !FxConfig.hwEncodeLargeSupported) {
			FxConfig.useLegacy = false;
		}
	}

	/**
	 * @param mediaDB
	 * @param view_width  opengl_view 宽
	 * @param view_height opengl_view 高
	 * @return 输出宽、高及输入视频最大宽、高
	 */
	public static int[] getBestOutSize(MediaDatabase2 mediaDB, int view_width,
			int view_height) {
		// Chooses the export size from clip sizes, the fitted view box, orientation caps, the
		// quality setting, the largest input and snapping to common sizes; it also sets the static
		// output size.
		Logger.logInfo("JNIMsg", "MyView.getBestOutSize is called~ view_width:" + view_width + " view_height:" + view_height);
		screenMaxWidth = VideoEditorApplication.screenWidth;
		screenMaxHeight = VideoEditorApplication.screenHeight;
		Logger.logInfo("JNIMsg", "ScreenMaxWidth:" + screenMaxWidth + " ScreenMaxHeight:" + screenMaxHeight);
		computeViewSize(view_width, view_height);
		int maxInputVideoWidth = 0;
		int maxInputVideoHeight = 0;
		try {
			double aspectRatio = (viewMaxWidth + 0.0f) / (viewMaxHeight + 0.0f);
			Logger.logInfo("JNIMsg", "ViewMaxWidth:" + viewMaxWidth + " ViewMaxHeight:" + viewMaxHeight + " aspect_ratio:" + aspectRatio);
			ArrayList<MediaClipEntity> clips = mediaDB.getClipList();
			int total_clips_num = clips.size();
			Logger.logInfo("JNIMsg", "clip totoal num = " + total_clips_num);
			int maxClipWidth = 0;
			int maxClipHeight = 0;
			for (int i = 0; i < total_clips_num; i++) {
				int currentWidth = clips.get(i).width;
				int currentHeight = clips.get(i).height;
				int rotation = clips.get(i).rotation;
				MediaType type = clips.get(i).type;
				Logger.logInfo("JNIMsg", " the " + i + "clip videoWidth = " + currentWidth + "clip videoHeight = " + currentHeight);
				Logger.logInfo("JNIMsg", " the " + i + "clip rotation = " + rotation);

				// Clips rotated by 90 or -90 degrees count with width and height swapped.
				if (rotation != 90 && rotation != -90) {
					if (currentWidth > maxClipWidth) {
						maxClipWidth = currentWidth;
					}
					if (currentHeight > maxClipHeight) {
						maxClipHeight = currentHeight;
					}
				} else {
					if (currentHeight > maxClipWidth) {
						maxClipWidth = currentHeight;
					}
					if (currentWidth > maxClipHeight) {
						maxClipHeight = currentWidth;
					}
				}

				// The largest input by area is kept unswapped for the later cap and for the
				// encoder buffer.
				if (currentHeight * currentWidth > maxInputVideoWidth * maxInputVideoHeight) {
					maxInputVideoWidth = currentWidth;
					maxInputVideoHeight = currentHeight;
				}
			}
			Logger.logInfo("JNIMsg", " the input video max width =" + maxInputVideoWidth + "max height = " + maxInputVideoHeight);
			maxClipWidth = maxClipWidth / 8 * 8;
			maxClipHeight = maxClipHeight / 8 * 8;
			Logger.logInfo("JNIMsg", " the media clip max width =" + maxClipWidth + "max height = " + maxClipHeight);
			disableHwEncodeIfLarge(maxInputVideoWidth, maxInputVideoHeight);
			// Fits the largest clip box to the view's aspect; e.g. view 0.5625 and a 1920x1080 box
			// give widthMaintain 600 and heightMaintain 3408, so the box becomes 1920x3408.
			int widthMaintainAspect = (int) (maxClipHeight * aspectRatio) / 8 * 8;
			int heightMaintainAspect = (int) (maxClipWidth / aspectRatio) / 8 * 8;
			Logger.logInfo("JNIMsg", " WidthMaintainAspect = " + widthMaintainAspect);
			Logger.logInfo("JNIMsg", " HeightMaintainAspect = " + heightMaintainAspect);
			if (maxClipWidth > widthMaintainAspect) {
				maxClipHeight = heightMaintainAspect;
			} else if (maxClipHeight > heightMaintainAspect) {
				maxClipWidth = widthMaintainAspect;
			}
			// The box is kept if it fits in the view, otherwise the view size is used.
			if (maxClipWidth <= viewMaxWidth && maxClipHeight <= viewMaxHeight) {
				outputVideoWidth = maxClipWidth;
				outputVideoHeight = maxClipHeight;
			} else {
				outputVideoWidth = viewMaxWidth;
				outputVideoHeight = viewMaxHeight;
			}
			int maxOutputWidth;
			int maxOutputHeight;
			// Caps swap previewHeightSd and previewHeightHd by orientation; the four cases below
			// choose which side limits the size.
			if (aspectRatio <= 1.0) {
				maxOutputWidth = FxConfig.previewHeightSd;
				maxOutputHeight = FxConfig.previewHeightHd;
			} else {
				maxOutputWidth = FxConfig.previewHeightHd;
				maxOutputHeight = FxConfig.previewHeightSd;
			}
			double value_ratio_min = (FxConfig.previewHeightSd + 0.0f) / (FxConfig.previewHeightHd + 0.0f);
			double value_ratio_max = (FxConfig.previewHeightHd + 0.0f) / (FxConfig.previewHeightSd + 0.0f);
			Logger.logInfo("JNIMsg", " aspect_ratio = " + aspectRatio);
			Logger.logInfo("JNIMsg", " min_aspect_ratio = " + value_ratio_min);
			Logger.logInfo("JNIMsg", " max_aspect_ratio = " + value_ratio_max);
			int maxOutputHeightMaintainAspect;
			int maxOutputWidthMaintainAspect;
			if (aspectRatio <= 1.0 && aspectRatio >= value_ratio_min) {
				maxOutputHeightMaintainAspect = (int) (maxOutputWidth / aspectRatio) / 8 * 8;
				maxOutputWidthMaintainAspect = maxOutputWidth;
			} else if (aspectRatio <= 1.0 && aspectRatio < value_ratio_min) {
				maxOutputWidthMaintainAspect = (int) (maxOutputHeight * aspectRatio) / 8 * 8;
				maxOutputHeightMaintainAspect = maxOutputHeight;
			} else if (aspectRatio > 1.0 && aspectRatio >= value_ratio_max) {
				maxOutputHeightMaintainAspect = (int) (maxOutputWidth / aspectRatio) / 8 * 8;
				maxOutputWidthMaintainAspect = maxOutputWidth;
			} else if (aspectRatio > 1.0 && aspectRatio < value_ratio_max) {
				maxOutputWidthMaintainAspect = (int) (maxOutputHeight * aspectRatio) / 8 * 8;
				maxOutputHeightMaintainAspect = maxOutputHeight;
			} else {
				// Only a NaN aspect reaches this branch and yields zero caps.
				maxOutputWidthMaintainAspect = 0;
				maxOutputHeightMaintainAspect = 0;
			}
			if (maxOutputHeightMaintainAspect > maxOutputHeight) {
				maxOutputHeightMaintainAspect = maxOutputHeight;
			}
			if (maxOutputWidthMaintainAspect > maxOutputWidth) {
				maxOutputWidthMaintainAspect = maxOutputWidth;
			}
			Logger.logInfo("JNIMsg", " MaxOutputWidthMaintainAspect = " + maxOutputWidthMaintainAspect);
			Logger.logInfo("JNIMsg", " MaxOutputHeightMaintainAspect = " + maxOutputHeightMaintainAspect);
			// Shrinks the output to the caps if either side exceeds them.
			if (outputVideoWidth > maxOutputWidthMaintainAspect) {
				outputVideoWidth = maxOutputWidthMaintainAspect;
				outputVideoHeight = maxOutputHeightMaintainAspect;
			} else if (outputVideoHeight > maxOutputHeightMaintainAspect) {
				outputVideoHeight = maxOutputHeightMaintainAspect;
				outputVideoWidth = maxOutputWidthMaintainAspect;
			}
			int qualitySize = getAspectQuality(outputVideoWidth, outputVideoHeight);
			Logger.logInfo("JNIMsg", "outPutQuality = " + outputQuality);
			// Quality 1 limits the short side to qualitySize and keeps the ratio; e.g. with 480,
			// 720x1280 becomes 480x853 and then 480x848 after alignment.
			if (outputQuality == 1) {
				if (outputVideoWidth <= outputVideoHeight && outputVideoWidth > qualitySize) {
					double ratio = (outputVideoHeight + 0.0f) / (outputVideoWidth + 0.0f);
					outputVideoWidth = qualitySize;
					outputVideoHeight = (int) (outputVideoWidth * ratio);
				} else if (outputVideoHeight <= outputVideoWidth && outputVideoHeight > qualitySize) {
					double ratio = (outputVideoWidth + 0.0f) / (outputVideoHeight + 0.0f);
					outputVideoHeight = qualitySize;
					outputVideoWidth = (int) (outputVideoHeight * ratio);
				}
			}
			outputVideoWidth = outputVideoWidth / 8 * 8;
			outputVideoHeight = outputVideoHeight / 8 * 8;
		} catch (Exception e) {
			// Any failure falls back to the view size aligned down to 8.
			outputVideoWidth = viewMaxWidth / 8 * 8;
			outputVideoHeight = viewMaxHeight / 8 * 8;
		}

		// 视频输出大小比输入大时，输出大小按照输入的来
		if (maxInputVideoWidth > 0 && maxInputVideoHeight > 0
				&& Math.max(outputVideoWidth, outputVideoHeight) > Math.max(maxInputVideoWidth, maxInputVideoHeight)) {
			// Example: an output of 1280x720 with largest input 960x540 gives height 720 * 960 /
			// 1280 = 540, aligned to 536, and width 960.
			if (outputVideoWidth > outputVideoHeight) {
				outputVideoHeight = outputVideoHeight * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outputVideoWidth;
				outputVideoHeight = outputVideoHeight / 8 * 8;
				outputVideoWidth = Math.max(maxInputVideoWidth, maxInputVideoHeight);
				outputVideoWidth = outputVideoWidth / 8 * 8;
			} else if (outputVideoHeight > outputVideoWidth) {
				outputVideoWidth = outputVideoWidth * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outputVideoHeight;
				outputVideoWidth = outputVideoWidth / 8 * 8;
				outputVideoHeight = Math.max(maxInputVideoWidth, maxInputVideoHeight);
				outputVideoHeight = outputVideoHeight / 8 * 8;
			}
			Logger.logInfo("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)the video output is adjusted by "
					+ "outputWidth =" + outputVideoWidth + "outputHeight = " + outputVideoHeight);
		}

		// 接近360或480时对齐到标准分辨率
		if (outputVideoWidth < outputVideoHeight) {
			// Example: a short side of 352 snaps to 360; 470 snaps to 480.
			if (Math.abs(outputVideoWidth - 360) <= 16) {
				outputVideoWidth = 360;
			} else if (Math.abs(outputVideoWidth - 480) <= 16) {
				outputVideoWidth = 480;
			}
		} else if (outputVideoHeight < outputVideoWidth) {
			if (Math.abs(outputVideoHeight - 360) <= 16) {
				outputVideoHeight = 360;
			} else if (Math.abs(outputVideoHeight - 480) <= 16) {
				outputVideoHeight = 480;
			}
		} else if (Math.abs(outputVideoWidth - 360) <= 16) {
			outputVideoWidth = 360;
			outputVideoHeight = 360;
		} else if (Math.abs(outputVideoWidth - 480) <= 16) {
			outputVideoWidth = 480;
			outputVideoHeight = 480;
		}

		// Sizes within 16 pixels of 360x640 or 480x640 snap to them when the view is at least that
		// big.
		if (Math.abs(outputVideoWidth - 360) <= 16 && Math.abs(outputVideoHeight - 640) <= 16
				&& view_width >= 360 && view_height >= 640) {
			outputVideoWidth = 360;
			outputVideoHeight = 640;
		} else if (Math.abs(outputVideoHeight - 360) <= 16 && Math.abs(outputVideoWidth - 640) <= 16
				&& view_width >= 640 && view_height >= 360) {
			outputVideoWidth = 640;
			outputVideoHeight = 360;
		}

		if (Math.abs(outputVideoWidth - 480) <= 16 && Math.abs(outputVideoHeight - 640) <= 16
				&& view_width >= 480 && view_height >= 640) {
			outputVideoWidth = 480;
			outputVideoHeight = 640;
		} else if (Math.abs(outputVideoHeight - 480) <= 16 && Math.abs(outputVideoWidth - 640) <= 16
				&& view_width >= 640 && view_height >= 480) {
			outputVideoWidth = 640;
			outputVideoHeight = 480;
		}

		// The same snapping to 720x1280 in either orientation.
		if (Math.abs(outputVideoWidth - 720) <= 16 && Math.abs(outputVideoHeight - 1280) <= 16
				&& view_width >= 720 && view_height >= 1280) {
			outputVideoWidth = 720;
			outputVideoHeight = 1280;
		} else if (Math.abs(outputVideoHeight - 720) <= 16 && Math.abs(outputVideoWidth - 1280) <= 16
				&& view_width >= 1280 && view_height >= 720) {
			outputVideoWidth = 1280;
			outputVideoHeight = 720;
		}

		// Never larger than the view box, aligned down to 8.
		if (outputVideoWidth > viewMaxWidth) {
			outputVideoWidth = viewMaxWidth / 8 * 8;
		}
		if (outputVideoHeight > viewMaxHeight) {
			outputVideoHeight = viewMaxHeight / 8 * 8;
		}

		// The legacy encoder takes sides aligned down to 16.
		if (FxConfig.useLegacy) {
			outputVideoWidth = outputVideoWidth / 16 * 16;
			outputVideoHeight = outputVideoHeight / 16 * 16;
		}

		// Comes after the 16 alignment so that 1080, which aligns down to 1072, can snap back to
		// 1080x1920.
		if (Math.abs(outputVideoWidth - 1080) <= 16 && Math.abs(outputVideoHeight - 1920) <= 16
				&& view_width >= 1080 && view_height >= 1920) {
			outputVideoWidth = 1080;
			outputVideoHeight = 1920;
		} else if (Math.abs(outputVideoHeight - 1080) <= 16 && Math.abs(outputVideoWidth - 1920) <= 16
				&& view_width >= 1920 && view_height >= 1080) {
			outputVideoWidth = 1920;
			outputVideoHeight = 1080;
		}

		Logger.logInfo("JNIMsg", " the video output is set by " + "outputWidth =" + outputVideoWidth + "outputHeight = " + outputVideoHeight);
		// Output width and height, then the largest input width and height.
		return new int[]{outputVideoWidth, outputVideoHeight, maxInputVideoWidth, maxInputVideoHeight};
	}

	public void prepareOutputSize(int glview_width, int glview_height) {
		// Without the legacy encoder, the buffer holds 1.5 bytes per pixel of the larger of output
		// and largest input; e.g. 1280x720 gives 1,382,400. The legacy path allocates only when no
		// buffer exists.
		int[] outputSize = getBestOutSize(mediaDatabase, glview_width, glview_height);
		if (!FxConfig.useLegacy || !VideoCreator.hasEncodingBuffer()) {
			Logger.logInfo("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
			if (!FxConfig.useLegacy) {
				if (outputSize[0] * outputSize[1] >= outputSize[2] * outputSize[3]) {
					VideoEncoder.AllocEncodingBuffer(outputSize[0] * outputSize[1] * 3 / 2);
				} else {
					VideoEncoder.AllocEncodingBuffer(outputSize[2] * outputSize[3] * 3 / 2);
				}
			} else {
				Logger.logInfo("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = " + VideoCreator.encodeBufferSize);
				VideoEncoder.AllocEncodingBuffer(VideoCreator.encodeBufferSize * 3 / 2);
			}
		}
		// Scale factors from GL view space to output pixels.
		scaleX = (outputSize[0] + 0.0f) / glview_width;
		scaleY = (outputSize[1] + 0.0f) / glview_height;
		// With enableCache the renderer gets a square whose side is the smaller dimension.
		if (!FxConfig.enableCache) {
			playbackController.setSize(outputSize[0], outputSize[1]);
		} else {
			playbackController.setSize(Math.min(outputSize[0], outputSize[1]),
					Math.min(outputSize[0], outputSize[1]));
		}
		outputMaxWidth = outputSize[0];
		outputMaxHeight = outputSize[1];
	}

	public static void setOutputQuality(int outPutQuality1) {
		outputQuality = outPutQuality1;
	}

	public void beginOutput(int outPutQuality1, int glview_width, int glview_height) {
		Logger.logInfo("MyView", "BeginOutput is begin~ outPutQuality:" + outPutQuality1 + " exportWidth:" + glview_width + " exportHeight" + glview_height);
		// A second call during an export does nothing until resetPlayState clears the flag.
		if (outputStarted) {
			return;
		}
		outputStarted = true;
		preWormTime = 0;
		setOutputQuality(outPutQuality1);
		if (FxConfig.enableWatermark) {
			backgroundView.setBuffer(outputBuffer);
		}
		MediaPin.resetVideoFilePath();
		Logger.logInfo("ClearVideoPath", "MyView.BeginOutput kk");
		// Order matters: rewind to 0, switch to output mode, size the output, then block and pause
		// before counters are reset.
		playbackController.setCurrentTime(0.0f);
		FxRender.setRenderMode(RenderMode.Output);
		MediaPin.resetVideoFilePath();

		prepareOutputSize(glview_width, glview_height);
		blockRender();
		playbackController.pause();

		// Counters restart so progress and frame slots begin at zero.
		outProgress = 0.0f;
		frameCount = 0;
		totalOutputTime = 0.0f;
		outputCurrentTime = 0.0f;

		// Builds renderFlags from the track length, all true.
		clearFrameBuffer(new ShaderEffect[] {
				FxManager.getFx(appContext, 0),
				FxManager.getFx(appContext, 1),
				FxManager.getFx(appContext, 2),
				FxManager.getFx(appContext, 1006),
				FxManager.getFx(appContext, 8),
				FxManager.getFx(appContext, 10),
				FxManager.getFx(appContext, 11),
				FxManager.getFx(appContext, 6),
				FxManager.getFx(appContext, 7),
				FxManager.getFx(appContext, 9),
				FxManager.getFx(appContext, 4)
		});
		frameCount = 0;
		VideoCreator.resetCounters();
		outputMode = true;
		Logger.logInfo("MyView", "Set MyView.outPutMode----C = " + outputMode);
		FxFrame.sharedCounter = 0;
		outputTimeOffset = 0.0f;
		outputFrameOffset = 0;

		// The legacy path encodes on its own thread at 25 fps with the chosen size.
		if (FxConfig.useLegacy) {
			Logger.logInfo("MyView", "hw encode begin!!!");
			HwEncodeThread mEncodeThread = new HwEncodeThread(playbackController);
			mEncodeThread.setFps(25.0f);
			mEncodeThread.setSize(outputMaxWidth, outputMaxHeight);
			mEncodeThread.setHandler(uiHandler);
			mEncodeThread.setOutputFileName(outputFileName);
			new Thread(mEncodeThread).start();
		}

		// Mux readiness is cleared; with hardware decode and the legacy encoder, a thread prepares
		// audio and the mux and then sets muxReady.
		VideoCreator.muxReady = false;
		FxConfig.audioMuxStarted = false;

		if (FxConfig.enableHardwareDecode && FxConfig.useLegacy) {
			VideoCreator.skipIo = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					FxConfig.audioMuxStarted = true;
					VideoCreator.prepareAudio(appContext, GalleryPaths.getGalleryDir(),
							GalleryPaths.getEncodeVideoPath(), frameCount, getOutputFileName());
					if (!VideoCreator.skipIo) {
						VideoCreator.prepareAudioVideoMux(appContext, GalleryPaths.getGalleryDir(),
								GalleryPaths.getEncodeVideoPath(), frameCount, getOutputFileName());
					}
					VideoCreator.muxReady = true;
				}
			}).start();
		}
		Logger.logInfo("MyView", "BeginOutput is end~");
	}

	public void stopOutput() {
		// Returns to preview at time 0 and resumes the renderer.
		resetPlayState();
		playbackController.resume();
	}

	public void resetPlayState() {
		Logger.logInfo("ClearVideoPath", "MyView.resetPlayState");
		// Clears every export flag, switches to preview, pauses decoders, resets the renderer and
		// seeks to 0.
		outputMode = false;
		outputStarted = false;
		Logger.logInfo("MyView", "Set MyView.outPutMode----F = " + outputMode);
		exportEnded = false;
		FxRender.setRenderMode(RenderMode.Preview);
		pauseDecoders();
		stopPlayback();
		seekTo(0.0f);
		MediaPin.resetVideoFilePath();
	}

	public void setLastRenderTime(float now_time) {
		lastRenderTime = now_time;
	}

	public void seekTo(float time) {
		// Negative times are ignored; seeking to 0 also clears lastRenderTime so the first report
		// is not held back.
		if (time >= 0.0f && playbackController != null) {
			seekStartTime = time;
			playbackController.setCurrentTime(time);
			seekPending = true;
			if (time == 0.0f) {
				setLastRenderTime(0.0f);
			}
		}
	}

	public float getCurrentTime() {
		if (playbackController != null) {
			return playbackController.getCurrentTime();
		}
		return 0.0f;
	}

	public void startPlayback() {
		if (playbackController != null) {
			// Starting playback during an export cancels the export and resumes preview.
			if (outputMode) {
				stopOutput();
			} else {
				playbackController.resume();
			}
		}
	}

	public void pausePlayback() {
		if (playbackController != null) {
			playbackController.pause();
		}
	}

	public void stopPlayback() {
		if (playbackController != null) {
			playbackController.reset();
		}
	}

	public boolean isPlaybackReady() {
		if (playbackController != null) {
			return playbackController.ready;
		}
		return false;
	}

	public boolean isPlaying() {
		if (playbackController != null) {
			return playbackController.isPlaying();
		}
		return false;
	}

	/**
	 * 将所有帧的渲染标识置为true
	 */
	void clearFrameBuffer(ShaderEffect[] types) {
		VideoTrack videoTrack = getVideoTrack();
		if (videoTrack == null) {
			return;
		}
		// One flag per 0.04 s of track plus 10 spare; e.g. a 10 s track gives 260 flags.
		int duration = (int) (videoTrack.getMaxEnd() / 0.04f) + 10;
		renderFlags = new boolean[duration];
		for (int i = 0; i < duration; ++i) {
			renderFlags[i] = true;
		}
	}

	public void startDecoders() {
		MediaPin.playVideoStaticForce();
	}

	public void stopDecoders() {
		MediaPin.stopVideoStatic();
	}

	public void pauseDecoders() {
		MediaPin.pauseVideoStatic();
	}

	public void seekVideo(int decodePosition) {
		Logger.logInfo("MyView", "MyView.seekVideo time:" + decodePosition);
		// Negative positions are ignored; the decoder is sent 10 ms past the stored position.
		if (decodePosition >= 0) {
			lastSeekTime = decodePosition;
			MediaPin.seekVideoStatic(decodePosition + 10);
		}
	}

	public void resetVideoFilePath() {
		// Decoder paths are left alone during an export.
		if (!outputMode) {
			Logger.logInfo("ClearVideoPath", "MyView.resetVideoFilePath");
			MediaPin.resetVideoFilePath();
		}
	}

	public static void onVideoPrepared(boolean isOutputMode) {
		Logger.logInfo("VIDEOCONTROL", "onVideoPrepared");
		Message message = new Message();
		// Posts message 25 with the output mode flag to the UI handler.
		message.what = 25;
		Bundle bundle = new Bundle();
		bundle.putBoolean("state", isOutputMode);
		message.setData(bundle);
		uiHandler.sendMessage(message);
	}

	public static void onVideoSeekComplete(MediaPlayer mp) {
		if (mp == null) {
			return;
		}
		int timeAfterSeek = 0;
		try {
			timeAfterSeek = mp.getCurrentPosition();
		} catch (Exception e) {
		}
		Logger.logInfo("Seek", "onVideoSeekComplete lastSeekTime:" + lastSeekTime + ",timeAfterSeek:" + timeAfterSeek);
		// Nothing is posted when the player lands exactly on the requested position; a position of
		// 0 is always reported, as message 26 with the real time.
		if (timeAfterSeek != 0 && timeAfterSeek == lastSeekTime) {
			return;
		}
		Logger.logInfo("Seek", "onVideoSeekComplete new time" + timeAfterSeek);
		Message message = new Message();
		Bundle bundle = new Bundle();
		message.what = 26;
		bundle.putInt("cur_time_seek_complete", timeAfterSeek);
		message.setData(bundle);
		uiHandler.sendMessage(message);
	}

	public boolean isDataInitializing() {
		return dataInitializing;
	}

	public void setDataInitializing(boolean dataIsInitializing) {
		dataInitializing = dataIsInitializing;
	}

	public float getTotalOutputTime() {
		// Reads the duration lazily and posts it as message 4 the first time.
		if (totalOutputTime == 0.0f) {
			totalOutputTime = timelineProvider.getFxMediaDatabase().getDuration();
			Message message = new Message();
			message.what = 4;
			message.obj = totalOutputTime;
			uiHandler.sendMessage(message);
		}
		Logger.logInfo("MyView", "getTotalOutPutTime output_video_time:" + totalOutputTime);
		return totalOutputTime;
	}

	private void adjustFrameBuffer(int width, int height, ByteBuffer byteBuffer) {
	}

	@Override
	public void onRenderStart() {
	}
}
