/*
 * Converts the editor's project model (MediaDatabase, times in milliseconds) into the render model
 * MediaDatabase2 (times in seconds) that VideoRenderView plays. It also answers the player's
 * timeline queries, because the constructor registers the instance as the player's timeline
 * provider. setMediaDatabase, or getFxMediaDatabase on first use, runs initData, which rebuilds
 * each render list in a fixed order. Clips come first, then the transition timeline that sets the
 * total duration, then texts, stickers and audio, which clip against that duration or read lists
 * built before them. resetData hands the rebuilt model to the player, and the clip-time lookups at
 * the end read start times that the timeline pass wrote into the clip entities.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.activity.TextClipRenderer;
import com.obsavel.videoeditor.entity.EffectEntity;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.entity.SoundEntity2;
import com.obsavel.videoeditor.entity.TextEntity2;
import com.obsavel.videoeditor.entity.VoiceEntity;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SerializationUtil;
import com.obsavel.videoeditor.util.TimeComparator;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.render.VideoRenderView;
import hl.productor.theme.ClipRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * The source model mediaDatabase is read on each rebuild and in places written back: negative clip
 * times are normalised, absent transitions are created, image cache sizes are stored and stickers
 * without a resource are deleted.
 */
public class TimelineDataManager {

    /**
     * May be null; the methods below check it before use, and getPreviewDimension needs it
     * whenever no preview size has been set.
     */
    hl.productor.render.VideoRenderView player = null;
    /**
     * Created eagerly in the constructor and again lazily if null; initData refills its lists in
     * place rather than replacing the model.
     */
    private com.obsavel.videoeditor.entity.MediaDatabase2 fxMediaDatabase = null;

    Context context = null;
    MediaDatabase mediaDatabase = null;
    /**
     * Only the value 2 makes loadMediaClips take the temporary trim points.
     */
    private int trimType = 0;

    /**
     * When isSelectMediaClip is true, getClipStartTime goes through selectClip, which clears it
     * again and sets isSelectClip.
     */
    boolean isSelectMediaClip = false;
    boolean isSelectClip = false;

    /**
     * Receives the message loadStickers sends after it has changed mediaDatabase.
     */
    Handler handler =null;
    /**
     * Zero or less means unset, and getPreviewDimension then falls back to the player view's
     * measured size.
     */
    private int previewWidth;
	private int previewHeight;

	public TimelineDataManager(Context context2, VideoRenderView player,
			Handler handler) {
		context = VideoEditorApplication.getInstance().getApplicationContext();

        this.player = player;
        this.handler = handler;
        // Creating the model here keeps fxMediaDatabase non-null before any project is loaded.
        fxMediaDatabase = new com.obsavel.videoeditor.entity.MediaDatabase2();
        if (null != this.player) {
            // Makes this instance the player's timeline provider; without a player the manager
            // only builds data.
            this.player.setTimelineProvider(this);
        }
    }

    /**
     * Sizes set here take priority over the view's measured size; passing 0 for either returns
     * that dimension to the view's size.
     */
    public void setPreviewSize(int pvWidth, int pvHeight) {
        previewWidth = pvWidth;
        previewHeight = pvHeight;
    }
    
    /**
     * width true asks for the width, false for the height. Example: after setPreviewSize(720, 0),
     * the width is 720 and the height is the player view's current height, which needs a non-null
     * player.
     */
    public int getPreviewDimension(boolean width) {
        int dimension;
        if (width) {
            if(previewWidth > 0){
                dimension = previewWidth;
            } else {
                dimension = this.player.getView().getWidth();
            }
        } else {
            if (previewHeight > 0) {
                dimension = previewHeight;
            } else {
                dimension = this.player.getView().getHeight();
            }
        }
        return dimension;
    }

    /**
     * Lazy accessor: recreates the model if null and, when a source project is set but no clip
     * list exists yet, runs initData before returning. loadVoiceClips and loadSoundClips call it
     * mid-rebuild, after the clip list has been stored, to read the duration.
     */
    public com.obsavel.videoeditor.entity.MediaDatabase2 getFxMediaDatabase() {
		Logger.logInfo("TestClass", "Init TestClass.getFxMediaDatabase entry");
		if (fxMediaDatabase == null) {
			fxMediaDatabase = new com.obsavel.videoeditor.entity.MediaDatabase2();
		}
		if (mediaDatabase != null && fxMediaDatabase.getClipList() == null){
			Logger.logInfo("TestClass",
					"Init TestClass.getFxMediaDatabase ");
			initData();
		}
		return fxMediaDatabase;
	}

