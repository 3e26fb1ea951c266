package hl.productor.theme;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxNode;

// A theme's request for clip pictures: the renderer fills the node's frames from the sources when pending.
public class ClipRequest {
	public boolean pending;
	public Bitmap firstSource;
	public Bitmap secondSource;
	public FxNode node;
}
