package hl.productor.fxlib;

// A string key/value that FxNode hands to ShaderEffect.setSources before the effect draws.
public class FxStringParam extends EffectNode {
	String value;

	public FxStringParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public GlFilter createFilter() {
		return GlFilter.String;
	}
}
