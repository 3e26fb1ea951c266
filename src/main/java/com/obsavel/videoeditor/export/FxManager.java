/*
 * Maps numeric effect, filter and theme ids to lazily built rendering objects and to their display
 * and logging values, and turns theme config.json files into entity objects. getFx keeps one
 * instance per id in static fields and returns it again until releaseAll or init clears them.
 * getFxFromU3dPath2 keeps renderers in a path-keyed map that only releaseU3dFxCache empties. The
 * static screenWidth and screenHeight fields are read when the sized effects are first built and
 * each time a renderer's aspect is bucketed. The value tables (getFxValue, getThemeValue, the
 * category, sub-index and mapping switches) return a fixed default for any id they do not list.
 */
package com.obsavel.videoeditor.export;

import android.content.Context;
import android.graphics.Color;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLoader;
import hl.productor.fxlib.FxRegistry;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.ShaderEffect;
import hl.productor.fxlib.effect.BlueTintFilter;
import hl.productor.fxlib.effect.BrightnessOverlayFilter;
import hl.productor.fxlib.effect.ColorGradeFilter;
import hl.productor.fxlib.effect.ColorLookupCopyFilter;
import hl.productor.fxlib.effect.ColorLookupFilter;
import hl.productor.fxlib.effect.ColorMatrixFilter;
import hl.productor.fxlib.effect.ColorShiftEffect;
import hl.productor.fxlib.effect.ColorTintFilter;
import hl.productor.fxlib.effect.ContrastLookupEffect;
import hl.productor.fxlib.effect.CurveBlendEffect;
import hl.productor.fxlib.effect.CurveFilter;
import hl.productor.fxlib.effect.DissolveMaskFilter;
import hl.productor.fxlib.effect.EmbossFilter;
import hl.productor.fxlib.effect.EmbossFilter2;
import hl.productor.fxlib.effect.FadeBlackFilter;
import hl.productor.fxlib.effect.FadeWhiteFilter;
import hl.productor.fxlib.effect.GaussTransitionEffect;
import hl.productor.fxlib.effect.GrayscaleFilter;
import hl.productor.fxlib.effect.GrayscaleFilter2;
import hl.productor.fxlib.effect.HdrFilter;
import hl.productor.fxlib.effect.HistogramFilter;
import hl.productor.fxlib.effect.LookupBlendFilter;
import hl.productor.fxlib.effect.LookupCurveFilter;
import hl.productor.fxlib.effect.LookupEffect;
import hl.productor.fxlib.effect.LookupFilter;
import hl.productor.fxlib.effect.MeshRenderer;
import hl.productor.fxlib.effect.MetalFilter;
import hl.productor.fxlib.effect.MosaicDissolveFilter;
import hl.productor.fxlib.effect.OldTvFilter;
import hl.productor.fxlib.effect.RadialFadeTransition;
import hl.productor.fxlib.effect.RgbCurveEffect;
import hl.productor.fxlib.effect.SaturationCurveEffect;
import hl.productor.fxlib.effect.SaturationLumaEffect;
import hl.productor.fxlib.effect.ScaleTransFilter;
import hl.productor.fxlib.effect.ScrollWipeFilter;
import hl.productor.fxlib.effect.SepiaFilter;
import hl.productor.fxlib.effect.SketchFilter;
import hl.productor.fxlib.effect.SobelEdgeFilter;
import hl.productor.fxlib.effect.SpinWipeFilter;
import hl.productor.fxlib.effect.StickerFx;
import hl.productor.fxlib.effect.TextEffect;
import hl.productor.fxlib.effect.ThemeEffect;
import hl.productor.fxlib.effect.ThresholdEffect;
import hl.productor.fxlib.effect.TintFilter;
import hl.productor.fxlib.effect.VignetteEffect;
import hl.productor.fxlib.effect.VignetteFilter;
import hl.productor.fxlib.effect.VintageFilter;
import hl.productor.fxlib.effect.VintageFilter2;
import hl.productor.fxlib.effect.WarmFilter;
import hl.productor.fxlib.effect.WarmSaturationFilter;
import hl.productor.fxlib.effect.WaveEffect;
import hl.productor.render.VideoRenderView;
import hl.productor.theme.ThemeRenderer;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.entity.ThemeU3DEffectEntity;
import com.obsavel.videoeditor.entity.ThemeU3DEntity;
import com.obsavel.videoeditor.text.TextFileUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTitleEntity.Filter;
import org.dradelor.videoeditor.database.FxTitleEntity.Move;
import org.dradelor.videoeditor.database.FxTitleEntity.Trans;

/**
 * All state lives in static fields, so every caller shares the same cached effects, loader and
 * renderer map.
 */
public class FxManager {
	/**
	 * Read at construction of the sized effects and by the aspect bucketing in getFxFromU3dPath2.
	 * getFx replaces a value below 1 with VideoRenderView's output size and stores that here, so
	 * the fallback also reaches later bucketing.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Drops every cached effect so the next getFx call builds a fresh one. Only the objects in
	 * sizedFx, sizedFxB and sizedFxD get release() before being nulled; the others are only
	 * dereferenced. fxLoader, fxCache and the renderer map are left untouched, the last being
	 * emptied by releaseU3dFxCache instead.
	 */
	public static void releaseAll() {
		Logger.logInfo("FxManager", "FxManager.initEnvir~");

		noneFx = null;
		blurFx = null;
		mirrorFx = null;
		overlayFx = null;
		// Guarded because these objects exist only after getFx has been asked for id 4, 5 or 20,
		// or 22.
		if (sizedFx != null) {
			sizedFx.release();
		}
		sizedFx = null;

		if (sizedFxB != null) {
			sizedFxB.release();
		}
		sizedFxB = null;

		if (sizedFxD != null) {
			sizedFxD.release();
		}
		sizedFxD = null;

		sepiaFx = null;
		sketchFx = null;
		georgiaFx = null;
		saharaFx = null;
		polaroidFx = null;
		recho = null;
		tiltFx = null;
		vintageFx = null;
		monochromeFx = null;
		vignetteFx = null;
		lookupFx = null;
		toneCurveFx = null;
		glitchFx = null;
		mosaicFx = null;

		pinkFx = null;
		japanStyleFx = null;
		oldPhotoFx = null;
		standardEmbossFx = null;
		fxP = null;
		hdrFx = null;
		oldTvFx = null;
		sizedFxC = null;

		nashvilleFx = null;
		lordKevinFx = null;
		fx1977 = null;
		xproIiFx = null;
		waldenFx = null;
		lomoFx = null;
		valenciaFx = null;
		amaroFx = null;
		hudsonFx = null;
		riseFx = null;
		sierraFx = null;
		brannanFx = null;
		earlybirdFx = null;
		sutroFx = null;
		toasterFx = null;
		hefeFx = null;

		fxTileA = null;
		retroAsset = null;
		sepiaAsset = null;
		sketchAsset = null;
		georgiaAsset = null;
		polaroidAsset = null;
		saharaAsset = null;
		billboardAsset = null;
		slideFx2001 = null;
		extraFx = null;
		shanbaiAsset = null;
		shanbaiAsset2 = null;
		flashBlackAsset2 = null;
		slideLrAsset = null;
		zoomInAsset = null;
		flashBlackAsset = null;
		slideRlAsset = null;
		dissolveAsset = null;
		fxSlot2012 = null;
		e2Fx = null;
		d2Fx = null;
		aiFx = null;
	}

	/**
	 * Resets in a fixed order: cached effects first, then the MediaPin, FxRegistry and FxFrame
	 * static state, and last the path-keyed renderer cache, which releaseAll alone would leave
	 * filled.
	 */
	public static void init() {
		Logger.logInfo("ClearVideoPath", "FxManager.init");
		FxManager.releaseAll();
		MediaPin.clear();
		FxRegistry.reset();
		FxFrame.resetStaticPrograms();
		releaseU3dFxCache();
	}

