package hl.productor.theme;

// Four floats: a colour (r, g, b, a) or a rotation quaternion (x, y, z, w).
public class Color2 {
	public float r;
	public float g;
	public float b;
	public float a = 1.0f;

	public Color2(float[] v) {
		r = v[0];
		g = v[1];
		b = v[2];
		if (v.length > 3) {
			a = v[3];
		}
	}
}
