package hl.productor.fxlib;

import java.nio.FloatBuffer;

// One key frame of a .fx scene node: xyz per vertex and uv per vertex at the given time.
public class Mesh {
	public float time;
	public int vertexCount;
	public FloatBuffer vertices = FloatBuffer.allocate(0);
	public FloatBuffer texCoords = FloatBuffer.allocate(0);

	public void setVertexCount(int count) {
		vertexCount = count;
		vertices = FloatBuffer.allocate(count * 3);
		texCoords = FloatBuffer.allocate(count * 2);
	}

	public void setVertex(int index, float value) {
		vertices.put(index, value);
	}

	public void setTexCoord(int index, float value) {
		texCoords.put(index, value);
	}
}
