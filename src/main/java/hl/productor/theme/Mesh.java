package hl.productor.theme;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Mesh {
	public int vertexCount;
	public int triangleCount;
	public FloatBuffer vertices;
	public FloatBuffer uvs;
	public IntBuffer triangles;
}
