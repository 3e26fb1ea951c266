package hl.productor.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import hl.productor.fxlib.FxFrame;

// The export's hardware decoder of video clips. The app reaches it only while FxConfig.enableHardwareDecode is true
// (MediaPin's output branch and stopHwDecoder), which the first commit sets false and never true; so its decoding is
// not written: loadVideo reads the clip's size and rotation, and decodeFrame reports the end of the stream at once.
public class VideoDecoder {
	public static int rotation;
	public int frameWidth;
	public int frameHeight;
	public int videoWidth;
	public int videoHeight;
	Handler handler;
	long startTimeUs;
	long endTimeUs;
	boolean frameAvailable;
	long presentationTimeUs;
	FxFrame texture = new FxFrame();
	SurfaceTexture surfaceTexture;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void loadVideo(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		} catch (RuntimeException e) {
			videoWidth = videoHeight = rotation = 0;
		}
		try {
			retriever.release();
		} catch (Exception e) {
		}
		frameWidth = videoWidth;
		frameHeight = videoHeight;
	}

	public void setStartTime(long us) {
		startTimeUs = us;
	}

	public void setEndTime(long us) {
		endTimeUs = us;
	}

	public void decodeFrame() {
		frameAvailable = true;
		presentationTimeUs = -1;
	}

	public boolean isFrameAvailable() {
		return frameAvailable;
	}

	public SurfaceTexture getSurfaceTexture() {
		if (surfaceTexture == null) {
			surfaceTexture = new SurfaceTexture(texture.getTextureId());
		}
		return surfaceTexture;
	}

	public FxFrame getTexture() {
		return texture;
	}

	public void releaseFrame() {
		frameAvailable = false;
	}

	public long getPresentationTimeUs() {
		return presentationTimeUs;
	}

	public void stop() {
		frameAvailable = false;
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
	}
}
