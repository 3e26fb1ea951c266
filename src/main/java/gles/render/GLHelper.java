package gles.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

// Draws colour swatches (ARGB ints) in a row across the view, in the pixel projection of the caller.
public class GLHelper {
	GL10 gl;
	FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	public GLHelper(GL10 gl) {
		this.gl = gl;
	}

	public void draw(int[] colors) {
		int width = 320;
		if (gl instanceof GL11) {
			int[] viewport = new int[4];
			((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
			width = viewport[2];
		}
		float size = (float) width / colors.length;
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		for (int i = 0; i < colors.length; i++) {
			int c = colors[i];
			float x = i * size;
			quad.put(0, x).put(1, 0).put(2, x + size).put(3, 0).put(4, x).put(5, size).put(6, x + size).put(7, size);
			gl.glColor4f(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f, ((c >>> 24) & 255) / 255f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
