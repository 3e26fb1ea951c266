/*
 * Keeps the volume segments of the edit in three lists, music, voice-over and sound effects, and
 * uses them both to fill export mux settings and to fade a preview MediaPlayer. Callers register
 * segments with addVolume, using type 1 to put one entity into all three lists, and clear them
 * with clearVolumes or clearAll. getVideoVolume returns the lowest original-audio level that any
 * matching segment sets at a time. hasDiffVolume and canFadeLastMusic work out the flags that
 * applyVolumes writes into an AudioVideoMuxInfo. setTimeline must be called first, because those
 * methods and startGradualVolume read the total time, playhead and clip list from it.
 * startGradualVolume runs a background thread that is stopped through two volatile per-track
 * flags.
 */
package com.obsavel.videoeditor.export;

import android.media.MediaPlayer;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.VolumeEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.EntitySortComparator;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.render.VideoRenderView;

import java.util.ArrayList;
import java.util.Collections;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 音量管理器
 */
public class VolumeManager {
    private final String tag = "FxVolumeManager";

    /**
     * Created on the first getInstance call; every later call returns the same object, so the
     * segment lists are shared by all callers.
     */
    private static VolumeManager instance = null;

    private ArrayList<VolumeEntity> allVolumes = null;
    /**
     * Each list stays null until the first segment of its type is added; every reader checks for
     * null.
     */
    private ArrayList<VolumeEntity> musicVolumes = null;
    private ArrayList<VolumeEntity> voiceVolumes = null;
    private ArrayList<VolumeEntity> soundVolumes = null;

    /**
     * Written by the calling thread and read by the fade thread: setting one to false makes that
     * track's running fade loop exit on its next pass.
     */
    private volatile boolean voiceGradualActive = false;
    private volatile boolean musicGradualActive = false;

    /**
     * Supplies total output time in seconds, the current playhead in seconds and the clip list.
     */
    private VideoRenderView timeline;

    /**
     * 单例模式，获取音量管理器
     */
    public static VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    /**
     * 设置时间线控件，保存时间线引用
     *
     * @param timeline
     */
    public void setTimeline(VideoRenderView timeline) {
        this.timeline = timeline;
    }

    /**
     * 添加音量实体到管理器
     *
     * @param fxVolumeEntity 音量实体
     * @param type 1：全部，2：音乐，3：配音，4：音效
     */
    public void addVolume(VolumeEntity fxVolumeEntity, int type) {
        if (fxVolumeEntity == null) {
            return;
        }
        // Type 1 adds the same entity object to all three lists, so later counts and exports
        // include it once per track. Types outside 1..4 add nothing.
        if (2 == type
                || 1 == type) {
            if (musicVolumes == null) {
                musicVolumes = new ArrayList<>();
            }
            musicVolumes.add(fxVolumeEntity);
            // Music and voice lists are re-sorted after each add with EntitySortComparator(1), so
            // their last element is the one canFadeLastMusic and startGradualVolume treat as the
            // last segment.
            sortVolumes(musicVolumes);
        }

        if (3 == type
                || 1 == type) {
            if (voiceVolumes == null) {
                voiceVolumes = new ArrayList<>();
            }

            voiceVolumes.add(fxVolumeEntity);
            sortVolumes(voiceVolumes);
        }

        if (4 == type
                || 1 == type) {
            if (soundVolumes == null) {
                soundVolumes = new ArrayList<>();
            }

            // The sound-effect list is not sorted here and stays in insertion order.
            soundVolumes.add(fxVolumeEntity);
        }

    }

    /**
     * 移除队列中的音量
     *
     * @param type
     */
    public void clearVolumes(int type) {
        // Lists are emptied but not set to null, so count methods return 0 afterwards. Type 1
        // clears every list; any value outside 1..4 clears nothing.
        if (2 == type
                || 1 == type) {
            if (musicVolumes != null) {
                musicVolumes.clear();
            }
        }

        if (3 == type
                || 1 == type) {
            if (voiceVolumes != null) {
                voiceVolumes.clear();
            }
        }

        if (1 == type) {
            if (allVolumes != null) {
                allVolumes.clear();
            }
        }

        if (4 == type
                || 1 == type) {
            if (soundVolumes != null) {
                soundVolumes.clear();
            }
        }

    }

    public void clearAll() {
        clearVolumes(1);
    }