    /**
     * Replaces the source project and rebuilds every derived list at once; the player only sees
     * the result after a later resetData.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        Logger.logInfo("TestClass", "Init TestClass.initData(MediaDatabase)");
        this.mediaDatabase = mediaDatabase;
        if (fxMediaDatabase == null) {
            fxMediaDatabase = new com.obsavel.videoeditor.entity.MediaDatabase2();
        }
        initData();
    }

    /**
     * Each list is fetched from the model, created if null, refilled in place by its loader and
     * stored back. Later steps read earlier results back from fxMediaDatabase, so the order of the
     * steps matters.
     */
    private void initData() {
        Logger.logInfo("TestClass", "Init TestClass.initData()");

		Logger.logInfo("TimeTag", "TestClass.initData begin");

        // While the player reports that data is initializing, nothing is rebuilt: all lists and
        // the FxConfig flags keep their previous values.
        if(null != this.player && this.player.isDataInitializing() == true){
			return;
		}

        ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> fxMediaClipEntityList = fxMediaDatabase.getClipList();
        ArrayList<TextEntity2> TextObjectList = fxMediaDatabase.getTextList();
        ArrayList<com.obsavel.videoeditor.entity.EffectEntity> fxEffectEntityList = fxMediaDatabase.getEffectList();
        ArrayList<com.obsavel.videoeditor.entity.EffectEntity> fxGlobalEffectEntityList = fxMediaDatabase
                .getGlobalEffectList();
        ArrayList<FxStickerEntity> fxStickerEntityList = fxMediaDatabase
                .getStickerList(); // 贴图
        ArrayList<FxStickerEntity> drawStickerEntityList = fxMediaDatabase
                .getDrawStickerList(); // 涂鸦
        ArrayList<MusicEntity> fxMusicEntityList = fxMediaDatabase
                .getMusicList();
        ArrayList<MusicEntity> fxBlankMusicEntityList = fxMediaDatabase
                .getBlankMusicList();
        ArrayList<VoiceEntity> fxVoiceEntityList = fxMediaDatabase
                .getVoiceList();

        ArrayList<SoundEntity2> fxSoundEntityList = fxMediaDatabase
                .getSoundList();

		ArrayList<FxStickerEntity> waterMarkEntityList = fxMediaDatabase
				.getWaterMarkStickerList();

		if (fxMediaClipEntityList == null) {
			fxMediaClipEntityList = new ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity>();
		}
		// Clips must be stored before loadTransitions, which reads the clip list back from
		// fxMediaDatabase.
		loadMediaClips(fxMediaClipEntityList);
		fxMediaDatabase.setClipList(fxMediaClipEntityList);

		if (fxGlobalEffectEntityList == null) {
			fxGlobalEffectEntityList = new ArrayList<EffectEntity>();
		}
		// The global effect list is emptied on every rebuild; loadTransitions with key 0 then
		// appends whatever that list holds to the effect list.
		clearEffectList(fxGlobalEffectEntityList);
		fxMediaDatabase.setGlobalEffectList(fxGlobalEffectEntityList);

        if (fxEffectEntityList == null) {
            fxEffectEntityList = new ArrayList<EffectEntity>();
        }
        // Key 0 builds the per-clip timeline, appends the global effects and sets the total
        // duration that the audio loaders below clamp against.
        loadTransitions(fxEffectEntityList, 0);
        fxMediaDatabase.setEffectList(fxEffectEntityList);

		if (TextObjectList == null) {
			TextObjectList = new ArrayList<TextEntity2>();
		}
		// Texts and stickers are only filled when the player and its view exist, because their
		// geometry is scaled to the preview size.
		loadTexts(TextObjectList);
		fxMediaDatabase.setTextList(TextObjectList);

		if (fxStickerEntityList == null) {
			fxStickerEntityList = new ArrayList<FxStickerEntity>();
		}
		// One loader fills all three sticker lists; the number picks which of mediaDatabase's
		// sticker lists is copied.
		loadStickers(fxStickerEntityList, 5);
		fxMediaDatabase.setStickerList(fxStickerEntityList);

		if (drawStickerEntityList == null) {
			drawStickerEntityList = new ArrayList<FxStickerEntity>();
		}
		loadStickers(drawStickerEntityList, 20);
		fxMediaDatabase.setDrawStickerList(drawStickerEntityList);

		if (waterMarkEntityList == null) {
			waterMarkEntityList = new ArrayList<FxStickerEntity>();
		}
		loadStickers(waterMarkEntityList, 21);
		fxMediaDatabase.setWaterMarkStickerList(waterMarkEntityList);

		if (fxMusicEntityList == null) {
			fxMusicEntityList = new ArrayList<MusicEntity>();
		}
		// Music and voice run after loadTransitions because they drop or shorten entries against
		// the duration it set.
		loadSoundClips(fxMusicEntityList);
		fxMediaDatabase.setMusicList(fxMusicEntityList);

		if (fxVoiceEntityList == null) {
			fxVoiceEntityList = new ArrayList<VoiceEntity>();
		}
		loadVoiceClips(fxVoiceEntityList);
		fxMediaDatabase.setVoiceList(fxVoiceEntityList);

        if (fxSoundEntityList == null) {
            fxSoundEntityList = new ArrayList<SoundEntity2>();
        }
        // The sound list is only emptied here and the mute flags refreshed; nothing is loaded into
        // it from mediaDatabase.
        resetVideoMuteList(fxSoundEntityList);
        fxMediaDatabase.setSoundList(fxSoundEntityList);

        if (fxBlankMusicEntityList == null) {
            fxBlankMusicEntityList = new ArrayList<MusicEntity>();
        }
        // Must follow the music, voice and sound steps, since loadMuteClipRanges reads all three
        // lists back from fxMediaDatabase.
        loadMuteClipRanges(fxBlankMusicEntityList);
        fxMediaDatabase.setBlankMusicList(fxBlankMusicEntityList);

		// Title and theme are refreshed only when a source project exists; otherwise the model
		// keeps the ones it already held.
		if (mediaDatabase != null) {
			fxMediaDatabase.setTitle(mediaDatabase.getTitleEntity());
			// FxConfig fields are static, so this setting reaches all rendering, not just this
			// instance; it is on for square mode or when videoMode equals 1.
			FxConfig.enableCache = mediaDatabase.squareModeEnabled
					|| (mediaDatabase.videoMode == 1);
			fxMediaDatabase.setThemeU3D(mediaDatabase.getFxThemeU3DEntity());
		}

		// Logging ends up true when the theme has a nonzero moveType, or, without such a theme,
		// when a title exists whose move is not NONE; in every other case it is false.
		if (fxMediaDatabase.getThemeU3D() == null
				|| fxMediaDatabase.getThemeU3D().moveType == 0) {
			FxConfig.enableLogging = false;

            if (fxMediaDatabase.getTitle() != null) {
                if (fxMediaDatabase.getTitle().getMove() != FxTitleEntity.Move.NONE) {
                    FxConfig.enableLogging = true;
                } else {
                    FxConfig.enableLogging = false;
                }
            } else {
                FxConfig.enableLogging = false;
            }
        } else {
            FxConfig.enableLogging = true;
        }
        Logger.logInfo("TimeTag", "TestClass.initData end");
    }

	/**
	 * Shorthand for the three-argument form with isOutThread false.
	 */
	public void resetData(boolean isRebuildGlobalEffectList, int changeType) {
		resetData(isRebuildGlobalEffectList, changeType, false);
	}

    /**
     * Passes the current fxMediaDatabase to the player; it does not run initData, so changes to
     * mediaDatabase reach the player only after a rebuild. Does nothing without a player.
     */
    public void resetData(boolean isRebuildGlobalEffectList,
                           int changeType, boolean isOutThread) {
        Logger.logInfo("TestClass", "Init TestClass.resetData refresh:" +  isRebuildGlobalEffectList +
                " type:" + changeType + " isThread:" + isOutThread);
		if (null != this.player) {
			player.resetMediaList(fxMediaDatabase, isRebuildGlobalEffectList, changeType, isOutThread);
		}
    }

