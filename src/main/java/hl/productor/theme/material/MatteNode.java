package hl.productor.theme.material;

import hl.productor.fxlib.Point2F;
import hl.productor.theme.Color2;
import hl.productor.theme.Effect;

public class MatteNode extends Effect {
	public int maskId = -1;
	public Color2 color;
	public Point2F maskOffset = new Point2F(0.0f, 0.0f);
	public Point2F maskScale = new Point2F(1.0f, 1.0f);
}
