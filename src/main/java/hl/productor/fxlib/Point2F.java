package hl.productor.fxlib;

public class Point2F {
	public static final int SIZE_IN_BYTES = 8;
	public float x;
	public float y;

	public Point2F(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