    /**
     * For each requested track, takes the first segment in list order whose closed range
     * [startTime, endTime] contains time, and turns its volume into 100 - volume. It returns the
     * smallest of these values. Example: a music segment with volume 70 gives 30 and a voice
     * segment with volume 40 gives 60, so the result is 30. If no segment matches, it returns
     * defVolume.
     */
    public int getVideoVolume(int time, int volumeType, int defVolume) {
        // 返回在当前时间范围内最低的音量值
        Logger.logInfo(tag, "getVideoVolume time:" + time + " volumeType:" + volumeType);

        // -1 marks a track with no matching segment, so it is left out of the minimum below.
        int volume1 = -1, volume2 = -1, volume3 = -1;

        if ((2 == volumeType
                || 1 == volumeType)
                && musicVolumes != null && musicVolumes.size() > 0) {
            // 查找音乐数组
            for (VolumeEntity fxVolumeEntity : musicVolumes) {
                if (fxVolumeEntity.startTime <= time && fxVolumeEntity.endTime >= time) {
                    volume1 = 100 - fxVolumeEntity.volume;
                    Logger.logInfo(tag, "muteErrDebug getVideoVolume music fxVolume:" + fxVolumeEntity.toString());

                    break;
                }
            }
        }
        // 查找配音数组
        if ((3 == volumeType
                || 1 == volumeType)
                && voiceVolumes != null && voiceVolumes.size() > 0) {
            for (VolumeEntity fxVolumeEntity : voiceVolumes) {
                if (fxVolumeEntity.startTime <= time && fxVolumeEntity.endTime >= time) {
                    Logger.logInfo(tag, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolumeEntity.toString());

                    volume2 = 100 - fxVolumeEntity.volume;
                    break;
                }
            }
        }
        if ((4 == volumeType
                || 1 == volumeType)
                && soundVolumes != null && soundVolumes.size() > 0) {
            for (VolumeEntity fxVolumeEntity : soundVolumes) {
                if (fxVolumeEntity.startTime <= time && fxVolumeEntity.endTime >= time) {
                    Logger.logInfo(tag, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolumeEntity.toString());

                    volume3 = 100 - fxVolumeEntity.volume;
                    break;
                }
            }
        }

        int minVolume = -1;
        // Keeps the smallest value that is not -1; minVolume stays -1 only when no track matched.
        for (int v : new int[]{volume1, volume2, volume3}) {
            if (v != -1 && (minVolume == -1 || v < minVolume)) {
                minVolume = v;
            }
        }
        if (minVolume != -1) {
            return minVolume;
        }

        return defVolume;
    }

    /**
     * 获取当前的音乐、配音和音效个数
     */
    public int getVolumeCount() {
        // A type-1 entity is counted three times here, once per list.
        int count = 0;
        if (musicVolumes != null) {
            count += musicVolumes.size();
        }
        if (voiceVolumes != null) {
            count += voiceVolumes.size();
        }
        if (soundVolumes != null) {
            count += soundVolumes.size();
        }
        return count;
    }

    public int getMusicCount() {
        return musicVolumes != null ? musicVolumes.size() : 0;
    }

    public int getVoiceCount() {
        return voiceVolumes != null ? voiceVolumes.size() : 0;
    }

    public int getFxSoundCount() {
        return soundVolumes != null ? soundVolumes.size() : 0;
    }

