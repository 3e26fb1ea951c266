package hl.productor.theme;

public enum MaterialType {
	Texture, BlendMultiply, BlendAdditive, Matte
}
