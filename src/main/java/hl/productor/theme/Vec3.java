package hl.productor.theme;

public class Vec3 {
	public float x;
	public float y;
	public float z;

	public Vec3(float[] v) {
		x = v[0];
		y = v[1];
		z = v[2];
	}
}
