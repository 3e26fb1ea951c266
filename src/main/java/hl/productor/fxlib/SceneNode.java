package hl.productor.fxlib;

import java.util.Vector;

public class SceneNode {
	public String name;
	public int id;
	public Vector<Mesh> meshes = new Vector<Mesh>();
}
