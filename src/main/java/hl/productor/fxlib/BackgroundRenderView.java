package hl.productor.fxlib;

import android.content.Context;

// The GraphicsView/HLRenderThread frame host with its own FxRender and VideoTrack, as GlSurfaceView has.
public class BackgroundRenderView extends GraphicsView {
	FxRender render;
	VideoTrack videoTrack;

	public BackgroundRenderView(Context context) {
		super(context);
		render = new FxRender();
		setRenderer(render);
		videoTrack = new VideoTrack();
		render.setSizeListener(videoTrack);
	}

	public FxRender getRender() {
		return render;
	}

	public VideoTrack getVideoTrack() {
		return videoTrack;
	}

	public boolean isRunning() {
		return !isPaused();
	}

	public void resumeRender() {
		resume();
	}

	public void pauseRender() {
		pause();
	}
}
