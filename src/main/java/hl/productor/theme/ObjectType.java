package hl.productor.theme;

public enum ObjectType {
	Mesh
}
