package hl.productor.theme;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Sprite {
	public String name;
	public int id;
	public int textureId;
	public Texture texture;
	public FloatBuffer vertices;
	public FloatBuffer uvs;
	public IntBuffer triangles;
}
