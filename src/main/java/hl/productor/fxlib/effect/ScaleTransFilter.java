package hl.productor.fxlib.effect;

import hl.productor.fxlib.FragmentShaderEffect;

// Effect 0: draws the clip picture as it is (the plain per-clip display every clip goes through).
public class ScaleTransFilter extends FragmentShaderEffect {
	public ScaleTransFilter() {
		super("");
	}
}
