/*
 * Abstract base for an effect entry holding a name, a numeric id and a ShaderEffect source;
 * subclasses build their GlFilter through createFilter.
 */
package hl.productor.fxlib;

public abstract class EffectNode {
	String name;
	int id;
	ShaderEffect source;

	public EffectNode(){
		name="";
		id = -1;
		source = null;
	}
	public void setSource(ShaderEffect eff)
	{
		source = eff;
	}
	public ShaderEffect getSource(){
		return source;
	}
	public String getName(){
		return name;
	}
	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	public abstract GlFilter createFilter();
		
}