    /**
     * Converts voice recordings into VoiceEntity objects in seconds, keeping only those inside the
     * timeline. The output is cleared only after the source list is known to exist, so a null
     * source leaves the old entries in place.
     */
    private void loadVoiceClips(ArrayList<VoiceEntity> fxVoiceEntityList) {

        if (fxVoiceEntityList == null || mediaDatabase == null) {
            return;
        }

        // Each audio loader copies the same three mute flags, so they are current whichever loader
        // runs.
        fxMediaDatabase.isVideosMute = mediaDatabase.isVideosMute;
        fxMediaDatabase.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        fxMediaDatabase.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;

        ArrayList<SoundEntity> md_arrayMusicList = mediaDatabase
                .getVoiceList();
        if (md_arrayMusicList == null) {
            return;
        }
        VoiceEntity fxVoiceEntity2 = null;
        fxVoiceEntityList.clear();
        int spNum = md_arrayMusicList.size();
        for (int i = 0; i < spNum; i++) {
            SoundEntity mediaClip = md_arrayMusicList.get(i);
            // Entries with an empty or reversed range are skipped before any conversion.
            if (mediaClip.gVideoStartTime < mediaClip.gVideoEndTime) {
                fxVoiceEntity2 = new VoiceEntity();

                fxVoiceEntity2.srcPath = mediaClip.path;
                // Milliseconds to seconds: 2500 becomes 2.5.
                fxVoiceEntity2.gVideoStartTime = mediaClip.gVideoStartTime / 1000.0f;
                fxVoiceEntity2.gVideoEndTime = mediaClip.gVideoEndTime / 1000.0f;
                fxVoiceEntity2.voiceDuration = mediaClip.duration / 1000.0f;
                fxVoiceEntity2.videoVolume = mediaClip.musicset_video;
                // The two volumes always sum to 100: musicset_video 30 gives a voice volume of 70.
                fxVoiceEntity2.voiceVolume = 100 - fxVoiceEntity2.videoVolume;

                float duration = getFxMediaDatabase().getDuration();
                boolean canAdd = true;

                // Example with a 10 s timeline: 9000 to 12000 ms is kept as 9.0 to 10.0 s after
                // clamping, while 10000 to 11000 ms starts at the end and is dropped.
                if (fxVoiceEntity2.gVideoStartTime >= duration) {
                    canAdd = false;
                }

                if (fxVoiceEntity2.gVideoEndTime > duration) {
                    fxVoiceEntity2.gVideoEndTime = duration;
                }

                // Drops anything under 0.01 s after clamping, such as an entry that starts just
                // before the end of the timeline.
                if(fxVoiceEntity2.gVideoEndTime - fxVoiceEntity2.gVideoStartTime < 0.01)
                    canAdd = false;

                if(canAdd)
                    fxVoiceEntityList.add(fxVoiceEntity2);
            }
        }
    }


    /**
     * Same filtering and clamping as loadVoiceClips, for background music, which also carries a
     * loop flag and trim points into the source file.
     */
    private void loadSoundClips(ArrayList<MusicEntity> fxMusicEntityList) {

        if (fxMusicEntityList == null || mediaDatabase == null) {
            return;
        }

        fxMediaDatabase.isVideosMute = mediaDatabase.isVideosMute;
        fxMediaDatabase.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        fxMediaDatabase.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;

        ArrayList<SoundEntity> md_arrayMusicList = mediaDatabase
                .getSoundList();
        if (md_arrayMusicList == null) {
            return;
        }
        MusicEntity fxMusicEntity = null;
        fxMusicEntityList.clear();
        int spNum = md_arrayMusicList.size();
        for (int i = 0; i < spNum; i++) {
            SoundEntity mediaClip = md_arrayMusicList.get(i);
            if (mediaClip.gVideoStartTime < mediaClip.gVideoEndTime) {
                fxMusicEntity = new MusicEntity();

                fxMusicEntity.musicId = mediaClip.soundId;
                fxMusicEntity.dstPath = mediaClip.path;
                fxMusicEntity.srcPath = mediaClip.local_path;
                fxMusicEntity.loop = mediaClip.isLoop;
                fxMusicEntity.trimStartTime = mediaClip.start_time / 1000.0f;
                // A trimEndTime of 0 stands for an untrimmed tail: with duration 60000, start 0
                // and end 60000, the range equals the duration, so it is 0; with end 45000 it
                // becomes 45.0.
                if (mediaClip.duration == (mediaClip.end_time - mediaClip.start_time))
                    fxMusicEntity.trimEndTime = 0;
                else
                    fxMusicEntity.trimEndTime = mediaClip.end_time / 1000.0f;
                fxMusicEntity.gVideoStartTime = mediaClip.gVideoStartTime / 1000.0f;
                fxMusicEntity.gVideoEndTime = mediaClip.gVideoEndTime / 1000.0f;
                fxMusicEntity.videoVolume = mediaClip.musicset_video;
                fxMusicEntity.musicVolume = 100 - fxMusicEntity.videoVolume;
                fxMusicEntity.musicDuration = mediaClip.duration / 1000.0f;

                float duration = getFxMediaDatabase().getDuration();
                boolean canAdd = true;

                if (fxMusicEntity.gVideoStartTime >= duration) {
                    canAdd = false;
                }

                if (fxMusicEntity.gVideoEndTime > duration) {
                    fxMusicEntity.gVideoEndTime = duration;
                }

                if(fxMusicEntity.gVideoEndTime - fxMusicEntity.gVideoStartTime < 0.01)
                    canAdd = false;

                if(canAdd)
                    fxMusicEntityList.add(fxMusicEntity);
            }
        }
    }


