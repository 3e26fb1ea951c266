/*
 * Renders a theme as its particle group, then the picture that is current for the time, each drawn
 * as a quad with blending and face culling on. updateValue first runs the theme's init and the
 * group's render preparation. It then draws each particle with the group's shader. Last, it draws
 * the picture chosen by time, through a shader that softens its alpha edges. Drawing the picture
 * last places it over the particles. The quad, intensity and setSources handling are inherited
 * from StickerFx.
 */
package hl.productor.fxlib.effect;

import android.opengl.GLES20;

import java.util.Vector;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.GlEnvironment;
import hl.productor.fxlib.GlShaderProgram;

import org.dradelor.videoeditor.database.FxParticleEntity;
import org.dradelor.videoeditor.database.FxParticleGroup;
import org.dradelor.videoeditor.database.FxPictureEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;

public class ThemeEffect extends StickerFx {

	// 主题
	FxThemeEntity theme;
	GlShaderProgram fuzzyShader = null;// 模糊
	FxFrame textureHolder = null;// 纹理

	public ThemeEffect(int width, int height) {
		super(width, height);
		activeSlot = 0;
		// With gaussFuzzy set to 1, the shader replaces the picture's alpha with the mean alpha of
		// its eight neighbours, sampled 0.001 apart. That mean is stretched around 0.9 and clamped
		// to [0,1]: a mean of 0.5 gives (0.5 - 0.9) * 2 + 0.9 = 0.1, while a mean of 1.0 gives 1.1
		// and clamps to 1. The v coordinate is flipped before sampling.
		fuzzyShader = new GlShaderProgram("",
				// fragment shader
				"// WaterMarkEffect;\n"
						+ "varying float fadeAlpha;\n"
						+ "uniform int gaussFuzzy;\n"
						+ " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n"
						+ "\t\t  float resultAlpha = 0.0;\n"
						+ "\n"
						+ "\t\t  for(int i = -1; i <= 1; i++){\n"
						+ "\t\t  \tfor(int j = -1; j <= 1; j++){\n"
						+ "\t\t  \t\tif(i==0&&j==0)continue;\n"
						+ "\t\t  \t\n"
						+ "\t\t  \t\tvec2 texOffset;\n"
						+ "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n"
						+ "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n"
						+ "\t\t  \t\t\n"
						+ "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n"
						+ "\t\t  \t}\n" + "\t\t  }\n" + "\t\t  \n"
						+ "\t\t  float R2= float((2*1+1)*(2*1+1));\n"
						+ "\t\t  resultAlpha/=(R2 - 1.0);\n" + "\t\t  float s=0.9;\n"
						+ "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n"
						+ "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n"
						+ "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n"
						+ "\n" + "\t\t  return resultAlpha;\n" + "\t\t}\n"
						+ "\t\tvoid main(){\n"
						+ "\t\t\tvec2 uv = hlf_texcoord;\n"
						+ "\t\t\tuv.y = 1.0 - uv.y;\n"
						+ "\t\t\tvec4 c2 = texture2D(hl_images[0], uv);\n"
						+ "\t\t\t\n"
						+ "\t\t\tif(gaussFuzzy == 1){\n"
						+ "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], uv, 0.001, 0.001);\n"
						+ "\t\t\t\tc2.w = alp;\n" + "\t\t\t}\n" + "\t\t\t\n"
						+ "\t\t\tgl_FragColor = c2;\n" + "\t\t}\n");
		textureHolder = new FxFrame();
	}

	@Override
	protected void updateValue(float time) {

		// Init and render preparation run every frame before any drawing. The particle step is
		// skipped when the theme has no particle group.
		recycleGifFramesById();
		recycleGifFramesByPath();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		if (theme.getParticleGroup() != null) {
			findMoveKeyframe(time);
		}
		renderPicture(time);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	// 图片渲染
	private void renderPicture(float time) {
		fuzzyShader
				.updateTargetSize();

		float localTime = com.obsavel.videoeditor.util.FloatRounder.wrap(time,
				theme.getCycleTime());

		FxPictureEntity over = null;

		Vector<FxPictureEntity> pictures = theme.getPictures();
		// Scans from the end and takes the last picture whose time is at or before localTime. For
		// times 0, 1 and 3 with localTime 2, it picks index 1.
		for (int i = pictures.size() - 1; i >= 0; i--) {
			if (localTime >= pictures.get(i).getTime()) {
				com.obsavel.videoeditor.tool.Logger.logInfo("", "FRAME--localTime = " + localTime + ", ---" + i);
				over = pictures.get(i);
				break;
			}
		}

		fuzzyShader.bindTexture(
				0,
				over.getFrame());
		int width = GlEnvironment.viewportWidth;
		int height = GlEnvironment.viewportHeight;
		fuzzyShader.setUniform1i("gaussFuzzy", 1);
		quad.draw();
		fuzzyShader.disable();
	}

	// 粒子渲染
	protected void findMoveKeyframe(float timeWithoutStart) {
		// Each particle is a separate draw of the shared quad, with its own uniforms on the
		// group's single shader.
		for (FxParticleEntity p : theme.getParticleGroup().getParticles()) {
			renderParticle(timeWithoutStart, p);
		}
	}

	// 粒子渲染
	protected void renderParticle(float timeWithoutStart, FxParticleEntity p) {
		float particleSize = p.scale;
		// Maps the particle's 0..1 position to clip space -1..1, so 0.25 becomes -0.5.
		float particleOriginPositionX = p.currentPositionX * 2 - 1;
		float particleOriginPositionY = p.currentPositionY * 2 - 1;

		theme.getParticleGroup().getParticleShader().updateTargetSize();

		theme.getParticleGroup().getParticleShader()
				.setUniform2f("particleSize", particleSize, particleSize);

		theme.getParticleGroup()
				.getParticleShader()
				.setUniform2f("particleOriginPosition", particleOriginPositionX,
						particleOriginPositionY);

		theme.getParticleGroup()
				.getParticleShader()
				.setUniform3f("particleColor", p.colorr, p.colorg,
						p.colorb);

		theme.getParticleGroup().getParticleShader()
				.setUniform2f("speedxy", p.speedx, p.speedy);

		theme.getParticleGroup().getParticleShader()
				.setUniform1f("aspect", FxRender.aspectRatio);

		// Effect intensity is passed as the shader's duration. Time is set both through setTime
		// and through a plain time uniform.
		theme.getParticleGroup().getParticleShader().setDuration(intensity);

		theme.getParticleGroup().getParticleShader().setTime(timeWithoutStart);

		theme.getParticleGroup()
				.getParticleShader()
				.bindTexture(0, theme.getParticleGroup().getParticleFrame());

		theme.getParticleGroup().getParticleShader()
				.setUniform1f("randomDeltaTime", p.moveFactor);

		theme.getParticleGroup().getParticleShader()
				.setUniform1f("time", timeWithoutStart);

		quad.draw();

		theme.getParticleGroup().getParticleShader()
				.disable();

	}

	// 初始化theme
	private void recycleGifFramesById() {
		theme.themeInit();
	}

	// 粒子组渲染前的准备
	private void recycleGifFramesByPath() {
		// Without a particle group nothing is prepared, which matches the skip in updateValue.
		FxParticleGroup particleGroup = theme.getParticleGroup();
		if (particleGroup != null) {
			particleGroup.renderPrepare();
		}
	}

	@Override
	public void setSources(String key, String value) {
		super.setSources(key, value);
	}
}
