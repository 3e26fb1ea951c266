package hl.productor.fxlib;

import android.opengl.GLES20;

// Off-screen framebuffer with a colour texture of the given size; passes render into it and read it back as a texture.
public class RenderTarget {
	static int createdCount;
	public int counter;
	int framebufferId = -1;
	int textureId = -1;
	int width;
	int height;
	FxFrame textureObj;

	public RenderTarget() {
		counter = ++createdCount;
	}

	public void create() {
		if (framebufferId > 0) {
			return;
		}
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		framebufferId = ids[0];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		if (width > 0 && height > 0) {
			allocate();
		}
	}

	void allocate() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		if (textureObj != null) {
			textureObj.setTextureInfo(textureId, width, height);
		}
	}

	public void setSize(int w, int h) {
		if (w == width && h == height && framebufferId > 0) {
			return;
		}
		width = w;
		height = h;
		if (framebufferId > 0) {
			allocate();
		} else {
			create();
		}
	}

	public void setSizeExact(int w, int h) {
		setSize(w, h);
	}

	public void applyViewport(boolean clear) {
		create();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glViewport(0, 0, width, height);
		if (clear) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}

	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public int getTexId() {
		return textureId;
	}

	public int getTexWidth() {
		return width;
	}

	public int getTexHeight() {
		return height;
	}

	public FxFrame getTextureObj() {
		if (textureObj == null) {
			textureObj = new FxFrame(textureId);
			textureObj.setTextureInfo(textureId, width, height);
		}
		return textureObj;
	}
}
