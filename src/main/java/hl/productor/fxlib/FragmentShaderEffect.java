package hl.productor.fxlib;

// Draws input 0 on a full-screen quad through the fragment shader given to the constructor.
public abstract class FragmentShaderEffect extends ShaderEffect {
	protected GlShaderProgram program = null;
	protected RectMesh quad = null;

	protected FragmentShaderEffect(String fragment) {
		activeSlot = 0;
		quad = new RectMesh(2.0f, 2.0f);
		program = new GlShaderProgram("", fragment);
	}

	@Override
	public void setSources(String strVertex, String strFragment) {
	}

	@Override
	protected void updateValue(float a) {
		program.updateTargetSize();
		program.setDuration(intensity);
		program.setTime(a);
		program.bindTexture(0, inputs[0]);
		quad.draw();
		program.disable();
	}
}
