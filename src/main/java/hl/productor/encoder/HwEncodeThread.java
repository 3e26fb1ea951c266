package hl.productor.encoder;

import android.os.Handler;

import hl.productor.fxlib.FxRender;

// The export's hardware encoder thread. The app reaches it only while FxConfig.useLegacy is true (VideoRenderView
// starts and aborts it then), which the first commit sets false and never true; so its encoding is not written:
// run() returns at once.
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
