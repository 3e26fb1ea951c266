package hl.productor.theme;

import android.opengl.Matrix;

// An object of a theme screen with its transform and animation curves.
public class SceneObject {
	public String name;
	public ObjectType type;
	public int materialId;
	public int meshId;
	public Vec3 position;
	public Vec3 scale;
	public Color2 rotation;
	public int subU;
	public int subV;
	public EffectProperty[] curves;
	public float[] matrix = new float[16];

	// builds the model matrix from position, rotation (quaternion x, y, z, w) and scale
	public void prepare() {
		Matrix.setIdentityM(matrix, 0);
		if (position != null) {
			Matrix.translateM(matrix, 0, position.x, position.y, position.z);
		}
		if (rotation != null) {
			float x = rotation.r, y = rotation.g, z = rotation.b, w = rotation.a;
			float[] rot = { 1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0,
					2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0,
					2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0,
					0, 0, 0, 1 };
			float[] tmp = new float[16];
			Matrix.multiplyMM(tmp, 0, matrix, 0, rot, 0);
			System.arraycopy(tmp, 0, matrix, 0, 16);
		}
		if (scale != null) {
			Matrix.scaleM(matrix, 0, scale.x, scale.y, scale.z);
		}
	}
}
