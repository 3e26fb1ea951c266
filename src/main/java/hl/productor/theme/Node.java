package hl.productor.theme;

public class Node {
	public Node parent;
	public String name;
	public Matrix2 matrix;
	public Animation2 animation;
	public Sprite sprite;
	public Color2 color;
	public float startTime;
	public Node[] children;
}