    /**
     * When isVideosMuteExceptSoundArea is set, builds the union of the time ranges covered by
     * music, voice and sound entries, storing each merged range as a MusicEntity that holds only
     * start and end. With the flag off the list stays empty.
     */
    private void loadMuteClipRanges(ArrayList<MusicEntity> fxBlankMusicEntityList) {
        if (fxBlankMusicEntityList == null || mediaDatabase == null) {
            return;
        }
        fxBlankMusicEntityList.clear();

        fxMediaDatabase.isVideosMute = mediaDatabase.isVideosMute;
        fxMediaDatabase.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        fxMediaDatabase.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;

        if (fxMediaDatabase.isVideosMuteExceptSoundArea) {
            // Voice and sound ranges are copied into bare MusicEntity objects so that one
            // comparator and one merge loop handle all three kinds.
            ArrayList<MusicEntity> calList = new ArrayList<MusicEntity>();

            ArrayList<MusicEntity> fxMusicEntityList = fxMediaDatabase.getMusicList();
            if (fxMusicEntityList != null && fxMusicEntityList.size() > 0)
                calList.addAll(fxMusicEntityList);

            ArrayList<VoiceEntity> fxVoiceEntityList = fxMediaDatabase.getVoiceList();
            if (fxVoiceEntityList != null) {
                int spNum = fxVoiceEntityList.size();
                for (int i = 0; i < spNum; i++) {
                    VoiceEntity fxVoiceEntity = fxVoiceEntityList.get(i);
                    MusicEntity fxMusicEntity = new MusicEntity();
                    fxMusicEntity.gVideoStartTime = fxVoiceEntity.gVideoStartTime;
                    fxMusicEntity.gVideoEndTime = fxVoiceEntity.gVideoEndTime;
                    calList.add(fxMusicEntity);
                }
            }

            ArrayList<SoundEntity2> fxSoundEntityList = fxMediaDatabase.getSoundList();
            if (fxSoundEntityList != null) {
                int spNum = fxSoundEntityList.size();
                for (int i = 0; i < spNum; i++) {
                    SoundEntity2 fxSoundEntity = fxSoundEntityList.get(i);
                    MusicEntity fxMusicEntity = new MusicEntity();
                    fxMusicEntity.gVideoStartTime = fxSoundEntity.gVideoStartTime;
                    fxMusicEntity.gVideoEndTime = fxSoundEntity.gVideoEndTime;
                    calList.add(fxMusicEntity);
                }
            }

            // The merge below treats calList as ordered by start time: each range either extends
            // the current run or starts a new one.
            Collections.sort(calList, new TimeComparator(1));

            MusicEntity lastFxMusicEntity = null;
            float pre_startTime = 0;
            float pre_endEndTime = 0;

            int spNum = calList.size();
            // Trace with [1,3], [2,5], [7,8]: the run starts as 1 to 3; 2 is not after 3, so the
            // end grows to 5; 7 is after 5, so 1 to 5 is emitted and a new run 7 to 8 begins. A
            // range starting exactly at the run's end joins it, and an empty calList emits
            // nothing.
            for (int i = 0; i < spNum; i++) {
                if (i == 0) {
                    pre_startTime = calList.get(i).gVideoStartTime;
                    pre_endEndTime = calList.get(i).gVideoEndTime;
                } else {
                    if (calList.get(i).gVideoStartTime > pre_endEndTime) {
                        lastFxMusicEntity = new MusicEntity();
                        lastFxMusicEntity.gVideoStartTime = pre_startTime;
                        lastFxMusicEntity.gVideoEndTime = pre_endEndTime;
                        fxBlankMusicEntityList.add(lastFxMusicEntity);

                        pre_startTime = calList.get(i).gVideoStartTime;
                        pre_endEndTime = calList.get(i).gVideoEndTime;

                    } else if (calList.get(i).gVideoEndTime > pre_endEndTime) {
                        pre_endEndTime = calList.get(i).gVideoEndTime;
                    }

                }
                // The last run has no later range to close it, so it is emitted here; with a
                // single range this is the only output.
                if (i == spNum - 1) {
                    lastFxMusicEntity = new MusicEntity();
                    lastFxMusicEntity.gVideoStartTime = pre_startTime;
                    lastFxMusicEntity.gVideoEndTime = pre_endEndTime;
                    fxBlankMusicEntityList.add(lastFxMusicEntity);
                }
            }
        }
    }

    /**
     * Only empties the list and refreshes the mute flags; the list therefore contributes no ranges
     * to loadMuteClipRanges.
     */
    private void resetVideoMuteList(
            ArrayList<SoundEntity2> fxSoundEntityList) {
        if (fxSoundEntityList == null || mediaDatabase == null) {
            return;
        }
        fxSoundEntityList.clear();

        fxMediaDatabase.isVideosMute = mediaDatabase.isVideosMute;
        fxMediaDatabase.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
        fxMediaDatabase.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
    }

    /**
     * Copies one sticker list of mediaDatabase, chosen by type, into the render list, shifting
     * times and rescaling geometry to the preview. The output is cleared first, so it ends empty
     * when there is no source, no player or no view.
     */
    private void loadStickers(ArrayList<FxStickerEntity> fxStickerEntityList,
            int type) {
        if (fxStickerEntityList == null) {
            return;
        }
        fxStickerEntityList.clear();

        if (mediaDatabase == null) {
            return;
        }

        ArrayList<FxStickerEntity> md_arrayStickerList = mediaDatabase
                .getStickerList(type);

        if (md_arrayStickerList == null || md_arrayStickerList.size() == 0) {
            return;
        }

        boolean isUpdateDataBase = false;
        if (null != this.player && null != this.player.getView()) {
            
            int videoWidth = getPreviewDimension(true);
            int videoHeight = getPreviewDimension(false);
			// The view offset is read once and becomes the reference position for entries that
			// lack one.
			float viewX = player.getView().getX(), viewY = player.getView().getY();

			// The entries iterated and edited below come from the copy returned by deepCopy, not
			// from md_arrayStickerList itself.
			ArrayList<FxStickerEntity> fxStickerEntity2Tmp = (ArrayList<FxStickerEntity>) SerializationUtil
					.deepCopy(md_arrayStickerList);
			float tstartTime = 0;
			FxStickerEntity lastFxStickerEntity = null;
			// When the first clip is an append clip, every sticker is shifted later by its
			// duration in seconds: a 2000 ms append clip moves a 1.0 to 3.0 s sticker to 3.0 to
			// 5.0 s. This step reads clip 0, so the project needs at least one clip.
			MediaClip mc = mediaDatabase.getClipArray().get(0);
			if (mc.isAppendClip) {
				tstartTime = mc.duration / 1000.0f;
			}
			Iterator<FxStickerEntity> iterator = fxStickerEntity2Tmp.iterator();
			while (iterator.hasNext()) {
				FxStickerEntity tExtEntity = iterator.next();

				if (tExtEntity.endTime > tExtEntity.startTime) {
					lastFxStickerEntity = new FxStickerEntity();
					lastFxStickerEntity.path = tExtEntity.path;
					// A sticker with a resId but no resName keeps the resId and marks the database
					// as changed; one with a path gets resId 0 so the path is used. Entries left
					// with neither a path nor a resId are deleted from mediaDatabase by resName.
					if (tExtEntity.resName == null && tExtEntity.resId > 0) {
						lastFxStickerEntity.resId = tExtEntity.resId;
						isUpdateDataBase = true;
					} else if (lastFxStickerEntity.path != null) {
						lastFxStickerEntity.resId = 0;
					}

					if (lastFxStickerEntity.path != null
							|| lastFxStickerEntity.resId != 0) {
						lastFxStickerEntity.resName = tExtEntity.resName;

						lastFxStickerEntity.startTime = tExtEntity.startTime
								+ tstartTime;
						lastFxStickerEntity.endTime = tExtEntity.endTime + tstartTime;

						lastFxStickerEntity.stickerInitWidth = tExtEntity.stickerInitWidth;
						lastFxStickerEntity.stickerInitHeight = tExtEntity.stickerInitHeight;

						// A recorded width of 0 means no reference size was stored, so the current
						// preview size and view offset become the reference and both scale factors
						// come out as 1.
						if(tExtEntity.stickerModifyViewWidth == 0){
							tExtEntity.stickerModifyViewWidth  = videoWidth;
							tExtEntity.stickerModifyViewHeight = videoHeight;
							tExtEntity.stickerModifyViewPosX = viewX;
							tExtEntity.stickerModifyViewPosY = viewY;
						}

						// Size scales by the smaller of the width and height ratios between the
						// current and the recorded view, so the sticker keeps its aspect ratio and
						// fits both dimensions; the position keeps the same fraction of the view's
						// width and height.
						float scaleX = videoWidth / tExtEntity.stickerModifyViewWidth;
						float scaleY = videoHeight / tExtEntity.stickerModifyViewHeight;
						float scalePosX =  tExtEntity.stickerPosX / tExtEntity.stickerModifyViewWidth;
						float scalePosY =  tExtEntity.stickerPosY / tExtEntity.stickerModifyViewHeight;

						float scaleP = Math.min(scaleX, scaleY);

						lastFxStickerEntity.stickerWidth = tExtEntity.stickerWidth
								* scaleP;
						lastFxStickerEntity.stickerHeight = tExtEntity.stickerHeight
								* scaleP;

						lastFxStickerEntity.stickerPosX = videoWidth * scalePosX;
						lastFxStickerEntity.stickerPosY = videoHeight * scalePosY;

						lastFxStickerEntity.stickerRotation = tExtEntity.stickerRotation;
						lastFxStickerEntity.stickerInitRotation = tExtEntity.stickerInitRotation;
						lastFxStickerEntity.themeName = tExtEntity.themeName;

						// The drag path list is shared by reference with the copied entry and is
						// not rescaled.
						lastFxStickerEntity.moveDragList = tExtEntity.moveDragList;

						fxStickerEntityList.add(lastFxStickerEntity);
					} else {
						mediaDatabase.deleteSticker(tExtEntity.resName, type);

						isUpdateDataBase = true;
					}
				}
			}
			// Sent once per call, however many entries were changed or deleted.
			if (isUpdateDataBase) {
				handler.sendEmptyMessage(36);
			}
		}
	}

