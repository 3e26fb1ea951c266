package hl.productor.theme.material;

import hl.productor.theme.Color2;
import hl.productor.theme.Effect;

public class IndexedMaskNode extends Effect {
	public int maskId = -1;
	public Color2 color;
}
