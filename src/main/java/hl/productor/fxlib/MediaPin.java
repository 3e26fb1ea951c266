/*
 * Feeds one media source (a still image, a video or a camera texture) into an FxFrame renderer,
 * either for live preview or for frame-by-frame export. Images are decoded once into a downsampled
 * bitmap, optionally cropped, and uploaded. Preview video plays through a shared MediaPlayer into
 * a SurfaceTexture, whose frame callback sets a flag that prepareFromMode reads under frameLock.
 * Export video comes from the hardware VideoDecoder or from VideoProvider into frameBuffer,
 * decoding until the decoded time reaches the output frame time. Player, decoders, buffer, current
 * file and clip start are static, so all instances share one playback state, while crop, rotation
 * and counters are per instance.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.export.VolumeManager;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.ExportProgressStore;
import com.obsavel.videoeditor.util.TimeUtil;
import hl.productor.decoder.VideoDecoder;
import hl.productor.render.VideoRenderView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * One object is the frame listener of the SurfaceTexture it creates and the callback target of
 * every MediaPlayer it opens, so callback state such as isUpdated and videoOnPrepared lives where
 * the render path reads it; prepare and isReady are the lifecycle methods overridden besides the
 * listeners.
 */
@SuppressLint("NewApi")
public class MediaPin implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, Finishable {

	/**
	 * Incremented on every Output-mode image call; at a later video clip switch it is multiplied
	 * by 0.04 s and subtracted when outputTimeOffset is recomputed.
	 */
	public static int latestPicOutputCount = 0;
	/**
	 * Shared hardware decoder for export when FxConfig.enableHardwareDecode is set; loadVideoHw
	 * creates it only if none exists, stopHwDecoder stops it and sets it back to null.
	 */
	public static VideoDecoder mediaCodecDecoder = null;
	/**
	 * Set true after each frame the hardware decoder delivers; when stopHwDecoder sees it false,
	 * it switches hardware decoding off in FxConfig and reports device model and GPU.
	 */
	public static boolean hwDecodeOk = true;
	/**
	 * Export bookkeeping: on each Output call the current value moves into prevVidClipDuration and
	 * the current one becomes the clip length minus VideoRenderView.outputTimeOffset.
	 */
	static float curVidClipDuration = 0.0f;
	static float prevVidClipDuration = 0.0f;
	/**
	 * Singleton behind the static wrappers such as seekVideoStatic; clear sets it to null so the
	 * next getInstance builds a fresh one, though the public constructor can still build others.
	 */
	public static MediaPin instance = null;
	/**
	 * Source file: decoded as a bitmap for images, given to the MediaPlayer in preview, or to the
	 * hardware decoder or VideoProvider in export; comparing it with currentVideoFile decides
	 * whether a video source is reloaded.
	 */
	String path = "";
	MediaType mediaType = MediaType.Unknown;
	public static MediaType lastMediaType = MediaType.Unknown;
	FxFrame renderer = null;
	Bitmap previewBitmap = null;
	/**
	 * Returned by isReady; set by prepare for types with no GL setup, by both GL init methods, and
	 * by loadForPreviewImage even when decoding fails.
	 */
	boolean ready = false;
	/**
	 * True once the image is uploaded; while true prepareFromMode neither decodes nor uploads
	 * again. Output mode clears it at position 0 so an export starts from a fresh upload.
	 */
	public boolean bitmapUpdated = false;
	/**
	 * Seconds per source frame, set to 1 / VideoProvider.getFPS() when software export loads a
	 * file; for 30 fps about 0.0333.
	 */
	double videoTimeStep;

	/**
	 * Column-major 4x4 texture transform, filled from the SurfaceTexture after each latch and
	 * sometimes replaced by a clone of a fixed rotate matrix before drawing.
	 */
	float[] videoMatrix = new float[16];

	/**
	 * Monitor shared by onFrameAvailable, which sets isUpdated, and the preview branch of
	 * prepareFromMode, which reads and clears it; playerLock below serializes creating, starting
	 * and stopping the player.
	 */
	Integer frameLock = 0;
	Integer playerLock = 0;

	/**
	 * Time in seconds of the latest decoded export frame; prepareFromMode decodes until it reaches
	 * frameCounter * 0.04. prevDecTimeStamp keeps the value from before the latest software
	 * decode; the two reserve fields are zeroed by resetTimeStamps.
	 */
	public float videoDecTimeStamp=0;
	public float prevDecTimeStamp=0;
	public float reserveTimeStamp=0;
	public float lastReserveTimeStamp=0;
	/**
	 * Crop rectangle in source pixels: top-left corner, then width and height. All four at 0 means
	 * no crop, in which case the draw paths show the whole frame or a centered square depending on
	 * FxConfig.enableCache.
	 */
	public int topleftXLoc=0;
	public int topleftYLoc=0;
	public int adjustWidth=0;
	public int adjustHeight=0;
	/**
	 * Full source picture size; a crop equal to it counts as no crop, and its shorter side is the
	 * divisor when image crop coordinates are scaled to the decoded bitmap.
	 */
	public int picWidth=0;
	public int picHeight=0;
	/**
	 * Rotation in degrees for cropped drawing; preview video uses rotation minus rotationOffset,
	 * images and hardware export use rotation directly.
	 */
	public int rotation=0;
	public int rotationOffset=0;
	/**
	 * Preview polling counters: noVideoDataTimes counts calls that found no new frame while
	 * waiting for the first frames, and the static hasVideoDataTimes counts frames drawn since the
	 * last player load; after 100 misses the player is reloaded.
	 */
	int noVideoDataTimes = 0;
	public static int hasVideoDataTimes = 0;
	/**
	 * Read once from the MediaPlayer after each load; loadForPreviewVideo resets both to 0 so the
	 * next drawn frame fetches the new size.
	 */
	public int curVideoWidth = 0;
	public int curVideoHeight = 0;

    //时间戳
    private static float currentVideoStartTime = 0.0f;

	/**
	 * Hands the new pin to FxRegistry.register before any path, type or renderer is set.
	 */
	public MediaPin() {
		Logger.logInfo("MediaPin", "MediaPin construct");
		Logger.logInfo("TimeTag", "GLObjectManager.AddObject MediaPin()");
		FxRegistry.register(this);
	}

	/**
	 * Zeroes all decode timestamps so the next clip's first comparison against frameCounter * 0.04
	 * starts from 0; called on export clip switches and when a decoder reaches end of stream.
	 */
	public void resetTimeStamps(){
		videoDecTimeStamp = 0;
		prevDecTimeStamp = 0;
		reserveTimeStamp = 0;
		lastReserveTimeStamp = 0;
	}

	/**
	 * Because player, decoder and current file are static, the singleton and any other instance
	 * act on the same playback.
	 */
	public static MediaPin getInstance() {
		if (instance == null) {
			instance = new MediaPin();
		}
		return instance;
	}
	