	/**
	 * Builds TextEntity2 render objects with the same append-clip shift and preview rescaling as
	 * loadStickers. With no mediaDatabase it returns before clearing, so old entries remain; with
	 * no texts, player or view the list ends empty.
	 */
	private void loadTexts(ArrayList<TextEntity2> textObjectList) {
		if (mediaDatabase == null) {
			return;
		}

		if (textObjectList == null) {
			return;
		}
		textObjectList.clear();

        if (mediaDatabase == null) {
            return;
        }
        ArrayList<TextEntity> md_arrayTextList = mediaDatabase.getTextList();

        if (md_arrayTextList == null
                || md_arrayTextList.size() < 1) {
            return;
        }

        // 获取视频宽，高
        if (null != this.player && null != this.player.getView()) {
			
            int videoWidth = getPreviewDimension(true);
            int videoHeight = getPreviewDimension(false);
            float viewX = player.getView().getX(), viewY = player.getView().getY();

            ArrayList<TextEntity> tempTextList =
                    (ArrayList<TextEntity>) SerializationUtil.deepCopy(md_arrayTextList);
            if (tempTextList.size() > 0) {
                float tstartTime = 0;
				TextEntity2 textEntity2 = null;
				// Same shift as for stickers: texts move later by the first clip's duration when
				// it is an append clip, and clip 0 must exist.
				MediaClip mc = mediaDatabase.getClipArray().get(0);
				if (mc.isAppendClip) {
					tstartTime = mc.duration / 1000.0f;
				}
				Iterator<TextEntity> iterator = tempTextList.iterator();
				while (iterator.hasNext()) {
					TextEntity tExtEntity = iterator.next();
					if (tExtEntity.endTime > tExtEntity.startTime) {
						textEntity2 = new TextEntity2();
						textEntity2.content = tExtEntity.title;

                    textEntity2.textColor = tExtEntity.color;
                    // Colors 1 to 36 are indexes into TextClipRenderer.PALETTE and are replaced by
                    // the palette entry; any other value, including 0 and negatives, is used as
                    // the color itself.
                    if (textEntity2.textColor <= 36 && textEntity2.textColor > 0) {
                        textEntity2.textColor = TextClipRenderer.PALETTE[textEntity2.textColor];
                    }
                    textEntity2.textFontType = tExtEntity.font_type;
                    textEntity2.textSize = 1.0f;
                    // Rounded to the nearest whole degree: 44.6 becomes 45.
                    textEntity2.textRotation = (int) Math
                            .round(tExtEntity.rotate_rest);
                    textEntity2.scale = 1.0f;


					float scale = 1;
					// Same default as for stickers: with no recorded reference size, the current
					// preview and view offset are used, giving scale factors of 1.
					if(tExtEntity.textModifyViewWidth == 0){
						tExtEntity.textModifyViewWidth  = videoWidth;
						tExtEntity.textModifyViewHeight = videoHeight;
						tExtEntity.textModifyViewPosX = viewX;
						tExtEntity.textModifyViewPosY = viewY;
					}
					float scaleX = videoWidth / tExtEntity.textModifyViewWidth;
					float scaleY = videoHeight / tExtEntity.textModifyViewHeight;
					float scalePosX =  tExtEntity.offset_x / tExtEntity.textModifyViewWidth;
                    float scalePosY =  tExtEntity.offset_y / tExtEntity.textModifyViewHeight;

					//计算坐标和长度比例
					scale = Math.min(scaleX, scaleY);

                    textEntity2.textPosX = videoWidth * scalePosX;
                    textEntity2.textPosY = videoHeight * scalePosY;

					// Only the font size follows the preview scale; textSize and scale stay at 1.
					textEntity2.textFontSize = tExtEntity.size * scale;

                    textEntity2.startTime = tExtEntity.startTime + tstartTime;
                    textEntity2.endTime = tExtEntity.endTime + tstartTime;

                    textEntity2.moveDragList = tExtEntity.moveDragList;

                        textObjectList.add(textEntity2);
                    }
                }
            }
        }
    }

