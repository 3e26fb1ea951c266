package hl.productor.fxlib;

// Kind of parameter an EffectNode carries to its effect.
public enum GlFilter {
	String
}
