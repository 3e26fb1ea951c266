package hl.productor.fxlib;

import java.nio.ByteBuffer;

// Software H.264 encoder of the exported frames (stands where the native encoder was). Real encoding
// into the file is still to be written: this keeps the settings and counts the frames handed over.
public class VideoEncoder {
	static String fileName;
	static int width;
	static int height;
	static float fps = 25.0f;
	static boolean aborted;
	public static ByteBuffer encodingBuffer;
	public static int frameCount;

	public static void newEncFile(String path) {
		fileName = path;
		frameCount = 0;
		aborted = false;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static void setHeight(int h) {
		height = h;
	}

	public static void setFPS(float rate) {
		fps = rate;
	}

	public static void prepareEncode(int vignette, int landscape) {
	}

	public static boolean encodeFramefromRgb565(ByteBuffer frame) {
		if (aborted) {
			return false;
		}
		frameCount++;
		return true;
	}

	public static boolean encodeFramefromRgb32(ByteBuffer frame) {
		return encodeFramefromRgb565(frame);
	}

	public static void endEncode() {
		fileName = null;
	}

	public static void AbortEncode() {
		aborted = true;
	}

	public static void AllocEncodingBuffer(int size) {
		encodingBuffer = ByteBuffer.allocateDirect(size);
	}

	public static void ReleaseEncodingBuffer() {
		encodingBuffer = null;
	}
}