    /**
     * Converts each MediaClip into a MediaClipEntity in seconds, filling type, trim, transition,
     * filter, size and rotation. A null MediaClip produces no entity, so render-list indexes can
     * differ from those in getClipArray.
     */
    private void loadMediaClips(
            ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> mediaClipEntityList) {

        if (mediaClipEntityList == null || mediaDatabase == null) {
            return;
        }

        ArrayList<MediaClip> md_arrayClipList = mediaDatabase.getClipArray();

        if (md_arrayClipList == null) {
            return;
        }

        com.obsavel.videoeditor.entity.MediaClipEntity fxMediaClipEntity = null;

        mediaClipEntityList.clear();
        int clipListSize = md_arrayClipList.size();
        for (int i = 0; i < clipListSize; i++) {

            fxMediaClipEntity = new com.obsavel.videoeditor.entity.MediaClipEntity();

            MediaClip mediaClip = md_arrayClipList.get(i);

            if (mediaClip != null) {
                // A clip without a transition gets an empty FxTransEntityNew stored on the source
                // clip, so the reads of its duration, transId and path below never meet null.
                if (mediaClip.fxTransEntityNew == null) {
                    mediaClip.fxTransEntityNew = new FxTransEntityNew();
                }

                if (mediaClip.mediaType == 1) {
                    fxMediaClipEntity.type = MediaType.Image;
                } else {
                    fxMediaClipEntity.type = MediaType.Video;
                }

                        fxMediaClipEntity.path = mediaClip.path;
                        fxMediaClipEntity.cacheImagePath = mediaClip.cacheImagePath;
                        fxMediaClipEntity.isAppendClip = mediaClip.isAppendClip;
                        fxMediaClipEntity.u3dEffectEntityPinP = mediaClip.u3dEffectEntityPinP;

                        // Negative times are written back to the source clip: a negative start
                        // becomes 0 and a negative end becomes the full duration.
                        if (mediaClip.startTime < 0) {
                            mediaClip.startTime = 0;
                        }
                        if (mediaClip.endTime < 0) {
                            mediaClip.endTime = mediaClip.duration;
                        }
                        // trimType 2 takes the temporary trim points; any other value takes the
                        // stored startTime and endTime.
                        if (trimType == 2) {
                            fxMediaClipEntity.trimStartTime = mediaClip.trimTempstartTime / 1000.0f;
                            fxMediaClipEntity.trimEndTime = mediaClip.trimTempendTime / 1000.0f;
                        } else {
                            fxMediaClipEntity.trimStartTime = mediaClip.startTime / 1000.0f;
                            fxMediaClipEntity.trimEndTime = mediaClip.endTime / 1000.0f;
                        }

                        // A positive trim range gives the trimmed length, otherwise the whole clip
                        // is used: start 2000 and end 5000 give 3.0 s, while start 5000 and end
                        // 5000 fall back to duration / 1000.
                        if (fxMediaClipEntity.trimEndTime > fxMediaClipEntity.trimStartTime) {
                            fxMediaClipEntity.duration = (fxMediaClipEntity.trimEndTime
                                    - fxMediaClipEntity.trimStartTime);
                        } else {
                            fxMediaClipEntity.duration = mediaClip.duration / 1000.0f;
                        }

                        fxMediaClipEntity.effectDuration = mediaClip.fxTransEntityNew.duration;
                        fxMediaClipEntity.effectID = mediaClip.fxTransEntityNew.transId;
                        fxMediaClipEntity.effectPath = mediaClip.fxTransEntityNew.effectPath;
                        fxMediaClipEntity.effectMode = mediaClip.fxTransEntityNew.effectMode;

                        // The first clip never gets a transition; later clips get one when their
                        // transId is not -1 or they have an effect path.
                        if ((i != 0 && fxMediaClipEntity.effectID != -1)
                                || (i != 0 && fxMediaClipEntity.effectPath != null)) {
                            fxMediaClipEntity.hasEffect = true;
                        } else {
                            fxMediaClipEntity.hasEffect = false;
                        }

                        // -1 marks no filter; any other ID turns the filter on.
                        fxMediaClipEntity.fiterEffectID = mediaClip.fxFilterEntity.filterId;
                        if (fxMediaClipEntity.fiterEffectID == -1) {
                            fxMediaClipEntity.hasFiterEffect = false;
                        } else {
                            fxMediaClipEntity.hasFiterEffect = true;
                        }

                	// With a cache image, its stored size is used first, then the decoded file
                	// size, which is saved on the clip. If both give 0, the cache path is cleared
                	// on the source clip and the original's real size is used. Without a cache,
                	// the real size is used and is decoded from the original file when it is 0.
                	if (fxMediaClipEntity.type == MediaType.Image) {
                		int tempWidth,tempHeight;
                		if(mediaClip.cacheImagePath != null && FileUtil.fileExists(mediaClip.cacheImagePath)){
							tempWidth = mediaClip.getCachePictrueRealWidth();
							tempHeight = mediaClip.getCachePictrueRealHeight();
							if(tempWidth == 0 || tempHeight == 0){
								int[] result = ImageSizeUtil.getImageSize(mediaClip.cacheImagePath);
								tempWidth = result[0];
								tempHeight = result[1];
								if(tempWidth == 0 || tempHeight == 0){
									mediaClip.cacheImagePath = null;
									tempWidth = mediaClip.getWidthReal();
									tempHeight = mediaClip.getHeightReal();
								}else{
									mediaClip.video_w_real_cache_image = tempWidth;
									mediaClip.video_h_real_cache_image = tempHeight;
								}
							} 
                		 }else{
                			    tempWidth = mediaClip.getWidthReal();
								tempHeight = mediaClip.getHeightReal();
								if(tempWidth == 0 || tempHeight == 0){
									int[] result = ImageSizeUtil.getImageSize(mediaClip.path);
									tempWidth = result[0];
									tempHeight = result[1];
								}
                		 }
			            	fxMediaClipEntity.width = tempWidth;
			            	fxMediaClipEntity.height = tempHeight;
		            	fxMediaClipEntity.topleftXLoc = mediaClip.topleftXLoc;
		            	fxMediaClipEntity.topleftYLoc = mediaClip.topleftYLoc;
		            	fxMediaClipEntity.adjustWidth = mediaClip.adjustWidth;
		            	fxMediaClipEntity.adjustHeight = mediaClip.adjustHeight;
						fxMediaClipEntity.picWidth = mediaClip.picWidth;
						fxMediaClipEntity.picHeight = mediaClip.picHeight;

                        // rotationNew is not wrapped into 0 to 359: video_rotate 90 with
                        // lastRotation 0 gives 450, and 90 with lastRotation 90 gives 360.
                        fxMediaClipEntity.rotationNew = mediaClip.video_rotate
                                + (360 - mediaClip.lastRotation);
                        Logger.logInfo("MediaPin", "pic mediaClip.topleftXLoc=" + mediaClip.topleftXLoc
                                + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc
                                + "adjustWidth=" + mediaClip.adjustWidth + "adjustHeight="
                                + mediaClip.adjustHeight+"fxMediaClipEntity.rotationNew = "+fxMediaClipEntity.rotationNew);
                	}else{
                			// Videos use their real size both as the frame size and as the picture
                			// size.
                			fxMediaClipEntity.width = mediaClip.getWidthReal();
			            	fxMediaClipEntity.height = mediaClip.getHeightReal();
			            	fxMediaClipEntity.topleftXLoc = mediaClip.topleftXLoc;
			            	fxMediaClipEntity.topleftYLoc = mediaClip.topleftYLoc;
			            	fxMediaClipEntity.adjustWidth = mediaClip.adjustWidth;
			            	fxMediaClipEntity.adjustHeight = mediaClip.adjustHeight;
                    fxMediaClipEntity.picWidth = mediaClip.getWidthReal();
                    fxMediaClipEntity.picHeight = mediaClip.getHeightReal();
                        fxMediaClipEntity.rotationNew = mediaClip.video_rotate
                                + (360 - mediaClip.lastRotation);
						fxMediaClipEntity.video_rotation = mediaClip.video_rotate;
						Logger.logInfo("MediaPin","video mediaClip.topleftXLoc=" + mediaClip.topleftXLoc
								+ "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc
								+ "adjustWidth=" + mediaClip.adjustWidth + "adjustHeight="
								+ mediaClip.adjustHeight+"fxMediaClipEntity.rotationNew = "+
								fxMediaClipEntity.rotationNew+"fxMediaClipEntity.video_rotation = "+fxMediaClipEntity.video_rotation);
                	}

                	// rotation and userRotation both take video_rotate for every clip; only videos
                	// also set video_rotation.
                	fxMediaClipEntity.rotation = mediaClip.video_rotate;
                fxMediaClipEntity.userChangeRotation = mediaClip.rotate_changed;
                fxMediaClipEntity.userRotation = mediaClip.video_rotate;
                        mediaClipEntityList.add(fxMediaClipEntity);
                    }
                }
            }