	/**
	 * Also forwards the size to StickerFx's static setter. Effects that getFx already cached keep
	 * the size they were built with until releaseAll clears them.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		StickerFx.setScreenSize(width, height);
	}

	/**
	 * Returns the cached or newly created renderer for an existing file, or null when the path is
	 * null, empty or not an existing file. The screen ratio is snapped to one of five fixed values
	 * before use. Example: 1080x1920 gives 0.5625, below the first bound, so 0.5625 is used;
	 * 1920x1080 gives about 1.778, above every bound, so 1.7777778 is used.
	 */
	public static ThemeRenderer getFxFromU3dPath2(String path) {
		ThemeRenderer returnSmRenderer = null;
		if (path != null && path.length() > 0 && FileUtil.fileExists(path)) {
			// The map is created on first use, so a call with a bad path never allocates it.
			if (u3dFxCache == null) {
				u3dFxCache = new HashMap<String, ThemeRenderer>();
			}
			// Float division: a zero height gives Infinity, or NaN when the width is also zero.
			// Either value fails every comparison below, so the else branch picks 1.7777778.
			float aspect = ((float) screenWidth) / screenHeight;
			if (aspect < 0.64285713f) {
				aspect = 0.5625f;
			} else if (aspect < 0.9f) {
				aspect = 0.75f;
			} else if (aspect <= 1.1111112f) {
				aspect = 1.0f;
			} else if (aspect <= 1.5555556f) {
				aspect = 1.3333334f;
			} else {
				aspect = 1.7777778f;
			}
			// For a cached path, the renderer's getDuration() value is compared with the snapped
			// ratio, and setDuration is called with the ratio when they differ. A renderer built
			// under one screen shape is therefore updated in place rather than rebuilt.
			if (u3dFxCache.containsKey(path)) {
				returnSmRenderer = u3dFxCache.get(path);
				if (returnSmRenderer != null
						&& returnSmRenderer.getDuration() != aspect) {
					Logger.logError("fxdev", "fxdev getFxFromU3dPath() aspect: "
							+ aspect + " | "
							+ returnSmRenderer.getDuration());
					returnSmRenderer.setDuration(aspect);
				}
			} else {
				// The snapped ratio and 0 are passed to createFromPath, and the result is stored
				// under the path even when it is null. A later call then finds the key and returns
				// that stored value without trying to create it again.
				returnSmRenderer = ThemeRenderer.createFromPath(path, aspect, 0);
				if (u3dFxCache != null) {
					u3dFxCache.put(path, returnSmRenderer);
				}
			}
		}
		return returnSmRenderer;
	}

