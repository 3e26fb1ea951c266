package hl.productor.theme.material;

import hl.productor.theme.Color2;
import hl.productor.theme.Effect;

public class TintNode extends Effect {
	public Color2 color;
}
