package hl.productor.theme;

public enum CurveProperty {
	PositionX, PositionY, PositionZ, RotationX, RotationY, RotationZ, RotationW, ScaleX, ScaleY, ScaleZ, SpritePosition, ColorR, ColorG, ColorB, ColorA
}