	/**
	 * stop is wrapped on its own because MediaPlayer throws IllegalStateException when stopped
	 * from states such as Idle, and release must still run; clearing videoOnPrepared makes
	 * seekVideo2 ignore seeks until the next prepare.
	 */
	public static void releaseMediaPlayer() {
		try{
			if (mediaPlayer != null) {
				try{
					mediaPlayer.stop();
				}catch(Exception e){
					e.printStackTrace();
				}
				mediaPlayer.release();
				videoOnPrepared = false;
				mediaPlayer = null;
                Logger.logInfo("MediaPin","SET_PLAYER_NULL releaseMediaPlayer");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Resets shared playback: forgets the current file so the next preview frame reloads the
	 * player, releases the player, drops the singleton, and creates the VideoProvider and the
	 * direct frameBuffer only when they do not exist yet.
	 */
	public static void clear() {
		
		resetVideoFilePath();
		
		Logger.logInfo("ClearVideoPath","MediaPin.clear");	
		
		releaseMediaPlayer();
		
		instance = null;
		if (videoProvider == null) {
			videoProvider = new VideoProvider();
		}
		// Allocated once; later calls keep the existing buffer even if unpackAlignment has
		// changed.
		if (frameBuffer == null) {
			
			// A stored preference overrides GlEnvironment.unpackAlignment; -1 is the default
			// passed in and means nothing was stored.
			int videoDecRgbFlag = VideoEditorPrefs.getVideoDecRgbFlag(
					VideoEditorApplication.getInstance(), -1);
			if (videoDecRgbFlag != -1) {
				GlEnvironment.unpackAlignment = videoDecRgbFlag;
			}
			Logger.logInfo("MediaPin","clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + GlEnvironment.unpackAlignment);

			// Alignment 1 reserves 3 bytes per pixel, otherwise 2, plus 128 spare bytes; a 1920 by
			// 1080 frame gives 6,220,928 or 4,147,328 bytes.
			if (GlEnvironment.unpackAlignment == 1) {
				frameBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 3 + 128).order(ByteOrder.nativeOrder());
			}else{
				frameBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 2 + 128).order(ByteOrder.nativeOrder());
			}
			
		}
		
	}

	/**
	 * Their product bounds frameBuffer; in software export a decoded frame whose area exceeds it
	 * is halved in both directions.
	 */
	static int frameWidth = FxConfig.paddedHeight;
	static int frameHeight = FxConfig.previewHeightFhd;
	long lastVideoTime = 0;

	/**
	 * Direct buffer that VideoProvider.nextFrame fills in software export and the renderer uploads
	 * from; clear creates it, so clear has to run before the first software export frame.
	 */
	public static ByteBuffer frameBuffer = null;
	public MediaClipEntity clipInfo = null;

	public void setClipInfo(MediaClipEntity clip) {
		clipInfo = clip;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMediaType(MediaType type) {
		mediaType = type;
	}

	public MediaType getMediaType() {
		return this.mediaType;
	}

	public void setRenderer(FxFrame renderer) {
		this.renderer = renderer;
	}

	public FxFrame getRenderer(){
		return this.renderer;
	}

	/**
	 * When rotateLocked is set, loadForPreviewImage keeps rotateDegree as given instead of taking
	 * the rotation ImageSizeUtil reports.
	 */
	boolean rotateLocked = false;
	int rotateDegree = 0;

	/**
	 * Pushes the degree to the renderer at once, so setRenderer has to be called first.
	 */
	public void setRotateDegree(boolean locked, int degree) {
		rotateLocked = locked;
		rotateDegree = degree;
		applyRotation();
	}

	boolean glReady = true;

	public void applyRotation(){
		getRenderer().setRotation(rotateDegree);
	}
	
	/**
	 * An empty currentVideoFile differs from any path, so the next preview prepareFromMode reloads
	 * the player and export reopens the decoder.
	 */
	public static void resetVideoFilePath(){
		Logger.logInfo("ClearVideoPath","MediaPin.resetVideoFilePath");		
		currentVideoFile = "";
		videoOnPrepared = false;
	}
	
	// Checks whether the decoder's transform matrix already matches its rotation
	boolean checkRotation() {
		// Element 1 of the column-major matrix is the x-to-y coefficient, near 0 unless the
		// decoder already swapped axes, so under 0.1 means a quarter turn is not yet applied. For
		// 180, element 0 must be -0.7 or lower, meaning x is already flipped. A mismatch also
		// disables denoise and increments FxConfig.frameSkipCount; rotations other than -90, 90
		// and 180 return true.
		if (VideoDecoder.rotation == -90) {
			if (Math.abs(videoMatrix[1]) < 0.1f) {
				FxConfig.enableDenoise = false;
				FxConfig.frameSkipCount++;
				return false;
			}
			return true;
		} else if (VideoDecoder.rotation == 90) {
			if (Math.abs(videoMatrix[1]) < 0.1f) {
				FxConfig.enableDenoise = false;
				FxConfig.frameSkipCount++;
				return false;
			}
			return true;
		} else if (VideoDecoder.rotation == 180) {
			if (videoMatrix[0] > -0.7f) {
				FxConfig.enableDenoise = false;
				FxConfig.frameSkipCount++;
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Draws the next hardware frame uncropped: decode until ready, latch into the SurfaceTexture,
	 * apply the decoder rotation through the renderer or a fixed matrix, draw at the texture size,
	 * then release the frame.
	 */
	public void drawDecodedFrame() {
		int texWidth = mediaCodecDecoder.frameWidth;
		int texHeight = mediaCodecDecoder.frameHeight;

		SurfaceTexture surfaceTex;
		mediaCodecDecoder.decodeFrame();
		// decodeFrame repeats until isFrameAvailable reports true, so the thread stays here until
		// the decoder has produced a frame.
		while (!mediaCodecDecoder.isFrameAvailable()) {
			mediaCodecDecoder.decodeFrame();
		}

		surfaceTex = mediaCodecDecoder.getSurfaceTexture();
		// updateTexImage latches the newest image first; getTransformMatrix then returns the
		// transform belonging to that image.
		surfaceTex.updateTexImage();
		surfaceTex.getTransformMatrix(videoMatrix);
		Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation);
		hwDecodeOk = true;
		// Starts from no renderer rotation so a value from an earlier frame cannot carry over; the
		// branches set it only where needed.
		renderer.setRotation(0.0f);

		// When the matrix lacks the ±90 decoder rotation, the renderer turns instead and the size
		// is swapped, e.g. a 1920 by 1080 frame is drawn as 1080 by 1920.
		if (!checkRotation() && VideoDecoder.rotation == -90) {
			renderer.setRotation(270.0f);
			texHeight = mediaCodecDecoder.frameWidth;
			texWidth = mediaCodecDecoder.frameHeight;
		} else if (!checkRotation() && VideoDecoder.rotation == 90) {
			renderer.setRotation(90.0f);
			texHeight = mediaCodecDecoder.frameWidth;
			texWidth = mediaCodecDecoder.frameHeight;
		} else if (VideoDecoder.rotation == 180) {
			if (checkRotation()) {
				videoMatrix = rotate180Matrix.clone();
			} else {
				renderer.setRotation(180.0f);
			}
		}

		Logger.logInfo("MediaPin", "videoMatrix ="
				+ this.videoMatrix[0] + ",      " + this.videoMatrix[1] + ",     " + this.videoMatrix[2] + ",     "
				+ this.videoMatrix[3] + "\n               " + this.videoMatrix[4] + ",         " + this.videoMatrix[5]
				+ ",         " + this.videoMatrix[6] + ",         " + this.videoMatrix[7] + "\n               "
				+ this.videoMatrix[8] + ",         " + this.videoMatrix[9] + ",         " + this.videoMatrix[10]
				+ ",        " + this.videoMatrix[11] + "\n               " + this.videoMatrix[12]
				+ ",        " + this.videoMatrix[13] + ",        " + this.videoMatrix[14] + ",        "
				+ this.videoMatrix[15]);
		FxFrame decodedTexture = mediaCodecDecoder.getTexture();
		renderer.drawWithMatrix(decodedTexture, videoMatrix, texWidth, texHeight);
		// Released only after drawWithMatrix, once the frame has been drawn.
		mediaCodecDecoder.releaseFrame();
	}

	/**
	 * Like drawDecodedFrame but for the uncropped cached case: the requested clip rotation chooses
	 * how the frame is turned, and it is drawn as a centered square whose side is the shorter
	 * output dimension.
	 */
	public void renderDecodedFrame(int outputVideoWidth, int outputVideoHeight, int rotation) {
		SurfaceTexture surfaceTex;
		mediaCodecDecoder.decodeFrame();
		while (!mediaCodecDecoder.isFrameAvailable()) {
			mediaCodecDecoder.decodeFrame();
		}
		surfaceTex = mediaCodecDecoder.getSurfaceTexture();
		surfaceTex.updateTexImage();
		surfaceTex.getTransformMatrix(videoMatrix);
		hwDecodeOk = true;
		// Java's % keeps the sign, so 450 becomes 90 but -90 stays -90; that is why each branch
		// accepts an angle and its negative equivalent, such as 90 and -270.
		rotation = rotation % 360;
		Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation
				+ "rotation1=" + rotation);
		renderer.setRotation(0.0f);
		// For every angle: if checkRotation says the matrix is not yet rotated, the renderer turns
		// by the requested angle; if it is and the decoder rotation is nonzero, the matrix becomes
		// the fixed matrix of the requested angle and the renderer stays at 0; with decoder
		// rotation 0 the renderer turns.
		if (rotation == 0) {
			if (!checkRotation()) {
				renderer.setRotation(0.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate0Matrix.clone();
				} else {
					renderer.setRotation(0.0f);
				}
			}
		} else if (rotation == 180 || rotation == -180) {
			if (!checkRotation()) {
				renderer.setRotation(180.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate180Matrix.clone();
				} else {
					renderer.setRotation(180.0f);
				}
			}
		} else if (rotation == 90 || rotation == -270) {
			if (!checkRotation()) {
				renderer.setRotation(90.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate90Matrix.clone();
				} else {
					renderer.setRotation(90.0f);
				}
			}
		} else if (rotation == 270 || rotation == -90) {
			if (!checkRotation()) {
				renderer.setRotation(270.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate270Matrix.clone();
				} else {
					renderer.setRotation(270.0f);
				}
			}
		}
		FxFrame decodedTexture = mediaCodecDecoder.getTexture();
		// Portrait case: the square sits half the difference down the longer side, e.g. 1080 wide
		// by 1920 high gives y offset (1920 - 1080) / 2 = 420 and side 1080.
		if (outputVideoHeight >= outputVideoWidth) {
			renderer.drawFxFrame(decodedTexture, videoMatrix, outputVideoHeight,
					outputVideoWidth, 0,
					(outputVideoHeight - outputVideoWidth) / 2,
					outputVideoWidth, outputVideoWidth);
		} else {
			// Landscape case: 1920 by 1080 gives x offset 420, y 0 and side 1080.
			renderer.drawFxFrame(decodedTexture, videoMatrix, outputVideoWidth,
					outputVideoHeight,
					(outputVideoWidth - outputVideoHeight) / 2, 0,
					outputVideoHeight, outputVideoHeight);
		}

		mediaCodecDecoder.releaseFrame();
	}

	/**
	 * Same decode and rotation choice as renderDecodedFrame, but draws the crop rectangle in
	 * topleftXLoc, topleftYLoc, adjustWidth and adjustHeight with the given output size as the
	 * frame size.
	 */
	public void renderDecodedCut(int outputVideoWidth, int outputVideoHeight, int rotation) {
		SurfaceTexture surfaceTex;
		mediaCodecDecoder.decodeFrame();
		while (!mediaCodecDecoder.isFrameAvailable()) {
			mediaCodecDecoder.decodeFrame();
		}
		surfaceTex = mediaCodecDecoder.getSurfaceTexture();
		surfaceTex.updateTexImage();
		surfaceTex.getTransformMatrix(videoMatrix);
		hwDecodeOk = true;
		Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation);

		rotation = rotation % 360;
		Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = " + VideoDecoder.rotation
				+ "rotation1=" + rotation);
		renderer.setRotation(0.0f);
		if (rotation == 0) {
			if (!checkRotation()) {
				renderer.setRotation(0.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate0Matrix.clone();
				} else {
					renderer.setRotation(0.0f);
				}
			}
		} else if (rotation == 180 || rotation == -180) {
			if (!checkRotation()) {
				renderer.setRotation(180.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate180Matrix.clone();
				} else {
					renderer.setRotation(180.0f);
				}
			}
		} else if (rotation == 90 || rotation == -270) {
			if (!checkRotation()) {
				renderer.setRotation(90.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate90Matrix.clone();
				} else {
					renderer.setRotation(90.0f);
				}
			}
		} else if (rotation == 270 || rotation == -90) {
			if (!checkRotation()) {
				renderer.setRotation(270.0f);
			} else {
				if (VideoDecoder.rotation != 0) {
					videoMatrix = rotate270Matrix.clone();
				} else {
					renderer.setRotation(270.0f);
				}
			}
		}
		// The crop fields are used as they stand, in decoded-frame pixels; no scale factor is
		// applied, unlike the image path.
		FxFrame decodedTexture = mediaCodecDecoder.getTexture();
		renderer.drawFxFrame(decodedTexture, videoMatrix, outputVideoWidth, outputVideoHeight,
				topleftXLoc, topleftYLoc, adjustWidth, adjustHeight);
		mediaCodecDecoder.releaseFrame();
	}

	/**
	 * Called before export opens another file. The decoder is stopped only if one exists, but the
	 * fallback below runs on any call while hwDecodeOk is false, disabling hardware decode and
	 * preview in FxConfig and sending an analytics event with model and GPU.
	 */
	public static void stopHwDecoder() {
		if (mediaCodecDecoder != null) {
			mediaCodecDecoder.stop();
			Logger.logInfo("MediaPin", "mMediaCodecDecoder stop begin");
			mediaCodecDecoder = null;
		}
		if (!hwDecodeOk) {
            FxConfig.enableHardwareDecode = false;
            FxConfig.isPreview = false;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("model", DeviceUtil.getDeviceModel());
			map.put("gpu", GlEnvironment.rendererName + "_" + GlEnvironment.versionName);
			com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"HW_DECODER_ABORT_GPU_INFO", map);
		}
	}

	/**
	 * Does nothing while a decoder exists, so another file needs stopHwDecoder first;
	 * prepareFromMode does that on a clip switch after a file was loaded. The decoder gets the UI
	 * handler of VideoRenderView.
	 */
	public static void loadVideoHw(String path) {
		if (mediaCodecDecoder == null) {
			mediaCodecDecoder = new VideoDecoder();
			Logger.logInfo("MediaPin", "mMediaCodecDecoder LoadVideo begin");
            mediaCodecDecoder.setHandler(VideoRenderView.uiHandler);
			mediaCodecDecoder.loadVideo(path);
		}
	}

	/**
	 * Times are in microseconds; prepareFromMode converts trim seconds before calling. Without a
	 * decoder the call is ignored, and setEndTime behaves the same.
	 */
	public static void setStartTime(long startTime) {
		if (mediaCodecDecoder != null) {
			mediaCodecDecoder.setStartTime(startTime);
			Logger.logInfo("MediaPin", "mMediaCodecDecoder setStartTime okay");
		}
	}

	public static void setEndTime(long endTime) {
		if (mediaCodecDecoder != null) {
			mediaCodecDecoder.setEndTime(endTime);
			Logger.logInfo("MediaPin", "mMediaCodecDecoder setEndTime okay");
		}
	}

	Bitmap backgroundBitmap = null;
	/**
	 * Texture for the blurred background of debug builds with noise on; prepareFromMode refuses to
	 * draw while its texture or the renderer's is invalid.
	 */
	FxFrame bkRenderer = new FxFrame();
	/**
	 * Output frames since the current export clip began; reset to 1 on a clip switch, so frame n
	 * targets n * 0.04 s. previewFrameCount counts preview calls since the last reload.
	 */
	public int frameCounter = 0;
	public int previewFrameCount = 0;
	int decodedWidth;
	int decodedHeight;

	final int maxNoDataTimes = 50;
	/**
	 * Set when the export decoder reaches end of stream; while set no further frames are decoded,
	 * and a clip switch clears it.
	 */
	boolean output_end= false;
	
	/**
	 * Fixed texture transforms in column-major order, applied to (u, v, 0, 1): rotate0 gives u' =
	 * u, v' = 1 - v, a vertical flip; rotate90 gives u' = v, v' = u.
	 */
	public static final float rotate0Matrix[] = { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f,
		0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f };
	
	public static final float rotate90Matrix[] = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f };
	/**
	 * rotate180 gives u' = 1 - u, v' = v; rotate270 gives u' = 1 - v, v' = 1 - u, so (0, 0) maps
	 * to (1, 1). Callers clone these before using them as videoMatrix.
	 */
	public static final float rotate180Matrix[] = { -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f,
		0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f };
	public static final float rotate270Matrix[] = { 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f,
		0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };

