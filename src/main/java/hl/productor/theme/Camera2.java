package hl.productor.theme;

public class Camera2 {
	public String name;
	public float size;
	public Matrix2 projectionMatrix = new Matrix2();
	public Matrix2 viewMatrix = new Matrix2();
}
