package gles.render;

import javax.microedition.khronos.opengles.GL10;

// Frame bracket of the fixed-function GL renderers: clear, reset the model view, flush.
public class GLFrame {
	public static void begin(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	public static void setup(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public static void end(GL10 gl) {
		gl.glFlush();
	}
}
