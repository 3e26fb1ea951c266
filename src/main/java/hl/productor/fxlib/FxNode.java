/*
 * Holds one timed filter effect and feeds it input textures each frame, either directly or through
 * optional front and back processing stages. setTexture fills numbered slots and tracks the
 * highest one used, and applyParams pushes string parameters queued by addStringParam into their
 * effects before each stage draws. render only wires slots to the source effect. renderWithTargets
 * runs front stages on g3, g4 and g5 and back stages on rt3, g1 and g2, then paints the combined
 * result and reports which of those three targets holds it. setOnlyShow waits on the rendering
 * flag that both render methods set.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Vector;

// 滤镜效果类
public class FxNode {
	protected static String TAG = "FxNodeBase";
	protected static int DEFAULT_MAX_SLOTS = 8;
	/**
	 * Shared by every node and used only to copy an input texture onto a target before a child
	 * effect chain draws over it, together with the shared quad below.
	 */
	static GlShaderProgram glState = new GlShaderProgram();
	static RectMesh quad = new RectMesh(2.0f, 2.0f);
	// 参数
	protected Vector<EffectNode> params = new Vector<EffectNode>();
	// 开始时间
	protected float startTime = 0;
	// 结束时间
	protected float endTime = 0;
	// 滤镜效果
	protected ShaderEffect source = null;
	// 头滤镜效果
	protected ShaderEffect head = null;
	protected ShaderEffect extraLayer = null;

	protected ShaderEffect frontInput = null;
	protected ShaderEffect backInput = null;

	protected ShaderEffect frontOverlay = null;
	protected ShaderEffect backOverlay = null;

	protected Vector<ShaderEffect> frontChildren = new Vector<ShaderEffect>();
	protected Vector<ShaderEffect> backChildren = new Vector<ShaderEffect>();

	protected FxFrame defaultTexture = null;
	/**
	 * Slot 0 is the front texture and slot 1 the back texture in renderWithTargets; higher slots
	 * pass straight to the source effect.
	 */
	protected FxFrame[] textures = new FxFrame[DEFAULT_MAX_SLOTS];
	// 是否旁路
	protected boolean bypassed = false;
	/**
	 * Highest slot ever passed to setTexture, or -1 before any; render loops over 0..lastIndex, so
	 * unset slots in between are passed as null.
	 */
	protected int lastIndex = -1;
	protected int layer = 0;

	protected int frameCount = 0;
	protected int onlyShowIndex = -1;
	protected int reserved = 0;

	/**
	 * Returns false only when slot 0 is the highest slot assigned; with no textures yet (lastIndex
	 * -1) it reports true.
	 */
	public boolean isActive() {
		if (lastIndex == 0)
			return false;
		else
			return true;
	}

	private boolean rendering = false;

	/**
	 * Polls the rendering flag up to about ten times at 10 ms intervals so the switch usually
	 * lands between frames, then assigns the index even if rendering is still set after roughly
	 * 100 ms.
	 */
	public void setOnlyShow(int index) {
		Logger.logInfo("FxNodeBase",
				"setOnlyShow index:" + index + " only_show:" + onlyShowIndex
						+ " isRendering:" + rendering);
		int maxTime = 0;
		while (rendering) {
			try {
				maxTime++;
				if (maxTime > 10)
					break;
				Logger.logInfo("FxNodeBase", "setOnlyShow maxTime:" + maxTime);
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		onlyShowIndex = index;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int l) {
		layer = l;
	}

	/**
	 * Only index 0 (front) and 1 (back) are stored and any other index is ignored; passing null
	 * removes that stage.
	 */
	public void setInput(int index, ShaderEffect effect) {
		if (index == 0) {
			frontInput = effect;
		}
		if (index == 1) {
			backInput = effect;
		}
	}

	public void setOverlay(int index, ShaderEffect overlay) {
		if (index == 0) {
			frontOverlay = overlay;
		}
		if (index == 1) {
			backOverlay = overlay;
		}
	}

	public float getStartTime() {
		return startTime;
	}

	public float getEndTime() {
		return endTime;
	}

	public boolean containsTime(float time) {
		return (time >= startTime && (time < endTime));
	}

	public ShaderEffect getSource() {
		return source;
	}

	public ShaderEffect getHead() {
		return head;
	}

	// 作滤镜效果
	public FxNode(ShaderEffect src, float start, float end) {
		// An end before the start is clamped so the duration is zero rather than negative;
		// containsTime then matches no time at all.
		startTime = start;
		endTime = end;
		if (end < startTime) {// 结束时间比起始时间小
			endTime = startTime;
		}
		source = src;
		head = source;
	}

	public void setSource(ShaderEffect src) {
		if (src != null)
			source = src;
	}

	public void setTexture(int index, FxFrame tex) {
		// Indexes of 8 or more are logged and dropped; a negative index fails on the array access.
		if (index >= DEFAULT_MAX_SLOTS) {
			Logger.logInfo(TAG,
					String.format("index参数超过界限：%d", DEFAULT_MAX_SLOTS));
			return;
		}
		textures[index] = tex;
		lastIndex = Math.max(lastIndex, index);
	}

	public FxFrame getTexture(int index) {
		return textures[index];
	}

	public void addStringParam(ShaderEffect s, int id, String sources,
			String var) {
		FxStringParam str = new FxStringParam(sources, var);
		str.setSource(s);
		str.setId(id);
		params.add(str);
	}

	/**
	 * Pushes each queued parameter whose id matches, or all of them when id is negative, skipping
	 * any without a target effect; only String-kind parameters set the named source. Ids used by
	 * the render paths: 0 front input, 1 front overlay, 10 back input, 11 back overlay, 1000+i and
	 * 2000+i for the i-th front and back chain effect.
	 */
	void applyParams(int id) {
		int len = params.size();
		for (int i = 0; i < len; i++) {
			EffectNode value = params.get(i);
			ShaderEffect e = value.getSource();
			if (e == null)
				continue;
			if ((value.getId() == id || id < 0)) {
				GlFilter f0 = value.createFilter();
				if (f0 == GlFilter.String) {
					FxStringParam str = (FxStringParam) value;
					e.setSources(str.getName(), str.getValue());
				}
			}
		}
		if (source == null)
			return;
	}

	/**
	 * Intensity gets the whole duration and value the time since start: start 2, end 5, time 3.5
	 * gives 3 and 1.5. In only-show mode every input gets the chosen slot and value is held at 0.
	 */
	public void render(float time) {
		if (bypassed)
			return;
		applyParams(-1);
		if (source == null)
			return;
		rendering = true;
		float effectTime = time - startTime;
		float effectDuration = endTime - startTime;

		if (onlyShowIndex >= 0 && lastIndex > 0) {
			for (int i = 0; i <= lastIndex; i++) {
				source.setInput(i, textures[onlyShowIndex]);
			}
			source.setIntensity(effectDuration);
			source.setValue(0.0f);
		} else {
			for (int i = 0; i <= lastIndex; i++) {
				source.setInput(i, textures[i]);
			}
			source.setIntensity(effectDuration);
			source.setValue(effectTime);
		}
		rendering = false;
	}

	/**
	 * Returns 0, 1 or 2 for whichever of rt3, g1 and g2 got the final paint, or -1 when bypassed,
	 * without a source, or on no match.
	 */
	public int renderWithTargets(float time, RenderTarget rt3, RenderTarget g1,
			RenderTarget g2, RenderTarget g3, RenderTarget g4, RenderTarget g5) {
		if (bypassed)
			return -1;
		if (source == null)
			return -1;
		rendering = true;
		float t = time - startTime;
		float duration = endTime - startTime;

		RenderTarget[] renderSet = { rt3, g1, g2 };
		RenderTarget[] swapSet = { g3, g4, g5 };
		RenderTarget rt = null;
		FxFrame frontTex = textures[0];
		FxFrame backTex = textures[1];

		if (onlyShowIndex >= 0 && lastIndex > 0) {
			frontTex = textures[onlyShowIndex];
			backTex = textures[onlyShowIndex];
		}

		Vector<ShaderEffect> frontFXChain = frontChildren;
		ShaderEffect frontInput0 = frontInput;
		ShaderEffect frontOverlay0 = frontOverlay;
		// In only-show mode the front path uses the back input when slot 1 is shown, and the front
		// overlay is always dropped.
		if (onlyShowIndex >= 0 && lastIndex > 0) {

			if (onlyShowIndex == 1) {
				frontInput0 = backInput;
				frontOverlay0 = backOverlay;
			}
			frontOverlay0 = null;
		}

		// front input
		if (frontInput0 != null) {
			applyParams(0);
			RenderTarget dst = swapSet[0];
			dst.applyViewport(false);
			int y = GLES20.GL_COLOR_BUFFER_BIT;
			GLES20.glClear(y);
			frontInput0.setIntensity(duration);
			frontInput0.setAlpha(t);
			frontInput0.setInput(0, frontTex);
			frontInput0.setValue(time);
			dst.unbind();
			// Rotating moves the just-written target to the end, so the next stage does not draw
			// into the target whose texture it reads.
			swapSet[0] = swapSet[1];
			swapSet[1] = swapSet[2];
			swapSet[2] = dst;
			rt = dst;
			frontTex = rt.getTextureObj();
		}

		// front fxchain
		if (frontFXChain.size() > 0) {

			// When rt's texture is not the current input the chain draws straight into rt;
			// otherwise, including when no input stage ran, the input is first copied into a fresh
			// swap target and the whole chain, each effect reading the same input, draws over that
			// copy.
			if (rt != null && rt.getTextureObj() != frontTex) {
				rt.applyViewport(false);
				int y = GLES20.GL_COLOR_BUFFER_BIT;
				GLES20.glClear(y);
				for (int i = 0, n = frontFXChain.size(); i < n; i++) {
					ShaderEffect e = frontFXChain.get(i);
					applyParams(1000 + i);
					e.setIntensity(duration);
					e.setAlpha(t);
					e.setInput(0, frontTex);
					e.setValue(time);
				}
				rt.unbind();
			} else {
				swapSet[0].applyViewport(false);
				int y = GLES20.GL_COLOR_BUFFER_BIT;
				GLES20.glClear(y);
				// 先把输入纹理画到目标上
				glState.updateTargetSize();
				glState.bindTexture(0, frontTex);
				quad.draw();
				glState.disable();
				for (int i = 0, n = frontFXChain.size(); i < n; i++) {
					ShaderEffect e = frontFXChain.get(i);
					applyParams(1000 + i);
					e.setIntensity(duration);
					e.setAlpha(t);
					e.setInput(0, frontTex);
					e.setValue(time);
				}
				swapSet[0].unbind();
				rt = swapSet[0];
				swapSet[0] = swapSet[1];
				swapSet[1] = swapSet[2];
				swapSet[2] = rt;
				frontTex = rt.getTextureObj();
			}
		}

		// front overlay
		if (frontOverlay0 != null) {
			applyParams(1);
			RenderTarget dst = swapSet[0];
			dst.applyViewport(false);
			int y = GLES20.GL_COLOR_BUFFER_BIT;
			GLES20.glClear(y);
			frontOverlay0.setIntensity(duration);
			frontOverlay0.setAlpha(t);
			frontOverlay0.setInput(0, frontTex);
			frontOverlay0.setValue(time);
			dst.unbind();
			swapSet[0] = swapSet[1];
			swapSet[1] = swapSet[2];
			swapSet[2] = dst;
			rt = dst;
			frontTex = rt.getTextureObj();
		}

		// The back side mirrors the front: only-show picks the front input when slot 0 is shown
		// and always drops the back overlay.
		Vector<ShaderEffect> backFXChain = backChildren;
		ShaderEffect backInput0 = backInput;
		ShaderEffect backOverlay0 = backOverlay;
		if (onlyShowIndex >= 0 && lastIndex > 0) {

			if (onlyShowIndex == 0) {
				backInput0 = frontInput;
				backOverlay0 = frontOverlay;
			}
			backOverlay0 = null;
		}
		rt = null;

		// back input
		if (backInput0 != null) {

			applyParams(10);
			RenderTarget dst = renderSet[0];
			dst.applyViewport(false);
			int y = GLES20.GL_COLOR_BUFFER_BIT;
			GLES20.glClear(y);
			backInput0.setIntensity(duration);
			backInput0.setAlpha(t);
			backInput0.setInput(0, backTex);
			backInput0.setValue(time);
			dst.unbind();
			// Only the first two entries swap here: after drawing into rt3 the order is g1, rt3,
			// g2, so the paint goes to g1 and the method returns 1.
			renderSet[0] = renderSet[1];
			renderSet[1] = dst;
			rt = dst;
			backTex = rt.getTextureObj();
		}

		// back fxchain
		if (backFXChain.size() > 0) {

			if (rt != null && rt.getTextureObj() != backTex) {
				rt.applyViewport(false);
				int y = GLES20.GL_COLOR_BUFFER_BIT;
				GLES20.glClear(y);
				for (int i = 0, n = backFXChain.size(); i < n; i++) {
					ShaderEffect e = backFXChain.get(i);
					applyParams(2000 + i);
					e.setIntensity(duration);
					e.setAlpha(t);
					e.setInput(0, backTex);
					e.setValue(time);
				}
				rt.unbind();
			} else {
				renderSet[0].applyViewport(false);
				int y = GLES20.GL_COLOR_BUFFER_BIT;
				GLES20.glClear(y);
				// 先把输入纹理画到目标上
				glState.updateTargetSize();
				glState.bindTexture(0, backTex);
				quad.draw();
				glState.disable();
				for (int i = 0, n = backFXChain.size(); i < n; i++) {
					ShaderEffect e = backFXChain.get(i);
					applyParams(2000 + i);
					e.setIntensity(duration);
					e.setAlpha(t);
					e.setInput(0, backTex);
					e.setValue(time);
				}
				renderSet[0].unbind();
				rt = renderSet[0];
				renderSet[0] = renderSet[1];
				renderSet[1] = rt;
				backTex = rt.getTextureObj();
			}
		}

		// back overlay
		if (backOverlay0 != null) {
			applyParams(11);
			RenderTarget dst = renderSet[0];
			dst.applyViewport(false);
			int y = GLES20.GL_COLOR_BUFFER_BIT;
			GLES20.glClear(y);
			backOverlay0.setIntensity(duration);
			backOverlay0.setAlpha(t);
			backOverlay0.setInput(0, backTex);
			backOverlay0.setValue(time);
			dst.unbind();
			renderSet[0] = renderSet[1];
			renderSet[1] = renderSet[2];
			renderSet[2] = dst;
			rt = dst;
			backTex = rt.getTextureObj();
		}

		// paint
		RenderTarget dst = renderSet[0];
		dst.applyViewport(false);
		int y = GLES20.GL_COLOR_BUFFER_BIT;
		GLES20.glClear(y);
		source.setInput(0, frontTex);
		source.setInput(1, backTex);
		for (int i = 2; i <= lastIndex; i++) {
			source.setInput(i, textures[i]);
		}
		source.setIntensity(duration);
		source.setValue(t);
		dst.unbind();
		rendering = false;
		if (dst == rt3)
			return 0;
		else if (dst == g1)
			return 1;
		else if (dst == g2)
			return 2;
		else
			return -1;
	}

}
