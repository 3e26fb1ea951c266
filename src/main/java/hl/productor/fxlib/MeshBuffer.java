/*
 * Holds a triangle list as vertex and texture-coordinate vectors and copies them into direct,
 * native-order float buffers. draw feeds these buffers to attributes 1 and 2, the locations
 * GlShaderProgram binds to hlv_position and hlv_texcoord. Subclasses fill the vectors and then
 * call rebuildBuffers. draw needs those buffers plus a current, linked program.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

public class MeshBuffer implements Finishable {
	protected FloatBuffer vertexBuffer = null;
	protected FloatBuffer texCoordBuffer = null;
	protected Vector<Vertex3> vertices;
	protected Vector<Point2F> texCoords;
	/**
	 * Holds the triangle count, not the vertex count: six vertices give 2, and draw then passes 2
	 * * 3 = 6 vertices.
	 */
	protected int vertexCount = 0;
	boolean ready = false;

	public MeshBuffer() {
		vertexBuffer=null;
		texCoordBuffer=null;
		vertices = new Vector<Vertex3>();
		texCoords = new Vector<Point2F>();
		vertexCount = 0;
	}

	protected void rebuildBuffers() {
		if (vertexBuffer != null) {
			vertexBuffer.clear();
		}
		if (texCoordBuffer != null) {
			texCoordBuffer.clear();
		}
		vertexCount = vertices.size() / 3;

		vertexBuffer = ByteBuffer.allocateDirect(vertices.size() * Vertex3.SIZE_IN_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		for (int i = 0; i < vertices.size(); i++) {
			Vertex3 v = vertices.get(i);
			// Absolute puts leave the position at 0, where the client-array pointer calls start
			// reading; texture coordinates use the same layout with two floats per entry.
			vertexBuffer.put(i * 3, v.x);
			vertexBuffer.put(i * 3 + 1, v.y);
			vertexBuffer.put(i * 3 + 2, v.z);
		}
		vertexBuffer.position(0);

		texCoordBuffer = ByteBuffer
				.allocateDirect(texCoords.size() * Point2F.SIZE_IN_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		for (int i = 0; i < texCoords.size(); i++) {
			Point2F v = texCoords.get(i);
			texCoordBuffer.put(i * 2, v.x);
			texCoordBuffer.put(i * 2 + 1, v.y);
		}
		texCoordBuffer.position(0);
	}

	public void draw() {
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);

		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0,
				vertexBuffer);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0,
				texCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount * 3);

		// The arrays are disabled again so that later draws with other attribute setups do not
		// read these buffers.
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}

	@Override
	public void prepare() {
	}

	@Override
	public boolean isReady() {
		return ready;
	}

}