	/**
	 * Calls release() on every cached renderer, then empties the map and requests garbage
	 * collection. An exception from any release call ends the loop and is printed; the map is
	 * still cleared, so renderers after the failing one are dropped without their release call.
	 */
	public static void releaseU3dFxCache() {
		if (u3dFxCache != null) {
			try {
				Iterator<Map.Entry<String, ThemeRenderer>> iter = u3dFxCache
						.entrySet().iterator();
				ThemeRenderer render;
				while (iter.hasNext()) {
					Map.Entry<String, ThemeRenderer> entry = iter.next();
					render = entry.getValue();
					render.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			u3dFxCache.clear();
			System.gc();
		}
	}

	/**
	 * Returns the effect instance for an id, building it on first request and returning the same
	 * object until releaseAll. Ids 0 to 45 map to filter classes. Ids 1001 to 1006, 2002 and 2004
	 * to 2011 load raw scene resources through the shared FxLoader. Ids 2001, 2003 and 2012 to
	 * 2015 construct transition classes. An id with no case returns whatever noneFx holds at
	 * entry, which stays null until id 0 has been requested.
	 */
	public static ShaderEffect getFx(Context context, int effect) {

		ShaderEffect fx = noneFx;
		// The loader is built once and reused for every scene load; releaseAll does not clear it.
		if (fxLoader == null) {
			fxLoader = new FxLoader();
		}
		switch (effect) {
		case 0:
			if (noneFx == null)
				noneFx = new ScaleTransFilter();
			fx = noneFx;
			break;
		case 1:
			if (overlayFx == null)
				overlayFx = new EmbossFilter2();
			fx = overlayFx;
			break;
		case 2:
			if (blurFx == null)
				blurFx = new GrayscaleFilter();
			fx = blurFx;
			break;
		case 3:
			if (mirrorFx == null)
				mirrorFx = new WaveEffect();
			fx = mirrorFx;
			break;
		case 4:
			// Sized effects read the screen size only here, at construction. If either side is
			// below 1, the output video size from VideoRenderView is copied into the static fields
			// before use.
			if (sizedFx == null) {
				if (screenWidth < 1 || screenHeight < 1) {
					screenWidth = VideoRenderView.outputVideoWidth;
					screenHeight = VideoRenderView.outputVideoHeight;
				}
				sizedFx = new TextEffect(screenWidth, screenHeight);
			}
			fx = sizedFx;
			break;
		// Ids 5 and 20 share one StickerFx instance, so anything set on it through one id is seen
		// through the other.
		case 5:
		case 20:
			if (sizedFxB == null) {
				if (screenWidth < 1 || screenHeight < 1) {
					screenWidth = VideoRenderView.outputVideoWidth;
					screenHeight = VideoRenderView.outputVideoHeight;
				}
				sizedFxB = new StickerFx(screenWidth, screenHeight);
			}
			fx = sizedFxB;
			break;
		case 6:
			if (sepiaFx == null)
				sepiaFx = new BrightnessOverlayFilter();
			fx = sepiaFx;
			break;
		case 7:
			if (sketchFx == null)
				sketchFx = new SketchFilter();
			fx = sketchFx;
			break;
		case 8:
			if (georgiaFx == null)
				georgiaFx = new WarmFilter();
			fx = georgiaFx;
			break;
		case 9:
			if (saharaFx == null)
				saharaFx = new WarmSaturationFilter();
			fx = saharaFx;
			break;
		case 10:
			if (polaroidFx == null)
				polaroidFx = new ColorMatrixFilter();
			fx = polaroidFx;
			break;
		case 11:
			if (recho == null)
				recho = new ColorTintFilter();
			fx = recho;
			break;
		case 12:
			if (tiltFx == null)
				tiltFx = new FadeWhiteFilter();
			fx = tiltFx;
			break;
		case 13:
			if (vintageFx == null)
				vintageFx = new FadeBlackFilter();
			fx = vintageFx;
			break;
		case 14:
			if (monochromeFx == null)
				monochromeFx = new GrayscaleFilter2();
			fx = monochromeFx;
			break;
		case 15:
			if (lookupFx == null)
				lookupFx = new LookupEffect();
			fx = lookupFx;
			break;
		case 16:
			if (vignetteFx == null)
				vignetteFx = new VignetteEffect();
			fx = vignetteFx;
			break;
		case 17:
			if (toneCurveFx == null)
				toneCurveFx = new RgbCurveEffect();
			fx = toneCurveFx;
			break;
		case 18:
			if (glitchFx == null)
				glitchFx = new HistogramFilter();
			fx = glitchFx;
			break;
		case 19:
			if (mosaicFx == null)
				mosaicFx = new SobelEdgeFilter();
			fx = mosaicFx;
			break;
		case 21:
			// Same size fallback as id 4. Unlike sizedFxD, releaseAll nulls this instance without
			// calling release on it.
			if (sizedFxC == null) {
				if (screenWidth < 1 || screenHeight < 1) {
					screenWidth = VideoRenderView.outputVideoWidth;
					screenHeight = VideoRenderView.outputVideoHeight;
				}
				sizedFxC = new GaussTransitionEffect(screenWidth, screenHeight);
			}
			fx = sizedFxC;
			break;
		case 22:
			if (sizedFxD == null) {
				if (screenWidth < 1 || screenHeight < 1) {
					screenWidth = VideoRenderView.outputVideoWidth;
					screenHeight = VideoRenderView.outputVideoHeight;
				}
				sizedFxD = new ThemeEffect(screenWidth, screenHeight);
			}
			fx = sizedFxD;
			break;
		case 23:
			if (pinkFx == null)
				pinkFx = new TintFilter();
			fx = pinkFx;
			break;
		case 24:
			if (japanStyleFx == null)
				japanStyleFx = new BlueTintFilter();
			fx = japanStyleFx;
			break;
		case 25:
			if (oldPhotoFx == null)
				oldPhotoFx = new SepiaFilter();
			fx = oldPhotoFx;
			break;
		case 26:
			if (standardEmbossFx == null)
				standardEmbossFx = new EmbossFilter();
			fx = standardEmbossFx;
			break;
		case 27:
			if (fxP == null)
				fxP = new ThresholdEffect();
			fx = fxP;
			break;
		case 28:
			if (hdrFx == null)
				hdrFx = new HdrFilter();
			fx = hdrFx;
			break;
		case 29:
			if (oldTvFx == null)
				oldTvFx = new OldTvFilter();
			fx = oldTvFx;
			break;
		case 30:
			if (nashvilleFx == null)
				nashvilleFx = new ColorShiftEffect();
			fx = nashvilleFx;
			break;
		case 31:
			if (lordKevinFx == null)
				lordKevinFx = new CurveFilter();
			fx = lordKevinFx;
			break;
		case 32:
			if (fx1977 == null)
				fx1977 = new LookupCurveFilter();
			fx = fx1977;
			break;
		case 33:
			if (xproIiFx == null)
				xproIiFx = new CurveBlendEffect();
			fx = xproIiFx;
			break;
		case 34:
			if (waldenFx == null)
				waldenFx = new ContrastLookupEffect();
			fx = waldenFx;
			break;
		case 35:
			if (lomoFx == null)
				lomoFx = new VignetteFilter();
			fx = lomoFx;
			break;
		case 36:
			if (valenciaFx == null)
				valenciaFx = new SaturationLumaEffect();
			fx = valenciaFx;
			break;
		case 37:
			if (amaroFx == null)
				amaroFx = new LookupFilter();
			fx = amaroFx;
			break;
		case 38:
			if (hudsonFx == null)
				hudsonFx = new LookupBlendFilter();
			fx = hudsonFx;
			break;
		case 39:
			if (riseFx == null)
				riseFx = new ColorLookupFilter();
			fx = riseFx;
			break;
		case 40:
			if (sierraFx == null)
				sierraFx = new ColorLookupCopyFilter();
			fx = sierraFx;
			break;
		case 41:
			if (brannanFx == null)
				brannanFx = new SaturationCurveEffect();
			fx = brannanFx;
			break;
		case 42:
			if (earlybirdFx == null)
				earlybirdFx = new VintageFilter2();
			fx = earlybirdFx;
			break;
		case 43:
			if (sutroFx == null)
				sutroFx = new VintageFilter();
			fx = sutroFx;
			break;
		case 44:
			if (toasterFx == null)
				toasterFx = new ColorGradeFilter();
			fx = toasterFx;
			break;
		case 45:
			if (hefeFx == null)
				hefeFx = new MetalFilter();
			fx = hefeFx;
			break;
		// Scene ids use the caller's Context only on the first load. Later calls ignore the
		// context and return the cached object.
		case 1001:
			if (georgiaAsset == null) {
				georgiaAsset = fxLoader.loadScene(context, R.raw.georgia);
			}
			fx = georgiaAsset;
			break;
		case 1002:
			if (polaroidAsset == null) {
				polaroidAsset = fxLoader.loadScene(context, R.raw.polaroid);
			}
			fx = polaroidAsset;
			break;
		case 1003:
			if (retroAsset == null) {
				retroAsset = fxLoader.loadScene(context, R.raw.retro);
			}
			fx = retroAsset;
			break;
		case 1004:
			if (sepiaAsset == null) {
				sepiaAsset = fxLoader.loadScene(context, R.raw.sepia);
			}
			fx = sepiaAsset;
			break;
		case 1005:
			if (sketchAsset == null) {
				sketchAsset = fxLoader.loadScene(context, R.raw.sketch);
			}
			fx = sketchAsset;
			break;
		case 1006:
			if (saharaAsset == null) {
				saharaAsset = fxLoader.loadScene(context, R.raw.sahara);
			}
			fx = saharaAsset;
			break;
		case 2001:
			if (slideFx2001 == null) {
				slideFx2001 = new ScrollWipeFilter();
			}
			fx = slideFx2001;
			break;
		case 2002:
			if (billboardAsset == null) {
				billboardAsset = fxLoader.loadScene(context, R.raw.billboard);
			}
			fx = billboardAsset;
			break;
		case 2003:
			if (e2Fx == null) {
				e2Fx = new DissolveMaskFilter();
			}
			fx = e2Fx;
			break;
		// Ids 2004 and 2005 load the same shanbai resource into separate fields, giving two
		// independent instances; ids 2008 and 2011 do the same with flashblack.
		case 2004:
			if (shanbaiAsset == null) {
				shanbaiAsset = fxLoader.loadScene(context, R.raw.shanbai);
			}
			fx = shanbaiAsset;
			break;
		case 2005:
			if (shanbaiAsset2 == null) {
				shanbaiAsset2 = fxLoader.loadScene(context, R.raw.shanbai);
			}
			fx = shanbaiAsset2;
			break;
		case 2006:
			if (slideLrAsset == null) {
				slideLrAsset = fxLoader.loadScene(context, R.raw.slidelr);
			}
			fx = slideLrAsset;
			break;
		case 2007:
			if (zoomInAsset == null) {
				zoomInAsset = fxLoader.loadScene(context, R.raw.zoomin);
			}
			fx = zoomInAsset;
			break;
		case 2008:
			if (flashBlackAsset == null) {
				flashBlackAsset = fxLoader
						.loadScene(context, R.raw.flashblack);
			}
			fx = flashBlackAsset;
			break;
		case 2009:
			if (slideRlAsset == null) {
				slideRlAsset = fxLoader.loadScene(context, R.raw.sliderl);
			}
			fx = slideRlAsset;
			break;
		case 2010:
			if (dissolveAsset == null) {
				dissolveAsset = fxLoader.loadScene(context, R.raw.dissolve);
			}
			fx = dissolveAsset;
			break;
		case 2011:
			if (flashBlackAsset2 == null) {
				flashBlackAsset2 = fxLoader
						.loadScene(context, R.raw.flashblack);
			}
			fx = flashBlackAsset2;
			break;
		case 2012:
			if (fxSlot2012 == null) {
				fxSlot2012 = new MosaicDissolveFilter();
			}
			fx = fxSlot2012;
			break;
		// Id 2013 shares e2Fx with id 2003, so both return the same DissolveMaskFilter.
		case 2013:
			if (e2Fx == null) {
				e2Fx = new DissolveMaskFilter();
			}
			fx = e2Fx;
			break;
		case 2014:
			if (d2Fx == null) {
				d2Fx = new SpinWipeFilter();
			}
			fx = d2Fx;
			break;
		case 2015:
			if (aiFx == null) {
				aiFx = new RadialFadeTransition();
			}
			fx = aiFx;
			break;
		}
		return fx;
	}

	/**
	 * Converts the table value with toString. Integer and resource-id results become decimal text,
	 * and an unlisted mode or type yields "0".
	 */
	public static String getFxValueAsString(int fxMode, int type) {
		return getFxValue(fxMode, type).toString();
	}

	/**
	 * For a listed mode, usable only with types whose value is a number (0, 1, 2). The event names
	 * returned for types 3 and 4 make Integer.valueOf throw NumberFormatException.
	 */
	public static Integer getFxValueAsInteger(int fxMode, int type) {
		return Integer.valueOf(getFxValue(fxMode, type).toString());
	}

	/**
	 * Table keyed first by filter id, then by type: 0 a sequence number, 1 a drawable (set only
	 * for modes 0 and -1), 2 a string resource, 3 and 4 event names. Every unlisted pair returns
	 * the string "0"; modes 1 to 5, 12, 13, 18 to 22, 27 and 29 have no case at all. For each of
	 * the 31 modes with a type-0 number, mapFxIdToIndex gives the mode back, e.g. mode 44 gives 1
	 * and mapFxIdToIndex(1) gives 44.
	 */
	public static Object getFxValue(int fxMode, int type) {
		Object value = "0";
		switch (fxMode) {
		case 0:
		case -1:
			switch (type) {
			case 0:
				value = 0;
			break;
			case 1:
				value = R.drawable.icon_effect_none;
			break;
			case 2:
				value = R.string.editor_fx_type_none;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_NONE";
			break;
			case 4:
				value = "OUTPUT_FX_NONE";
			break;
			}
		break;
		case 6:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_fx_type_sepia;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_SEPIA";
			break;
			case 4:
				value = "OUTPUT_FX_SEPIA";
			break;
			}
		break;
		case 7:
			switch (type) {
			case 0:
				value = 31;
			break;
			case 2:
				value = R.string.editor_fx_type_sketch;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
			break;
			case 4:
				value = "OUTPUT_FX_SKETCH_1";
			break;
			}
		break;
		case 8:
			switch (type) {
			case 0:
				value = 7;
			break;
			case 2:
				value = R.string.editor_fx_type_georgia;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
			break;
			case 4:
				value = "OUTPUT_FX_GEORGIA";
			break;
			}
		break;
		case 9:
			switch (type) {
			case 0:
				value = 24;
			break;
			case 2:
				value = R.string.editor_fx_type_sahara;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_SAHARA";
			break;
			case 4:
				value = "OUTPUT_FX_SAHARA";
			break;
			}
		break;
		case 10:
			switch (type) {
			case 0:
				value = 15;
			break;
			case 2:
				value = R.string.editor_fx_type_polaroid;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_POLAROID";
			break;
			case 4:
				value = "OUTPUT_FX_POLAROID";
			break;
			}
		break;
		case 11:
			switch (type) {
			case 0:
				value = 26;
			break;
			case 2:
				value = R.string.editor_fx_type_recho;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_RECHO";
			break;
			case 4:
				value = "OUTPUT_FX_RECHO";
			break;
			}
		break;
		case 14:
			switch (type) {
			case 0:
				value = 18;
			break;
			case 2:
				value = R.string.editor_fx_type_monochrome;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
			break;
			case 4:
				value = "OUTPUT_FX_MONOCHROME";
			break;
			}
		break;
		case 15:
			switch (type) {
			case 0:
				value = 29;
			break;
			case 2:
				value = R.string.editor_fx_type_lookup;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
			break;
			case 4:
				value = "OUTPUT_FX_LOOKUP";
			break;
			}
		break;
		case 16:
			switch (type) {
			case 0:
				value = 28;
			break;
			case 2:
				value = R.string.editor_fx_type_vignette;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
			break;
			case 4:
				value = "OUTPUT_FX_VIGNETTE";
			break;
			}
		break;
		case 17:
			switch (type) {
			case 0:
				value = 5;
			break;
			case 2:
				value = R.string.editor_fx_type_tonecurve;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
			break;
			case 4:
				value = "OUTPUT_FX_TONECURVE";
			break;
			}
		break;
		case 23:
			switch (type) {
			case 0:
				value = 12;
			break;
			case 2:
				value = R.string.editor_fx_type_pink;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_PINK";
			break;
			case 4:
				value = "OUTPUT_FX_PINK";
			break;
			}
		break;
		case 24:
			switch (type) {
			case 0:
				value = 4;
			break;
			case 2:
				value = R.string.editor_fx_type_japanstyle;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
			break;
			case 4:
				value = "OUTPUT_FX_JAPANSTYLE";
			break;
			}
		break;
		case 25:
			switch (type) {
			case 0:
				value = 20;
			break;
			case 2:
				value = R.string.editor_fx_type_oldphoto;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
			break;
			case 4:
				value = "OUTPUT_FX_OLDPHOTO";
			break;
			}
		break;
		case 26:
			switch (type) {
			case 0:
				value = 30;
			break;
			case 2:
				value = R.string.editor_fx_type_standardemboss;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
			break;
			case 4:
				value = "OUTPUT_FX_STANDARDEMBOSS";
			break;
			}
		break;
		case 28:
			switch (type) {
			case 0:
				value = 27;
			break;
			case 2:
				value = R.string.editor_fx_type_hdr;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_HDR";
			break;
			case 4:
				value = "OUTPUT_FX_HDR";
			break;
			}
		break;
		case 30:
			switch (type) {
			case 0:
				value = 19;
			break;
			case 2:
				value = R.string.editor_fx_type_nashville;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
			break;
			case 4:
				value = "OUTPUT_FX_NASHVILLE";
			break;
			}
		break;
		case 31:
			switch (type) {
			case 0:
				value = 11;
			break;
			case 2:
				value = R.string.editor_fx_type_lordkevin;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
			break;
			case 4:
				value = "OUTPUT_FX_LORDKEVIN";
			break;
			}
		break;
		case 32:
			switch (type) {
			case 0:
				value = 16;
			break;
			case 2:
				value = R.string.editor_fx_type_1977;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_1977";
			break;
			case 4:
				value = "OUTPUT_FX_1977";
			break;
			}
		break;
		case 33:
			switch (type) {
			case 0:
				value = 3;
			break;
			case 2:
				value = R.string.editor_fx_type_xproii;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_XPROII";
			break;
			case 4:
				value = "OUTPUT_FX_XPROII";
			break;
			}
		break;
		case 34:
			switch (type) {
			case 0:
				value = 13;
			break;
			case 2:
				value = R.string.editor_fx_type_walden;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_WALDEN";
			break;
			case 4:
				value = "OUTPUT_FX_WALDEN";
			break;
			}
		break;
		case 35:
			switch (type) {
			case 0:
				value = 14;
			break;
			case 2:
				value = R.string.editor_fx_type_lomo;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_LOMO";
			break;
			case 4:
				value = "OUTPUT_FX_LOMO";
			break;
			}
		break;
		case 36:
			switch (type) {
			case 0:
				value = 10;
			break;
			case 2:
				value = R.string.editor_fx_type_valencia;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
			break;
			case 4:
				value = "OUTPUT_FX_VALENCIA";
			break;
			}
		break;
		case 37:
			switch (type) {
			case 0:
				value = 22;
			break;
			case 2:
				value = R.string.editor_fx_type_amaro;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_AMARO";
			break;
			case 4:
				value = "OUTPUT_FX_AMARO";
			break;
			}
		break;
		case 38:
			switch (type) {
			case 0:
				value = 17;
			break;
			case 2:
				value = R.string.editor_fx_type_hudson;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_HUDSON";
			break;
			case 4:
				value = "OUTPUT_FX_HUDSON";
			break;
			}
		break;
		case 39:
			switch (type) {
			case 0:
				value = 21;
			break;
			case 2:
				value = R.string.editor_fx_type_rise;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_RISE";
			break;
			case 4:
				value = "OUTPUT_FX_RISE";
			break;
			}
		break;
		case 40:
			switch (type) {
			case 0:
				value = 8;
			break;
			case 2:
				value = R.string.editor_fx_type_sierra;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_SIERRA";
			break;
			case 4:
				value = "OUTPUT_FX_SIERRA";
			break;
			}
		break;
		case 41:
			switch (type) {
			case 0:
				value = 6;
			break;
			case 2:
				value = R.string.editor_fx_type_brannan;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
			break;
			case 4:
				value = "OUTPUT_FX_BRANNAN";
			break;
			}
		break;
		case 42:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_fx_type_earlybird;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
			break;
			case 4:
				value = "OUTPUT_FX_EARLYBIRD";
			break;
			}
		break;
		case 43:
			switch (type) {
			case 0:
				value = 23;
			break;
			case 2:
				value = R.string.editor_fx_type_sutro;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_SUTRO";
			break;
			case 4:
				value = "OUTPUT_FX_SUTRO";
			break;
			}
		break;
		case 44:
			switch (type) {
			case 0:
				value = 1;
			break;
			case 2:
				value = R.string.editor_fx_type_toaster;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_TOASTER";
			break;
			case 4:
				value = "OUTPUT_FX_TOASTER";
			break;
			}
		break;
		case 45:
			switch (type) {
			case 0:
				value = 25;
			break;
			case 2:
				value = R.string.editor_fx_type_hefe;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_FX_HEFE";
			break;
			case 4:
				value = "OUTPUT_FX_HEFE";
			break;
			}
		break;
		}
		return value;
	}

