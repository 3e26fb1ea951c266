package hl.productor.theme;

import android.opengl.Matrix;

// 4x4 column-major matrix of the theme scene.
public class Matrix2 {
	public float[] m = new float[16];

	public Matrix2() {
		Matrix.setIdentityM(m, 0);
	}

	public Matrix2(float[] values) {
		System.arraycopy(values, 0, m, 0, 16);
	}

	public Matrix2 transpose() {
		Matrix2 t = new Matrix2();
		Matrix.transposeM(t.m, 0, m, 0);
		return t;
	}
}
