/*
 * GLSurfaceView subclass that requests an OpenGL ES 2 context, renders through an FxRender, and
 * registers a VideoTrack as that renderer's size listener.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class GlSurfaceView extends GLSurfaceView implements
		GLSurfaceView.EGLConfigChooser {
	FxRender render = null;
	VideoTrack videoTrack = null;

	public GlSurfaceView(Context context) {
		super(context);
		render = new FxRender();
		// The context version and config chooser must be set before setRenderer, since
		// GLSurfaceView rejects them afterwards. One device model named in the check skips the
		// 5-6-5 request and keeps the default chooser.
		setEGLContextClientVersion(2);
		if (!Build.MODEL.equalsIgnoreCase("ZTE V987")) {
			this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		}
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

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// Asks EGL for 5-6-5 colour with no alpha or depth and returns the first match; if nothing
		// matches, configs[0] stays null.
		EGLConfig configs[] = new EGLConfig[1];
		int args[] = new int[1];

		int attribs[] = { egl.EGL_RED_SIZE, 5, egl.EGL_GREEN_SIZE, 6,
				egl.EGL_BLUE_SIZE, 5, egl.EGL_ALPHA_SIZE, 0, egl.EGL_DEPTH_SIZE,
				0, egl.EGL_NONE };

		egl.eglChooseConfig(display, attribs, configs, 1, args);
		return configs[0];
	}
}