	/**
	 * Set by onFrameAvailable when the player produced a frame and cleared after preview draws it;
	 * both sides hold frameLock.
	 */
	boolean isUpdated = false;
	/**判断是否视频第一次播放*/
	boolean isVideoFirstPlay = false;

	/**
	 * External mute: while set, setVideoMute treats any request as mute and setVideoMultiVolume
	 * leaves the volume alone.
	 */
	boolean muteExt = false;
	
	/**
	 * Cleared by releaseMediaPlayer, loadForPreviewVideo, stopVideo, errors and completion; set by
	 * onPrepared, playVideo and playVideoForce; seekVideo2 ignores seeks while it is false.
	 */
	public static boolean videoOnPrepared = false;

	/**
	 * Renders this pin for the timeline position pos, in seconds. Images decode once and upload;
	 * preview video latches the player's latest frame; export video decodes forward to the output
	 * frame time. Returns false when nothing could be drawn yet (invalid textures, a failed
	 * background upload, or preview still waiting for frames), otherwise true. A non-null image
	 * pin2 keeps preview from reloading or waiting; in export a null pin2 lets passing the clip
	 * end trigger a reload.
	 */
	public boolean prepareFromMode(RenderMode renderMode, float pos, MediaPin pin2, MediaClipEntity clip) {
		// Cleared before any early return, so a refused frame leaves a cleared target.
		clearScreen();
		if (bkRenderer.isTextureValid() == false || renderer.isTextureValid() == false) {
			return false;
		}
		lastMediaType = mediaType;
		if (mediaType == MediaType.Image) {
			TimeUtil.markStart();
			// Position 0 in Output render mode is the start of an export, so the upload is forced
			// again.
			if (FxRender.isOutputRenderMode()) {
			if (pos == 0.0f) {
			  Logger.logInfo("MediaPin", "the PrepareFromMode output state need to be synced");
			  bitmapUpdated = false;
			}
		}
			FxConfig.setCacheVersion(1);
			// Decoding runs only when nothing is uploaded and no bitmap is pending; a bitmap kept
			// after a failed upload is retried without decoding again.
			if (bitmapUpdated == false && previewBitmap == null) {
				Logger.logInfo("MediaPin", "PrepareFromMode bitmap_updated:" + bitmapUpdated
						+ " previewBitmap:" + previewBitmap);
				if(renderMode==RenderMode.Output){
					//开始加载新的图片资源的时候,保留当前的进度状态
					ExportProgressStore.getInstance().saveExportingProgress(this.path, "clip_image");
				}
				loadForPreviewImage();
				Logger.logInfo("MediaPin", "PrepareFromMode rotation:" + rotateDegree);
				Logger.logInfo("MediaPin", "PrepareFromMode timeGap:"
						+ TimeUtil.elapsedMillis());
			}
			if(renderMode==RenderMode.Output){
				latestPicOutputCount++;
			}

			if (bitmapUpdated == false && previewBitmap != null) {

				Bitmap bkBitmap = null;
				// Debug background: a 30 by 30 thumbnail blurred with parameter 30 / 20 = 1,
				// color-adjusted, uploaded to bkRenderer and chained after the renderer; if that
				// upload fails the method returns false so the next call tries again.
				if(FxConfig.isDebugBuild){
					if (FxConfig.enableNoise) {
						bkBitmap = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);

				        bkBitmap= ImageSizeUtil.blur(bkBitmap,
				        		bkBitmap.getWidth()/20,
				                true);
				        bkBitmap = ImageSizeUtil.adjustColor(bkBitmap, 0.8f, 1.0f, 0.5f, 0, true);

						bitmapUpdated = bkRenderer.updateFromBitmap(bkBitmap, false);
						if (bitmapUpdated == false) {
							if (bkBitmap.isRecycled() == false) {
								bkBitmap.recycle();
								Logger.logInfo("MediaPin",
										"PrepareFromMode bkBitmap.isRecycled()~");
							}
							System.gc();
							return false;
						} else {
							renderer.setNextFx(bkRenderer);
						}
					}
				}
				
				// Bitmap.getConfig returns null for pixel formats the public API does not name;
				// that case works on an ARGB_8888 copy below, a known format uploads previewBitmap
				// itself.
				if (previewBitmap.getConfig() != null) {
					// isWholeFrame is true only in debug mode with no crop, so normally even an
					// uncropped image goes through the rotation-aware branches.
					if (isWholeFrame()) {
						if(renderMode==RenderMode.Output){
							Logger.logInfo("MediaPin", "updateFromBitmap renderTime =" + pos);
						}
						bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
					} else {
							// Scales crop coordinates from source pixels to bitmap pixels by the
							// shorter sides: a 4000 by 3000 picture decoded to 1333 by 999 gives
							// 999 / 3000 = 0.333, so a crop at x = 600 starts at x = 199.
							float scaleFactor = (float) ((Math.min(
									previewBitmap.getHeight(),
									previewBitmap.getWidth()) + 0.0) / (Math
									.min(picHeight, picWidth) + 0.0));
							Logger.logInfo("MediaPin", "Bitmap scaleFactor = "
								+ scaleFactor);
							Logger.logInfo("MediaPin", "bitmap size:"
									+ previewBitmap.getWidth() + "x"
									+ previewBitmap.getHeight());
							Logger.logInfo("MediaPin", "topleftXLoc="
									+ topleftXLoc + "topleftYLoc=" + topleftYLoc
									+ "adjustWidth=" + adjustWidth
									+ "adjustHeight=" + adjustHeight);
							Logger.logInfo("MediaPin", "picWidth=" + picWidth
									+ "picHeight=" + picHeight + "previewBmp width = " + previewBitmap.getWidth() + "previewBmp width = " + previewBitmap.getHeight());

							Logger.logInfo("MediaPin:","Rotate pic "+rotation);
							// The crop is cut from the unrotated bitmap; rotation is left to the
							// renderer.
							renderer.setRotation(rotation);
							Logger.logInfo("MediaPin:","set pic rotation "+rotation);
							// Each orientation has three cases: no crop draws the whole bitmap
							// with caching off or a centered square with it on; a crop equal to
							// the full picture uploads the whole bitmap; any other crop draws the
							// scaled rectangle. A 1600 by 900 bitmap gives a square at x = (1600 -
							// 900) / 2 = 350, side 900.
							if (rotation % 180 == 0) {
								if (previewBitmap.getWidth() > previewBitmap
										.getHeight()) {
									if (topleftXLoc == 0 && topleftYLoc == 0
											&& adjustWidth == 0 && adjustHeight == 0) {
										if (FxConfig.enableCache == false) {
											bitmapUpdated = renderer.updateFromBitmap(
													previewBitmap, true);
										} else {
											bitmapUpdated = renderer
													.drawBitmapFit(
															previewBitmap,
															(previewBitmap.getWidth()- previewBitmap.getHeight())/2,
															0,
															previewBitmap
																	.getHeight(),
															previewBitmap
																	.getHeight());
										}
									} else if (topleftXLoc == 0
												&& topleftYLoc == 0
												&& adjustWidth == picWidth && adjustHeight == picHeight) {
											bitmapUpdated = renderer
													.updateFromBitmap(
															previewBitmap, true);
									} else {
											bitmapUpdated = renderer.drawBitmapFit(
													previewBitmap,
													(int) ((topleftXLoc + 0.0f) * scaleFactor),
													(int) ((topleftYLoc + 0.0f) * scaleFactor),
													(int) ((adjustWidth + 0.0f) * scaleFactor),
													(int) ((adjustHeight + 0.0f) * scaleFactor));
									}
								} else {
									if (topleftXLoc == 0 && topleftYLoc == 0
											&& adjustWidth == 0 && adjustHeight == 0) {
										if (FxConfig.enableCache == false) {
											bitmapUpdated = renderer.updateFromBitmap(
													previewBitmap, true);
										} else {
											bitmapUpdated = renderer
													.drawBitmapFit(
															previewBitmap,
															0,
															(previewBitmap.getHeight() - previewBitmap.getWidth())/2,
															previewBitmap.getWidth(),
															previewBitmap
																	.getWidth());
										}
									} else if (topleftXLoc == 0
												&& topleftYLoc == 0
												&& adjustWidth == picWidth && adjustHeight == picHeight) {
											bitmapUpdated = renderer
													.updateFromBitmap(
															previewBitmap, true);
									} else {
											bitmapUpdated = renderer.drawBitmapFit(
													previewBitmap,
													(int) ((topleftXLoc + 0.0f) * scaleFactor),
													(int) ((topleftYLoc + 0.0f) * scaleFactor),
													(int) ((adjustWidth + 0.0f) * scaleFactor),
													(int) ((adjustHeight + 0.0f) * scaleFactor));
									}
								}
							} else {
								// For quarter turns the full-picture test compares adjustHeight
								// with picWidth and adjustWidth with picHeight, since the crop is
								// measured in the rotated picture.
								if (previewBitmap.getWidth() > previewBitmap
										.getHeight()) {
									if (topleftXLoc == 0 && topleftYLoc == 0
											&& adjustWidth == 0 && adjustHeight == 0) {
										if (FxConfig.enableCache == false) {
											bitmapUpdated = renderer.updateFromBitmap(
													previewBitmap, true);
										} else {
											bitmapUpdated = renderer
													.drawBitmapFit(
															previewBitmap,
															0,
															(previewBitmap.getWidth()- previewBitmap.getHeight())/2,
															previewBitmap
																	.getHeight(),
															previewBitmap
																	.getHeight());
										}
									} else if (topleftXLoc == 0
												&& topleftYLoc == 0
												&& adjustHeight == picWidth && adjustWidth == picHeight) {
											bitmapUpdated = renderer
													.updateFromBitmap(previewBitmap, true);
									} else {
											bitmapUpdated = renderer.drawBitmapFit(
													previewBitmap,
													(int) ((topleftXLoc + 0.0f) * scaleFactor),
													(int) ((topleftYLoc + 0.0f) * scaleFactor),
													(int) ((adjustWidth + 0.0f) * scaleFactor),
													(int) ((adjustHeight + 0.0f) * scaleFactor));
									}
								} else {
									if (topleftXLoc == 0 && topleftYLoc == 0
											&& adjustWidth == 0 && adjustHeight == 0) {
										if (FxConfig.enableCache == false) {
											bitmapUpdated = renderer.updateFromBitmap(
													previewBitmap, true);
										} else {
											bitmapUpdated = renderer
													.drawBitmapFit(
															previewBitmap,
															(previewBitmap.getHeight()- previewBitmap.getWidth())/2,
															0,
															previewBitmap
																	.getWidth(),
															previewBitmap
																	.getWidth());
										}
									} else if (topleftXLoc == 0
												&& topleftYLoc == 0
												&& adjustHeight == picWidth && adjustWidth == picHeight) {
											bitmapUpdated = renderer
													.updateFromBitmap(previewBitmap, true);
									} else {
											bitmapUpdated = renderer.drawBitmapFit(
													previewBitmap,
													(int) ((topleftXLoc + 0.0f) * scaleFactor),
													(int) ((topleftYLoc + 0.0f) * scaleFactor),
													(int) ((adjustWidth + 0.0f) * scaleFactor),
													(int) ((adjustHeight + 0.0f) * scaleFactor));
									}
								}
							}
					}
				} else {
					// Mutable ARGB_8888 copy for a bitmap of unnamed format; the crop cases match
					// those above, and the copy is recycled once drawn.
					Bitmap reserveBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
					if (isWholeFrame()) {
							bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
					} else {
						float scaleFactor = (float) ((Math.min(
								reserveBitmap.getHeight(),
								reserveBitmap.getWidth()) + 0.0) / (Math
								.min(picHeight, picWidth) + 0.0));
						Logger.logInfo("MediaPin", "Bitmap scaleFactor = "
								+ scaleFactor);

						renderer.setRotation(rotation);
						Logger.logInfo("MediaPin:","set pic rotation "+rotation);
						if (rotation % 180 == 0) {
							if (reserveBitmap.getWidth() > reserveBitmap
									.getHeight()) {
								if (topleftXLoc == 0 && topleftYLoc == 0
										&& adjustWidth == 0 && adjustHeight == 0) {
									if (FxConfig.enableCache == false) {
										bitmapUpdated = renderer.updateFromBitmap(
												reserveBitmap, true);
									} else {
										bitmapUpdated = renderer
												.drawBitmapFit(
														reserveBitmap,
														(reserveBitmap.getWidth()- reserveBitmap.getHeight())/2,
														0,
														reserveBitmap
																.getHeight(),
														reserveBitmap
																.getHeight());
									}
								} else if (topleftXLoc == 0
											&& topleftYLoc == 0
											&& adjustWidth == picWidth && adjustHeight == picHeight) {
										bitmapUpdated = renderer
												.updateFromBitmap(reserveBitmap, true);
								} else {
										bitmapUpdated = renderer.drawBitmapFit(
												reserveBitmap,
												(int) ((topleftXLoc + 0.0f) * scaleFactor),
												(int) ((topleftYLoc + 0.0f) * scaleFactor),
												(int) ((adjustWidth + 0.0f) * scaleFactor),
												(int) ((adjustHeight + 0.0f) * scaleFactor));
								}
							} else {
								if (topleftXLoc == 0 && topleftYLoc == 0
										&& adjustWidth == 0 && adjustHeight == 0) {
									if (FxConfig.enableCache == false) {
										bitmapUpdated = renderer.updateFromBitmap(
												reserveBitmap, true);
									} else {
										bitmapUpdated = renderer
												.drawBitmapFit(
														reserveBitmap,
														0,
														(reserveBitmap.getHeight()- reserveBitmap.getWidth())/2,
														reserveBitmap
																.getWidth(),
														reserveBitmap
																.getWidth());
									}
								} else if (topleftXLoc == 0
										   && topleftYLoc == 0
										   && adjustWidth == picWidth && adjustHeight == picHeight) {
										bitmapUpdated = renderer
												.updateFromBitmap(reserveBitmap, true);
								} else {
										bitmapUpdated = renderer.drawBitmapFit(
												reserveBitmap,
												(int) ((topleftXLoc + 0.0f) * scaleFactor),
												(int) ((topleftYLoc + 0.0f) * scaleFactor),
												(int) ((adjustWidth + 0.0f) * scaleFactor),
												(int) ((adjustHeight + 0.0f) * scaleFactor));
								}
							}
						} else {
							if (reserveBitmap.getWidth() > reserveBitmap
									.getHeight()) {
								if (topleftXLoc == 0 && topleftYLoc == 0
										&& adjustWidth == 0 && adjustHeight == 0) {
									if (FxConfig.enableCache == false) {
										bitmapUpdated = renderer.updateFromBitmap(
												reserveBitmap, true);
									} else {
										bitmapUpdated = renderer
												.drawBitmapFit(
														reserveBitmap,
														0,
														(reserveBitmap.getWidth()- reserveBitmap.getHeight())/2,
														reserveBitmap
																.getHeight(),
														reserveBitmap
																.getHeight());
									}
								} else if (topleftXLoc == 0
											&& topleftYLoc == 0
											&& adjustHeight == picWidth && adjustWidth == picHeight) {
										bitmapUpdated = renderer
												.updateFromBitmap(reserveBitmap, true);
								} else {
										bitmapUpdated = renderer.drawBitmapFit(
												reserveBitmap,
												(int) ((topleftXLoc + 0.0f) * scaleFactor),
												(int) ((topleftYLoc + 0.0f) * scaleFactor),
												(int) ((adjustWidth + 0.0f) * scaleFactor),
												(int) ((adjustHeight + 0.0f) * scaleFactor));
								}
							} else {
								if (topleftXLoc == 0 && topleftYLoc == 0
										&& adjustWidth == 0 && adjustHeight == 0) {
									if (FxConfig.enableCache == false) {
										bitmapUpdated = renderer.updateFromBitmap(
												reserveBitmap, true);
									} else {
										bitmapUpdated = renderer
												.drawBitmapFit(
														reserveBitmap,
														0,
														(reserveBitmap.getHeight()- reserveBitmap.getWidth())/2,
														reserveBitmap
																.getWidth(),
														reserveBitmap
																.getWidth());
									}
								} else if (topleftXLoc == 0
											&& topleftYLoc == 0
											&& adjustHeight == picWidth && adjustWidth == picHeight) {
										bitmapUpdated = renderer
												.updateFromBitmap(reserveBitmap, true);
								} else {
										bitmapUpdated = renderer.drawBitmapFit(
												reserveBitmap,
												(int) ((topleftXLoc + 0.0f) * scaleFactor),
												(int) ((topleftYLoc + 0.0f) * scaleFactor),
												(int) ((adjustWidth + 0.0f) * scaleFactor),
												(int) ((adjustHeight + 0.0f) * scaleFactor));
								}
							}
						}
					}
					if (reserveBitmap.isRecycled() == false) {
						reserveBitmap.recycle();
					}
				}
				Logger.logInfo("MediaPin", "PrepareFromMode path:" + path);
				Logger.logInfo("MediaPin", "PrepareFromMode updateFromBitmap~");
				if(FxConfig.isDebugBuild  && FxConfig.enableNoise){
					if (bkBitmap.isRecycled() == false) {
						bkBitmap.recycle();
						Logger.logInfo("MediaPin",
								"PrepareFromMode bkBitmap.isRecycled()~");
					}
				}
				// A successful upload recycles and drops the decoded bitmap to free memory; a
				// failed one keeps it so the next call retries the upload.
				if (bitmapUpdated) {
					if (previewBitmap.isRecycled() == false) {
						previewBitmap.recycle();
						Logger.logInfo("MediaPin",
								"PrepareFromMode previewBitmap.isRecycled()~");
					}
					previewBitmap = null;
				}
				System.gc();
			}

			// At export position 0 the uploaded state and any bitmap are discarded again, so the
			// next Output call decodes and uploads the image anew.
			if(renderMode==RenderMode.Output && pos==0){
				bitmapUpdated=false;
				if (previewBitmap!=null && previewBitmap.isRecycled() == false) {
					previewBitmap.recycle();
					Logger.logInfo("MediaPin",
							"PrepareFromMode previewBitmap.isRecycled()~");
				}
				previewBitmap = null;
			}
		} else if (mediaType == MediaType.Video) {
			// Preview video: the shared MediaPlayer plays the file and each call draws the frame
			// latched from its SurfaceTexture.
			if (renderMode == RenderMode.Preview) {
				FxConfig.setCacheVersion(FxConfig.textureCount);
				//初始化视频时长
				float clipDuration = 0.0f;
                // A trimEndTime of 0 means untrimmed, so the full duration counts; otherwise the
                // trimmed span, e.g. 2.0 to 7.5 gives 5.5 s.
                if (clip.trimEndTime == 0.0f) {
                    clipDuration = clip.duration;
                } else {
                    clipDuration = clip.trimEndTime - clip.trimStartTime;
                }

				Logger.logInfo(null, "test===duration:" + clipDuration + " renderTime:("
						+ pos + "-" + currentVideoStartTime + ")="+(pos - currentVideoStartTime));

				// Past this clip means beyond start plus duration by more than 0.04 s: with start
				// 10 and duration 5.5, pos 15.55 is a different clip and 15.5 is not.
				boolean differentClip = (pos - currentVideoStartTime) > clipDuration + 0.04f;

                boolean needInit = (pin2 == null) || pin2.getMediaType() != MediaType.Image;

                // A reload resets the waiting counters, records the clip start, reloads the player
                // and sets up renderer targets.
                if (needInit && (path != currentVideoFile || differentClip)) {
					currentVideoStartTime = clip.gVideoClipStartTime;
					isVideoFirstPlay = true;
					hasVideoDataTimes = 0;
					noVideoDataTimes = 0;
					previewFrameCount = 0;
					lastVideoTime = TimeUtil.nowMillis();

					Logger.logInfo("MediaPin", "test===duration2 video source2:" + path + " currentVideoFile2:" + currentVideoFile);
					currentVideoFile = path;
					loadForPreviewVideo();
					//设置纹理目标
					renderer.renderTargets();
				}
				previewFrameCount++;
				synchronized (frameLock) {
					Logger.logInfo("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + isUpdated
							+ " isVideoFirstPlay:"
							+ isVideoFirstPlay + " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + hasVideoDataTimes);
					// Drawing happens when a frame has arrived, or with a LUT on and no seek
					// running, from the last latched texture. Otherwise the call only waits: while
					// expecting first frames it returns false, and the post-increment check
					// reloads on the 101st consecutive miss, when the old value is 100.
					if (isUpdated == false && (FxConfig.enableLut == false || VideoRenderView.isSeeking)) {
						if (needInit && (isVideoFirstPlay || hasVideoDataTimes == 0)) {
							if (noVideoDataTimes++ >= 100) {
								noVideoDataTimes = 0;
								hasVideoDataTimes = 0;
								isVideoFirstPlay = false;
								//重新加载视频
								loadForPreviewVideo();
								previewFrameCount = 0;
							}
							return false;
						}
					} else {
						// A player dropped by an error, pause failure or completion is rebuilt
						// here before latching, and the counters restart.
						if (needInit && mediaPlayer == null) {
							noVideoDataTimes = 0;
							hasVideoDataTimes = 0;
							isVideoFirstPlay = false;
							//重新加载视频
							loadForPreviewVideo();
							previewFrameCount = 0;
						}
						// Takes the newest player frame into videoTexture; needs the GL context
						// that owns that texture, and the matrix is read afterwards because it
						// belongs to that frame.
						videoSurfaceTexture.updateTexImage();
						videoSurfaceTexture.getTransformMatrix(videoMatrix);
						// Fetched only while either value is 0, i.e. once after each load.
						if(mediaPlayer!=null && (this.curVideoHeight==0 || this.curVideoWidth==0)){
							curVideoWidth = mediaPlayer.getVideoWidth();
							curVideoHeight = mediaPlayer.getVideoHeight();
						}
						int videoWidth = curVideoWidth;
						int videoHeight = curVideoHeight;
						
						Logger.logInfo("MediaPin", "curVideoWidth = " + curVideoWidth
								+ "curVideoHeight = " + curVideoHeight );
						renderer.setRotation(0.0f);
						if (isWholeFrame()) {
							renderer.drawWithMatrix(videoTexture, videoMatrix,  videoWidth, videoHeight);
						}else{
							// A quarter turn swaps the size before cropping, e.g. rotation 90 with
							// offset 0 turns 1920 by 1080 into 1080 by 1920.
							int rotateTmp = rotation - rotationOffset;
							renderer.setRotation(rotateTmp);
							Logger.logInfo("MediaPin", "rotation = " + rotation
									+ " tmpRotation = " + rotateTmp);
							if(rotateTmp % 180 != 0){
								int tmp = videoHeight;
								videoHeight = videoWidth;
								videoWidth = tmp;
							}
							Logger.logInfo("MediaPin", "video size:  "
									+ videoWidth + "x" + videoHeight);
							Logger.logInfo("MediaPin", "topleftXloc ="
									+ topleftXLoc + "topleftYloc ="
									+ topleftYLoc);
							Logger.logInfo("MediaPin", "adjustWidth ="
									+ adjustWidth + "adjustHeight ="
									+ adjustHeight);
							Logger.logInfo("MediaPin", "picWidth ="
									+ picWidth + "picHeight =" + picHeight);
							Logger.logInfo("MediaPin", "rotation ="
									+ rotation);
							if (topleftXLoc == 0 && topleftYLoc == 0
									&& adjustWidth == 0 && adjustHeight == 0) {
								if (FxConfig.enableCache == false) {
									renderer.drawWithMatrix(videoTexture, videoMatrix,  videoWidth, videoHeight);
								} else {
									// Cached uncropped case: centered square of the shorter side,
									// e.g. 1080 by 1920 gives offset (1920 - 1080) / 2 = 420 on y.
									if (videoHeight >= videoWidth) {
										renderer.drawFxFrame(videoTexture,
												videoMatrix, videoWidth,
												videoHeight, 0,
												(videoHeight - videoWidth)/2,
												videoWidth, videoWidth);
									} else {
										renderer.drawFxFrame(videoTexture,
												videoMatrix, videoWidth,
												videoHeight,
												(videoWidth - videoHeight)/2,
												0,
												videoHeight, videoHeight);
									}
								}
							} else {
									Logger.logInfo("MediaPin", "CaptureFromSubVideo begin");
									renderer.drawFxFrame(videoTexture,
											videoMatrix, videoWidth,videoHeight, topleftXLoc,
											topleftYLoc, adjustWidth, adjustHeight);
							}
						}
						// Two drawn frames end the first-play state and clear the miss counter;
						// after just one, preview still waits for frames.
						isUpdated = false;
						hasVideoDataTimes++;
						if (hasVideoDataTimes > 1) {
							isVideoFirstPlay = false;
							noVideoDataTimes = 0;
						}
					}
				}
			} else if (renderMode == RenderMode.Output) {
				// Hardware export: the decoder renders into its own SurfaceTexture and each
				// decoded frame is drawn through the renderer.
				if(FxConfig.enableHardwareDecode){
					frameCounter++;
					Logger.logInfo("MediaPin",
							"OutPut Mode, topleftXLoc=" + topleftXLoc + "topleftYLoc=" + topleftYLoc + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight +
									"picWidth=" + picWidth + "picHeight=" + picHeight
					);

					// VideoCreator.frameCounter spans all clips, so a value of at most 1 at a
					// switch marks the first clip of the export.
					VideoCreator.frameCounter++;
					prevVidClipDuration = curVidClipDuration;
					Logger.logInfo("MediaPin", "prevVidClipDuration = "
							+ prevVidClipDuration + "ms");
					float clipDuration = 0.0f;
					if (clip.trimEndTime == 0.0f) {
						clipDuration = clip.duration;
					} else {
						clipDuration = clip.trimEndTime
								- clip.trimStartTime;
					}
					curVidClipDuration = clipDuration
							- VideoRenderView.outputTimeOffset;

					Logger.logInfo("MediaPin",
							"frame_counter = " + frameCounter
									+ " source:" + path
									+ " currentVideoFile:" + currentVideoFile
									+ " outputend:" + output_end + "duration = "
									+ curVidClipDuration);
					// No 0.04 s tolerance here: any position past start plus duration counts as
					// the next clip.
					boolean differentClip = (pos > (currentVideoStartTime + clipDuration));
					if (differentClip) {
						Logger.logInfo("MediaPin",
								"Test----1 this:"
										+ "+" + this
										+ " renderTime:" + pos
										+ " currentVideoStartTime:"
										+ currentVideoStartTime
										+ " curVidClipDuration:"
										+ curVidClipDuration);
					}
					Logger.logInfo("MediaPin", "differentClip = " + differentClip);
					// A decoder is opened for a new path, for the same path once the position
					// passes the clip end with no pin2, or whenever the view has blocked
					// rendering.
					if (path != currentVideoFile
							|| (differentClip == true && (pin2 == null))
							|| VideoRenderView.renderBlocked) {
						Logger.logInfo("MediaPin",
								"Test----2 this:"
										+ "+" + this
										+ " differentClip:" + differentClip
										+ " pin2:" + pin2
										+ " MyView.OutputIsReset:"
										+ VideoRenderView.renderBlocked
										+ " MyView.output_video_time:"
										+ VideoRenderView.totalOutputTime
										+ " source:" + path
										+ " currentVideoFile:" + currentVideoFile);
						// From the second switch on, the drift is time past the previous clip
						// start minus that clip's duration minus image frame time: pos 12.0, start
						// 6.0, previous 5.8 and one image frame give 12.0 - 6.0 - 5.8 - 0.04 =
						// 0.16 s.
						if(VideoRenderView.outputFrameOffset>0){
							VideoRenderView.outputTimeOffset = pos
									- currentVideoStartTime
									- prevVidClipDuration
									- latestPicOutputCount
									* 0.04f;
							Logger.logInfo("MediaPin",
									"Test----3 this:"
											+ "+" + this
											+ " MyView.outputDurDelayAdjustVal:"
											+ VideoRenderView.outputTimeOffset
											+ " renderTime:" + pos
											+ " currentVideoStartTime:"
											+ currentVideoStartTime
											+ " prevVidClipDuration:"
											+ prevVidClipDuration
											+ " latestPicOuputCntr:"
											+ latestPicOutputCount);
							Logger.logInfo("MediaPin",
									" meet the next video clip, MyView.outputDurDelayAdjustVal = "
											+ VideoRenderView.outputTimeOffset);
						}
						VideoRenderView.outputFrameOffset= VideoRenderView.outputFrameOffset+1;

						// With rendering blocked and the same file, the file is forgotten so it is
						// reopened from the start, then rendering is unblocked.
						if (VideoRenderView.renderBlocked
								&& path == currentVideoFile) {
							Logger.logInfo("MediaPin",
									"OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							VideoRenderView.unblockRender();
						}
						currentVideoStartTime = clip.gVideoClipStartTime;
						frameCounter = 1;
						if (output_end == true) {
							output_end = false;
						}
						// When a file was loaded before, its decoder is stopped and the timestamps
						// reset before the next file opens.
						if (currentVideoFile != "") {
							stopHwDecoder();
							resetTimeStamps();
						}
						ExportProgressStore.getInstance()
								.saveExportingProgress(path, "clip_video");
						Logger.logInfo("MediaPin", "LoadFileByHwDecoder begin");
						loadVideoHw(path);
						currentVideoFile = path;
						Logger.logInfo("MediaPin",
								"trimStartTime = "
										+ clip.trimStartTime
										+ " second");
						// The first clip only starts a clip in VideoCreator; later switches end
						// the previous one and start the next.
						if (VideoCreator.frameCounter <= 1) {
							VideoCreator.markClipStart();
						} else {
							VideoCreator.markClipEnd();
							VideoCreator.markClipStart();
						}
						// Trim seconds become microseconds, e.g. 2.5 s gives 2,500,000 µs; a trim
						// of 0 leaves the decoder's default.
						if (clip.trimStartTime > 0) {
							float seekTime = clip.trimStartTime
									* 1000000.0f;
							long seekTimeUs = (long) seekTime;
							Logger.logInfo("MediaPin",
									"mediaExtractor SetStartTime to "
											+ seekTimeUs + " us");
							setStartTime(seekTimeUs);
						}
						if (clip.trimEndTime > 0) {
							float endTime = clip.trimEndTime
									* 1000000.0f;
							long endTimeUs = (long) endTime;
							Logger.logInfo("MediaPin",
									"mediaExtractor SetStartTime to "
											+ endTimeUs + " us");
							setEndTime(endTimeUs);
						}
						decodedWidth = mediaCodecDecoder.videoWidth;
						decodedHeight = mediaCodecDecoder.videoHeight;
					}
					// Once end of stream is reached nothing more is decoded and the call falls
					// through to return true.
					if (!output_end) {
						if (VideoRenderView.renderBlocked) {
							VideoRenderView.unblockRender();
						}
						// Target time of this frame from the clip start, e.g. frame 3 targets 0.12
						// s; if the last decoded frame is already at or past it, this call decodes
						// and draws nothing.
						float outputTimeStamp = frameCounter * 0.04f;
						int tempFrameCounter = frameCounter;
						Logger.logInfo("MediaPin",
								"OutputTimeStamp = " + outputTimeStamp + " second");
						if (videoDecTimeStamp < outputTimeStamp) {
							boolean foundFrame = false;
							do {
								Logger.logInfo("MediaPin",
										"VideoTimeTest 1111 videoDecTimeStamp:"
												+ videoDecTimeStamp
												+ " OutputTimeStamp:"
												+ outputTimeStamp);
								// Each decoded frame is drawn as it comes out, so the last drawn
								// is the first whose time reaches the target.
								if (isWholeFrame()) {
									drawDecodedFrame();
								} else {
									int outputVideoWidth = decodedWidth;
									int outputVideoHeight = decodedHeight;
									Logger.logInfo("MediaPin",
											"rotation = " + rotation);
									if (rotation % 180 != 0) {
										outputVideoHeight = decodedWidth;
										outputVideoWidth = decodedHeight;
									}
									Logger.logInfo("MediaPin",
											"video size:  " + outputVideoWidth
													+ "x" + outputVideoHeight);
									Logger.logInfo("MediaPin", "topleftXloc ="
											+ topleftXLoc + "topleftYloc ="
											+ topleftYLoc);
									Logger.logInfo("MediaPin", "adjustWidth ="
											+ adjustWidth + "adjustHeight ="
											+ adjustHeight);
									Logger.logInfo("MediaPin", "picWidth ="
											+ picWidth + "picHeight ="
											+ picHeight);
									Logger.logInfo("MediaPin", "rotation ="
											+ rotation);
									if (topleftXLoc == 0 && topleftYLoc == 0
											&& adjustWidth == 0
											&& adjustHeight == 0) {
										if (FxConfig.enableCache == false) {
											Logger.logInfo("MediaPin",
													"HwVideoDecodeOneFrame begin haha");
											drawDecodedFrame();
										} else {
											Logger.logInfo(
													"MediaPin",
													"HwVideoDecodeOneCutDefaultFrame begin haha");
											renderDecodedFrame(
													outputVideoWidth,
													outputVideoHeight, rotation);
										}
									} else {
										Logger.logInfo("MediaPin",
												"HwVideoDecodeOneCutFrame begin");
										renderDecodedCut(outputVideoWidth,
												outputVideoHeight, rotation);
									}
								}
								// A negative presentation time is treated as end of stream;
								// otherwise microseconds become seconds, e.g. 1,520,000 gives
								// 1.52.
								long videopts = mediaCodecDecoder.getPresentationTimeUs();
								Logger.logInfo("MediaPin", "videopts = "
										+ videopts);
								if (videopts < 0) {
									output_end = true;
									resetTimeStamps();
									Logger.logInfo("MediaPin",
											"outputend is set to be true!");
									Logger.logInfo("MediaPin", "meet output end "
											+ "videoDecTimeStamp = "
											+ videoDecTimeStamp);
								} else {
									videoDecTimeStamp = (videopts + 0.0f) / 1000000.0f;
									Logger.logInfo("MediaPin", "videoDecTimeStamp = "
											+ videoDecTimeStamp + "second");
									if (foundFrame == false
											&& videoDecTimeStamp >= outputTimeStamp) {
										foundFrame = true;
									}
								}
							} while (foundFrame == false && output_end == false);

							return true;
						}
					}
				}
				else{
					// Software export: VideoProvider decodes into frameBuffer and the chosen frame
					// is uploaded from it.
					frameCounter++;
					Logger.logInfo("MediaPin",
							"OutPut Mode, topleftXLoc=" + topleftXLoc + "topleftYLoc=" + topleftYLoc + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight +
									"picWidth=" + picWidth + "picHeight=" + picHeight
					);
					VideoCreator.frameCounter++;
					prevVidClipDuration = curVidClipDuration;
					Logger.logInfo("JNIMsg", "prevVidClipDuration = "
							+ prevVidClipDuration + "ms");
					float clipDuration = 0.0f;
					if (clip.trimEndTime == 0.0f) {
						clipDuration = clip.duration;
					} else {
						clipDuration = clip.trimEndTime
								- clip.trimStartTime;
					}
					curVidClipDuration = clipDuration
							- VideoRenderView.outputTimeOffset;

					Logger.logInfo("MediaPin",
							"frame_counter = " + frameCounter
									+ " source:" + path
									+ " currentVideoFile:" + currentVideoFile
									+ " outputend:" + output_end + "duration = "
									+ curVidClipDuration);
					boolean differentClip = (pos > (currentVideoStartTime + clipDuration));
					if (path != currentVideoFile
							|| (differentClip == true && (pin2 == null))
							|| VideoRenderView.renderBlocked) {
						if(VideoRenderView.outputFrameOffset>0){
							VideoRenderView.outputTimeOffset = pos
									- currentVideoStartTime
									-prevVidClipDuration
									-latestPicOutputCount
									*0.04f;
							Logger.logInfo("JNIMsg",
									"renderTime :" + pos
											+"currentVideoStartTime : " + currentVideoStartTime
											+"prevVidClipDuration :"+ prevVidClipDuration
											+"latestPicOuputCntr :" + latestPicOutputCount);
							Logger.logInfo("JNIMsg",
									" meet the next video clip, MyView.outputDurDelayAdjustVal = "
											+ VideoRenderView.outputTimeOffset);
						}

						VideoRenderView.outputFrameOffset= VideoRenderView.outputFrameOffset+1;
						if (VideoRenderView.renderBlocked
								&& path == currentVideoFile) {
							Logger.logInfo("MediaPin",
									"OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							VideoRenderView.unblockRender();
						}
						currentVideoStartTime = clip.gVideoClipStartTime;
						frameCounter = 1;
						if (output_end == true) {
							output_end = false;
						}
						if (currentVideoFile != "") {
							// When a file was loaded before, VideoProvider.AbortEncoding runs and
							// the timestamps reset before loading the next file; trim points below
							// go to VideoProvider in seconds.
							VideoProvider.AbortEncoding();
							resetTimeStamps();
						}
						ExportProgressStore.getInstance()
								.saveExportingProgress(path, "clip_video");
						Logger.logInfo("JNIMsg", "ggg loadFromFile begin");
						VideoProvider.loadFromFile(path);
						currentVideoFile = path;
						Logger.logInfo("JNIMsg",
								"trimStartTime = "
										+clip.trimStartTime
										+ " second");
						if (VideoCreator.frameCounter <= 1) {
							VideoCreator.markClipStart();
						} else {
							VideoCreator.markClipEnd();
							VideoCreator.markClipStart();
						}
						if (clip.trimStartTime > 0) {
							Logger.logInfo("JNIMsg", "SetStartTime to "
									+ clip.trimStartTime + " second");
							videoProvider
									.SetStartTime(clip.trimStartTime);
						}
						if (clip.trimEndTime > 0) {
							videoProvider.SetEndTime(clip.trimEndTime);
						}
						decodedWidth = videoProvider.getWidth();
						//此处需要强制4或8对齐
						if(GlEnvironment.unpackAlignment==1){
							// Integer division drops the remainder, e.g. width 1366 becomes 1360
							// under 8-alignment and 1364 under 4-alignment.
							decodedWidth = (decodedWidth/8)*8;
						}else{
							decodedWidth = (decodedWidth/4)*4;
						}
						decodedHeight = videoProvider.getHeight();
						// A frame larger in area than frameWidth * frameHeight is passed on at
						// half size in both directions, and the crop is halved with it so it
						// covers the same region: (400, 200) becomes (200, 100).
						if ((decodedWidth * decodedHeight) > (frameWidth * frameHeight)) {
							decodedWidth = decodedWidth / 2;
							decodedHeight = decodedHeight / 2;
							adjustWidth = adjustWidth / 2;
							adjustHeight = adjustHeight / 2;
							topleftXLoc = topleftXLoc / 2;
							topleftYLoc = topleftYLoc / 2;
						}
						videoTimeStep = 1.0 / VideoProvider.getFPS();
						Logger.logInfo("JNIMsg", "videoTimeStep = "
								+ videoTimeStep);
						// This local shadows the rotation field only inside this block; the upload
						// code further down sets the renderer from the field.
						int rotation = videoProvider.getVideoRotation();
						Logger.logInfo("JNIMsg", "outputend = " + output_end);
						renderer.setRotation(rotation);
						System.gc();
					}
					if (!output_end) {
						if (VideoRenderView.renderBlocked) {
							VideoRenderView.unblockRender();
						}
						float outputTimeStamp = frameCounter * 0.04f;
						int tempFrameCounter = frameCounter;
						Logger.logInfo("JNIMsg",
								"OutputTimeStamp = " + outputTimeStamp + " second");
						if (videoDecTimeStamp < outputTimeStamp) {
							boolean foundFrame = false;
							do {
								Logger.logInfo(null,
										"VideoTimeTest 1111 videoDecTimeStamp:"
												+ videoDecTimeStamp
												+ " OutputTimeStamp:"
												+ outputTimeStamp);
								// nextFrame fills frameBuffer and returns a pair: while Value[1]
								// is 0 it is called again; Value[0] == 1 means a frame whose time
								// is Value[1] milliseconds, e.g. 1520 gives 1.52 s; any other
								// Value[0] ends the stream.
								int Value[];
								do {
									Value = videoProvider.nextFrame(frameBuffer,
											GlEnvironment.unpackAlignment);
									Logger.logInfo(null, "VideoTimeTest 2222");
								} while (Value[1] == 0);
								if (Value[1] == -1) {
									Logger.logError("MediaPin",
											"decode video file error, just skip !");
								}
								prevDecTimeStamp = videoDecTimeStamp;
								if (Value[0] == 1) {
									videoDecTimeStamp = (float) ((Value[1] + 0.0f) / 1000.0);
									Logger.logInfo("JNIMsg", "videoDecTimeStamp = "
											+ videoDecTimeStamp + "second");
									if (foundFrame == false
											&& videoDecTimeStamp >= outputTimeStamp) {
										// Only the frame reaching the target is uploaded; earlier
										// ones are decoded and skipped, unlike the hardware path.
										if (isWholeFrame()) {
											renderer.updateFromBuffer(
													decodedWidth, decodedHeight,
													frameBuffer);
										} else {
											renderer.setRotation(rotation);
											Logger.logInfo("MediaPin",
													"video size:"
															+ decodedWidth + "x"
															+ decodedHeight);
											// Both orientation branches make the same calls: whole
											// buffer, centered square of the shorter side, or the
											// crop rectangle.
											if (rotation % 180 != 0) {
												if (topleftXLoc == 0
														&& topleftYLoc == 0
														&& adjustWidth == 0
														&& adjustHeight == 0) {
													if (FxConfig.enableCache == false) {
														renderer.updateFromBuffer(
																decodedWidth,
																decodedHeight,
																frameBuffer);
													} else {
														if (decodedHeight >= decodedWidth) {
															renderer.updateFromRawBuffer(
																	frameBuffer,
																	decodedWidth,
																	decodedHeight,
																	0,
																	(decodedHeight - decodedWidth)/2,
																	decodedWidth,
																	decodedWidth);
														} else {
															renderer.updateFromRawBuffer(
																	frameBuffer,
																	decodedWidth,
																	decodedHeight,
																	(decodedWidth - decodedHeight)/2,
																	0,
																	decodedHeight,
																	decodedHeight);
														}
													}
												} else {
													Logger.logInfo(
															"MediaPin",
															"updateFromSubBuffer 90 or 270 degree ");
													renderer.updateFromRawBuffer(
															frameBuffer,
															decodedWidth,
															decodedHeight,
															topleftXLoc,
															topleftYLoc,
															adjustWidth,
															adjustHeight);
												}
											} else {
												if (topleftXLoc == 0
														&& topleftYLoc == 0
														&& adjustWidth == 0
														&& adjustHeight == 0) {
													if (FxConfig.enableCache == false) {
														renderer.updateFromBuffer(
																decodedWidth,
																decodedHeight,
																frameBuffer);
													} else {
														if (decodedHeight >= decodedWidth) {
															renderer.updateFromRawBuffer(
																	frameBuffer,
																	decodedWidth,
																	decodedHeight,
																	0,
																	(decodedHeight - decodedWidth)/2,
																	decodedWidth,
																	decodedWidth);
														} else {
															renderer.updateFromRawBuffer(
																	frameBuffer,
																	decodedWidth,
																	decodedHeight,
																	(decodedWidth - decodedHeight)/2,
																	0,
																	decodedHeight,
																	decodedHeight);
														}
													}
												} else {
													Logger.logInfo("MediaPin",
															"updateFromSubBuffer 0 or 180 degree");
													renderer.updateFromRawBuffer(
															frameBuffer,
															decodedWidth,
															decodedHeight,
															topleftXLoc,
															topleftYLoc,
															adjustWidth, adjustHeight);
												}
											}
										}

										foundFrame = true;
									}
								} else {
									// Any result other than a frame ends the clip: output_end
									// stops decoding until the next switch.
									output_end = true;
									resetTimeStamps();
									Logger.logInfo("JNIMsg", "outputend is set to be true!");
									Logger.logInfo("JNIMsg", "meet output end videoDecTimeStamp = "
											+ videoDecTimeStamp);
								}
							} while (foundFrame == false && output_end == false);
							return true;
						}
					}
				}
			}
		} else {
			if (mediaType == MediaType.Camera) {
			}
		}
		return true;
	}

	/**
	 * True only in FxConfig.debugMode with no crop; otherwise every path uses the crop-aware
	 * drawing even without a crop.
	 */
	private boolean isWholeFrame() {

		if (FxConfig.debugMode && topleftXLoc == 0 && topleftYLoc == 0
				&& adjustWidth == 0 && adjustHeight == 0) {
			return true;
		} else {
			return false;
		}
	}

	static RectMesh cameraQuad;
	static FxFrame cameraTexture;
	static GlShaderProgram cameraShader;

	/**
	 * The one preview player for every instance; loadForPreviewVideo replaces it under playerLock,
	 * and each release sets it to null.
	 */
	static MediaPlayer mediaPlayer;
	
	/**
	 * Path now loaded in the player or export decoder; empty means nothing is loaded.
	 */
	private static String currentVideoFile="";

	static SurfaceTexture previewSurfaceTexture;

	/**
	 * Builds the camera pipeline: a vertex shader flipping v and applying video_matrix, a fragment
	 * shader sampling an external texture, a 2 by 2 quad, and a linearly filtered texture; the
	 * direct GLES20 calls need a current GL context.
	 */
	void initCameraGl() {
		cameraShader = new GlShaderProgram(
				"uniform mat4 video_matrix; void main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\nfloat uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\ngl_Position=pos;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv.y=1.0-uv.y;\nuv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n",
				"");
		// SurfaceTexture images are sampled through samplerExternalOES, which needs the
		// GL_OES_EGL_image_external extension declared here.
		cameraShader.setFragmentSource(""
				+ "#version 100\n"
				+ "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 hlf_texcoord;\n"
				+ "uniform samplerExternalOES sTexture1;\n"
				+ "uniform mat4 texture_matrix;\n"
				+ "void main() {\n vec4 uv=vec4(hlf_texcoord.xy,0,0);\n  gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		cameraQuad = new RectMesh(2.0f, 2.0f);
		int[] videoTextures = new int[1];
		GLES20.glGenTextures(1, videoTextures, 0);
		int texture = videoTextures[0];
		cameraTexture = new FxFrame(texture);
		// Bound to the external OES target rather than GL_TEXTURE_2D, the target a SurfaceTexture
		// writes into.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		ready = true;
		glReady = true;
	}

	/**
	 * Same pipeline for preview video; loadForPreviewVideo replaces videoTexture with a new
	 * texture on each load.
	 */
	void initVideoGl() {
		videoShader = new GlShaderProgram(
				"uniform mat4 video_matrix; void main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\nfloat uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\ngl_Position=pos;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv.y=1.0-uv.y;\nuv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n",
				"");
		videoShader.setFragmentSource(""
				+ "#version 100\n"
				+ "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 hlf_texcoord;\n"
				+ "uniform samplerExternalOES sTexture1;\n"
				+ "uniform mat4 texture_matrix;\n"
				+ "void main() {\n\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n  gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		videoQuad = new RectMesh(2.0f, 2.0f);
		int[] videoTextures = new int[1];
		GLES20.glGenTextures(1, videoTextures, 0);
		int texture = videoTextures[0];
		videoTexture = new FxFrame(texture);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		ready = true;
		glReady = true;
	}

	/**
	 * Rebuilds the player under playerLock: releases the old one, makes a new external texture
	 * with its own SurfaceTexture, wires every listener to this pin, and prepares synchronously.
	 * On any exception the player is released and left null, so prepareFromMode can rebuild it
	 * later.
	 */
	public void loadForPreviewVideo() {
		synchronized (playerLock){
			try {
				Logger.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:"+mediaPlayer);
				// Cleared so the first frame after this load reads the new video's size.
				curVideoWidth = 0;
				curVideoHeight = 0;

				if (mediaPlayer != null) {
					try{
						mediaPlayer.stop();
					}catch(Exception e){
						e.printStackTrace();
					}
					mediaPlayer.release();
					videoOnPrepared = false;
					
					mediaPlayer = null;
                    Logger.logInfo("MediaPin","SET_PLAYER_NULL LoadForPreviewVideo---1");
				}

				mediaPlayer = new MediaPlayer();
				hasVideoDataTimes = 0;
				Logger.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:"+mediaPlayer);
				
				int[] videoTextures = new int[1];
				GLES20.glGenTextures(1, videoTextures, 0);
				int texture = videoTextures[0];
				videoTexture = new FxFrame(texture);
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// The previous SurfaceTexture is released before one is built on the new texture.
				if (videoSurfaceTexture != null) {
					videoSurfaceTexture.release();
				}
				videoSurfaceTexture = new SurfaceTexture(texture);
				Surface vidSurface = new Surface(videoSurfaceTexture);
				mediaPlayer.setSurface(vidSurface);
				vidSurface.release();
				VolumeManager.resetPlayer(mediaPlayer);
				mediaPlayer.setDataSource(path);
				// Listeners and flag are set before prepare so the first onPrepared after this
				// load passes its guard.
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnErrorListener(this);
				videoSurfaceTexture.setOnFrameAvailableListener(this);
				videoOnPrepared = false;
				mediaPlayer.prepare();
				
				Logger.logInfo("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
			} catch (Exception e) {
				Logger.logError("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
				e.printStackTrace();
				if (mediaPlayer != null) {
					try{
						mediaPlayer.stop();
					}catch(Exception e2){
						e2.printStackTrace();
					}
					mediaPlayer.release();
					videoOnPrepared = false;
					mediaPlayer = null;
                    Logger.logInfo("MediaPin","SET_PLAYER_NULL LoadForPreviewVideo---2");
				}
			}
		}

	}

	/**
	 * Returns sample size, target width and target height. Limits are the larger and smaller
	 * preview heights, or 1920 and 1080 with the full-HD limit, each capped by the screen's long
	 * and short sides. The sample size is the larger of both ratios rounded to nearest, at least
	 * 1.
	 */
	public static int[] computeSampleSize(int rawImageWidth, int rawImageHeight) {
		int rawImageMaxSize = Math.max(rawImageWidth, rawImageHeight);
		int rawImageMinSize = Math.min(rawImageWidth, rawImageHeight);
		int screenWidth = Math.max(VideoEditorApplication.screenWidth,
				VideoEditorApplication.screenHeight);
		int screenHeight = Math.min(VideoEditorApplication.screenWidth,
				VideoEditorApplication.screenHeight);
		int[] compressImageScale = { 1, 1, 1 };
		int heightLimit = Math.max(FxConfig.previewHeightSd,
				FxConfig.previewHeightHd);
		int widthLimit = Math.min(FxConfig.previewHeightSd,
				FxConfig.previewHeightHd);

		if (VideoEditorApplication.isFullHdLimitEnabled()) {
			heightLimit = 1920;
			widthLimit = 1080;
		}
		
		heightLimit = Math.min(heightLimit, screenWidth);
		widthLimit = Math.min(widthLimit, screenHeight);
		int scaleFactor1 = 1;
		int scaleFactor2 = 1;
		// With the full-HD limit and a screen of at least 1920 by 1080, a 4000 by 3000 picture
		// gives (int)(2.08 + 0.5) = 2 and (int)(2.78 + 0.5) = 3, so sample size 3.
		if (heightLimit > 0) {
			scaleFactor1 = (int) (rawImageMaxSize * 1.0f / heightLimit + 0.5f);
			if (scaleFactor1 == 0) {
				scaleFactor1 = 1;
			}
		}
		if (widthLimit > 0) {
			scaleFactor2 = (int) (rawImageMinSize * 1.0f / widthLimit + 0.5f);
			if (scaleFactor2 == 0) {
				scaleFactor2 = 1;
			}
		}
		compressImageScale[0] = Math.max(scaleFactor1, scaleFactor2);
		// The target keeps the aspect ratio: the long side becomes its limit if the sampled long
		// side reaches it, else the short side does, else the long side is the sampled size. For
		// 4000 by 3000 neither limit is reached, giving 1333 by 3999000 / 4000 = 999. A long side
		// of 0 makes these divisions throw ArithmeticException, which loadForPreviewImage catches.
		if (heightLimit <= (rawImageMaxSize / compressImageScale[0])) {
			compressImageScale[1] = heightLimit;
			compressImageScale[2] = ((compressImageScale[1] * rawImageMinSize) / rawImageMaxSize);
		} else if (widthLimit <= (rawImageMinSize / compressImageScale[0])) {
			compressImageScale[2] = widthLimit;
			compressImageScale[1] = ((compressImageScale[2] * rawImageMaxSize) / rawImageMinSize);
		} else if (heightLimit > (rawImageMaxSize / compressImageScale[0])) {
			compressImageScale[1] = (rawImageMaxSize / compressImageScale[0]);
			compressImageScale[2] = ((compressImageScale[1] * rawImageMinSize) / rawImageMaxSize);
		}
		// Sizes are computed long side first; portrait pictures swap them so index 1 is always the
		// width.
		if (rawImageWidth < rawImageHeight) {
			int temp = compressImageScale[1];
			compressImageScale[1] = compressImageScale[2];
			compressImageScale[2] = temp;
		}
		return compressImageScale;
	}

	/**
	 * Decodes path into previewBitmap at preview size unless one is held. ImageSizeUtil gives
	 * width, height and rotation; the rotation becomes rotateDegree unless locked, and a failure
	 * there leaves size 0 and rotation 0.
	 */
	public void loadForPreviewImage() {
		Logger.logInfo("MediaPin", "LoadForPreviewImage entry");
		Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage begin");
		if (previewBitmap == null) {
			TimeUtil.markStart();
			int pic_width = 0;
			int pic_height = 0;
			try {
				int []op;
				op = ImageSizeUtil.getImageSize(path);
				int imageRotation = op[2];
				Logger.logInfo("MediaPin", "rotation:" + imageRotation + " * " + path);
				pic_width = op[0];
				pic_height = op[1];
				if (!rotateLocked) {
					rotateDegree = imageRotation;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!rotateLocked) {
					rotateDegree = 0;
				}
			}
			Logger.logInfo("MediaPin", "mRotateDegree=" + rotateDegree);
			Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
			if (previewBitmap == null) {
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					int[] computedBounds = computeSampleSize(pic_width, pic_height);
					opt.inSampleSize = computedBounds[0];
					Logger.logInfo("MediaPin", "opt.inSampleSize=" + opt.inSampleSize);
					Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w1:" + pic_width
							+ " h1:" + pic_height + " rot:" + rotateDegree + " inSampleSize:"
							+ opt.inSampleSize);
					previewBitmap = BitmapFactory.decodeFile(path, opt);
					Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());
					Logger.logInfo("MediaPin", "decode time=" + TimeUtil.elapsedMillis());
					if (previewBitmap != null) {
						// If the decoded width differs from the target, the bitmap is rescaled to
						// exactly the target and the decoded one recycled; in the 4000 by 3000
						// case the result is 1333 by 999.
						if (previewBitmap.getWidth() != computedBounds[1]) {
							Bitmap downBitmap = Bitmap.createScaledBitmap(
									previewBitmap, computedBounds[1],
									computedBounds[2], true);
							if (previewBitmap.isRecycled() == false){
								previewBitmap.recycle();
							}
							previewBitmap = downBitmap;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Set even when decoding failed; rotation is pushed only when unlocked, since
			// setRotateDegree already applied a locked one.
			ready = true;
			if(!rotateLocked){
				applyRotation();
			}
		}
		Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage end");
	}

	/**
	 * Images need no GL setup here since prepareFromMode decodes them; video and camera build
	 * shader, quad and external texture, which sets ready; any other type is just marked ready.
	 */
	@Override
	public void prepare() {
		if (mediaType == MediaType.Image) {
		} else if (mediaType == MediaType.Video) {
			initVideoGl();
		} else if (mediaType == MediaType.Camera) {
			initCameraGl();
		} else {
			ready = true;
		}
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	/**
	 * Runs on whatever thread SurfaceTexture delivers callbacks on; it only sets the flag under
	 * frameLock, and the GL work happens in prepareFromMode.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture arg0) {
		synchronized (frameLock) {
			isUpdated = true;
		}

	}

	/**
	 * If isPlaying throws IllegalStateException, the player is released, a new one loaded, and
	 * false returned.
	 */
	public boolean isVideoPlaying(){
		boolean isPlaying = false;
		if(mediaPlayer==null){
			return isPlaying;
		}
		try {
			isPlaying = mediaPlayer.isPlaying();
		}catch (IllegalStateException e){
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer=null;
            Logger.logInfo("MediaPin","SET_PLAYER_NULL isVideoPlaying");
			Logger.logInfo("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:"+mediaPlayer);
			loadForPreviewVideo();
			isPlaying = false;
		}
		return isPlaying;
	}

	private static boolean isPreparePlay=false;
	float videoVolume = 1.0f;
	
	/**
	 * Values outside 0 to 1 are ignored; a valid one is stored and applied only when asked and a
	 * player exists.
	 */
	public void setVideoVolume(float voluem,boolean isNeedResetVideoVolume) {
		Logger.logInfo(
				"MediaPin",
				"setVideoVolume videoVolume:" + voluem + " refresh:"
						+ isNeedResetVideoVolume);
		if (voluem >= 0 && voluem <= 1) {
			videoVolume = voluem;
			if (isNeedResetVideoVolume && mediaPlayer!=null) {
				try {
					Logger.logInfo("MediaPin", "player.setVolume-111 videoVolume:"
							+ voluem);
					mediaPlayer.setVolume(voluem, voluem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isVideoMute = false;
	private static int muteRefreshCount = 0;
	
	/**
	 * Takes a percentage, e.g. 50 gives 0.5. A changed volume applies at once; an unchanged one is
	 * reapplied only when the static counter hits 1, 6, 11 and so on. Nothing applies while either
	 * mute flag is set.
	 */
	public void setVideoMultiVolume(int voluem,boolean isNeedResetVideoVolume) {
		float videoVolume = voluem * 1.0f / 100;
		Logger.logInfo(
				"MediaPin",
				"muteErrDebug videoVolume:" + voluem + " isNeedResetVideoVolume:"
						+ isNeedResetVideoVolume);
		boolean needRefresh=false;
		if(this.videoVolume==videoVolume){
			muteRefreshCount+=1;
			if(muteRefreshCount%5==1){
				needRefresh=true;
			}
		}else{
			needRefresh=true;
		}
		Logger.logInfo(
				"MediaPin",
				"muteErrDebug setVideoMultiVolume voluem:" + videoVolume
						+ " this.videoVolume:" + this.videoVolume
						+ " needRefresh:" + needRefresh + " isVideoMute:"
						+ isVideoMute + " muteExt:" + muteExt);		
		if (isVideoMute==false && muteExt==false && (isNeedResetVideoVolume || needRefresh)) {
			if (this.videoVolume!=videoVolume) {
				muteRefreshCount=0;
			}
			setVideoVolume(videoVolume, true);
		}
	}

	/**
	 * Acts only with a player: records the external mute and applies it with the same force flag.
	 */
	public void setVideoMuteExt(boolean mute,boolean isCalledIfReset) {
		Logger.logInfo("setVideoVol","MediaPin.setVideoMuteExt entry player:"+mediaPlayer+" mute:"+mute+" force:"+isCalledIfReset);
		if(mediaPlayer!=null){
			muteExt=mute;
			setVideoMute(mute, isCalledIfReset);
		}
	}
	
	/**
	 * An external mute forces mute on. Without force the call returns when already muted or when
	 * the state would not change, so unmuting needs isCalledIfReset true: with isVideoMute true
	 * and mute false, a plain call does nothing.
	 */
	public void setVideoMute(boolean mute,boolean isCalledIfReset) {
		Logger.logInfo("setVideoVol","MediaPin.setVideoMute entry player:"+mediaPlayer);
		if (mediaPlayer==null) {
			return;
		}
		Logger.logInfo("setVideoVol","MediaPin.setVideoMute force:"+isCalledIfReset+" muteExt:"+muteExt+" mute:"+mute+" isVideoMute:"+isVideoMute);
		if(muteExt){
			mute=muteExt;
		}
		if (isCalledIfReset==false&&(isVideoMute ||(isVideoMute==mute))) {
			return;
		}
		isVideoMute = mute;
		try {
			if (isVideoMute) {
				Logger.logInfo("MediaPin", "player.setVolume-333-1 videoVolume:0");
				mediaPlayer.setVolume(0, 0);
			}else {
				Logger.logInfo("MediaPin", "player.setVolume-333-2 videoVolume:" + videoVolume);
				mediaPlayer.setVolume(videoVolume, videoVolume);
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static void pauseVideoStatic() {
		Logger.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");
		getInstance().pauseVideo();
	}

	/**
	 * If pause throws, the player is released and nulled, and prepareFromMode rebuilds it later.
	 */
	public void pauseVideo() {
		Logger.logInfo("MediaPin","BlackScreen-MediaPin.pauseVideo entry player:"+mediaPlayer);
		if(mediaPlayer==null){
			return;
		}
		try{
			mediaPlayer.pause();
		}catch(Exception e){
			Logger.logInfo("MediaPin","BlackScreen-MediaPin.pauseVideo entry player2:"+mediaPlayer);
			mediaPlayer.release();
			mediaPlayer = null;
            Logger.logInfo("MediaPin","SET_PLAYER_NULL pauseVideo");
			e.printStackTrace();
		}
	}
	
	public static int getCurrentPosition(){
		int position = 0;
		if(mediaPlayer==null){
			return position;
		}
		try {
			position = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
            e.printStackTrace();
		}
		return position;
	}

	public static void playVideoStaticForce() {
		Logger.logInfo("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");
		getInstance().playVideoForce();
	}

	/**
	 * Starts the player unless already playing, clears the pending-play flag and marks the player
	 * prepared so seeks are accepted; without a player it only clears the flag.
	 */
	public void playVideoForce() {
		Logger.logInfo(null, "TEST_DEBUG playVideoForce entry~ ");
		synchronized(playerLock){
			Logger.logInfo(null, "TEST_DEBUG playVideoForce player:"+mediaPlayer);
			if(mediaPlayer==null){
				setPreparePlay(false);
				return;
			}
			try{
				if (mediaPlayer.isPlaying()) {

				}else{
					Logger.logInfo(null, "TEST_DEBUG playVideoForce player.start()");
					mediaPlayer.start();
				}
				setPreparePlay(false);
				videoOnPrepared=true;
			}catch(Exception e){
			  e.printStackTrace();
			}
		}
	}

	public static void setPreparePlay(boolean isPlay){
		isPreparePlay = isPlay;
	}
	
	/**
	 * Does not start playback: when nothing is pending and the player is idle, it marks play
	 * pending, sets videoOnPrepared and calls onVideoPrepared(true).
	 */
	public void playVideo() {
		synchronized(playerLock){
			boolean isPlaying=false;
			Logger.logInfo("MediaPin","BlackScreen-MediaPin.playVideo entry player1:"+mediaPlayer);
			if(mediaPlayer==null){
				return;
			}
			try {
				isPlaying=mediaPlayer.isPlaying();
				Logger.logInfo("MediaPin","BlackScreen-MediaPin.playVideo entry player2:"+mediaPlayer+" isPreparePlay:"+isPreparePlay+" isPlaying:"+isPlaying);
				if(isPreparePlay==false&& isPlaying==false){
					setPreparePlay(true);
					videoOnPrepared = true;
					VideoRenderView.onVideoPrepared(true);
				}	
			}catch(Exception e){
				Logger.logInfo("MediaPin","BlackScreen-MediaPin.playVideo entry player3:"+mediaPlayer);
              e.printStackTrace();
			}
		}
	}

	/**
	 * Milliseconds. Requests are dropped without a prepared player, for 0 or less, and within 50
	 * ms of the current position: from 1000, 1040 is skipped and 1060 seeks.
	 */
	private void seekVideo2(int timeMs){
		if(mediaPlayer==null || videoOnPrepared==false){
			return;
		}
		if(timeMs<=0){
			return;
		}
		try {
		   Logger.logInfo("MediaPin",
				   "prepared: MediaPin.seekVideo2 player2:"
						   + mediaPlayer + " seekTime:" + timeMs);
		if (Math.abs(timeMs - mediaPlayer.getCurrentPosition()) > 50) {
			mediaPlayer.seekTo(timeMs);
		   }
		}catch (Exception e) {
          Logger.logInfo("MediaPin",
				   "MediaPin.seekVideo2 player3:"
						   + mediaPlayer);
		  e.printStackTrace();
		}

	}
	
	public static void seekVideoStatic(int timeMs){
		Logger.logInfo("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:"+mediaPlayer);
		getInstance().seekVideo2(timeMs);
	}

	/**
	 * If stop throws, the player is still released and set to null.
	 */
	private void stopVideo() {
		synchronized(playerLock){
			Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:"+mediaPlayer);
			if(mediaPlayer==null){
				return;
			}
			Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:"+mediaPlayer);
			try{
				mediaPlayer.stop();
				mediaPlayer.release();
				videoOnPrepared = false;
				mediaPlayer=null;
                Logger.logInfo("MediaPin","SET_PLAYER_NULL stopVideo---1");
			}catch(Exception e){
				Logger.logInfo("MediaPin","BlackScreen-MediaPin.stopVideo entry player2:"+mediaPlayer);
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer=null;
                Logger.logInfo("MediaPin","SET_PLAYER_NULL stopVideo---2");
			}
		}
	}

	public static void stopVideoStatic() {
		Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:"+mediaPlayer);
		getInstance().stopVideo();
	}

	/**
	 * Only the first callback after a load acts, because the flag is cleared before each prepare;
	 * an idle player is force-muted and the view told with onVideoPrepared(false).
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		Logger.logInfo("MediaPin","seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:"+videoOnPrepared+" entry player1:"+mediaPlayer);
		Logger.logInfo(null, "TEST_DEBUG onPrepared isVideoOnPrepared:"+videoOnPrepared);
		try {
			if(videoOnPrepared){
				return;
			}
			videoOnPrepared = true;
			Logger.logInfo(null, "TEST_DEBUG onPrepared player:"+mediaPlayer);
			if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
				Logger.logInfo(null, "TEST_DEBUG onPrepared 111");
				Logger.logInfo("MediaPin","seekVideo BlackScreen-MediaPin.onPrepared entry player2:"+mediaPlayer);
				setVideoMute(true, true);
				VideoRenderView.onVideoPrepared(false);
			}else{
				Logger.logInfo(null, "TEST_DEBUG onPrepared 222");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Local copies of MediaPlayer info codes, used only to name the code in the log; returning
	 * false reports the info as not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		final int MEDIA_INFO_UNKNOWN                 = 1;
		final int MEDIA_INFO_VIDEO_RENDERING_START   = 3;
		final int MEDIA_INFO_VIDEO_TRACK_LAGGING     = 700;
		final int MEDIA_INFO_BUFFERING_START         = 701;
		final int MEDIA_INFO_BUFFERING_END           = 702;
		final int MEDIA_INFO_BAD_INTERLEAVING        = 800;
		final int MEDIA_INFO_NOT_SEEKABLE            = 801;
		final int MEDIA_INFO_METADATA_UPDATE         = 802;
		final int MEDIA_INFO_UNSUPPORTED_SUBTITLE    = 901;
		final int MEDIA_INFO_SUBTITLE_TIMED_OUT      = 902;
		String str=null;
		switch (what) {
		case MEDIA_INFO_UNKNOWN:
			str = "MEDIA_INFO_UNKNOWN";
			break;
		case MEDIA_INFO_VIDEO_RENDERING_START:
			str = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MEDIA_INFO_VIDEO_TRACK_LAGGING:
			str = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		case MEDIA_INFO_BUFFERING_START:
			str = "MEDIA_INFO_BUFFERING_START";
			break;
		case MEDIA_INFO_BUFFERING_END:
			str = "MEDIA_INFO_BUFFERING_END";
			break;
		case MEDIA_INFO_BAD_INTERLEAVING:
			str = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MEDIA_INFO_NOT_SEEKABLE:
			str = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MEDIA_INFO_METADATA_UPDATE:
			str = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			str = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
		case MEDIA_INFO_SUBTITLE_TIMED_OUT:
			str = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		}
		Logger.logInfo("MediaPin","MediaPin.onInfo entry player:"+mediaPlayer+" mp:"+mp+" info:"+str);
		return false;
	}
	

	/**
	 * Logs the error by name and marks the player unprepared so seeks stop; returning true tells
	 * MediaPlayer the error was handled, so OnCompletionListener is not called for it.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		final int MEDIA_ERROR_UNKNOWN                = 1;
		final int MEDIA_ERROR_SERVER_DIED            = 100;
		final int MEDIA_ERROR_IO                     = -1004;
		final int MEDIA_ERROR_MALFORMED              = -1007;
		final int MEDIA_ERROR_UNSUPPORTED            = -1010; 
		final int MEDIA_ERROR_TIMED_OUT              = -110;
        String err=null;
        switch (what) {
		case MEDIA_ERROR_UNKNOWN:
			err="MEDIA_ERROR_UNKNOWN";
			break;
		case MEDIA_ERROR_SERVER_DIED:
			err="MEDIA_ERROR_SERVER_DIED";
			// Resets the player to its idle state; the object itself stays in mediaPlayer.
			mp.reset();
			break;
		case MEDIA_ERROR_IO:
			err="MEDIA_ERROR_IO"; 
			break;
		case MEDIA_ERROR_MALFORMED:
			err="MEDIA_ERROR_MALFORMED"; 
			break;
		case MEDIA_ERROR_UNSUPPORTED:
			err="MEDIA_ERROR_UNSUPPORTED"; 
			break;
		case MEDIA_ERROR_TIMED_OUT:
			err="MEDIA_ERROR_TIMED_OUT";
			break;
		}
        Logger.logInfo("MediaPin","MediaPin.onError entry player:"+mediaPlayer+" mp:"+mp+" err:"+err);
        videoOnPrepared=false;
		return true;
	}

	/**
	 * End of playback releases the player; prepareFromMode rebuilds it when its drawing branch
	 * next runs with needInit set.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.logInfo("MediaPin","BlackScreen-MediaPin.onCompletion entry player:"+mediaPlayer+" mp:"+mp);
		videoOnPrepared=false;
		stopVideo();
	}

	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		VideoRenderView.onVideoSeekComplete(mp);
	}

	/**
	 * Mode 1 clears to white, modes 2 and 3 to opaque black; any other mode keeps the clear color
	 * already set in the context.
	 */
	public void clearScreen() {
		if (FxConfig.clearColorMode == 1) {
			GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else if (FxConfig.clearColorMode == 2) {
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		} else if (FxConfig.clearColorMode == 3) {
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Software export decoder, created by clear; prepareFromMode sets its trim points and reads
	 * its size and rotation.
	 */
	static VideoProvider videoProvider = null;

	static RectMesh videoQuad;
	public static FxFrame videoTexture;
	static GlShaderProgram videoShader;

	static SurfaceTexture videoSurfaceTexture;

	/**
	 * Releases the targets that renderTargets set up on reload; does nothing when no renderer is
	 * set.
	 */
	public void releaseRenderer(){
		if(renderer!=null){
			renderer.releaseTargets();
		}
	}

}
