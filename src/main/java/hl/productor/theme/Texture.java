package hl.productor.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Vector;

// A theme picture: load() decodes it, update() (every frame on the GL thread) uploads the decoded ones.
public class Texture {
	static final Vector<Texture> pending = new Vector<Texture>();
	public int id;
	public String path;
	public int wrapMode = GLES20.GL_CLAMP_TO_EDGE;
	public int textureName = -1;
	int loadType;
	Bitmap bitmap;

	// loadType: down-sampling of the picture, 0 or 1 = full size
	public void setLoadType(int type) {
		loadType = type;
	}

	public void load() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = loadType > 1 ? loadType : 1;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			pending.add(this);
		}
	}

	public static void update() {
		while (!pending.isEmpty()) {
			pending.remove(0).upload();
		}
	}

	void upload() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureName = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		bitmap = null;
	}
}