    /**
     * 是否需要多段音量调节
     */
    public boolean hasDiffVolume() {

        // Total output time is in seconds; it is converted to milliseconds to compare with segment
        // times.
        float totalTime = timeline.getTotalOutputTime();
        int videoTotalTime = (int) (totalTime * 1000);
        int musicTotalTime = 0;
        int voiceTotalTime = 0;
        int soundTotalTime = 0;
        ArrayList<String> volumeCompareList = new ArrayList<>();
        ArrayList<MediaClipEntity> mediaList = timeline.getMediaDatabase()
                .getClipList();
        if (null != mediaList) {
            // Stays true when every clip is an image, and also when the clip list is empty; either
            // case reports that per-segment volume is needed.
            boolean isPic = true;
            for (MediaClipEntity mediaClip : mediaList) {
                if (mediaClip.type != MediaType.Image) {
                    isPic = false;
                    break;
                }
            }
            if (isPic) {
                return true;
            }

            if (timeline.getMediaDatabase().isVideosMuteExceptSoundArea) {
                return true;
            }
        }
        int voiceCount = 0;
        int musicCount = 0;

        if (musicVolumes != null && musicVolumes.size() > 0) {
            for (VolumeEntity fxVolumeEntity : musicVolumes) {
                musicCount++;
                // Distinct volume values are collected as strings, which is why the checks below
                // compare against the string "50".
                if (!volumeCompareList.contains(fxVolumeEntity.volume + "")) {
                    volumeCompareList.add(fxVolumeEntity.volume + "");
                }
                musicTotalTime += (fxVolumeEntity.endTime - fxVolumeEntity.startTime);
            }
        }
        int soundCount = 0;
        if (voiceVolumes != null && voiceVolumes.size() > 0) {
            for (VolumeEntity fxVolumeEntity : voiceVolumes) {
                voiceCount++;
                if (!volumeCompareList.contains(fxVolumeEntity.volume + "")) {
                    volumeCompareList.add(fxVolumeEntity.volume + "");
                }
                voiceTotalTime += (fxVolumeEntity.endTime - fxVolumeEntity.startTime);
            }
        }
        if (soundVolumes != null && soundVolumes.size() > 0) {
            for (VolumeEntity fxSoundEntity : soundVolumes) {
                soundCount++;
                if (!volumeCompareList.contains(fxSoundEntity.volume + "")) {
                    volumeCompareList.add(fxSoundEntity.volume + "");
                }
                soundTotalTime += (fxSoundEntity.endTime - fxSoundEntity.startTime);
            }
        }

        // Decision order: no segments gives false; one distinct volume equal to 50 gives false;
        // one distinct volume on a single track kind gives true only if the segments leave part of
        // the video uncovered; anything else gives true. Each branch logs its own analytics event.
        if (musicCount + voiceCount + soundCount == 0) {
            MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
            return false;
        } else {
            if (volumeCompareList.size() == 1
                    && volumeCompareList.contains("50")) {
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_50");
                return false;
            } else {
                if (volumeCompareList.size() == 1
                        && (musicCount == 0 && voiceCount != 0 && soundCount == 0
                        || musicCount != 0 && voiceCount == 0 && soundCount == 0
                        || musicCount == 0 && voiceCount == 0 && soundCount != 0)) {
                    MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
                    // 只有一种音轨且覆盖整个视频时不需要多段音量
                    return (musicTotalTime + voiceTotalTime + soundTotalTime + 10) < videoTotalTime;
                } else {
                    MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
                    return true;
                }
            }
        }
    }

    /**
     * 对队列进行排序操作
     *
     * @param list
     */
    public void sortVolumes(ArrayList<VolumeEntity> list) {
        // Sorts the list in place; callers must pass a non-null list.
        Collections.sort(list, new EntitySortComparator(1));
    }

