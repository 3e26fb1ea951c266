package hl.productor.fxlib;

public class Vertex3 {
	public static final int SIZE_IN_BYTES = 12;
	public float x;
	public float y;
	public float z;

	public Vertex3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
