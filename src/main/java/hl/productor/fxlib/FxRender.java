/*
 * Drives the GLSurfaceView frame loop for both on-screen preview and export. onSurfaceCreated
 * reads the GPU renderer and vendor strings and the device to set FxConfig switches, settles a
 * texture upload alignment once and keeps it in preferences, then builds the panel shader. Each
 * onDrawFrame advances a clock from wall time while playing, sizes the viewport for the current
 * mode, asks the VideoTrack to render the frame at currentTime, and draws its output texture
 * through renderFramePanel, rotated 90 degrees for wide exports. Mode, export and readiness flags
 * are public static fields shared with other classes.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import hl.productor.render.VideoRenderView;
import hl.productor.theme.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRender implements GLSurfaceView.Renderer {
	/**
	 * Width over height of the preview view, or of the output once isRotatedOutput runs; 1.0 when
	 * the view height is 0.
	 */
	public static float aspectRatio = 1.0f;
	// 是否导出
	public static boolean exporting = false;
	// 渲染模式,预览或导出
	public static RenderMode renderMode = RenderMode.Preview;
	public static Boolean outputRotate = false;
	/**
	 * Cleared on every preview frame and set once an output viewport is applied;
	 * isOutputRenderMode requires it.
	 */
	public static Boolean outputReady = false;
	final public String tag = "FxRender";
	float currentTime = 0.0f;
	boolean paused = true;
	/**
	 * -1 until the first frame or a resume, so the first clock step is zero.
	 */
	long lastFrameTime = -1;
	EmptyFx clip = null;
	VideoTrack sizeListener = null;
	int frameSkip = 1;
	Bitmap bitmap = null;
	int view_width = 0;
	int view_height = 0;
	// 输出宽度
	int outWidth = 0;
	// 输出高度
	int outHeight = 0;
	public boolean ready = false;
	boolean scaled = FxConfig.isTablet;
	// 顶点
	String vertexShader = "uniform float scale_width;"
			+ "uniform float scale_height;"
			+ "void main(){" + "\n"
			+ "vec4 pos=vec4(hlv_position.xyz,1);" + "\n"
			+ "pos.z*=0.001;" + "\n" + "gl_Position=pos;" + "\n"
			+ "float uvx=hlv_texcoord.x*scale_width;"
			+ "float uvy=hlv_texcoord.y*scale_height;"
			+ "hlf_texcoord=vec2(uvx,uvy);" + "\n" + "}" + "\n";
	GlShaderProgram shader = null;
	RectMesh quadNormal = new RectMesh(2.0f, 2.0f);
	RectMesh quadFlipped = new RectMesh(2.0f, 2.0f, true);

	RenderCallback renderProcess = null;

	/**
	 * Offscreen target that export frames are drawn into off the legacy path, resized each frame
	 * to the output size or its rotation.
	 */
	RenderTarget encoder = new RenderTarget();

	public void setCurrentTime(float t) {
		currentTime = t;
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		// Restarting the wall clock keeps time spent paused out of the next frame's step.
		lastFrameTime = System.currentTimeMillis();
		paused = false;
	}

	public void reset() {
		this.paused = true;
		this.currentTime = 0;
	}

	public boolean isPlaying() {
		return !paused;
	}

	public boolean isPaused() {
		return paused;
	}

	// 设置大小监听
	public void setSizeListener(VideoTrack track) {
		this.sizeListener = track;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (this.renderProcess != null)
			renderProcess.onRenderStart();
		GlEnvironment.reset();
		GlEnvironment.rendererName = GLES20
				.glGetString(GLES20.GL_RENDERER);
		// versionName holds the GL_VENDOR string, which the checks below compare.
		GlEnvironment.versionName = GLES20
				.glGetString(GLES20.GL_VENDOR);
		if (GlEnvironment.rendererName != null
				&& GlEnvironment.versionName != null) {
			// MTK6582+MALI400的信息
			String gpuKeyMali = "XIAOMIMT6582";
			String gpuValueMali = "Mali-400 MP";
			String vendorValueMali = "ARM";

			// The lookup table is enabled only for this one combination of device hardware,
			// renderer and vendor strings; every other device has it off.
			if (DeviceUtil.getBrandHardware().trim()
					.equalsIgnoreCase(gpuKeyMali)
					&& GlEnvironment.rendererName.trim()
							.equalsIgnoreCase(gpuValueMali)
					&& GlEnvironment.versionName.trim()
							.equalsIgnoreCase(vendorValueMali)) {
				FxConfig.enableLut = true;
			} else {
				FxConfig.enableLut = false;
			}
			Logger.logInfo("FxRender", "GL_RENDERER = "
					+ GlEnvironment.rendererName);
			Logger.logInfo("FxRender", "GL_VENDOR = "
					+ GlEnvironment.versionName);

			// 通过GL_VENDOR和GL_RENDERER识别SoC型号：
			if (GlEnvironment.versionName
					.equalsIgnoreCase("Broadcom")
					&& GlEnvironment.rendererName
							.equalsIgnoreCase("VideoCore IV HW")) {
				FxConfig.textureCount = 1;
				Logger.logInfo("FxRender",
						"Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
				FxConfig.thumbHeight = 480;
				FxConfig.smallHeight = 480;
				Logger.logInfo("FxRender",
						"Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");
				FxConfig.enableEdgeDetect = false;
				FxConfig.enableFadeIn = false;
			} else if (GlEnvironment.versionName
					.equalsIgnoreCase("Imagination Technologies")
					&& GlEnvironment.rendererName
							.equalsIgnoreCase("PowerVR SGX 531")) {
				FxConfig.previewHeightHd = 640;
				FxConfig.previewHeightSd = 640;
				Logger.logInfo(
						"FxRender",
						"Max output video size decrease to "
								+ FxConfig.previewHeightHd + "x"
								+ FxConfig.previewHeightSd);
				FxConfig.enableSmoothing = true;
			}

			// gpu性能异常特例处理
			if (GlEnvironment.rendererName
					.equalsIgnoreCase("Adreno (TM) 203")) {
				FxConfig.enableVignette = false;
				FxConfig.cacheLevel = 0;
				Logger.logInfo("FxRender", "Adreno (TM) 203 do not support advance profile encoding");

			} else if (GlEnvironment.rendererName
					.equalsIgnoreCase("Adreno (TM) 420")
					|| GlEnvironment.rendererName
							.equalsIgnoreCase("Mali-T760")) {
				Logger.logInfo("FxRender", "Qualicomm 805 "
						+ " Adreno (TM) 420 and "
						+ " Mali-T760 can not support UHD decoding and HD encoding");
				FxConfig.enableSharpen = false;
			}
		} else {
			Logger.logError("FxRender",
					" get gpuRenderer and gpuVendor info error ");
		}

		String brandHardware = DeviceUtil.getBrandHardware();

		// These hardware strings, or the named OS, move off the legacy path; the OS match also
		// turns off hardware decoding.
		if (brandHardware.equalsIgnoreCase("Huaweihi6620oem")) {
			FxConfig.useLegacy = false;
		} else if (brandHardware
				.equalsIgnoreCase("Xiaomileadcoreinnopower")) {
			FxConfig.useLegacy = false;
		} else if (DeviceUtil.isSpecialOS("yunos")) {
			FxConfig.useLegacy = false;
			FxConfig.enableHardwareDecode = false;
		}

		// A stored flag of -1 means no result was saved yet, so the benchmark runs once on a
		// temporary frame and its result is stored; later launches reuse the saved value.
		if (!FxConfig.enableWatermark) {
			FxFrame.checkFormat();
			int rgbFlag = VideoEditorPrefs.getVideoDecRgbFlag(
					VideoEditorApplication.appContext, -1);
			// 未保存过时先测试纹理格式并保存结果
			if (rgbFlag == -1) {
				FxFrame tempRgbFxFrame = new FxFrame();
				tempRgbFxFrame.prepare();
				GlEnvironment.unpackAlignment = tempRgbFxFrame
						.benchmarkTextureFormats();
				VideoEditorPrefs.setVideoDecRgbFlag(
						VideoEditorApplication.appContext,
						GlEnvironment.unpackAlignment);
			} else {
				GlEnvironment.unpackAlignment = rgbFlag;
			}
		}

		shader = new GlShaderProgram();

		GLES20.glClearColor(FxFrame.clearRed,
				FxFrame.clearGreen, FxFrame.clearBlue, 1.0f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		FxRegistry.refresh();

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Only preview mode tracks the surface size; export uses the size given to setSize.
		if (renderMode == RenderMode.Preview) {
			this.view_width = width;
			this.view_height = height;
			GLES20.glViewport(0, 0, this.view_width, this.view_height);
			GlEnvironment.captureViewport();
			if (sizeListener != null) {
				sizeListener.setViewSize(this.view_width, this.view_height);
			}
		}
	}

	// 设置输出大小
	public void setSize(int width, int height) {
		this.outWidth = width;
		this.outHeight = height;

		if (sizeListener != null) {
			sizeListener.setViewSize(view_width, view_height);
		}
	}

	public void setRenderProcess(RenderCallback callback) {
		renderProcess = callback;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Texture.update();
		// The legacy export path saves the EGL state before drawing and restores it at the end of
		// the frame.
		if (renderMode == RenderMode.Output
				&& FxConfig.useLegacy
				&& !VideoRenderView.exportEnded) {
			GlEnvironment.captureEglState();
		}
		FxRegistry.refresh();
		// 设置导出是否需要旋转标识
		if (renderMode == RenderMode.Output) {
			outputRotate = isRotatedOutput();
			Logger.logInfo("", "outputRotateOrNot = "
					+ outputRotate);
		}

		// The clock step is wall time since the last frame, capped at 0.16 s: 100 ms gives 0.1,
		// 500 ms gives 0.16, so a stall never jumps far ahead.
		float delta = 0.0f;
		if (lastFrameTime == -1) {
			lastFrameTime = System.currentTimeMillis();
		}
		delta = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;
		if (delta > 0.16f)
			delta = 0.16f;
		// 如果没有暂停，更新当前时间
		if (!paused)
			currentTime += delta;

		lastFrameTime = System.currentTimeMillis();

		long dt;
		long t0 = System.currentTimeMillis();

		// 先清空
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);
		if (renderMode == RenderMode.Preview) {
			outputReady = false;
			// 根据预览分辨率调整视口大小
			frameSkip = FxConfig.getCacheVersion();
			if (view_height == 0)
				aspectRatio = 1.0f;
			else
				aspectRatio = view_width / (float) view_height;

			if (sizeListener != null)
				sizeListener.setViewSize(view_width / frameSkip,
						view_height / frameSkip);
			// 绘制Viewport
			GLES20.glViewport(0, 0,
					view_width / frameSkip, view_height
							/ frameSkip);
			GlEnvironment.captureViewport();

		}
		if (renderMode == RenderMode.Output) {
			if (sizeListener != null)
				sizeListener.setViewSize(outWidth, outHeight);
			GLES20.glViewport(0, 0, outWidth, outHeight);
			GlEnvironment.captureViewport();
			outputReady = true;
			Logger.logInfo("FxRender",
					"FxRender.onDrawFrame before beginRender glViewport outWidth ="
							+ outWidth + " outHeight = " + outHeight);
		}
		Logger.logInfo("FxRender",
                "FxRender.onDrawFrame render_process is "
                        + renderProcess);

		if (renderProcess != null)
			renderProcess.onRenderBegin(currentTime);

		Logger.logInfo("FxRender",
                "FxRender.onDrawFrame BeginRender finished~");
		// 清理前帧的画面
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// 如果模式为导出状态,且导出状态未发信号;则返回
		if (renderMode == RenderMode.Output && !outputReady) {
			Logger.logInfo("FxRender",
					"wait output state to be syncedcurrent_time ="
							+ currentTime);
			return;
		}

		if (sizeListener != null) {
			// The track draws only while currentTime lies in its half-open range from minStart to
			// maxEnd; otherwise the frame stays cleared.
			if (sizeListener.minStart <= currentTime
					&& sizeListener.maxEnd > currentTime) {
				// 渲染视频
				sizeListener.renderFrame(currentTime);
				if (renderMode == RenderMode.Output) {
					Logger.logInfo(null,
							"FxRender.bkExporting:" + exporting);
					// Rotated export swaps dimensions: 1920x1080 output is drawn into a 1080x1920
					// encoder target and viewport, and the panel shader rotates the image 90
					// degrees.
					if (outputRotate) {
						if (exporting && !FxConfig.useLegacy) {
							encoder.setSizeExact(outHeight,outWidth);
							encoder.applyViewport(false);
						}
						GLES20.glViewport(0, 0, outHeight,
									outWidth);
						Logger.logInfo("FxRender",
								"ondrawFrame after beginRender glViewport outWidth ="
										+ outHeight
										+ "outHeight = " + outWidth);
					} else {
						if (exporting && !FxConfig.useLegacy) {
							encoder.setSizeExact(outWidth, outHeight);
							encoder.applyViewport(false);
						}
						GLES20.glViewport(0, 0, outWidth, outHeight);
						Logger.logInfo("FxRender",
								"ondrawFrame after beginRender glViewport outWidth ="
										+ outWidth + "outHeight = "
										+ outHeight);
					}
					GlEnvironment.captureViewport();
				} else {
					GLES20.glViewport(0, 0, view_width, view_height);
					GlEnvironment.captureViewport();
				}
				if (renderMode != RenderMode.Output)
					GLES20.glFinish();
				renderFramePanel();
				if (renderProcess != null)
					renderProcess.onRenderEnd(currentTime);
				if (renderMode == RenderMode.Output)
					if (exporting) {
						encoder.unbind();
					}
			}
			// Restore the unrotated output viewport after a rotated frame.
			if (renderMode == RenderMode.Output && outputRotate) {
				GLES20.glViewport(0, 0, outWidth, outHeight);
				GlEnvironment.captureViewport();
			}
		}
		if (!FxConfig.enableWatermark
				&& !FxConfig.useLegacy && !scaled
				&& renderMode == RenderMode.Output) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}

		dt = System.currentTimeMillis() - t0;
		if (dt > 50) {
			Logger.logInfo(tag, String.format("FxRender dt=%d", dt));
		}
		if (renderMode == RenderMode.Output
				&& FxConfig.useLegacy
				&& !VideoRenderView.exportEnded) {
			GlEnvironment.restoreEglState();
		}
	}

	// 显示面板函数
	public void renderFramePanel() {
		shader.updateTargetSize();
		shader.bindTexture(0, sizeListener.getOutputFrame());
		if (renderMode == RenderMode.Output) {
			Logger.logInfo("",
					"renderFramePanel outputRotateOrNot = "
							+ outputRotate);
			if (outputRotate) {
				Logger.logInfo("", "shader set rotate 90");
				shader.setUniform1f("rotate", 90f);
			} else
				shader.setUniform1f("rotate", 0);

			// Legacy export draws the normal quad and non-legacy export the flipped one.
			if (FxConfig.useLegacy) {
				quadNormal.draw();
			} else {
				quadFlipped.draw();
			}
		} else {
			shader.setUniform1f("rotate", 0);
			quadNormal.draw();
		}
		shader.disable();

	}

	private boolean isRotatedOutput() {
		// Also overwrites the shared aspectRatio. Example: 1920x1080 gives 1.78, so output rotates
		// when 1920 exceeds the screen width and the legacy path is off; portrait output never
		// rotates.
		aspectRatio = this.outWidth / (float) this.outHeight;
		return aspectRatio > 1.0f && outWidth > VideoEditorApplication.screenWidth
				&& !FxConfig.useLegacy;
	}

	/**
	 * True only in Output mode after onDrawFrame has applied an output viewport.
	 */
	public static boolean isOutputRenderMode() {
		if (FxRender.renderMode == RenderMode.Output
				&& FxRender.outputReady) {
			Logger.logInfo("", "renderModeIsOuputOrNot = true");
			return true;
		} else {
			Logger.logInfo("", "renderModeIsOuputOrNot = false");
			return false;
		}
	}

	public int getOutWidth() {
		return outWidth;
	}

	public int getOutHeight() {
		return outHeight;
	}

	// 设置渲染模式
	public static void setRenderMode(RenderMode renderMode) {
		FxRender.renderMode = renderMode;
	}

	public RenderMode getRenderMode() {
		return FxRender.renderMode;
	}
}