    private void clearEffectList(
            ArrayList<com.obsavel.videoeditor.entity.EffectEntity> fxEffectEntityList) {
        if (fxEffectEntityList == null) {
            return;
        }
        fxEffectEntityList.clear();
    }

    /**
     * Key 0 or 1 lays out the clip timeline, key 0 or 2 appends the global effects, and 0 does
     * both. The walk keeps a running startTime: an image clip's transition takes its own span
     * before the clip, while a video clip's transition overlaps the start of the clip. With no
     * clips it returns before appending global effects and without setting a duration.
     */
    private void loadTransitions(
            ArrayList<com.obsavel.videoeditor.entity.EffectEntity> fxEffectEntityList,
            int fxEffectKey) {
        if (fxEffectEntityList == null) {
            return;
        }
        fxEffectEntityList.clear();

        if (fxEffectKey == 0 || 1 == fxEffectKey) {
            ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> fxMediaClipEntityList = fxMediaDatabase
                    .getClipList();

            if (fxMediaClipEntityList == null
                    || fxMediaClipEntityList.size() == 0) {
                return;
            }
            // ArrayList.clone is shallow, so the clip entities edited below (effectDuration and
            // the gVideo times) are the ones stored in the model.
            fxMediaClipEntityList = (ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity>) fxMediaClipEntityList
                    .clone();

            int midListSize = fxMediaClipEntityList.size();

            float startTime = 0;
            com.obsavel.videoeditor.entity.MediaClipEntity fxMediaClipEntity = null;
            com.obsavel.videoeditor.entity.EffectEntity fxEffectEntity = null;
            // When the first clip is an append clip, the second clip also gets no transition, so
            // transitions start at index 2 instead of 1.
            boolean haveAppendClip = fxMediaClipEntityList.get(0).isAppendClip;
            for (int i = 0; i < midListSize; i++) {
                fxMediaClipEntity = fxMediaClipEntityList.get(i);
                if ((haveAppendClip && i > 1) || (!haveAppendClip && i > 0)) {
                    if (fxMediaClipEntity.hasEffect) {
                        fxEffectEntity = new com.obsavel.videoeditor.entity.EffectEntity();
                        // A project-wide effect ID other than -1 overrides each clip's own
                        // transition ID.
                        if (fxMediaDatabase.getEffectID() != -1) {
                            fxEffectEntity.effectID = fxMediaDatabase.getEffectID();
                        } else if (-1 != fxMediaClipEntity.effectID) {
                            fxEffectEntity.effectID = fxMediaClipEntity.effectID;
                        }

                        if (fxMediaClipEntity.effectPath != null) {
                            fxEffectEntity.effectPath = fxMediaClipEntity.effectPath;
                        }

                        fxEffectEntity.effectMode = fxMediaClipEntity.effectMode;

                        if (-1 != fxEffectEntity.effectID
                                || fxEffectEntity.effectPath != null) {
                            fxEffectEntity.clipEntity0 = fxMediaClipEntityList
                                    .get(i - 1);
                            fxEffectEntity.clipEntity1 = fxMediaClipEntity;
                            fxEffectEntity.effectType = 2; // 转场效果 type为 2
                            // Trace with no append clip: clip 0 is an image of 3 s and clip 1 an
                            // image of 2 s with a 1 s transition. Clip 0 spans 0 to 3; clip 1's
                            // transition spans 3 to 4, startTime moves to 4, and its clip entry
                            // spans 4 to 6, giving a total of 6.
                            if (MediaType.Image == fxMediaClipEntity.type) {
                                fxEffectEntity.startTime = startTime;
                                startTime = startTime
                                        + fxMediaClipEntity.effectDuration;
                                fxEffectEntity.endTime = startTime;
                            } else {
                                // A video's transition is capped at the clip's length and
                                // startTime does not move: if clip 1 is a 2 s video instead, the
                                // transition spans 3 to 4 and the clip entry 4 to 5, giving a
                                // total of 5.
                                fxEffectEntity.startTime = startTime;
                                if (fxMediaClipEntity.effectDuration > fxMediaClipEntity.duration) {
                                    fxMediaClipEntity.effectDuration = fxMediaClipEntity.duration;
                                }
                                fxEffectEntity.endTime = startTime
                                        + fxMediaClipEntity.effectDuration;
                            }

                            fxEffectEntityList.add(fxEffectEntity);
                            fxMediaClipEntity.gVideoEffectStartTime = fxEffectEntity.startTime;
                            fxMediaClipEntity.gVideoEffectEndTime = fxEffectEntity.endTime;
                        }
                    }
                }

                // Every clip gets a plain entry with effect ID 0 that covers the part of the clip
                // after its own transition and ends where the running total now stands.
                com.obsavel.videoeditor.entity.EffectEntity fx2MediaClipEntity = new com.obsavel.videoeditor.entity.EffectEntity();
                fx2MediaClipEntity.effectID = 0;
                fx2MediaClipEntity.clipEntity0 = fxMediaClipEntity;
                fx2MediaClipEntity.effectType = 2;
                fx2MediaClipEntity.effectMode = 0;
                if (MediaType.Image == fxMediaClipEntity.type) {
                    fx2MediaClipEntity.startTime = startTime;
                } else {
                    if ((haveAppendClip && i > 1)
                            || (!haveAppendClip && i > 0)) {
                        if (fxMediaClipEntity.hasEffect) {
                            fx2MediaClipEntity.startTime = startTime
                                    + fxMediaClipEntity.effectDuration;
                        } else {
                            fx2MediaClipEntity.startTime = startTime;
                        }
                    } else {
                        fx2MediaClipEntity.startTime = startTime;
                    }
                }
                startTime += fxMediaClipEntity.duration;
                fx2MediaClipEntity.endTime = startTime;
                fxEffectEntityList.add(fx2MediaClipEntity);
                // A clip with a positive transition start begins at that transition, otherwise at
                // its plain entry's start; in the image trace, clip 1 spans 3 to 6.
                if (fxMediaClipEntity.gVideoEffectStartTime > 0) {
                    fxMediaClipEntity.gVideoClipStartTime = fxMediaClipEntity.gVideoEffectStartTime;
                } else {
                    fxMediaClipEntity.gVideoClipStartTime = fx2MediaClipEntity.startTime;
                }
                fxMediaClipEntity.gVideoClipEndTime = fx2MediaClipEntity.endTime;

            }
            // The running total becomes the model's duration, which the audio loaders clamp
            // against.
            fxMediaDatabase.setDuration(startTime);
        }

        // Runs after the clip entries, so global effects follow them in the list.
        if (fxEffectKey == 0 || 2 == fxEffectKey) {
            ArrayList<com.obsavel.videoeditor.entity.EffectEntity> fxGlobalEffectEntityList = fxMediaDatabase
                    .getGlobalEffectList();
            if (fxGlobalEffectEntityList != null
                    && fxGlobalEffectEntityList.size() > 0) {
                fxEffectEntityList.addAll(fxGlobalEffectEntityList);
            }
        }
    }