	/**
	 * Linear scan that returns true when value is not in array. A fresh int array is zero-filled,
	 * so its unfilled slots always count as containing 0.
	 */
	private static boolean isValueAbsent(int models, int value, int[] array) {
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				return false;
			}
		}
		// Reached only after every slot has been compared, including the trailing slots still at
		// zero.
		return true;
	}

	/**
	 * 根据模板切图个数生成随机流切
	 */
	public static int[] buildTransSequence(int modTransNum, int origTransNum) {
		// Zero original transitions returns a single 1 whatever modTransNum is, which also keeps
		// the division and modulo below from dividing by zero.
		if (origTransNum == 0) {
			return new int[] { 1 };
		}
		// Fills whole rounds of 1..origTransNum, shuffles them, then fills the leftover slots with
		// distinct random values. Example: modTransNum 7 and origTransNum 3 give junshu 2 and
		// yushu 1, so slots 0 to 5 hold 1,2,3,1,2,3 in shuffled order and slot 6 gets one random
		// value from 1 to 3. When modTransNum is below origTransNum, junshu is 0, nothing is
		// shuffled and every slot comes from the random step.
		int[] position = new int[modTransNum];
		int modeCount = origTransNum; //取模数
		int junshu = modTransNum / modeCount; //平均数
		int yushu = modTransNum % modeCount; //余数
		for (int i = 0; i < junshu; i++) {
			for (int j = 0; j < modeCount; j++) {
				// 值999被跳过
				if (j + 1 >= 999) {
					position[(i * modeCount + j)] = (j + 2);
				} else {
					position[(j + i * modeCount)] = (j + 1);
				}
			}
		}
		// Only the filled prefix of junshu * modeCount slots is shuffled; the leftover slots are
		// still zero at this point.
		position = shuffleArray(position, junshu * modeCount);
		if (yushu == 0) {
			return position;
		}
		int[] yushuPosition = new int[yushu];
		// Seeded from the current time in milliseconds, so two calls in the same millisecond draw
		// the same values.
		Random rand = new Random(TimeUtil.nowMillis());
		int flag = 0;
		// Draws until yushu distinct values are collected. This ends because yushu is the
		// remainder modulo modeCount and so is less than modeCount, leaving enough distinct values
		// in range. Drawn values are at least 1, so they never match the zero-filled unfilled
		// slots that isValueAbsent scans.
		for (;;) {
			int value = rand.nextInt(modeCount) + 1;
			// Applies the same upward shift past 999 as the full rounds.
			if (value >= 999) {
				value++;
			}
			if (value == 0) {
				continue;
			}
			if (isValueAbsent(1, value, yushuPosition)) {
				yushuPosition[flag] = value;
				flag++;
			}
			if (flag == yushu) {
				break;
			}
		}
		// The distinct values are copied, in draw order, after the shuffled full rounds; they are
		// not shuffled with them.
		for (int i = 0; i < yushu; i++) {
			position[(i + junshu * modeCount)] = yushuPosition[i];
		}
		// The comma-joined text is built only for the debug log below.
		String s = "";
		for (int j = 0; j < position.length; j++) {
			s += position[j] + ",";
		}
		Logger.logDebug("getALLValuesAppear", "getALLValuesThemeTrans：" + s);
		return position;
	}

	/**
	 * Swaps each of the first n slots with a random slot in the same range, in place, and returns
	 * the same array. With n 0 the loop body never runs, so nextInt(0), which would throw, is
	 * never called.
	 */
	private static int[] shuffleArray(int[] A, int n) {
		if (A == null) {
			return null;
		}

		Random rd = new Random(TimeUtil.nowMillis());
		int k = 0;

		for (int i = 0; i < n; i++) {
			k = rd.nextInt(n);
			int tmp = A[i];
			A[i] = A[k];
			A[k] = tmp;
		}
		return A;
	}

	/**
	 * Fills a title entity for a theme id, then overlays settings from the theme folder's
	 * config.json. With isInitFxEntity false, the shared instance from getFxTitleEntityInstance is
	 * reset and returned, so earlier holders of it see the change. With true, a new entity is made
	 * that copies only the shared instance's trans. Ids 1 to 10 and ids from 30000 up go on to
	 * read the config; any other id returns at once with move, trans and filter NONE and fxThemeId
	 * 0.
	 */
	public static FxTitleEntity buildFxTitleEntity(int fxTheme, int index,
			String fxThemePath, boolean isMyFolder, boolean isInitFxEntity,
			int screenWidth, int screenHeigth) {
		FxTitleEntity fxTitleEntity;
		if (!isInitFxEntity) {
			fxTitleEntity = FxTitleEntity.getFxTitleEntityInstance();
		} else {
			fxTitleEntity = new FxTitleEntity();
			fxTitleEntity
					.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
		}
		// Resets per-build fields so values from an earlier build on the shared instance do not
		// leak. Fields not reset here, such as picSequence and particle, keep earlier values until
		// the config sets them.
		fxTitleEntity.index = index;
		fxTitleEntity.foldSize = 0;
		fxTitleEntity.musicConfig = null;
		fxTitleEntity.themeFilePath = null;
		fxTitleEntity.particleVS = "";
		fxTitleEntity.particleFS = "";
		fxTitleEntity.particleConfigPath = "";
		fxTitleEntity.fxThemeId = fxTheme;
		// Ids 2 to 10 replace the passed path with a fixed folder under the theme directory; ids 1
		// and 30000 and up keep the caller's path.
		switch (fxTheme) {
		case 1:
			if (isMyFolder) {
				fxTitleEntity.setMove(Move.RANDOM);
			} else {
				fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			}
			fxTitleEntity.fxThemeId = 1;
			fxTitleEntity.setTrans(Trans.FADE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.musicConfig = "music_new_york_love.aac";
			break;
		case 2:
			fxThemePath = GalleryPaths.getThemeDir() + "strawberry/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 3:
			fxThemePath = GalleryPaths.getThemeDir() + "nature/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 4:
			fxThemePath = GalleryPaths.getThemeDir() + "bearlove/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 5:
			fxThemePath = GalleryPaths.getThemeDir() + "purelove/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 6:
			fxThemePath = GalleryPaths.getThemeDir() + "baby/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 7:
			fxThemePath = GalleryPaths.getThemeDir() + "birthday/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 8:
			fxThemePath = GalleryPaths.getThemeDir() + "declare/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 9:
			fxThemePath = GalleryPaths.getThemeDir() + "cinema/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		case 10:
			fxThemePath = GalleryPaths.getThemeDir() + "starrysky/";
			fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
			fxTitleEntity.setFilter(Filter.NONE);
			fxTitleEntity.setTrans(Trans.SHANBAI);
			break;
		default:
			// This break leaves the switch and continues to the config read, unlike the early
			// return for other ids.
			if (fxTheme >= 30000) {
				fxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
				fxTitleEntity.setFilter(Filter.NONE);
				fxTitleEntity.setTrans(Trans.SHANBAI);
				break;
			}
			fxTitleEntity.fxThemeId = 0;
			fxTitleEntity.setMove(Move.NONE);
			fxTitleEntity.setTrans(Trans.NONE);
			fxTitleEntity.setFilter(Filter.NONE);
			return fxTitleEntity;
		}
		// A missing file, read as null text, returns the entity with the switch defaults and
		// themeFilePath still null. Any JSON or parse error is printed, and the entity is returned
		// as filled so far.
		try {
			String str = TextFileUtil.readTextFile(fxThemePath + "config.json");
			if (str == null)
				return fxTitleEntity;
			JSONObject jsonObject = new JSONObject(str);
			// "sizefold" lists ratios as "W:H" strings. The integer before the colon of the chosen
			// entry becomes foldSize, and the same text selects the "size" + W object later.
			JSONArray jsonArray = jsonObject.getJSONArray("sizefold");
			String tempValue = "";
			String[] sizeArray = new String[jsonArray.length()];
			float[] singleCaleArray = new float[jsonArray.length()];
			float oldAspect = 1.0f;
			// The reference aspect stays 1.0 for isMyFolder or a zero dimension; otherwise it is
			// width over height as a float.
			if (isMyFolder || screenWidth == 0 || screenHeigth == 0) {
			} else {
				oldAspect = ((float) screenWidth) / screenHeigth;
			}
			// An exact ratio match picks the current entry. Otherwise, from the second entry on,
			// the previous entry is picked once the aspect is at or below the midpoint of the
			// previous and current ratios. With ["1:1","16:9"] and 1080x1920, aspect 0.5625 is at
			// most (1.0 + 1.778) / 2 at i 1, so "1:1" is picked and foldSize is 1. With 1920x1080,
			// the aspect equals 16f/9f at i 1, giving foldSize 16.
			for (int i = 0; i < sizeArray.length; i++) {
				sizeArray[i] = jsonArray.getString(i);
				int positionX = sizeArray[i].indexOf(":");
				float caleX = Float.parseFloat(sizeArray[i].substring(0,
						positionX));
				float caleY = Float.parseFloat(sizeArray[i].substring(
						positionX + 1, sizeArray[i].length()));
				singleCaleArray[i] = caleX / caleY;
				if (oldAspect == singleCaleArray[i]) {
					int positition = sizeArray[i].indexOf(":");
					tempValue = sizeArray[i].substring(0,
							positition);
					fxTitleEntity.foldSize = Integer.valueOf(tempValue);
					break;
				}

				if (i > 0) {
					if (oldAspect <= (singleCaleArray[i - 1] + singleCaleArray[i]) / 2) {
						int positition = sizeArray[i - 1].indexOf(":");
						tempValue = sizeArray[i - 1].substring(0,
								positition);
						fxTitleEntity.foldSize = Integer.valueOf(tempValue);
						break;
					}
				}
			}
			//适配16:9
			if (fxTitleEntity.foldSize == 0) {
				// Reached when nothing was picked, as with an empty list or an aspect above every
				// midpoint without an exact match. The last "16:9" entry is tried, then the first
				// "1:1" entry; without either, the entity returns with themeFilePath null.
				for (int i = sizeArray.length - 1; i >= 0; i--) {
					sizeArray[i] = jsonArray.getString(i);
					if (sizeArray[i].equals("16:9")) {
						tempValue = sizeArray[i].substring(0,
								sizeArray[i].indexOf(":"));
						fxTitleEntity.foldSize = Integer.valueOf(tempValue);
						break;
					}
				}
				if (fxTitleEntity.foldSize == 0) {
					for (int i = 0; i < sizeArray.length; i++) {
						sizeArray[i] = jsonArray.getString(i);
						if (sizeArray[i].equals("1:1")) {
							tempValue = sizeArray[i].substring(0,
									sizeArray[i].indexOf(":"));
							fxTitleEntity.foldSize = Integer.valueOf(tempValue);
							break;
						}
					}
				}
				if (fxTitleEntity.foldSize == 0) {
					return fxTitleEntity;
				}
			}
			// themeFilePath is set only once a size is chosen. The "size" object with its
			// picSequence array and the top-level musicConfig are required; if one is missing, a
			// JSONException reaches the outer catch with themeFilePath already set.
			fxTitleEntity.themeFilePath = fxThemePath;
			JSONObject sizefoldJsonObject = jsonObject.getJSONObject("size"
					+ tempValue);
			JSONArray array = sizefoldJsonObject.getJSONArray("picSequence");
			String[] strings = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				strings[i] = array.getString(i);
			}
			fxTitleEntity.picSequence = strings;
			fxTitleEntity.musicConfig = jsonObject.getString("musicConfig");
			// Optional trans, filter and move names override the switch defaults. An absent key or
			// empty string keeps the default, and a name matching no enum constant throws
			// IllegalArgumentException, which is printed and also keeps the default.
			if (!jsonObject.has("trans")
					|| jsonObject.getString("trans").equals("")) {
			} else {
				try {
					fxTitleEntity.setTrans(Enum.valueOf(Trans.class,
							jsonObject.getString("trans")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!jsonObject.has("filter")
					|| jsonObject.getString("filter").equals("")) {
			} else {
				try {
					fxTitleEntity.setFilter(Enum.valueOf(Filter.class,
							jsonObject.getString("filter")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!jsonObject.has("move")
					|| jsonObject.getString("move").equals("")) {
			} else {
				try {
					fxTitleEntity.setMove(Enum.valueOf(Move.class,
							jsonObject.getString("move")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The particle file and its shader and config paths are prefixed with the theme
			// folder. particleVS, particleFS and particleConfigPath stay empty unless particle is
			// set.
			fxTitleEntity.particle = jsonObject.has("particle") ? jsonObject
					.getString("particle") : "";
			if (!fxTitleEntity.particle.equals("")) {
				fxTitleEntity.particle = fxThemePath + fxTitleEntity.particle;
				fxTitleEntity.particleVS = jsonObject.has("particleV") ? fxThemePath
						+ jsonObject.getString("particleV") : "";
				fxTitleEntity.particleFS = jsonObject.has("particleF") ? fxThemePath
						+ jsonObject.getString("particleF") : "";
				fxTitleEntity.particleConfigPath = jsonObject.has("particleConfig") ? fxThemePath
						+ jsonObject.getString("particleConfig") : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fxTitleEntity;
	}

	/**
	 * Same toString conversion as getFxValueAsString, applied to the theme table; unlisted pairs
	 * give "0".
	 */
	public static String getThemeValueAsString(int themeMode, int type) {
		return getThemeValue(themeMode, type).toString();
	}

	/**
	 * Usable only with numeric types (0, 1, 2, 5, 7, 8) for a listed id. Event names and folder
	 * paths throw NumberFormatException, and so does the "" that type 6 returns for ids 0 and -1.
	 */
	public static Integer getThemeValueAsInteger(int themeMode, int type) {
		return Integer.valueOf(getThemeValue(themeMode, type).toString());
	}

	/**
	 * Table keyed first by theme id, then by type: 0 a number, 1 a drawable only for ids 0 and -1,
	 * 2 a string resource, 3 and 4 event names, 5 and 8 flags, 6 the material folder, and 7 a
	 * number set for some 600xx ids. Unlisted pairs return "0". For 600xx ids, type 6 is
	 * GalleryPaths.getThemeNewDir() + id + "material/", so 60003 gives that directory followed by
	 * "60003material/".
	 */
	public static Object getThemeValue(int themeMode, int type) {
		Object value = "0";
		switch (themeMode) {
		case 0:
		case -1:
			switch (type) {
			case 0:
				value = 1;
			break;
			case 1:
				value = R.drawable.icon_effect_none;
			break;
			case 2:
				value = R.string.editor_fx_type_none;
			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_NONE";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				// Ids 0 and -1 give an empty folder, which loadThemeInfo uses as its path prefix.
				value = "";
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 1:
			switch (type) {
			case 0:
				value = 1;
			break;
			case 2:
				value = R.string.editor_theme_type_fade;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_THEME_FADE";
			break;
			case 4:
				value = "OUTPUT_THEME_FADE";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = "";
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60001:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_shapes;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_FLICK_MOMENT";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_FLICK_MOMENT";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60002:
			switch (type) {
			case 0:
				value = 3;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_color_line;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_COLOR_LINE";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_COLOR_LINE";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60003:
			switch (type) {
			case 0:
				value = 4;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_transform;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_TRANSFORM";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_TRANSFORM";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700086;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60004:
			switch (type) {
			case 0:
				value = 5;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_halo;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_HALO";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_HALO";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700100;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60005:
			switch (type) {
			case 0:
				value = 6;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_colorful;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_COLORFUL";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_COLOR_COLORFUL";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700099;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60006:
			switch (type) {
			case 0:
				value = 7;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_transform_2;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_TRANSFORM_2";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_TRANSFORM_2";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700084;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60007:
			switch (type) {
			case 0:
				value = 8;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_halo_2;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_HALO_2";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_HALO_2";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700093;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60008:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_summer;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_SUMMER";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_SUMMER";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60009:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_holiday;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_HOLIDAY";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_HOLIDAY";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 8:
				value = 1;
			break;
			}
		break;
		case 60010:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_christmas;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_CHRISTMAS";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_CHRISTMAS";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60011:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_elegant;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_ELEGANT";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_ELEGANT";
			break;
			case 5:
				value = 0;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 0;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60013:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_merry_christmas;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_MERRY_CHRISTMAS";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_MERRY_CHRISTMAS";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700231;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60019:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_years;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_YEARS";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_YEARS";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700113;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60020:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_candy;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_CANDY";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_MERRY_CANDY";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700229;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60021:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_rock;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_ROCK";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_ROCK";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700094;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60022:
			switch (type) {
			case 0:
				value = 2;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_birthday_2;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_BIRTHDAY_2";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_BIRTHDAY_2";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700215;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60023:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_christmas_day;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_CHRISTMAS_DAY";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_CHRISTMAS_DAY";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700243;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		case 60024:
			switch (type) {
			case 0:
				value = 9;
			break;
			case 2:
				value = R.string.editor_theme_3d_type_time;

			break;
			case 3:
				value = "CLICK_EDITOR_SCREEN_3DTHEME_TIME";
			break;
			case 4:
				value = "OUTPUT_3DTHEME_TIME";
			break;
			case 5:
				value = 1;
			break;
			case 6:
				value = GalleryPaths.getThemeNewDir() + themeMode + "material/";
			break;
			case 7:
				value = 700161;
			break;
			case 8:
				value = 0;
			break;
			}
		break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Id 1 returns a fixed entity without reading any file. Other ids read config.json under the
	 * theme's material folder and return null when the file is missing or parsing fails.
	 */
	public static ThemeU3DEntity loadThemeInfo(int fxThemeType, int currentTheme) {
		String path;
		if (fxThemeType == 1) {
			// Fixed values for id 1: clip durations of 2.4 and 1.4 seconds, and a single type-2
			// effect lasting 1 second with an empty path.
			ThemeU3DEntity themeU3DEntity = new ThemeU3DEntity();
			themeU3DEntity.fxThemeId = fxThemeType;
			themeU3DEntity.moveType = 1;
			themeU3DEntity.fxThemeId = fxThemeType;
			themeU3DEntity.u3dThemePath = "";
			themeU3DEntity.isTransRand = 0;
			themeU3DEntity.backgroundColor = 3;
			themeU3DEntity.musicConfig = "music_new_york_love.aac";

			themeU3DEntity.clipDuration = new float[] { 2.4f, 1.4f };
			ThemeU3DEffectEntity effectEntity = new ThemeU3DEffectEntity();
			effectEntity.type = 2;
			effectEntity.duration = 1.0f;
			effectEntity.u3dEffectId = fxThemeType;
			effectEntity.u3dEffectPath = "";
			themeU3DEntity.u3dThemeEffectArr.add(effectEntity);
			return themeU3DEntity;
		}
		// Type 1 is nonzero only for ids 0 and -1, where it is a drawable resource id. For those
		// ids the type-6 value "" becomes the path, so config.json is read by its bare name. Every
		// other id gets the theme directory plus the id plus "material/", the same string type 6
		// gives for the listed 600xx ids.
		int isMdcm = FxManager.getThemeValueAsInteger(fxThemeType, 1);
		if (isMdcm != 0) {
			path = FxManager.getThemeValueAsString(fxThemeType, 6);
		} else {
			path = GalleryPaths.getThemeNewDir()
					+ fxThemeType + "material/";
		}
		if (path == null) {
			return null;
		}
		try {
			ThemeU3DEntity themeU3DEntity = new ThemeU3DEntity();
			themeU3DEntity.fxThemeId = fxThemeType;
			String str = TextFileUtil.readTextFile(path + "config.json");
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				// effectList is required, and each item needs type, duration, start_time, end_time
				// and path; a missing key makes the whole call return null. Times are milliseconds
				// converted to seconds, e.g. a duration of 1500 becomes 1.5f.
				JSONArray jsonArray = jsonObject.getJSONArray("effectList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemEffect = jsonArray.getJSONObject(i);
					ThemeU3DEffectEntity effectEntity = new ThemeU3DEffectEntity();
					effectEntity.type = itemEffect.getInt("type");
					effectEntity.duration = itemEffect.getInt("duration") / 1000.0f;
					effectEntity.gVideoStartTime = itemEffect
							.getInt("start_time") / 1000.0f;
					effectEntity.gVideoEndTime = itemEffect
							.getInt("end_time") / 1000.0f;
					effectEntity.u3dEffectId = fxThemeType;
					String textU3dPath = itemEffect.getString("path");
					// A path starting with "/" is resolved against the theme root directory with
					// the slash removed, e.g. "/common/x" becomes getThemeNewDir() + "common/x".
					// Other paths are relative to this theme's folder.
					if (textU3dPath.startsWith("/")) {
						effectEntity.u3dEffectPath = GalleryPaths.getThemeNewDir()
								+ textU3dPath.substring(1);
					} else {
						effectEntity.u3dEffectPath = path + textU3dPath;
					}
					// text_color is read only when text_wh_ratio is present. An unparseable color
					// is printed and leaves textColor at its default.
					if (itemEffect.has("text_wh_ratio")) {
						if (itemEffect.has("text_color")) {
							try {
								effectEntity.textColor = Color.parseColor(itemEffect
										.getString("text_color"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						effectEntity.textWhRatio = (float) itemEffect
								.getDouble("text_wh_ratio");
					}
					// Each flag is true only for the value 1; an absent key keeps the entity's
					// default.
					if (itemEffect.has("is_append_clip")) {
						effectEntity.isAppendClip = itemEffect
								.getInt("is_append_clip") == 1;
					}
					if (itemEffect.has("is_water")) {
						effectEntity.isWater = itemEffect.getInt("is_water") == 1;
					}
					themeU3DEntity.u3dThemeEffectArr.add(effectEntity);
				}
				// Absent top-level keys fall back to "" or 0, except backgroundColor, moveType and
				// filterId, which keep the entity's own defaults.
				themeU3DEntity.musicConfig = jsonObject
						.has("musicConfig") ? jsonObject
						.getString("musicConfig") : "";
				themeU3DEntity.isTransRand = jsonObject
						.has("isTransRand") ? jsonObject
						.getInt("isTransRand") : 0;
				themeU3DEntity.backgroundColor = jsonObject
						.has("backgroundColor") ? jsonObject
						.getInt("backgroundColor") : themeU3DEntity.backgroundColor;
				themeU3DEntity.moveType = jsonObject
						.has("moveType") ? jsonObject
						.getInt("moveType") : themeU3DEntity.moveType;
				themeU3DEntity.filterId = jsonObject
						.has("filterId") ? jsonObject
						.getInt("filterId") : themeU3DEntity.filterId;
				// Only the first two entries are used, converted from milliseconds to seconds. A
				// shorter array or a bad value prints the error and keeps the default
				// clipDuration.
				if (jsonObject.has("clip_duration")) {
					try {
						JSONArray clip_duration = jsonObject
								.getJSONArray("clip_duration");
						themeU3DEntity.clipDuration = new float[] {
								clip_duration.getInt(0) / 1000.0f,
								clip_duration.getInt(1) / 1000.0f };
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The path is stored last, just before returning, so it is set only on an entity
				// that is actually returned.
				themeU3DEntity.u3dThemePath = path;
				return themeU3DEntity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据FX效果ID获取所属类别ID
	 */
	public static int getFxCategoryIndex(int index) {
		// Category for an effect id. Unlisted ids, including 2007, 2011 and the filter ids 24 to
		// 45, fall to the default 1, the same value as case 0.
		int categoryId = 1;
		switch (index) {
		case 0:
			categoryId = 1;
		break;
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 23:
			categoryId = 0;
		break;
		case 21:
			categoryId = 11;
		break;
		case 22:
			categoryId = 9;
		break;
		case 12:
		case 13:
			categoryId = 1;
		break;
		case 20:
			categoryId = 3;
		break;
		case 4:
			categoryId = 7;
		break;
		case 5:
			categoryId = 4;
		break;
		case 46:
			categoryId = 10;
		break;
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
			categoryId = 0;
		break;
		case 2001:
		case 2002:
		case 2003:
		case 2004:
		case 2005:
		case 2006:
		case 2008:
		case 2009:
		case 2010:
		case 2012:
		case 2013:
		case 2014:
		case 2015:
			categoryId = 1;
		break;
		default:
			categoryId = 1;
		break;
		}
		return categoryId;
	}

	/**
	 * Sub-index for transition ids. The nine listed ids each get a distinct value from 1 to 9, and
	 * every other id gives 0.
	 */
	public static int getFxSubIndex(int index) {
		int subIndex = 0;
		switch (index) {
		case 2012:
			subIndex = 3;
		break;
		case 2007:
			subIndex = 6;
		break;
		case 2010:
			subIndex = 5;
		break;
		case 2003:
			subIndex = 4;
		break;
		case 2005:
			subIndex = 8;
		break;
		case 2009:
			subIndex = 7;
		break;
		case 2011:
			subIndex = 9;
		break;

		case 2014:
			subIndex = 1;
		break;
		case 2015:
			subIndex = 2;
		break;
		}
		return subIndex;
	}

	/**
	 * Gives back the filter mode for a type-0 number from getFxValue, e.g. 7 gives 8 because
	 * getFxValue(8, 0) is 7. Numbers outside 1 to 31 give -1.
	 */
	public static int mapFxIdToIndex(int effectIndex) {
		int index = -1;
		switch (effectIndex) {
		case 1:
			index = 44;
		break;
		case 2:
			index = 42;
		break;
		case 3:
			index = 33;
		break;
		case 4:
			index = 24;
		break;
		case 5:
			index = 17;
		break;
		case 6:
			index = 41;
		break;
		case 7:
			index = 8;
		break;
		case 23:
			index = 43;
		break;
		case 8:
			index = 40;
		break;
		case 9:
			index = 6;
		break;
		case 10:
			index = 36;
		break;
		case 11:
			index = 31;
		break;
		case 12:
			index = 23;
		break;
		case 13:
			index = 34;
		break;
		case 14:
			index = 35;
		break;
		case 15:
			index = 10;
		break;
		case 16:
			index = 32;
		break;
		case 17:
			index = 38;
		break;
		case 18:
			index = 14;
		break;
		case 19:
			index = 30;
		break;
		case 20:
			index = 25;
		break;
		case 21:
			index = 39;
		break;
		case 22:
			index = 37;
		break;
		case 24:
			index = 9;
		break;
		case 25:
			index = 45;
		break;
		case 26:
			index = 11;
		break;
		case 27:
			index = 28;
		break;
		case 28:
			index = 16;
		break;
		case 29:
			index = 15;
		break;
		case 30:
			index = 26;
		break;
		case 31:
			index = 7;
		break;
		}
		return index;
	}

	/**
	 * Maps positions 0 to 10 to distinct ids from 1 to 11, e.g. position 4 gives 8. Any other
	 * position gives -1.
	 */
	public static int mapIndexToFxId(int index) {
		int effectIndex = -1;
		switch (index) {
		case 0:
			effectIndex = 1;
		break;
		case 1:
			effectIndex = 2;
		break;
		case 2:
			effectIndex = 3;
		break;
		case 3:
			effectIndex = 4;
		break;
		case 4:
			effectIndex = 8;
		break;
		case 5:
			effectIndex = 7;
		break;
		case 6:
			effectIndex = 11;
		break;
		case 7:
			effectIndex = 10;
		break;
		case 8:
			effectIndex = 5;
		break;
		case 9:
			effectIndex = 6;
		break;
		case 10:
			effectIndex = 9;
		break;
		}
		return effectIndex;
	}

	/**
	 * Each effect field caches the instance built by one getFx case; it stays null until first
	 * requested and is nulled again by releaseAll.
	 */
	static HdrFilter hdrFx;
	static EmbossFilter2 overlayFx;
	static GrayscaleFilter blurFx;
	static WaveEffect mirrorFx;
	/**
	 * The three sized fields built with screen dimensions in getFx (sizedFx, sizedFxB and
	 * sizedFxD) are the only ones releaseAll calls release() on before nulling.
	 */
	static TextEffect sizedFx;
	static StickerFx sizedFxB;

	static BrightnessOverlayFilter sepiaFx;
	static SketchFilter sketchFx;
	static WarmFilter georgiaFx;
	static WarmSaturationFilter saharaFx;
	static ColorMatrixFilter polaroidFx;
	static ColorTintFilter recho;
	static FadeWhiteFilter tiltFx;
	static FadeBlackFilter vintageFx;
	static GrayscaleFilter2 monochromeFx;
	static LookupEffect lookupFx;
	static VignetteEffect vignetteFx;
	static RgbCurveEffect toneCurveFx;
	static OldTvFilter oldTvFx;
	static HistogramFilter glitchFx;
	static SobelEdgeFilter mosaicFx;
	static EmbossFilter standardEmbossFx;
	static BlueTintFilter japanStyleFx;
	static TintFilter pinkFx;
	static SepiaFilter oldPhotoFx;
	static ThresholdEffect fxP;
	/**
	 * Built with the screen size like sizedFx, but releaseAll only nulls it.
	 */
	static GaussTransitionEffect sizedFxC;
	static ThemeEffect sizedFxD;

	static ColorShiftEffect nashvilleFx;
	static CurveFilter lordKevinFx;
	static LookupCurveFilter fx1977;
	static CurveBlendEffect xproIiFx;
	static ContrastLookupEffect waldenFx;
	static VignetteFilter lomoFx;
	static SaturationLumaEffect valenciaFx;
	static LookupFilter amaroFx;
	static LookupBlendFilter hudsonFx;
	static ColorLookupFilter riseFx;
	static ColorLookupCopyFilter sierraFx;
	static SaturationCurveEffect brannanFx;
	static VintageFilter2 earlybirdFx;
	static VintageFilter sutroFx;
	static ColorGradeFilter toasterFx;
	static MetalFilter hefeFx;

	static HashMap<String, ShaderEffect> fxCache;
	/**
	 * Keyed by renderer file path; created on first use by getFxFromU3dPath2 and emptied, but not
	 * discarded, by releaseU3dFxCache.
	 */
	static HashMap<String, ThemeRenderer> u3dFxCache;
	static MeshRenderer extraFx;
	/**
	 * Shared loader for every raw scene effect; once created it survives releaseAll and init.
	 */
	static FxLoader fxLoader;
	static MeshRenderer fxTileA;
	static MeshRenderer retroAsset;
	static MeshRenderer sepiaAsset;
	static MeshRenderer sketchAsset;
	static MeshRenderer georgiaAsset;
	static MeshRenderer polaroidAsset;
	static MeshRenderer saharaAsset;
	static MeshRenderer billboardAsset;
	/**
	 * Besides backing id 0, its current value is what getFx returns for an id with no case.
	 */
	static ScaleTransFilter noneFx;
	static ScrollWipeFilter slideFx2001;
	static MeshRenderer shanbaiAsset;
	static MeshRenderer shanbaiAsset2;
	static MeshRenderer flashBlackAsset2;
	static MeshRenderer slideLrAsset;
	static MeshRenderer zoomInAsset;
	static MeshRenderer flashBlackAsset;
	static MeshRenderer slideRlAsset;
	static MeshRenderer dissolveAsset;
	static MosaicDissolveFilter fxSlot2012;
	/**
	 * Shared by ids 2003 and 2013, so both ids return and configure the same object.
	 */
	static DissolveMaskFilter e2Fx;
	static SpinWipeFilter d2Fx;
	static RadialFadeTransition aiFx;
}