    /**
     * True only when fading is enabled globally, the last music segment allows fading, and that
     * segment ends no more than 500 ms before the video end. Example: video 12.3 s is 12300 ms;
     * end 11900 gives 11900 - 12300 + 500 = 100 ≥ 0, so true; end 11700 gives -100, so false.
     */
    public boolean canFadeLastMusic() {
        if (!FxConfig.enableAudioFade) {
            return false;
        }

        if (musicVolumes != null && musicVolumes.size() > 0) {
            VolumeEntity fxVolumeEntity = musicVolumes.get(musicVolumes.size() - 1);
            float totalTime = timeline.getTotalOutputTime();
            int videoTotalTime = (int) (totalTime * 1000);

            if (fxVolumeEntity.isFadeAllowed()) {
                if (fxVolumeEntity.endTime - videoTotalTime + 500 >= 0) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * 应用音量数据到多音轨中
     *
     * @param data
     */
    public void applyVolumes(AudioVideoMuxInfo data) {
        // Both checks read timeline, so setTimeline must have been called before export.
        boolean hasMultiVolume = hasDiffVolume();
        boolean canFade = canFadeLastMusic();

        if (canFade) {
            data.EnableGradualVolume = 1;
        } else {
            data.EnableGradualVolume = 0;
        }
        // The ramp length is written whether or not fading is enabled.
        data.GraduleVolumeDuration = 2000;
        if (!hasMultiVolume) {
            data.HaveMultiVolumeAdjust = 0;
        } else {
            data.HaveMultiVolumeAdjust = 1;
            // At most 50 segments per track are exported; the loops below use the same cap so the
            // counts match the lists written.
            data.BMVolumeMultiAdjustNum = Math.min(getMusicCount(), 50);
            data.BVVolumeMultiAdjustNum = Math.min(getVoiceCount(), 50);
            data.FXSoundVolumeMultiAdjustNum = Math.min(getFxSoundCount(), 50);

            Logger.logInfo("JNIMsg", "data.FXSoundVolumeMultiAdjustNum = " + data.FXSoundVolumeMultiAdjustNum);
            // For each segment, appends its volume, the complementary original-audio level 100 -
            // volume, and its start and end times, all as strings. The list fields of data must
            // already be non-null; entries are appended, not replaced.
            int count = 0;
            //背景音乐
            if (null != musicVolumes) {
                count = musicVolumes.size();
                for (int i = 0; i < count && i < 50; i++) {
                    VolumeEntity fxVolumeEntity = musicVolumes.get(i);
                    data.BGMusicMultiVolume.add(fxVolumeEntity.volume + "");
                    data.OrignAudioMultiVolumeToBM.add((100 - fxVolumeEntity.volume) + "");
                    data.BMTrimMultiStartTime.add(fxVolumeEntity.startTime + "");
                    data.BMTrimMultiEndTime.add(fxVolumeEntity.endTime + "");
                }
            }
            //配音
            if (null != voiceVolumes) {
                count = voiceVolumes.size();
                for (int i = 0; i < count && i < 50; i++) {
                    VolumeEntity fxVolumeEntity = voiceVolumes.get(i);
                    data.BGVoiceMultiVolume.add(fxVolumeEntity.volume + "");
                    data.OrignAudioMultiVolumeToBV.add((100 - fxVolumeEntity.volume) + "");
                    data.BVTrimMultiStartTime.add(fxVolumeEntity.startTime + "");
                    data.BVTrimMultiEndTime.add(fxVolumeEntity.endTime + "");
                }
            }
            //音效
            if (null != soundVolumes) {
                count = soundVolumes.size();
                for (int i = 0; i < count && i < 50; i++) {
                    VolumeEntity fxSoundEntity = soundVolumes.get(i);
                    data.FXSoundMultiVolume.add(fxSoundEntity.volume + "");
                    data.OrignAudioMultiVolumeToFX.add((100 - fxSoundEntity.volume) + "");
                    data.FXSoundTrimMultiStartTime.add(fxSoundEntity.startTime + "");
                    data.FXSoundTrimMultiEndTime.add(fxSoundEntity.endTime + "");
                }
            }
        }

    }

    /**
     * 淡入淡出最后一个音乐
     *
     * @param player
     * @param type 1：音乐，2：配音
     * @param mode 1：淡入，2：淡出
     */
    public boolean startGradualVolume(final MediaPlayer player, final SoundEntity soundEntity, final int type, int mode) {
        // Mode 1 starts silent and ramps up to the segment volume. Mode 2 starts at the sound's
        // set level and only ramps down near the end. Returns true once the fade thread has
        // started, and false if any check below fails; every failure path clears the track's
        // active flag.
        Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " soundEntity:" + soundEntity);
        try {
            if (type == 1) {
                // Clearing the flag and then sleeping 100 ms gives any earlier fade thread for
                // this track, which checks the flag and sleeps 100 ms per pass, time to exit
                // before a new one starts.
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player == null || soundEntity == null) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return false;
        }
        ArrayList<VolumeEntity> list = null;

        // A type other than 1 or 2 leaves list null, so the call returns false.
        if (type == 1) {
            list = musicVolumes;
            musicGradualActive = true;
        } else if (type == 2) {
            list = voiceVolumes;
            voiceGradualActive = true;
        }

        if (list == null) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return false;
        }

        int size = list.size();
        if (size <= 0) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return false;
        }

        final VolumeEntity fxVolumeEntity = list.get(size - 1);
        Logger.logInfo(tag, "FxVoumeManager.gradualLastMusicVolume fxVolumeEntity:[" + fxVolumeEntity.startTime + "," + fxVolumeEntity.endTime + "],soundEntity:[" + soundEntity.gVideoStartTime + "," + soundEntity.gVideoEndTime + "]");
        //是不是最后一个音乐
        if (fxVolumeEntity.startTime != soundEntity.gVideoStartTime || fxVolumeEntity.endTime != soundEntity.gVideoEndTime) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return false;
        }

