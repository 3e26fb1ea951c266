package hl.productor.theme;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ShortBuffer;

import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

// Renders a U3D theme scene (ThemeData) over the clip: the clip first, then the sprites of the screen
// that fits the aspect, each from its start time, placed by projection * view * node matrices.
public class ThemeRenderer extends ShaderEffect {
	ThemeData data;
	String path;
	int loadType;
	float aspect;
	ClipRequest firstRequest;
	ClipRequest secondRequest;
	GlShaderProgram clipProgram = new GlShaderProgram("", "");
	GlShaderProgram spriteProgram = new GlShaderProgram(
			"uniform mat4 matrix;\nvoid main(){\ngl_Position=matrix*vec4(hlv_position.xyz,1);\nhlf_texcoord=hlv_texcoord;\n}\n",
			"uniform vec3 color;\nuniform float alpha;\nvoid main(){\ngl_FragColor=texture2D(hl_images[0],hlf_texcoord)*vec4(color,alpha);\n}\n");
	RectMesh quad = new RectMesh(2.0f, 2.0f);
	float[] matrix = new float[16];
	float[] tmp = new float[16];

	public static ThemeRenderer createFromPath(String path, float aspect, int loadType) {
		ThemeRenderer renderer = new ThemeRenderer();
		renderer.path = path;
		renderer.loadType = loadType;
		renderer.setDuration(aspect);
		return renderer;
	}

	// the screen aspect the scene was loaded for
	public float getDuration() {
		return aspect;
	}

	public void setDuration(float aspect) {
		this.aspect = aspect;
		data = new ThemeData();
		data.screenAspect = aspect;
		if (!data.load(path, loadType)) {
			data = null;
		}
	}

	public void setClipRequests(ClipRequest first, ClipRequest second) {
		firstRequest = first;
		secondRequest = second;
	}

	public void release() {
		data = null;
	}

	@Override
	public void setSources(String name, String value) {
	}

	@Override
	protected void updateValue(float time) {
		clipProgram.updateTargetSize();
		clipProgram.bindTexture(0, inputs[0]);
		quad.draw();
		clipProgram.disable();
		if (data == null || data.screens == null) {
			return;
		}
		data.loadResources();
		Screen screen = data.screens[0];
		Matrix.multiplyMM(matrix, 0, screen.projectionMatrix.m, 0, screen.viewMatrix.m, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		spriteProgram.updateTargetSize();
		drawNode(screen.rootNode, matrix, time);
		spriteProgram.disable();
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	void drawNode(Node node, float[] parentMatrix, float time) {
		if (node == null) {
			return;
		}
		float[] nodeMatrix = parentMatrix;
		if (node.matrix != null) {
			nodeMatrix = new float[16];
			Matrix.multiplyMM(nodeMatrix, 0, parentMatrix, 0, node.matrix.m, 0);
		}
		Sprite sprite = node.sprite;
		if (sprite != null && sprite.texture != null && sprite.texture.textureName > 0
				&& time >= node.startTime && sprite.vertices != null && sprite.uvs != null) {
			spriteProgram.setUniformMatrix4("matrix", nodeMatrix);
			Color2 c = node.color;
			spriteProgram.setUniform3f("color", c == null ? 1.0f : c.r, c == null ? 1.0f : c.g, c == null ? 1.0f : c.b);
			spriteProgram.setUniform1f("alpha", c == null ? 1.0f : c.a);
			spriteProgram.bindTextureId(0, sprite.texture.textureName);
			GLES20.glEnableVertexAttribArray(1);
			GLES20.glEnableVertexAttribArray(2);
			GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, sprite.vertices);
			GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, sprite.uvs);
			if (sprite.triangles == null) {
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, sprite.vertices.capacity() / 3);
			} else {
				ShortBuffer indices = ShortBuffer.allocate(sprite.triangles.capacity());
				for (int i = 0; i < sprite.triangles.capacity(); i++) {
					indices.put(i, (short) sprite.triangles.get(i));
				}
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
			}
			GLES20.glDisableVertexAttribArray(1);
			GLES20.glDisableVertexAttribArray(2);
		}
		if (node.children != null) {
			for (Node child : node.children) {
				drawNode(child, nodeMatrix, time);
			}
		}
	}
}
