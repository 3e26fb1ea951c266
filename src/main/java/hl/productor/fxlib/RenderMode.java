package hl.productor.fxlib;

// Whether frames go to the screen (preview) or to the encoder (export).
public enum RenderMode {
	Preview, Output
}