        boolean canFade = canFadeLastMusic();
        if (!canFade) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return false;
        }

        if (fxVolumeEntity != null && fxVolumeEntity.isFadeAllowed()) {
        } else {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return false;
        }

        //设置音乐淡入的音量
        switch (mode) {
            case 1:
                //音量一
                float volume1 = 0;
                Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume1:0");
                player.setVolume(volume1, volume1);
                break;
            case 2:
                //音量二
                float volume2 = (100 - soundEntity.musicset_video) / 100f;
                Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume2:" + volume2);
                player.setVolume(volume2, volume2);
                break;
        }

        final int mode2 = mode;

        new Thread(new Runnable() {

            private boolean isUp = true;

            @Override
            public void run() {
                // Mode 2 starts in the ramp-down phase and skips the ramp up; any other mode keeps
                // the default true.
                switch (mode2) {
                    case 1:
                        isUp = true;
                        break;
                    case 2:
                        isUp = false;
                        break;
                }
                float totalTime, volume3, rate = 1;
                int renderTime, curTime;
                // Total time is read once when the thread starts, so later timeline length changes
                // are not seen by this fade.
                totalTime = timeline.getTotalOutputTime();
                int videoTotalTime = (int) (totalTime * 1000);
                while (true) {
                    if (type == 1) {
                        if (musicGradualActive) {
                        } else {
                            break;
                        }
                    } else if (type == 2) {
                        if (!voiceGradualActive) {
                            break;
                        }
                    }
                    if (timeline == null || player == null) {
                        if (type == 1) {
                            musicGradualActive = false;
                        } else if (type == 2) {
                            voiceGradualActive = false;
                        }
                        break;
                    }
                    // The loop polls the playhead about every 100 ms. It runs only while the
                    // playhead is inside the sound's global range, and leaving the range ends the
                    // fade.
                    renderTime = (int) (timeline.getCurrentTime() * 1000);
                    if (soundEntity.gVideoStartTime <= renderTime
                            && renderTime
                            <= soundEntity.gVideoEndTime) {
                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume release");
                        rate = 1;

                        try {
                            if (isUp) {
                                curTime = renderTime - soundEntity.gVideoStartTime;
                                Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume-1 curTime:" + curTime);
                                // In the ramp-up phase, rate is elapsed time over
                                // startGradualChangeTime. Example: 500 ms into the sound with
                                // startGradualChangeTime 2000 gives 0.25. Once elapsed time passes
                                // that length, the phase switches to ramp down and this pass
                                // applies rate 1.
                                if (curTime > fxVolumeEntity.startGradualChangeTime) {
                                    isUp = false;
                                } else {
                                    rate = curTime * 1f / fxVolumeEntity.startGradualChangeTime;
                                }
                            } else {
                                // The remaining time is measured to whichever comes first, the end
                                // of the sound or the end of the video. While it is still at least
                                // endGradualChangeTime, the volume is left alone and the loop
                                // waits.
                                curTime = Math.min(soundEntity.gVideoEndTime - renderTime, videoTotalTime - renderTime);
                                Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume-2 curTime:" + curTime + " soundEndTime:" +
                                        soundEntity.gVideoEndTime + " renderTime:" + renderTime + " videoTotalTime:" + videoTotalTime);
                                if (curTime < fxVolumeEntity.endGradualChangeTime) {
                                    rate = curTime * 1f / fxVolumeEntity.endGradualChangeTime;
                                } else {
                                    Thread.sleep(100);
                                    continue;
                                }
                            }

                            //设置停止时间的淡入淡出音量
                            volume3 = (fxVolumeEntity.volume * rate) / 100f;

                            Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " volume3:" + volume3 + " rate:" + rate + " isUp:" + isUp);

                            player.setVolume(volume3, volume3);

                            Thread.sleep(100);
                        } catch (IllegalStateException e) {
                            Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume IllegalStateException ");

                            e.printStackTrace();
                            if (type == 1) {
                                musicGradualActive = false;
                            } else if (type == 2) {
                                voiceGradualActive = false;
                            }
                            break;
                        } catch (Exception e) {
                            Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume Exception ");

                            e.printStackTrace();
                            if (type == 1) {
                                musicGradualActive = false;
                            } else if (type == 2) {
                                voiceGradualActive = false;
                            }
                            break;
                        }
                    } else {
                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume return rendTime:" + renderTime);

                        if (type == 1) {
                            musicGradualActive = false;
                        } else if (type == 2) {
                            voiceGradualActive = false;
                        }
                        break;
                    }
                }
            }
        }).start();

        return true;
    }


    public static void resetPlayer(MediaPlayer player) {
    }

}
