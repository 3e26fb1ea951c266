/*
 * Wraps one GLSL ES 1.00 program made of a fixed header plus either a caller-supplied body or a
 * default body that samples hl_images[0]. prepare lazily compiles, binds attributes and links, and
 * isReady reports whether linking succeeded. Setting new source marks the program for a rebuild on
 * the next prepare. Once it is linked, updateTargetSize makes the program current and fills the
 * projection and size uniforms, after which the uniform and texture setters and a MeshBuffer draw
 * apply to it. Each instance registers itself with FxRegistry when it is built.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GlShaderProgram implements Finishable {
	static String TAG = "HLShader";

	/**
	 * hlv_position and hlv_texcoord are bound to attribute locations 1 and 2 in bindAttributes,
	 * the same indices that MeshBuffer.draw feeds.
	 */
	static String VERTEX_HEADER = "#version 100\n"
			+ "precision mediump float;\n" 
			+ "attribute vec3 hlv_position;\n"
			+ "attribute vec2 hlv_texcoord;\n"
			+ "uniform mat4 projectionMat;\n"
			+ "uniform float time;\n" + "uniform float duration;\n"
			+ "uniform vec2 target_fix;\n"
			+ "uniform vec2 hl_target_size;"
			+ "varying vec2 hlf_texcoord;\n";

	static String FRAGMENT_HEADER = "#version 100\n"
			+ "precision mediump float;\n" 
			+ "varying vec2 hlf_texcoord;\n"
			+ "uniform sampler2D hl_images[4];\n" + "uniform float time;\n"
			+ "uniform float duration;\n" + "uniform vec2 hl_target_size;"
			+ "uniform vec2 target_fix;\n";


	/**
	 * Stays -1 until a link succeeds, and returns to -1 after a failed link or a source change;
	 * isReady and prepare both test it with > 0.
	 */
	int programId;

	int vertexShaderId;
	int fragmentShaderId;

	String vertexSource;
	String fragmentSource;
	/**
	 * Index i names the sampler for texture unit i, so the bind methods accept units 0 to 9 and
	 * throw ArrayIndexOutOfBoundsException above that. With the default fragment header, which
	 * declares four samplers, units 4 to 9 find no location and are skipped.
	 */
	String[] textureUniformNames = { "hl_images[0]", "hl_images[1]",
			"hl_images[2]", "hl_images[3]", "hl_images[4]", "hl_images[5]",
			"hl_images[6]", "hl_images[7]", "hl_images[8]", "hl_images[9]" };

	public GlShaderProgram() {
		programId = -1;
		vertexShaderId = -1;
		fragmentShaderId = -1;

		// The default body passes the position through with z scaled by 0.001 and scales texcoords
		// by target_fix. When rotate is 90 it turns them a quarter turn: with target_fix (1,1),
		// (0,0) becomes (1,0) and (1,0) becomes (1,1).
		vertexSource = VERTEX_HEADER + "uniform float rotate;\n"
				+ "void main(){\n" + "vec4 pos=vec4(hlv_position.xyz,1);\n"
				+ "pos.z*=0.001;\n" + "float uvx=hlv_texcoord.x*target_fix.x;\n"
				+ "float uvy=hlv_texcoord.y*target_fix.y;\n"
				+ "gl_Position=pos;\n" + "if(rotate==90.0){\n"
				+ "hlf_texcoord=vec2(1.0-uvy,uvx);\n" + "}\n" + "else{\n"
				+ "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n" + "}\n";

		fragmentSource = FRAGMENT_HEADER + "void main(){\n"
				+ "vec2 uv=hlf_texcoord;\n"
				+ "gl_FragColor=texture2D(hl_images[0],uv);\n" + "}\n";
		FxRegistry.register(this);
	}

	public GlShaderProgram(String vertex_suffix, String fragment_suffix) {
		programId = -1;
		vertexShaderId = -1;
		fragmentShaderId = -1;

		// An empty suffix selects the default body. Any other suffix is appended after the header,
		// so it must supply main and any extra uniform such as rotate.
		if (!"".equals(vertex_suffix))
			vertexSource = VERTEX_HEADER + vertex_suffix;
		else {
			vertexSource = VERTEX_HEADER + "uniform float rotate;\n"
					+ "void main(){\n" + "vec4 pos=vec4(hlv_position.xyz,1);\n"
					+ "pos.z*=0.001;\n" + "float uvx=hlv_texcoord.x*target_fix.x;\n"
					+ "float uvy=hlv_texcoord.y*target_fix.y;\n"
					+ "gl_Position=pos;\n" + "if(rotate==90.0){\n"
					+ "hlf_texcoord=vec2(1.0-uvy,uvx);\n" + "}\n" + "else{\n"
					+ "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n" + "}\n";
		}

		if (!"".equals(fragment_suffix))
			fragmentSource = FRAGMENT_HEADER + fragment_suffix;
		else {
			fragmentSource = FRAGMENT_HEADER + "void main(){\n"
					+ "vec2 uv=hlf_texcoord;\n"
					+ "gl_FragColor=texture2D(hl_images[0],uv);\n" + "}\n";
		}
		FxRegistry.register(this);
	}

	/**
	 * Replaces the whole source, header included, and forces the next prepare to compile and link
	 * again.
	 */
	public void setFragmentSource(String source) {
		fragmentSource = source;
		programId = -1;
	}

	public void setVertexSource(String source) {
		vertexSource = source;
		programId = -1;
	}

	/**
	 * Each setter looks up the location by name on every call and returns silently when the
	 * uniform is absent from the linked program. The value goes to whichever program is current,
	 * so this program must be in use first.
	 */
	public void setUniformMatrix4(String name, float[] value) {
		int location = GLES20.glGetUniformLocation(programId, name);
		if (location < 0) {
			return;
		}
		GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
	}

	public void setUniform1f(String name, float value) {
		int location = GLES20.glGetUniformLocation(programId, name);
		if (location < 0) {
			return;
		}
		GLES20.glUniform1f(location, value);
	}

	public void setUniform1i(String name, int value) {
		int location = GLES20.glGetUniformLocation(programId, name);
		if (location < 0) {
			return;
		}
		GLES20.glUniform1i(location, value);
	}

	public void setUniform2f(String name, float x, float y) {
		int location = GLES20.glGetUniformLocation(programId, name);
		if (location < 0) {
			return;
		}
		GLES20.glUniform2f(location, x, y);

	}

	public void setUniform3f(String name, float x, float y, float z) {
		int location = GLES20.glGetUniformLocation(programId, name);
		if (location < 0) {
			return;
		}
		GLES20.glUniform3f(location, x, y, z);
	}


	/**
	 * Binds the frame's texture to the given unit and points sampler hl_images[unit] at it; a null
	 * frame or a missing sampler leaves texture state untouched.
	 */
	public void bindTexture(int unit, FxFrame frame) {
		if (frame == null) {
			return;
		}
		String name = textureUniformNames[unit];
		int loc = GLES20.glGetUniformLocation(programId, name);
		if (loc < 0) {
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.getTextureId());
		GLES20.glUniform1i(loc, unit);
	}

	public void bindTextureId(int unit, int texture) {
		// glIsTexture is false for 0 and for names never bound, so such ids are skipped without
		// changing any binding.
		if (!GLES20.glIsTexture(texture)) {
			return;
		}
		String name = textureUniformNames[unit];
		int loc = GLES20.glGetUniformLocation(programId, name);
		if (loc < 0) {
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(loc, unit);
	}

	public void setTime(float time) {
		int loc = GLES20.glGetUniformLocation(programId, "time");
		if (loc < 0) {
			return;
		}
		GLES20.glUniform1f(loc, time);
	}

	public void setDuration(float duration) {
		int loc = GLES20.glGetUniformLocation(programId, "duration");
		if (loc < 0) {
			return;
		}
		GLES20.glUniform1f(loc, duration);
	}

	public void setObjectId(int id) {
		int loc = GLES20.glGetUniformLocation(programId, "object_id");
		if (loc < 0) {
			return;
		}
		GLES20.glUniform1i(loc, id);
	}

	/**
	 * The matrix ends as the identity, with ones at indices 0, 5, 10 and 15. A missing
	 * projectionMat gives location -1, which GL ignores.
	 */
	public void resetProjection() {
		int loc = GLES20.glGetUniformLocation(programId, "projectionMat");
		float[] ortho = new float[16];
		ortho[0] = 1.0f;
		ortho[5] = 1.0f;
		ortho[10] = -0.001f;
		ortho[11] = 0.0f;

		ortho[10] = 1.0f;
		ortho[15] = 1.0f;
		GLES20.glUniformMatrix4fv(loc, 1, false, ortho, 0);
	}

	public void updateTargetSize() {
		// The program is made current first so the uniform calls below reach it. hl_target_size
		// takes the current viewport size, so a 1280x720 viewport gives (1280, 720); the intended
		// viewport must already be set.
		GLES20.glUseProgram(programId);
		resetProjection();
		IntBuffer buf = IntBuffer.allocate(16);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, buf);
		setUniform2f("target_fix", GlEnvironment.scaleX,
				GlEnvironment.scaleY);

		int width = buf.get(2);
		int height = buf.get(3);

		int loc = GLES20.glGetUniformLocation(programId, "hl_target_size");
		if (loc < 0) {
			return;
		}
		GLES20.glUniform2f(loc, width, height);
	}

	public void disable() {
		GLES20.glUseProgram(0);
	}

	/**
	 * Bindings take effect only at link time, so prepare calls this before glLinkProgram.
	 */
	private void bindAttributes() {
		GLES20.glBindAttribLocation(programId, 1, "hlv_position");
		GLES20.glBindAttribLocation(programId, 2, "hlv_texcoord");
	}

	/**
	 * A compile failure is only logged; the id is still returned, and the failure then surfaces as
	 * a link error in prepare.
	 */
	private int compileShader(int type, String source) {
		int id = GLES20.glCreateShader(type);

		GLES20.glShaderSource(id, source);
		GLES20.glCompileShader(id);
		IntBuffer statuses = ByteBuffer.allocateDirect(4).asIntBuffer();

		GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, statuses);
		if (statuses.get(0) == 0) {
			String log = GLES20.glGetShaderInfoLog(id);
			Logger.logInfo(TAG, log);
		}
		return id;
	}

	@Override
	public void prepare() {
		// A linked program is kept; after a failed link programId is -1, so the next call retries
		// from scratch.
		if (programId > 0) {
			return;
		}
		programId = GLES20.glCreateProgram();

		bindAttributes();
		vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentSource);

		GLES20.glAttachShader(programId, vertexShaderId);
		GLES20.glAttachShader(programId, fragmentShaderId);

		GLES20.glLinkProgram(programId);

		IntBuffer link_status = ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, link_status);
		int link_ok = link_status.get(0);

		// On link failure the program and both shaders are deleted and programId is reset, so
		// isReady stays false.
		if (link_status.get(0) == 0) {
			// GLSL Linkage Error detected in Shader object, log it
			String link_log = GLES20.glGetProgramInfoLog(programId);
			Logger.logInfo(TAG, link_log);
			GLES20.glDeleteProgram(programId);
			GLES20.glDeleteShader(vertexShaderId);
			GLES20.glDeleteShader(fragmentShaderId);
			programId = -1;
		}
	}

	@Override
	public boolean isReady() {
		return programId > 0;
	}
}
