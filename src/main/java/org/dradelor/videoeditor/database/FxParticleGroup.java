/*
 * Builds a set of FxParticleEntity objects from a JSON config and holds the shader and frame used
 * to draw them. produceParticles reads the file through TextFileUtil, turns each parameter into an
 * array with fillArrayFloat or fillArrayInt, and appends one particle per index. renderPrepare
 * builds the shader once from vertex and fragment file paths and copies the particle bitmap into
 * particleFrame whenever isModified is set. The particles Vector is handed out by reference, so
 * callers see later changes.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.text.TextFileUtil;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FxParticleGroup {

	public enum Mode {
		SINEUP, NONE
	}

	public enum Color {

	}

	/**
	 * Starts true so the first renderPrepare loads the bitmap; particleChange sets it again on a
	 * new path, and renderPrepare clears it only after updateFromBitmap succeeds.
	 */
	boolean isModified = true;
	boolean isShaderLoadSucceed = false;

	Bitmap particleBitmap = null;
	FxFrame particleFrame = null;
	private String particleVS = "";
	private String particleFS = "";
	private String particlePath = "";

	/**
	 * Static, so the palette and scale rotation in the evenly spaced SineUP variant continues
	 * across every group and call instead of restarting at zero.
	 */
	static int index;
	
	// 控制移动方向的扩展字段
	String moveFactorDirectionControl = "";
	
	public FxParticleGroup(String path) {
		particleFrame = new FxFrame();
		particlePath = path;
	}

	public boolean particleChange(String newParticlePath) {
		// Two nulls count as equal; only a real change marks the bitmap for reloading.
		if (!(particlePath == null ? newParticlePath == null : particlePath.equals(newParticlePath))) {
			particlePath = newParticlePath;
			isModified = true;
			return true;
		}
		return false;
	}

	Mode mode = Mode.NONE;

	public Mode getParticleMode() {
		return mode;
	}
	GlShaderProgram particleShader;

	private Vector<FxParticleEntity> particles = new Vector<FxParticleEntity>();

	int color[][] = { 
		{255, 255, 0}, 
		{ 254, 127, 127 }, 
		{ 166, 223, 28 },
		{ 223, 170, 28 },
		{ 213, 144, 255 }
	};
	
	/**
	 * Cycled by the same index as the palette; with five colours and seven scales, a given colour
	 * and scale pair comes round again only every 35 particles.
	 */
	float scale[] = { 
		.06f, 
		.06f, 
		.06f, 
		.04f,
		.04f,
		.04f,
		.03f
	};
	
	/**
	 * The config's particles are appended to whatever the Vector already holds, so a second call
	 * with the same config doubles the set.
	 */
	public Vector<FxParticleEntity> produceParticles(String configPath) {
		particleProduce(configPath);
		return particles;
	}

	/**
	 * Places particles at random points in the unit square with scale drawn from [scalemin,
	 * scalemax); setRandomSpeed then replaces the constructor's speeds with values from the two
	 * given ranges.
	 */
	private void SineUPParticleProduce(int particleCount, boolean isRandomColor,
			float scalemin, float scalemax, float speedx1, float speedx2,
			float speedy1, float speedy2) {
		particles.clear();
		particles.clear();
		FxParticleEntity p = null;
		float positionx;
		float positiony;
		float speedy_;
		for (int i = 0; i < particleCount; i++) {
			positionx = (float) Math.random();// 点的X坐标
			positiony = (float) Math.random();// 设置点的Y坐标
			speedy_ = (float) Math.random()*0.2f;
			p = new FxParticleEntity(positionx, positiony, 0f, speedy_, true);
			if (isRandomColor)
				p.setRandomColor();
			p.setRandomScale(scalemin, scalemax);
			p.setRandomSpeed(speedx1, speedx2, speedy1, speedy2);

			particles.add(p);

		}
	}

	private void SineUPParticleProduce(int particleCount, boolean isRandomColor,
			boolean isRandomScale, float speedx1, float speedx2, float speedy1,
			float speedy2) {
		particles.clear();
		particles.clear();
		FxParticleEntity p = null;
		float positionx;
		float positiony;
		float speedy_;
		for (int i = 0; i < particleCount; i++) {
			// Spreads X evenly over 0..1, e.g. five particles get 0, 0.25, 0.5, 0.75 and 1; Y
			// stays random.
			positionx = (float) i/(particleCount-1);// 点的X坐标
			positiony = (float) Math.random();// 设置点的Y坐标
			speedy_ = (float) Math.random()*0.2f;
			p = new FxParticleEntity(positionx, positiony, 0f, speedy_, true);
			if (isRandomColor) {
				// Colour comes from the palette in turn via the shared index, not from random
				// values.
				int colorIndex = index % color.length;
				p.setColor(color[colorIndex]);
			}
			if (isRandomScale) {
				int scaleIndex = index % scale.length;
				p.setScale(scale[scaleIndex]);
			}
			
			index = (int) (index + 1);
			p.setRandomSpeed(speedx1, speedx2, speedy1, speedy2);

			particles.add(p);

		}
	}

	/**
	 * Reads the float array under name, then shapes it by the mode string under controlName: array
	 * or any unknown mode returns it unchanged; randomArea draws length values uniformly between
	 * the first two entries; lineArray steps from the first toward the second in length equal
	 * steps, stopping short of it, e.g. [0, 1] with length 4 gives 0, 0.25, 0.5, 0.75. A missing
	 * key throws JSONException.
	 */
	private float[] fillArrayFloat(JSONObject jsonObject, String controlName, String name, int length) throws JSONException{
		JSONArray array = jsonObject.getJSONArray(name);
		float[] floats = new float[array.length()];
		for (int i = 0; i < array.length(); i++) {
			floats[i] = (float)array.getDouble(i);
		}
		String mode = jsonObject.getString(controlName);
		float[] controlFloats = null;
		if (mode.equals("array")) {
			controlFloats = floats;
		} else if(mode.equals("randomArea")) {
			controlFloats = new float[length];
			for (int i = 0; i < length; i++) {
				controlFloats[i] = floats[0] + (float)Math.random() * (floats[1] - floats[0]);
			}
		}
		else if(mode.equals("lineArray")){
			controlFloats = new float[length];
			float step = (floats[1] - floats[0])/length;
			for (int i = 0; i < length; i++) {
				controlFloats[i] = floats[0] + i*step;
			}
		}
		else {
			controlFloats = floats;
		}
		return controlFloats;
	}

	private int[] fillArrayInt(JSONObject jsonObject, String controlName, String name, int length) throws JSONException{
		JSONArray array = jsonObject.getJSONArray(name);
		int[] hexs = new int[array.length()];
		for (int i = 0; i < array.length(); i++) {
			// Each entry is parsed as a hex string, e.g. "FF8000" becomes 0xFF8000 for
			// setColor(int); a malformed entry throws NumberFormatException, which the
			// JSONException handler in particleProduce does not catch.
			hexs[i] = Integer.parseInt(array.getString(i), 16);
		}
		String mode = jsonObject.getString(controlName);
		if (mode.equals("array")) {
			return hexs;
		}
		else if(mode.equals("randomArea")) {
			return null;  //未实现
		}
		return hexs;
	}
	
	/**
	 * x, y, color, area, speedx, speedy
	 */
	private void particleProduce(String configPath) {
		// Read config File
		String config = TextFileUtil.readTextFile(configPath);
		// A null config adds no particles.
		if (config != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(config);
				
				// 获取生成的粒子数目
				String numStr = jsonObject.getString("num");
				// Read before any array, so a config lacking this key adds no particles.
				moveFactorDirectionControl = jsonObject.getString("moveFactorDirectionControl");
				int num = Integer.parseInt(numStr);
				// -----------------------
				// 获取粒子参数数组和生成模式
				// -----------------------
				// 获取粒子X坐标PositioX数组，及生成模式
				float[] sfPositionXs = fillArrayFloat(jsonObject, "positionXControl", "positionX", num);
				// 获取粒子Y坐标PositioY数组，及生成模式
				float[] sfPositionYs = fillArrayFloat(jsonObject, "positionYControl", "positionY", num);
				// 获取粒子color数组，及生成模式
				int[] isHexs = fillArrayInt(jsonObject, "colorControl", "color", num);
				// 获取粒子area数组，及生成模式
				float[] sfAreas = fillArrayFloat(jsonObject, "areaControl", "area", num);
				// 获取粒子speedX数组，及生成模式
				float[] sfSpeedxs = fillArrayFloat(jsonObject, "speedXControl", "speedX", num);
				// 获取粒子speedY数组，及生成模式
				float[] sfSpeedYs = fillArrayFloat(jsonObject, "speedYControl", "speedY", num);
				// 获取粒子moveFactor数组，及生成模式
				float[] sfmoveFactorSpeeds = fillArrayFloat(jsonObject, "moveFactorSpeedControl", "moveFactorSpeed", num);
				// -----------------------
				// 获取各参数数组长度
				// -----------------------
				int sfsPositionXsLen = sfPositionXs.length;
				int sfsPositionYsLen = sfPositionYs.length;
				int isHexsLen = isHexs.length;
				int sfAreasLen = sfAreas.length;
				int sfSpeedxsLen = sfSpeedxs.length;
				int sfSpeedYsLen = sfSpeedYs.length;
				int sfmoveFactorSpeedsLen = sfmoveFactorSpeeds.length;
				// -----------------------
				// 确定可配置的最多粒子个数
				// -----------------------
				int max = num;
				// The particle count is the smallest of num and every array length, so a short
				// array-mode list caps it, e.g. num 10 with three colours gives three particles.
				if (sfsPositionXsLen < max) {
					max = sfsPositionXsLen;
				}
				if (sfsPositionYsLen < max) {
					max = sfsPositionYsLen;
				}
				if (isHexsLen < max) {
					max = isHexsLen;
				}
				if (sfAreasLen < max) {
					max = sfAreasLen;
				}
				if (sfSpeedxsLen < max) {
					max = sfSpeedxsLen;
				}
				if (sfSpeedYsLen < max) {
					max = sfSpeedYsLen;
				}
				if (sfmoveFactorSpeedsLen < max) {
					max = sfmoveFactorSpeedsLen;
				}
				// -----------------------
				// 生成各粒子
				// -----------------------
				// Compose particles
				for (int i = 0; i < max; i++) {
					FxParticleEntity p = new FxParticleEntity(sfPositionXs[i], sfPositionYs[i], sfSpeedxs[i], sfSpeedYs[i], true);
					p.setScale(sfAreas[i]);
					p.setColor(isHexs[i]);
					p.moveFactor = sfmoveFactorSpeeds[i];
					particles.add(p);
				}
			} catch (JSONException e) {
				// All arrays are built before the loop, so a JSON error leaves the particle set as
				// it was.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true in every case, so the result does not show whether the shader or bitmap was
	 * loaded.
	 */
	public boolean renderPrepare() {
		
		if (!isShaderLoadSucceed) {
			// Shader
			if (particleVS != null && !particleVS.equals("") 
					&& particleFS != null && !particleFS.equals("")) {
				// The path fields are overwritten with file contents, so the getters return source
				// text from here on.
				particleVS = TextFileUtil .readTextFile(particleVS);
				particleFS = TextFileUtil.readTextFile(particleFS);
				particleShader = new GlShaderProgram(particleVS, particleFS);
				particleShader.prepare();
				isShaderLoadSucceed = true;
			}
		}

		// Particle Target Picture
		if (isModified) {
			if (particlePath != null && !particlePath.equals("")) {
				if (particleBitmap == null) {
					// A bitmap kept after a failed update is reused on the next call rather than
					// reloaded.
					particleBitmap = GalleryPaths.loadBitmap(particlePath);
				} 
				if (particleBitmap != null) {
					if (particleFrame.updateFromBitmap(particleBitmap, false)) {
						isModified = false;
						if (!particleBitmap.isRecycled()) {
							// Nulling the field after recycling lets a later path change load a
							// fresh bitmap.
							particleBitmap.recycle();
							particleBitmap = null;
						}
					}
				}
			}
		}



		return true;
	}

	public FxFrame getParticleFrame() {
		return particleFrame;
	}

	public Vector<FxParticleEntity> getParticles() {
		return particles;
	}

	public GlShaderProgram getParticleShader() {
		return particleShader;
	}

	public void sineupParticleProcess(float dt) {

	}

	public String getParticleVS() {
		return particleVS;
	}

	public void setParticleVS(String particleVS) {
		this.particleVS = particleVS;
	}

	public String getParticleFS() {
		return particleFS;
	}

	public void setParticleFS(String particleFS) {
		this.particleFS = particleFS;
	}

	public String getParticlePath() {
		return particlePath;
	}

	public void setParticlePath(String particlePath) {
		this.particlePath = particlePath;
	}

	public String getMoveFactorDirectionControl() {
		return moveFactorDirectionControl;
	}

	public void setMoveFactorDirectionControl(String moveFactorDirectionControl) {
		this.moveFactorDirectionControl = moveFactorDirectionControl;
	}
	
}
