/*
 * SurfaceView that hands its Surface to a single HLRenderThread, held in static fields and shared
 * by all instances. surfaceCreated starts the thread on first use or after the previous one has
 * ended; otherwise it points the running task at the new surface and view. release clears the
 * task's surface and calls FxRegistry.releaseAll. The pause, FPS, buffer and toBack members only
 * store values.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;

public class GraphicsView extends SurfaceView implements
		SurfaceHolder.Callback2 {
	String tag = "HLGraphicsView";
	GLSurfaceView.Renderer renderer = null;
	Surface surface = null;

	/**
	 * Because these are static, a second GraphicsView reuses a thread that is still running
	 * instead of starting another.
	 */
	static Thread renderThread;
	static HLRenderThread renderTask;
	boolean paused = false;
	boolean toBack = false;

	float fps = 120.0f;
	ByteBuffer buffer = null;

	public GraphicsView(Context context) {
		super(context);
		Logger.logInfo(tag, "onCreate");
		getHolder().addCallback(this);
	}

	public void release() {
		if (renderTask != null) {
			Logger.logInfo(tag, "render_runable offline");
			GraphicsView.renderTask.clearSurface();
		}
		FxRegistry.releaseAll();
		Logger.logInfo(tag, "Graphic View release");
	}

	public void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	public Surface getSurface() {
		return surface;
	}

	public void setToBack(boolean b) {
		toBack = b;
	}

	public boolean isToBack() {
		return toBack;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public float getFPS() {
		return fps;
	}

	public void setFPS(float f) {
		fps = f;
	}

	public void setBuffer(ByteBuffer buf) {
		buffer = buf;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.logInfo(tag, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.logInfo(tag, "surfaceCreated");
		surface = holder.getSurface();
		// A fresh task is made when no thread exists or the last one has finished; a live thread
		// only receives the new surface and this view.
		if (renderThread == null || !renderThread.isAlive()) {
			renderTask = new HLRenderThread(this);
			renderThread = new Thread(renderTask);
			// Priority 2 is below Thread.NORM_PRIORITY, which is 5.
			renderThread.setPriority(2);
			renderTask.setSurface(surface);
			Logger.logInfo(tag, "render_runable.setSurface");
			renderThread.start();
			Logger.logInfo(tag, "created render thread.");
		} else {
			if (renderTask != null) {
				renderTask.setSurface(surface);
				Logger.logInfo(tag, "render_runable.setSurface");
				renderTask.setView(this);
				Logger.logInfo(tag, "render_runable.setView");
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	public int getPixelSize() {
		// Integer division truncates, so a queried value of 32 gives 4 and 20 gives 2.
		return HLRenderThread.queryValue(3) / 8;
	}

}
