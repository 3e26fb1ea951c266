/*
 * Process-wide static GL state shared by the rendering classes. captureViewport and
 * restoreViewport save and re-apply the viewport size. captureEglState and restoreEglState save
 * the current EGL display, surfaces and context, then later make them current again. Each restore
 * works only on what the matching capture last stored in these statics, so a capture must come
 * first. GlShaderProgram.updateTargetSize reads scaleX and scaleY as the target_fix uniform.
 */
package hl.productor.fxlib;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;

public class GlEnvironment {
	public static String TAG = "GLENV";
	public static int viewportWidth = 1;
	public static int viewportHeight = 1;
	public static int originX;
	public static int originY;
	public static int boundsWidth;
	public static int boundsHeight;

	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;

	public static int unpackAlignment = 1;
	public static int pixelFormat = GLES20.GL_RGBA;
	public static int pixelType = GLES20.GL_UNSIGNED_BYTE;

	public static String rendererName;
	public static String versionName;

	public static EGLDisplay display;
	public static EGLSurface drawSurface;
	public static EGLSurface readSurface;
	public static EGLContext eglContext;
	
	public static void reset() {
	}

	public static void captureViewport() {
		IntBuffer buf = IntBuffer.allocate(16);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, buf);
		// GL_VIEWPORT yields x, y, width and height, so entries 2 and 3 are the size; the origin
		// is dropped, and restoreViewport always reapplies the size at 0,0.
		viewportWidth = buf.get(2);
		viewportHeight = buf.get(3);
	}

	public static void restoreViewport() {
		GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
	}

	public static void captureEglState() {
		// Below SDK level 18 both EGL methods do nothing, and the saved fields keep their previous
		// values.
		if (DeviceUtil.getSdkInt() >= 18) {
			display = EGL14.eglGetCurrentDisplay();
			drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
			readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
			eglContext = EGL14.eglGetCurrentContext();
		}
	}

	public static void restoreEglState() {
		if (DeviceUtil.getSdkInt() >= 18) {
			boolean result = EGL14.eglMakeCurrent(display, drawSurface,
					readSurface, eglContext);
			if (!result) {
				Logger.logError(null, "OpenGLEnvVariables.restoreRenderState eglMakeCurrent failed");
			}
		}
	}
}
