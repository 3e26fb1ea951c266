package hl.productor.fxlib;

// Hooks FxRender calls on the GL thread: after the surface is created, before and after each frame.
public interface RenderCallback {
	void onRenderStart();

	void onRenderBegin(float renderTime);

	void onRenderEnd(float renderTime);
}