	// the theme's request for the pictures of the first (or the last) clip
	public ClipRequest getClipRequest(boolean first) {
		// The request for each end is created on first use, and the same object is returned on
		// every later call; initData does not replace it.
		if (first) {
			if (firstClipRequest == null) {
				firstClipRequest = new ClipRequest();
			}
			return firstClipRequest;
		}
		if (lastClipRequest == null) {
			lastClipRequest = new ClipRequest();
		}
		return lastClipRequest;
	}

	/**
	 * Null until getClipRequest first asks for them.
	 */
	ClipRequest firstClipRequest;
	ClipRequest lastClipRequest;

	/**
	 * Returns null without a model or clip list, or when index is at or past the end of the list.
	 */
	public com.obsavel.videoeditor.entity.MediaClipEntity getMediaClip(
			int index) {

		if (fxMediaDatabase == null) {
			return null;
		}

		ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> fxMediaClipEntityList = fxMediaDatabase
				.getClipList();

		if (fxMediaClipEntityList != null
				&& fxMediaClipEntityList.size() > index) {
			return fxMediaClipEntityList.get(index);
		}

        return null;
    }

    /**
     * Finds the clip playing at time cts in seconds by summing clip durations again instead of
     * reading the stored gVideo times. An image clip with a transition gets the transition span
     * added before it, and each match range starts at the end of the previous clip, so an image
     * transition counts toward the clip that follows it. Negative times, times past the end and a
     * missing list all give 0.
     */
    public int getMediaClipIndexByTime(float cts) {

        if (cts < 0) {
            return 0;
        }

        if (null != fxMediaDatabase) {
            ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> list = fxMediaDatabase
                    .getClipList();
            if (list != null) {

                // Stays 0 unless some clip matches.
                int refIndex = 0;
                int clipsSize = list.size();
                Logger.logInfo("TestClass", "TestClass.getMediaClipIndexByTime time:" + cts +
                        " size:" + clipsSize);
                float st, et, effectStartTime = 0;
                com.obsavel.videoeditor.entity.MediaClipEntity fxMediaClipEntity = null;
                for (int i = 0; i < clipsSize; i++) {
                    try {
                        fxMediaClipEntity = list.get(i);
                        st = effectStartTime;
                        // Trace with a 3 s image clip and a 2 s image clip that has a 1 s
                        // transition: clip 0 covers 0 to 3; clip 1 gets st 4 and et 6, and cts 3.5
                        // matches clip 1 because its test starts at 3. A cts of 6 or more matches
                        // nothing and returns 0.
                        if (i > 0 && fxMediaClipEntity.hasEffect
                                && MediaType.Image == fxMediaClipEntity.type) {
                            st += fxMediaClipEntity.effectDuration;
                        }
                        et = st + fxMediaClipEntity.duration;
                        if ((cts >= effectStartTime) && (cts < et)) {
                            refIndex = i;
                            break;
                        }
                        effectStartTime = et;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                return refIndex;
            }
        }
        return 0;
    }

	/**
	 * Returns the clip's timeline start in seconds as set by loadTransitions, and switches the
	 * flags so that isSelectClip is on and isSelectMediaClip is off. The flags change even when
	 * the index is past the end, but not when it is negative or there is no list.
	 */
	public float selectClip(int clipIndex) {
		if (clipIndex < 0)
			return 0;
		if (fxMediaDatabase == null) {
			return 0;
		}

        ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> tempMediaClipEntityList =
                fxMediaDatabase.getClipList();
		if (tempMediaClipEntityList == null) {
			return 0;
		}
		isSelectMediaClip = false;
		isSelectClip = true;

		if (clipIndex >= tempMediaClipEntityList.size()) {
			return 0;
		}

		return tempMediaClipEntityList.get(clipIndex).gVideoClipStartTime;
	}

	public void setSelectClipState(boolean state){
		Logger.logInfo("TestClass", "TestClass.setSelectClipState this.isSelectClip:"
				+ isSelectClip + " isSelectClip:" + state);
        isSelectClip = state;
    }

    public void setSelectMediaClipState(boolean state) {
        Logger.logInfo("TestClass", "TestClass.setSelectMediaClipState this.isSelectMediaClip:"
                + isSelectMediaClip + " isSelectMediaClip:" + state);
        isSelectMediaClip = state;
    }

    /**
     * With isSelectMediaClip set, the lookup goes through selectClip, which clears that flag, so
     * the next call takes the plain path; otherwise it returns the same gVideoClipStartTime
     * without touching any flag. Out-of-range indexes give 0 either way.
     */
    public float getClipStartTime(int index) {
        if (isSelectMediaClip) {
            return selectClip(index);
        } else {
        if (index < 0) {
            return 0;
        }
        if (fxMediaDatabase == null)
            return 0;

        ArrayList<com.obsavel.videoeditor.entity.MediaClipEntity> tempMediaClipEntityList =
                fxMediaDatabase.getClipList();
        if (tempMediaClipEntityList == null)
            return 0;

        if (index >= tempMediaClipEntityList.size())
            return 0;

           return tempMediaClipEntityList.get(index).gVideoClipStartTime;
        }
    }
}
