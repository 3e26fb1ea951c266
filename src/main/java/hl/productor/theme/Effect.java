package hl.productor.theme;

import hl.productor.fxlib.Point2F;

// A material of the theme scene: how a texture is blended on the clip.
public class Effect {
	public MaterialType type;
	public int textureId = -1;
	public Point2F offset = new Point2F(0.0f, 0.0f);
	public Point2F scale = new Point2F(1.0f, 1.0f);
}
