package hl.productor.fxlib;

// A GL object that is created lazily on the GL thread (FxRegistry.refresh) and reports when it is ready.
public interface Finishable {
	default void prepare() {
	}

	default boolean isReady() {
		return true;
	}

	default void markFinished() {
	}

	default boolean isFinished() {
		return false;
	}
}
