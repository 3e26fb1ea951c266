package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

// Software decoder of the current export clip (stands where the native decoder was), in plain Java on
// MediaMetadataRetriever: one frame per 1/fps step as RGB888 rows (rgb888 == 1) or RGB565 rows (0).
public class VideoProvider {
	static MediaMetadataRetriever retriever;
	static int width;
	static int height;
	static int rotation;
	static float fps = 25.0f;
	static int startMs;
	static int endMs;
	static int positionMs;

	static int readInt(int key) {
		String value = retriever.extractMetadata(key);
		try {
			return value == null ? 0 : (int) Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void loadFromFile(String path) {
		AbortEncoding();
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			width = readInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			height = readInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			rotation = readInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			endMs = readInt(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int rate = readInt(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
			fps = rate > 0 ? rate : 25.0f;
		} catch (RuntimeException e) {
			width = height = rotation = endMs = 0;
		}
		startMs = 0;
		positionMs = 0;
	}

	public static void AbortEncoding() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
			}
			retriever = null;
		}
	}

	public static float getFPS() {
		return fps;
	}

	// every frame can be decoded on its own here, so any time is a trim spot
	public static int getRealTrimSpotPrev(String path, int timeMs) {
		return timeMs;
	}

	public static int getRealTrimSpotFwd(String path, int timeMs) {
		return timeMs;
	}

	public void SetStartTime(float seconds) {
		startMs = (int) (seconds * 1000);
		positionMs = startMs;
	}

	public void SetEndTime(float seconds) {
		endMs = (int) (seconds * 1000);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getVideoRotation() {
		return rotation;
	}

	// {1, pts ms from the start point} for a frame; {0, -1} at the end or on error
	public int[] nextFrame(ByteBuffer buffer, int rgb888) {
		if (retriever == null || positionMs >= endMs) {
			return new int[] { 0, -1 };
		}
		int pts = positionMs;
		positionMs += (int) (1000 / fps);
		Bitmap frame = retriever.getFrameAtTime(pts * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
		if (frame == null) {
			return new int[] { 0, -1 };
		}
		int bpp = rgb888 == 1 ? 3 : 2;
		int w = rgb888 == 1 ? width / 8 * 8 : width / 4 * 4;
		int h = height;
		if (w * h * bpp > buffer.capacity()) {
			w = w / 2;
			h = h / 2;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(frame, w, h, true);
		int[] row = new int[w];
		buffer.clear();
		for (int y = 0; y < h; y++) {
			scaled.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int c = row[x];
				if (bpp == 3) {
					buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
				} else {
					buffer.putShort((short) (((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F)));
				}
			}
		}
		buffer.position(0);
		return new int[] { 1, Math.max(1, pts - startMs) };
	}
}
