package hl.productor.fxlib;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.nio.ByteBuffer;

// Software H.264 encoder of the exported frames (stands where the native encoder was): each frame read back from
// GL (bottom-up rows, RGB565 or RGBA) is written at fps into the MP4 file named by newEncFile.
public class VideoEncoder {
	static String fileName;
	static int width;
	static int height;
	static float fps = 25.0f;
	static boolean aborted;
	static SequenceEncoder encoder;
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
		try {
			encoder = SequenceEncoder.createWithFps(NIOUtils.writableChannel(new File(fileName)),
					new Rational(Math.round(fps * 1000), 1000));
		} catch (Exception e) {
			e.printStackTrace();
			aborted = true;
		}
	}

	public static boolean encodeFramefromRgb565(ByteBuffer frame) {
		return encode(frame, 2);
	}

	public static boolean encodeFramefromRgb32(ByteBuffer frame) {
		return encode(frame, 4);
	}

	private static boolean encode(ByteBuffer frame, int bytesPerPixel) {
		if (aborted || encoder == null) {
			return false;
		}
		int w = width & ~1, h = height & ~1;
		Picture pic = Picture.create(w, h, ColorSpace.RGB);
		byte[] rgb = pic.getPlaneData(0);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = ((height - 1 - y) * width + x) * bytesPerPixel, o = (y * w + x) * 3;
				if (i + bytesPerPixel > frame.capacity()) {
					continue;
				}
				int r, g, b;
				if (bytesPerPixel == 2) {
					int p = (frame.get(i) & 0xff) | (frame.get(i + 1) & 0xff) << 8;
					r = (p >> 11 & 0x1f) << 3;
					g = (p >> 5 & 0x3f) << 2;
					b = (p & 0x1f) << 3;
				} else {
					r = frame.get(i) & 0xff;
					g = frame.get(i + 1) & 0xff;
					b = frame.get(i + 2) & 0xff;
				}
				rgb[o] = (byte) (r - 128);
				rgb[o + 1] = (byte) (g - 128);
				rgb[o + 2] = (byte) (b - 128);
			}
		}
		try {
			encoder.encodeNativeFrame(pic);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		frameCount++;
		return true;
	}

	public static void endEncode() {
		try {
			if (encoder != null) {
				encoder.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		encoder = null;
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
