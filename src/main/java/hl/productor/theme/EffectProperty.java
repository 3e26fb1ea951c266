package hl.productor.theme;

// An animation curve: the key values of one property.
public class EffectProperty {
	public CurveProperty property;
	public float[] values;
}
