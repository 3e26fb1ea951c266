package hl.productor.theme;

public class Screen {
	public String name;
	public float aspect;
	public Node rootNode;
	public SceneObject[] objects;
	public Matrix2 projectionMatrix = new Matrix2();
	public Matrix2 viewMatrix = new Matrix2();
}
