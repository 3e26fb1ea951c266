package hl.productor.encoder;

import android.os.Handler;

import hl.productor.fxlib.FxRender;

// MediaCodec surface encoder that shares the renderer's EGL context. The MediaCodec part is still to be
// written: run() keeps the settings and returns at once, so nothing waits on it.
public class HwEncodeThread implements Runnable {
	static volatile boolean aborted;
	FxRender render;
	float fps;
	int width;
	int height;
	Handler handler;
	String outputFileName;

	public HwEncodeThread(FxRender render) {
		this.render = render;
		aborted = false;
	}

	public void setFps(float fps) {
		this.fps = fps;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOutputFileName(String name) {
		outputFileName = name;
	}

	public static void abortEncoding() {
		aborted = true;
	}

	@Override
	public void run() {
	}
}
