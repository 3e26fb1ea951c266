/*
 * Produces the audio for a video export and joins it with the rendered video into the output MP4.
 * The project's clip audio, background music, voice-overs and sound effects are each reduced to
 * one AAC track by native VideoMuxer calls, and a final mux combines them with the video. All
 * state lives in static fields, so init must run first to set project and progressHandler.
 * demuxClips fills demuxInfo, which mergeOriginAudio and both mux builders read; each merge method
 * stores its MergeAudioInfo in a static field that the mux builder reads back for paths and
 * volumes. In the legacy hardware path, prepareAudio and then prepareAudioVideoMux run first, and
 * exportVideo waits for muxReady before post-muxing; otherwise exportVideo runs the demux, merge
 * and mux steps itself. Progress reaches the UI as Messages on progressHandler, fed by a polling
 * thread that stops once muxState is 1.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.entity.SoundEntity2;
import com.obsavel.videoeditor.entity.VoiceEntity;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.export.VolumeManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FloatRounder;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.render.VideoRenderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.stagex.danmaku.player.DemuxedAVInfo;
import org.stagex.danmaku.player.MergeAudioInfo;
import org.stagex.danmaku.player.VideoMuxer;

/**
 * Video生成类
 *
 */
public class VideoCreator {
	/**
	 * Per-clip timing slots indexed by clipIndex, 60 of each. markClipStart and markClipEnd only
	 * write while clipIndex is below 60, so clips past the sixtieth are not recorded.
	 * clipRealTimes holds milliseconds and the two counter arrays hold frameCounter values.
	 */
	public static int[] clipRealTimes = new int[60];
	public static int[] clipStartCounters = new int[60];
	public static int[] clipEndCounters = new int[60];
	/**
	 * Paths of files created during one export. It is recreated by prepareAudio and by the
	 * non-legacy branch of exportVideo, and demuxClips, the merge methods and the mux builders
	 * append to it without a null check, so one of those must run first.
	 */
	public static ArrayList<String> tempFilePaths;
	/**
	 * Slot for the clip now being timed; only markClipEnd advances it, so start and end marks must
	 * alternate.
	 */
	public static int clipIndex;
	public static int frameCounter;
	/**
	 * Largest width times height among video clips, recomputed as a side effect of every
	 * hasNoVideoClip call; 8 is the floor when there is no video clip.
	 */
	public static int maxVideoArea = 8;
	/**
	 * Set by stopAudioCopy. While true, prepareAudio and prepareAudioVideoMux skip their demux,
	 * merge and native premux calls but still read the static MergeAudioInfo and demuxInfo fields.
	 */
	public static boolean skipIo = false;
	/** size of the encoder buffer for the hardware (legacy) encode path: the largest output frame */
	public static int encodeBufferSize = 1920 * 1088;
	/**
	 * Final MP4 path, copied from muxInfo.outputFilePath by both mux builders.
	 */
	public static String outputFilePath;
	/**
	 * Result of the latest demuxClips call; its mediaClipTotalNum decides whether an origin-audio
	 * track exists in the later steps.
	 */
	public static DemuxedAVInfo demuxInfo = null;
	/**
	 * Origin-audio merge result; its mergedAudioClipPath becomes the mux's originalAudioPath in
	 * full exports.
	 */
	public static MergeAudioInfo originAudioMerge = null;
	public static MergeAudioInfo blankAudioMerge = null; // 填补空白音频位置用
	/**
	 * Background music merge result. When music is present, the mux also takes originalAudioVolume
	 * and bgMusicVolume from it.
	 */
	public static MergeAudioInfo bgMusicMerge = null;
	/**
	 * Voice-over merge result; the mux reads its volumes only when there is no background music.
	 */
	public static MergeAudioInfo bgVoiceMerge = null;
	/**
	 * Sound-effect merge result; the mux reads its volumes only when neither music nor voice is
	 * present.
	 */
	public static MergeAudioInfo fxSoundMerge = null;
	/**
	 * Project being exported; set by init and read by nearly every method here.
	 */
	public static MediaDatabase2 project = null;
	/**
	 * Share of the project duration covered by video clips, as written by computeVideoRatio.
	 */
	public static float videoConquerRatio;
	/**
	 * Export audio mode; setAudioMode keeps fastExportMode false only for 3 and 4, which matches
	 * this default.
	 */
	static int audioMode = 3;
	/**
	 * UI handler that receives progress messages; when null, updateProgress does nothing and the
	 * polling thread exits at once.
	 */
	static Handler progressHandler = null;
	/**
	 * The legacy branch of exportVideo sleeps in 100 ms steps until this is true.
	 */
	public static boolean muxReady = false;
	/**
	 * When true, exportVideo skips origin-audio demux and merge and the blank-audio fill, and
	 * muxAudioVideo uses the first clip's own file as the video source.
	 */
	public static boolean fastExportMode;
	/**
	 * 0 while a mux runs and 1 after it; the polling thread loops until it reads 1.
	 */
	static int muxState = 0;
	/**
	 * Milliseconds since the last progress-0 message, written by progressLogHandler.
	 */
	static long elapsedTime = 0;
	/**
	 * Mux description. In the legacy path it is built by prepareAudioVideoMux and passed again to
	 * nativeAudioVideoPostMux by exportVideo; otherwise muxAudioVideo rebuilds it.
	 */
	private static AudioVideoMuxInfo muxInfo = null;

	/**
	 * Main-looper handler that receives the progress percentage in msg.what and builds a
	 * diagnostic text from timing, memory and storage figures; it shows the text as a toast only
	 * when saving is enabled in FxConfig.
	 */
	static Handler progressLogHandler = new Handler(Looper.getMainLooper()) {
		long startTime = 0;

		@Override
		public void handleMessage(Message msg) {
			// A progress-0 message marks the start of the timed run, so elapsed time counts from
			// it.
			if (msg.what == 0) {
				startTime = TimeUtil.nowMillis();
			}
			elapsedTime = TimeUtil.nowMillis() - startTime;
			// The internal-storage line is always present; when the second storage is selected an
			// external line is appended below it and free space is queried for kind 2 instead of
			// 1.
			String romInfo = "\nRomType:Internal Storage";
			int kind = 1;
			if (VideoEditorApplication.isSecondStorageSelected()) {
				kind = 2;
				romInfo += ("\nRomType:External Storage");
			}
			long freeSize = Tools.getSdCardFreeSize(kind);
			// Progress 0 is treated as 1 so the rate below never divides by zero.
			int temp = msg.what != 0 ? msg.what : 1;
			float total = 10f;
			// A zero total output time is replaced by 1 for the same reason.
			float outputTime = VideoRenderView.totalOutputTime == 0f ? 1f
					: VideoRenderView.totalOutputTime;
			// Example: 20000 ms elapsed at progress 50 with total output time 4 gives 20000 / (50
			// * 10 * 4) = 10.
			float rate = elapsedTime / (temp * total
					* outputTime);
			rate = FloatRounder.round(rate, 2, 0);

			String text = "progress:" + msg.what + "/100"
					+ "\npassTime:"
					+ FloatRounder.round(elapsedTime / 1000f, 2, 0) + " + "
					+ FloatRounder.round(VideoRenderView.passTime, 2, 0)
					+ " = "
					+ FloatRounder.round(elapsedTime / 1000f
							+ VideoRenderView.passTime, 2, 0) + "\nrate:1-"
					+ rate + "\nRamAvaiMem:"
					+ DeviceUtil.getAvailMemoryText(VideoEditorApplication.getInstance())
					+ romInfo + "\nRomFreeSize:"
					+ FileUtil.formatSize(freeSize, 1024 * 1024 * 1024);
			// updateProgress also sends here when only FxConfig.hasPermission is true; in that
			// case the text is built but not shown.
			if (FxConfig.isSaveEnabled(VideoEditorApplication.getInstance())) {
				ToastUtil.showToast(text);
			}
		}
	};

	/**
	 * True once the VideoEncoder's static encoding buffer has been assigned.
	 */
	public static boolean hasEncodingBuffer() {
		return VideoEncoder.encodingBuffer != null;
	}

	// stops the background audio preparation of the hardware path at its next file step
	public static void stopAudioCopy() {
		skipIo = true;
	}

	/**
	 * Clears all 60 slots of the three timing arrays and both counters; call it before the first
	 * markClipStart of an export so old times do not leak into the new one.
	 */
	public static void resetCounters() {
		clipIndex = 0;
		frameCounter = 0;
		for (int i = 0; i < 60; i++) {
			clipRealTimes[i] = 0;
			clipStartCounters[i] = 0;
			clipEndCounters[i] = 0;
		}
	}

	/**
	 * Records the current frameCounter as the start of clip clipIndex and zeroes
	 * MediaPin.latestPicOutputCount; clipIndex is not advanced here.
	 */
	public static void markClipStart() {
		if (clipIndex < 60) {
			clipStartCounters[clipIndex] = frameCounter;
			MediaPin.latestPicOutputCount = 0;
			Logger.logInfo("JNIMsg", "setVidOutputClipsStartCntr " + clipIndex + ":" + frameCounter);
		}
	}

	public static void markClipEnd() {
		if (clipIndex < 60) {
			clipEndCounters[clipIndex] = frameCounter;
			// The frame span counts both boundary frames and uses 40 ms per frame: start 100 and
			// end 349 give 250 frames, so 250 * 1000 * 0.04 = 10000 ms.
			clipRealTimes[clipIndex] = (int) ((frameCounter - clipStartCounters[clipIndex] + 1) * 1000f * 0.04F);
			Logger.logInfo("JNIMsg", "setVidOutputClipsEndCntr " + clipIndex + ":" + frameCounter);
			Logger.logInfo("JNIMsg", "vidCLipsRealTime[" + clipIndex + "] = " + clipRealTimes[clipIndex]);
			// Advancing here lets the next markClipStart write into a fresh slot.
			clipIndex++;
		}
	}

	/**
	 * 将内置的空白音频复制到指定路径
	 */
	private static void copyTestAudio(Context context, String testAudioPath) throws IOException {
		// Copies the bundled raw audio resource to testAudioPath in 32 KB chunks. The nested
		// finally blocks close the input and output streams even when a read or write throws, and
		// the IOException reaches the caller.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(testAudioPath));
		try {
			BufferedInputStream in = new BufferedInputStream(context.getResources()
					.openRawResource(R.raw.test_audio));
			try {
				byte[] inBytes = new byte[32768];
				int inBytesSize = 0;
				// read returns -1 at the end of the resource, which ends the loop.
				while ((inBytesSize = in.read(inBytes)) > 0) {
					out.write(inBytes, 0, inBytesSize);
				}
				out.flush();
			} finally {
				in.close();
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Returns true when no clip in the project has MediaType.Video, including for an empty clip
	 * list. It also rescans maxVideoArea on every call.
	 */
	public static boolean hasNoVideoClip() {
		boolean flag = true;
		// Reset before the scan so an area from an earlier project cannot survive a scan that
		// finds no larger video.
		maxVideoArea = 8;
		for (int i = 0; i < project.getClipList().size(); i++) {
			MediaClipEntity clipTmp = project.getClipList().get(i);
			if (clipTmp.type == MediaType.Video) {
				flag = false;
				int area = clipTmp.width * clipTmp.height;
				if (area > maxVideoArea) {
					maxVideoArea = area;
				}
			}
		}
		return flag;
	}

	/**
	 * Sums the playing time of the video clips and divides it by the project duration. Example: a
	 * 20 s project with an untrimmed 10 s video and one trimmed from 2 s to 5 s gives 13 / 20 =
	 * 0.65. Float division by a zero duration yields Infinity or NaN and no exception.
	 */
	public static float computeVideoRatio() {
		float totalTime = project.getDuration();
		float videoTime = 0f;
		for (int i = 0; i < project.getClipList().size(); i++) {
			MediaClipEntity clipTmp = project.getClipList().get(i);
			if (clipTmp.type == MediaType.Video) {
				// Zero for both trim points means untrimmed, so the full clip duration counts.
				if (clipTmp.trimStartTime == 0 && clipTmp.trimEndTime == 0) {
					videoTime = videoTime + clipTmp.duration;
				} else {
					videoTime = videoTime
							+ (clipTmp.trimEndTime - clipTmp.trimStartTime);
				}
			}
		}
		VideoCreator.videoConquerRatio = videoTime / totalTime;
		Logger.logInfo("JNIMsg", " VideoConquerRatio = " + VideoCreator.videoConquerRatio);
		return VideoCreator.videoConquerRatio;
	}

	/**
	 * Builds the integer passed to nativeSetAudioProcessFactor from what the export will do. It
	 * starts at 1 and adds for origin-audio work, background music and voice-over. Example: a full
	 * export needing origin audio, with three clips including a video and two music tracks, gives
	 * 1 + 2 + 1 = 4.
	 */
	public static int computeMuxFactor() {
		int factor = 1;

		int videoClipNum = 0;
		int i;
		for (i = 0; i < project.getClipList().size(); i++) {
			MediaClipEntity clipTmp = project.getClipList().get(i);
			if (clipTmp.type == MediaType.Video) {
				videoClipNum++;
			}
		}

		// Origin-audio work counts only when there is a video clip, the export is not fast, and
		// shouldMergeOriginAudio holds.
		if (videoClipNum > 0) {
			if (!fastExportMode) {
				if (shouldMergeOriginAudio()) {
					// Any clip count above one, video or not, adds 2; a single clip adds 1.
					if (project.getClipList().size() > 1) {
						factor += 2;
					} else {
						factor++;
					}
				}
			}
		}

		int totalMergeAudioTime = (int) (project.getDuration() * 1000); // ms
		Logger.logInfo("JNIMsg", "totoalMergeAudioTime = " + totalMergeAudioTime + "ms");

		int bgMusicNum = project.getMusicList().size();
		Logger.logInfo("JNIMsg", "bgMusicNum = " + bgMusicNum);
		// Several music tracks always add one.
		if (bgMusicNum > 1) {
			factor++;
		}
		if (bgMusicNum == 1) {
			MusicEntity bgMusic = project.getMusicList().get(0);
			float bgMusicVideoStartTime = bgMusic.gVideoStartTime;
			float bgMusicVideoEndTime = bgMusic.gVideoEndTime;
			Logger.logInfo("JNIMsg", "bgMusic.gVideoStartTime = " + bgMusicVideoStartTime + " second");
			Logger.logInfo("JNIMsg", "bgMusic.gVideoEndTime = " + bgMusicVideoEndTime + " second");
			Logger.logInfo("JNIMsg", "totoal media duration = " + project.getDuration() + " second");
			// A single track adds one if it starts after 0 or ends before the project end; the
			// else-if keeps it to one even when both are true.
			if (bgMusicVideoStartTime > 0) {
				factor++;
			} else if (bgMusicVideoEndTime < project.getDuration()) {
				factor++;
			}
		}

		int bgVoiceNum = project.getVoiceList().size();
		if (bgVoiceNum > 0) {
			// A lone voice in a one-clip project counts only when shorter than the project: a 8.5
			// s voice in a 10 s project compares 8500 ms with 10000 ms and adds one. Any other
			// voice setup adds one.
			if (bgVoiceNum == 1 && project.getClipList().size() == 1) {
				int voiceDur = (int) (project.getVoiceList()
						.get(0).voiceDuration * 1000);
				Logger.logInfo("JNIMsg", "voiceDur = " + voiceDur + "ms");
				if (voiceDur < totalMergeAudioTime) {
					factor++;
				}
			} else {
				factor++;
			}
		}

		return factor;
	}

	/**
	 * Modes 3 and 4 keep the full export; any other value switches on fastExportMode.
	 */
	public static void setAudioMode(int audioMode) {
		VideoCreator.audioMode = audioMode;
		if (3 != audioMode && 4 != audioMode) {
			fastExportMode = true;
		} else {
			fastExportMode = false;
		}
	}

	public static int getAudioMode() {
		return audioMode;
	}

	/**
	 * First step of the legacy hardware path: it sets the audio factor to 1, starts a fresh temp
	 * list, and demuxes and merges clip audio when the project needs it. It must run before
	 * prepareAudioVideoMux, which reads demuxInfo and originAudioMerge and appends to
	 * tempFilePaths.
	 */
	public static void prepareAudio(Context context, String galleryFolderPath,
			String tempPath, int output_frameCnt, String outputVideoFilePath) {

		int audioProcessFactor = 1;
		Logger.logInfo("JNIMsg", "audioProcessFactor = " + audioProcessFactor);
		Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
		VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
		Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");

		// Recreated here because demuxClips and mergeOriginAudio append to it.
		tempFilePaths = new ArrayList<String>();

		// 1. prepare merged origin audio
		if (shouldMergeOriginAudio() && !project.isVideosMute) {
			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~");
			if (!VideoCreator.skipIo) {
				demuxClips(galleryFolderPath, tempPath);
			}
			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startDemux End~");

			// The origin merge needs at least one demuxed clip; hasNoVideoClip also refreshes
			// maxVideoArea at this point.
			if ((demuxInfo.mediaClipTotalNum > 0) && !hasNoVideoClip()) {
				Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
				if (!VideoCreator.skipIo) {
					mergeOriginAudio(context, galleryFolderPath, tempPath);
				}
				Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~");
			}
		}
	}

	/**
	 * Builds muxInfo for the legacy hardware path and queues it with nativeAudioVideoPreMux;
	 * exportVideo later passes the same object to nativeAudioVideoPostMux. It merges music, voice
	 * and sound effects itself and takes volumes from those merges.
	 */
	public static void prepareAudioVideoMux(Context context,
			String galleryFolderPath, String tempPath, int output_frameCnt,
			String outputVideoFilePath) {
		// created AudioVideoMux Info
		muxInfo = new AudioVideoMuxInfo();
		muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
		muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiEndTime = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<String>();
		muxInfo.BGMusicMultiVolume = new ArrayList<String>();
		muxInfo.BGVoiceMultiVolume = new ArrayList<String>();
		muxInfo.FXSoundMultiVolume = new ArrayList<String>();

		// *** 2. PrepareAudioVideoMux

		muxInfo.tmpFileDir = GalleryPaths.getTmpDir();
		// The video encode type given to the native muxer is FxConfig.cacheLevel.
		muxInfo.videoEncodeType = FxConfig.cacheLevel;
		// videoClipPath
		final String videoClipPath = tempPath;
		// The rendered video at tempPath is registered as a temp file.
		tempFilePaths.add(videoClipPath);
		muxInfo.videoClipPath = videoClipPath;

		// outputFilePath
		muxInfo.outputFilePath = galleryFolderPath
				+ GalleryPaths.getMomentsFileName(context, ".mp4");
		// originalAudioPath
		if (shouldMergeOriginAudio() && !project.isVideosMute
                && demuxInfo.mediaClipTotalNum > 0) {
			// Set only when the origin merge had input, under the same condition prepareAudio used
			// to run it.
			muxInfo.originalAudioPath = originAudioMerge.mergedAudioClipPath;
		}
		// bgMusicPath
		muxInfo.haveBGMusicOrNot = 0;
		muxInfo.haveBGVoiceOrNot = 0;
		muxInfo.haveFXSoundOrNot = 0;
		// Each present track kind raises its flag, is merged into one file, and has that file's
		// path copied into muxInfo.
		if (project.getMusicList().size() > 0) {
			muxInfo.haveBGMusicOrNot = 1;
			Logger.logInfo("JNIMsg", "startBgMusicMerge begin");
			if (!VideoCreator.skipIo) {
				mergeBgMusic(galleryFolderPath, videoClipPath);
			}
			muxInfo.bgMusicPath = bgMusicMerge.mergedAudioClipPath;
		}
		// bgVoicePath
		int bgVoiceNum = project.getVoiceList().size();
		Logger.logInfo("JNIMsg", "VoiceNum =  " + bgVoiceNum);
		muxInfo.haveBGVoiceOrNot = 0;
		if (bgVoiceNum > 0) {
			muxInfo.haveBGVoiceOrNot = 1;
			if (!VideoCreator.skipIo) {
				mergeBgVoice(galleryFolderPath, videoClipPath);
			}
			muxInfo.bgVoicePath = bgVoiceMerge.mergedAudioClipPath;
		}

		// fxSound
		int fxSoundNum = project.getSoundList().size();
		Logger.logInfo("JNIMsg", "FXSoundNum =  " + fxSoundNum);
		if (fxSoundNum > 0) {
			muxInfo.haveFXSoundOrNot = 1;
			if (!VideoCreator.skipIo) {
				mergeFxSound(galleryFolderPath, videoClipPath);
			}
			muxInfo.fxSoundPath = fxSoundMerge.mergedAudioClipPath;
		} // end if fxsound >0

		// The flag is 0 only when an origin merge was due but found no video clip; when no origin
		// merge is due at all, it is still 1.
		if (shouldMergeOriginAudio() && !project.isVideosMute) {
			if (demuxInfo.mediaClipTotalNum > 0) {
				muxInfo.haveOriginAudioOrNot = 1;
			} else {
				muxInfo.haveOriginAudioOrNot = 0;
			}
		} else {
			muxInfo.haveOriginAudioOrNot = 1;
		}

		// && binds tighter than ||, so blank audio is merged whenever the videos are muted, or
		// when origin audio, music and voice are all absent; sound effects alone do not stop it.
		if ((muxInfo.haveOriginAudioOrNot == 0)
				&& (muxInfo.haveBGMusicOrNot == 0)
				&& (muxInfo.haveBGVoiceOrNot == 0) || project.isVideosMute) {
			if (!VideoCreator.skipIo) {
				mergeBlankAudio(galleryFolderPath, videoClipPath);
			}
			muxInfo.originalAudioPath = blankAudioMerge.mergedAudioClipPath; // 不直接指向test.aac，有专门的merge空白音频
																				// mergedAudioClipPath
			muxInfo.haveOriginAudioOrNot = 1;
		}
		Logger.logInfo("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
		// Published so other code can find the exported file.
		VideoCreator.outputFilePath = muxInfo.outputFilePath;

		// 3.initial four volume variables to default:1.0
		muxInfo.originalAudioVolume = 1.0;
		muxInfo.bgMusicVolume = 1.0;
		muxInfo.bgVoiceVolume = 1.0;
		muxInfo.fxSoundVolume = 1.0;

		// 3.2 correct the volume for different occasion:corresponding with
		// front
		// client
		if (project.isVideosMute) {
			// mute
			muxInfo.isVideoMuted = 1;
		} else {
			muxInfo.isVideoMuted = 0;
		}
		// The first matching branch wins, so music outranks voice and voice outranks sound
		// effects. The volumes come from the merge info, where each is the last track's percent
		// over 100: a musicVolume of 80 becomes 0.8.
		if ((muxInfo.haveOriginAudioOrNot == 1)
				&& (muxInfo.haveBGMusicOrNot == 1)) {
			muxInfo.originalAudioVolume = bgMusicMerge.originAudioVolume;
			muxInfo.bgMusicVolume = bgMusicMerge.volume;
		} else if ((muxInfo.haveOriginAudioOrNot == 1)
				&& (muxInfo.haveBGMusicOrNot == 0)
				&& (muxInfo.haveBGVoiceOrNot == 1)) {
			muxInfo.originalAudioVolume = bgVoiceMerge.originAudioVolume;
			muxInfo.bgVoiceVolume = bgVoiceMerge.volume;
		} else if ((muxInfo.haveOriginAudioOrNot == 1)
				&& (muxInfo.haveBGVoiceOrNot == 0)
				&& (muxInfo.haveFXSoundOrNot == 1)) {
			muxInfo.originalAudioVolume = fxSoundMerge.originAudioVolume;
			muxInfo.fxSoundVolume = fxSoundMerge.volume;
		}

		Logger.logInfo("JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot);
		Logger.logInfo("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
		Logger.logInfo("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
		Logger.logInfo("JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot);
		Logger.logInfo("JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume);
		Logger.logInfo("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
		Logger.logInfo("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
		Logger.logInfo("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);

		Logger.logInfo("JNIMsg", "nativeAudioVideoMux start");

		// This path never asks for a rotated output, unlike muxAudioVideo.
		muxInfo.outputRotateOrNot = 0;

		// /////////////////////////////////////////////////////////////////////////////////
		if (FxConfig.enableAntialias) {
			VolumeManager vm = VolumeManager.getInstance();
			int volumeCnt = vm.getVolumeCount();
			Logger.logInfo("JNIMsg", "volumeCnt =" + volumeCnt);
			if (volumeCnt > 0) {
				Logger.logInfo("JNIMsg", "setMultiVolumeInfo begin");
				vm.applyVolumes(muxInfo);
				Logger.logInfo("JNIMsg", "setMultiVolumeInfo end");
			}
		}
		// /////////////////////////////////////////////////////////////////////////////

		muxInfo.tmpFileDir = GalleryPaths.getTmpDir();
		// Truncated to whole milliseconds: a 12.3456 s project gives 12345.
		muxInfo.TotoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms
		
		if (!VideoCreator.skipIo) {
			// Only queues the mux; the audio is joined later by nativeAudioVideoPostMux in
			// exportVideo.
			VideoMuxer.nativeAudioVideoPreMux(muxInfo); // 准备Mux渲染对列， 等待后续处理
		}
	}

	/**
	 * Runs the export's audio and mux stage. The legacy hardware branch waits for muxReady and
	 * post-muxes the muxInfo prepared earlier. The other branch sets the audio factor, starts
	 * progress polling, demuxes and merges clip audio for full exports, then calls muxAudioVideo.
	 * Both branches end by sending progress 100 and setting muxState to 1.
	 */
	public static void exportVideo(final Context context,
			String galleryFolderPath, String tempPath, int output_frameCnt,
			String outputVideoFilePath) {
		Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry Begin~");
		// The legacy branch needs FxConfig.useLegacy, hardware decoding and a full export; any
		// other combination takes the else branch.
		if (FxConfig.useLegacy && FxConfig.enableHardwareDecode && !fastExportMode) {
			// Exceptions from sleep are swallowed, so the loop has no timeout and only ends once
			// muxReady is true.
			while (!muxReady) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}

			// muxState is cleared before the poller starts; a 1 left from an earlier export would
			// end the new poller at once.
			muxState = 0;
			updateProgress(0, 1);
			startMuxProgressPolling(output_frameCnt);
			Logger.logInfo("JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);
			// The progress-100 and muxState updates after this call rely on it returning only when
			// the post mux has finished.
			VideoMuxer.nativeAudioVideoPostMux(muxInfo);
			updateProgress(100, 1);
			muxState = 1;
			Logger.logInfo("JNIMsg", "nativeAudioVideoMux end");
		} else {
			// Computed before any merge, from the project and fastExportMode alone.
			int audioProcessFactor = computeMuxFactor();
			Logger.logInfo("JNIMsg", "audioProcessFactor = " + audioProcessFactor);

			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
			VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");

			tempFilePaths = new ArrayList<String>();

			muxState = 0;
			updateProgress(0, 1);
			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry FastExportModeIsEnabled:" + fastExportMode);
			if (!fastExportMode) {
				Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry output_frameCnt:"+ output_frameCnt);
				startMuxProgressPolling(output_frameCnt);
			} else {
				// Fast exports estimate the frame total from the first clip's frame rate times its
				// trimmed length, or times the project duration if untrimmed. Example: 30 fps
				// trimmed from 2.0 s to 7.5 s gives 165 frames. A project with no clips throws
				// here.
				MediaClipEntity clipTmp = project.getClipList().get(0);
				if (clipTmp.trimEndTime > clipTmp.trimStartTime) {
					startMuxProgressPolling((int) (Tools.getVideoFPS(clipTmp.path) * (clipTmp.trimEndTime - clipTmp.trimStartTime)));
					Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry output_frameCnt adjusted to " 
							+ (int) (Tools.getVideoFPS(clipTmp.path) * (clipTmp.trimEndTime - clipTmp.trimStartTime)) + "frames");
				} else {
					startMuxProgressPolling((int) (Tools.getVideoFPS(clipTmp.path) * project.getDuration()));
					Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry output_frameCnt adjusted to "
							+ (int) (Tools.getVideoFPS(clipTmp.path) * project.getDuration()) + "frames");
				}
			}

			// 1. prepare merged origin audio
			if (!fastExportMode) {
				// Same demux and origin merge as prepareAudio, without the skipIo checks.
				if (shouldMergeOriginAudio() && !project.isVideosMute) {
					Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~");
					demuxClips(galleryFolderPath, tempPath);
					Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startDemux End~");

					if ((demuxInfo.mediaClipTotalNum > 0)&& !hasNoVideoClip()) {
						Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
						mergeOriginAudio(context, galleryFolderPath, tempPath);
						Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~");
					}
				}
			}

			// 2. mux audio and video together
			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startAvMux Begin~");
			// Merges music, voice and sound effects and runs the native mux; progress 100 is sent
			// only after it returns.
			muxAudioVideo(context, galleryFolderPath, tempPath, output_frameCnt, outputVideoFilePath);
			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry startAvMux End~");
			updateProgress(100, 1);
			// Setting 1 ends the polling thread's loop.
			muxState = 1;

			Logger.logInfo("JNIMsg", "VideoCreator.mainExportEntry End~");
		}
	}

	/**
	 * Returns false when a single music track, or else a single voice track, has zero video volume
	 * and covers the whole project from 0 to at least 0.05 s past its end. Example: in a 30 s
	 * project a music track at 0 to 30.05 s returns false, but one at 0 to 30.0 s does not. With
	 * two or more tracks of a kind, that kind never returns false.
	 */
	public static boolean shouldMergeOriginAudio() {
		int bgMusicNum = project.getMusicList().size();
		Logger.logInfo("JNIMsg", "bgMusicNum = " + bgMusicNum);
		if (bgMusicNum == 1) {
			MusicEntity bgMusic = project.getMusicList().get(0);
			float bgMusicVideoStartTime = bgMusic.gVideoStartTime;
			float bgMusicVideoEndTime = bgMusic.gVideoEndTime;

			if (bgMusic.videoVolume == 0) // 没有原声则不进行混音和Mux
			{
				if ((bgMusicVideoStartTime == 0)
						&& (bgMusicVideoEndTime >= project.getDuration() + 0.05)) {
					return false;
				}
			}
		}

		int bgVoiceNum = project.getVoiceList().size();
		Logger.logInfo("JNIMsg", "bgVoiceNum = " + bgVoiceNum);
		if (bgVoiceNum == 1) {
			VoiceEntity bgVoice = project.getVoiceList().get(0);
			float bgVoiceVideoStartTime = bgVoice.gVideoStartTime;
			float bgVoiceVideoEndTime = bgVoice.gVideoEndTime;

			if (bgVoice.videoVolume == 0) // 没有原声则不进行混音和Mux
			{
				if ((bgVoiceVideoStartTime == 0)
						&& (bgVoiceVideoEndTime >= project.getDuration() + 0.05)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Collects every video clip's path and trim times into parallel string lists in milliseconds
	 * and hands them to nativeAVSplit. Example: a clip trimmed from 1.5 s to 4.25 s adds need-trim
	 * "1", start "1500", end "4250" and real time "2750". Output paths are numbered from 1 in
	 * video-clip order.
	 */
	public static void demuxClips(String galleryFolderPath, String tempPath) {
		demuxInfo = new DemuxedAVInfo();
		demuxInfo.inputMediaClipPath = new ArrayList<String>();
		demuxInfo.outputAudioClipPath = new ArrayList<String>();
		demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();
		demuxInfo.mediaClipTotalNum = 0;
		int videoClipNum = project.getClipList().size();
		demuxInfo.oneMinueBlankAudioPath = GalleryPaths.getBlankAacPath();
		demuxInfo.tmpFileDir = GalleryPaths.getTmpDir();
		demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
		demuxInfo.startTime = new ArrayList<String>();
		demuxInfo.endTime = new ArrayList<String>();
		demuxInfo.vidClipsRealTime = new ArrayList<String>();
		demuxInfo.vidClipsUnCutTime = new ArrayList<String>();
		for (int i = 0; i < videoClipNum; i++) {
			MediaClipEntity clipTmp = project.getClipList().get(i);
			if (clipTmp.type == MediaType.Video) {
				String videoPath = clipTmp.path;
				demuxInfo.mediaClipTotalNum++;
				demuxInfo.inputMediaClipPath.add(videoPath);
				// Both trim points zero means untrimmed: flag "0", zero trim times, and the full
				// duration as real time.
				if ((clipTmp.trimStartTime == 0) && (clipTmp.trimEndTime == 0)) {
					demuxInfo.mediaClipNeedTrim.add("0");
					demuxInfo.startTime.add("0");
					demuxInfo.endTime.add("0");
					int vidCLipsRealTime = (int) (clipTmp.duration * 1000.0);
					demuxInfo.vidClipsRealTime.add(vidCLipsRealTime + "");
					Logger.logInfo("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i + "] = " + vidCLipsRealTime + " ms");
				} else {
					demuxInfo.mediaClipNeedTrim.add("1");
					demuxInfo.startTime.add((int) (clipTmp.trimStartTime * 1000.0) + "");
					demuxInfo.endTime.add((int) (clipTmp.trimEndTime * 1000.0) + "");
					int vidCLipsRealTime = (int) ((clipTmp.trimEndTime - clipTmp.trimStartTime) * 1000.0);
					demuxInfo.vidClipsRealTime.add(vidCLipsRealTime + "");
					Logger.logInfo("JNIMsg", "demux VideoCreator.vidClipsRealTime[" + i + "] = " + vidCLipsRealTime + " ms");
				}
				// The uncut time is always the full clip duration, trimmed or not.
				int vidCLipsUnCutTime2 = (int) (clipTmp.duration * 1000.0);
				demuxInfo.vidClipsUnCutTime.add(vidCLipsUnCutTime2 + "");
			}
		}

		// With no video clip the native split is skipped; demuxInfo then has a zero count and
		// empty output lists, which callers test through mediaClipTotalNum.
		if (demuxInfo.mediaClipTotalNum == 0) {
			return;
		}

		for (int i = 1; i <= demuxInfo.mediaClipTotalNum; i++) {
			// Entry i of the output lists belongs to the i-th video clip, and both the plain and
			// trimmed audio paths are registered as temp files.
			final String outputAudioPath = GalleryPaths.getGalleryRootDir() + i + ".aac";
			demuxInfo.outputAudioClipPath.add(outputAudioPath);
			tempFilePaths.add(outputAudioPath);
			final String outputTrimMeidaPath = GalleryPaths.getGalleryRootDir() + i	+ "_trim.aac";
			demuxInfo.outputTrimMediaClipPath.add(outputTrimMeidaPath);
			tempFilePaths.add(outputTrimMeidaPath);
		}

		demuxInfo.totoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms
		Logger.logInfo("JNIMsg", "dataDemux totoalMergeAudioTime =" + demuxInfo.totoalMergeAudioTime + "ms");

		Logger.logInfo("JNIMsg", "nativeAVSplit start");
		VideoMuxer.nativeAVSplit(demuxInfo);
		Logger.logInfo("JNIMsg", "nativeAVSplit end");
	}

	/**
	 * Describes one input per demuxed audio file, placed at its clip's timeline position,
	 * untrimmed at volume "50", and merges them into a single track. When the project is one video
	 * clip and nothing else, the demuxed file is used as it is and no native merge runs.
	 */
	public static void mergeOriginAudio(Context context,
			String galleryFolderPath, String tempPath) {
		originAudioMerge = new MergeAudioInfo();
		originAudioMerge.inputMediaClipPath = new ArrayList<String>();
		originAudioMerge.mergedAudioClipPath = GalleryPaths.getGalleryRootDir()
				+ "originmerged.aac";

		// One minute blank acc path
		originAudioMerge.oneMinueBlankAudioPath = GalleryPaths
				.getBlankAacPath();
		originAudioMerge.FastExportModeIsEnabled = fastExportMode ? 1 : 0;

		// Number of demuxed audio files; the list loops below use it as their length.
		int ImcNum = demuxInfo.outputAudioClipPath.size();
		for (int i = 0; i < ImcNum; i++) {
			originAudioMerge.inputMediaClipPath
					.add(demuxInfo.outputAudioClipPath.get(i));
		}

		// copy the blank audio from resources if it is missing
		final String testAudioPath = originAudioMerge.oneMinueBlankAudioPath;
		File mmfile = new File(testAudioPath);
		// The blank audio is copied from resources only if missing; on an IOException the partial
		// file is deleted and the merge still goes ahead.
		if (mmfile.exists() == false) {
			try {
				copyTestAudio(context, testAudioPath);
			} catch (IOException e) {
				e.printStackTrace();
				mmfile.delete();
			}
		}

		originAudioMerge.tmpFileDir = GalleryPaths.getTmpDir();

		originAudioMerge.soundedAudioClipTotalNum = ImcNum;
		originAudioMerge.startTime = new ArrayList<String>();
		originAudioMerge.endTime = new ArrayList<String>();
		originAudioMerge.audioClipDuration = new ArrayList<String>();

		// determine the inputclipInfo start time
		for (MediaClipEntity clip : project.getClipList()) {
			String clipPath = clip.path;
			if (clip.type == MediaType.Video) {
				demuxInfo.inputMediaClipPath.add(clipPath);

				originAudioMerge.startTime.add(""
						+ (int) (clip.gVideoClipStartTime * 1000.0));
				originAudioMerge.endTime.add(""
						+ (int) (clip.gVideoClipEndTime * 1000.0));
				originAudioMerge.audioClipDuration.add(""
						+ (int) ((clip.gVideoClipEndTime - clip.gVideoClipStartTime) * 1000.0));
			}
		}

		// no trim
		originAudioMerge.audioTrimOrNot = new ArrayList<String>();
		originAudioMerge.trimStartTime = new ArrayList<String>();
		originAudioMerge.trimEndTime = new ArrayList<String>();
		originAudioMerge.InputMediaClipVol = new ArrayList<String>();

		// Every input is untrimmed and mixed at volume "50".
		for (int i = 0; i < ImcNum; i++) {
			originAudioMerge.audioTrimOrNot.add("0");
			originAudioMerge.trimStartTime.add("0");
			originAudioMerge.trimEndTime.add("0");
			originAudioMerge.InputMediaClipVol.add("50");
		}

		originAudioMerge.totoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms
		Logger.logInfo("JNIMsg", "totoalMergeAudioTime =" + originAudioMerge.totoalMergeAudioTime + "ms");

		int totoalClipnum = project.getClipList().size();
		Logger.logInfo("JNIMsg", "totoalClipnum =" + totoalClipnum);

		// optimization
		if ((ImcNum == 1) && (totoalClipnum == 1)) // only one video no audio
													// merge process
		{
			// The demuxed file was already registered as temp by demuxClips, so nothing is added
			// here.
			originAudioMerge.mergedAudioClipPath = demuxInfo.outputAudioClipPath.get(0);
		} else {
			// Only a real merge registers its output as temp.
			tempFilePaths.add(originAudioMerge.mergedAudioClipPath);
			Logger.logInfo("JNIMsg", "origin audio nativeAudioMerge start");
			originAudioMerge.isOriginAudioMergeOrNot = 1;
			VideoMuxer.nativeAudioMerge(originAudioMerge);
			Logger.logInfo("JNIMsg", "nativeAudioMerge end");
		}
	}

	/**
	 * 没有原声、BGM和BGVoice，或视频静音时，生成空白音频
	 */
	public static void mergeBlankAudio(String galleryFolderPath, String tempPath) {
		// Covers the project timeline with the one-minute blank file. Projects under 60000 ms trim
		// it to the project length; exactly 60000 ms uses the file directly with no merge; longer
		// ones merge the untrimmed 60000 ms clip over the full length. If the native merge returns
		// false, the path is replaced by nativeSetAudioMergePath.
		blankAudioMerge = new MergeAudioInfo();
		blankAudioMerge.inputMediaClipPath = new ArrayList<String>();
		blankAudioMerge.mergedAudioClipPath = GalleryPaths.getGalleryRootDir()
				+ "blankaudiomerged.aac";

		// One minute blank acc path
		blankAudioMerge.oneMinueBlankAudioPath = GalleryPaths
				.getBlankAacPath();
		blankAudioMerge.FastExportModeIsEnabled = fastExportMode ? 1 : 0;

		Logger.logInfo("JNIMsg", "oneMinueBlankAudioPath = " + GalleryPaths.getBlankAacPath());
		// add a blank music
		blankAudioMerge.inputMediaClipPath
				.add(blankAudioMerge.oneMinueBlankAudioPath);

		blankAudioMerge.tmpFileDir = GalleryPaths.getTmpDir();

		blankAudioMerge.soundedAudioClipTotalNum = 1;
		blankAudioMerge.startTime = new ArrayList<String>();
		blankAudioMerge.endTime = new ArrayList<String>();
		blankAudioMerge.audioClipDuration = new ArrayList<String>();

		// determine the inputclipInfo start time
		blankAudioMerge.startTime.add(0 + "");
		blankAudioMerge.endTime.add("" + (int) (project.getDuration() * 1000));

		blankAudioMerge.audioTrimOrNot = new ArrayList<String>();
		blankAudioMerge.trimStartTime = new ArrayList<String>();
		blankAudioMerge.trimEndTime = new ArrayList<String>();
		blankAudioMerge.InputMediaClipVol = new ArrayList<String>();

		blankAudioMerge.InputMediaClipVol.add("50");
		blankAudioMerge.totoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms
		// Example: a 45.5 s project gives 45500 ms, so the blank clip is trimmed to 0 through
		// 45500.
		if (blankAudioMerge.totoalMergeAudioTime < 60000) {
			blankAudioMerge.audioTrimOrNot.add("1");
			blankAudioMerge.trimStartTime.add(0 + "");
			blankAudioMerge.trimEndTime.add(blankAudioMerge.totoalMergeAudioTime	+ "");
			blankAudioMerge.audioClipDuration.add(blankAudioMerge.totoalMergeAudioTime + "");
			Logger.logInfo("JNIMsg", "startBlankAudioMerge start");
			boolean result = VideoMuxer.nativeAudioMerge(blankAudioMerge);
			Logger.logInfo("JNIMsg", "startBlankAudioMerge end");

			// On a failed merge the native side supplies the path that is used instead.
			if (result == false) {
				blankAudioMerge.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.logInfo("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioMerge.mergedAudioClipPath);
			}

			tempFilePaths.add(blankAudioMerge.mergedAudioClipPath);
		} else if (blankAudioMerge.totoalMergeAudioTime == 60000) {
			// The bundled blank file is used directly and is not registered as temp.
			blankAudioMerge.mergedAudioClipPath = blankAudioMerge.inputMediaClipPath.get(0);
		} else {
			blankAudioMerge.audioTrimOrNot.add("0");
			blankAudioMerge.trimStartTime.add("0");
			blankAudioMerge.trimEndTime.add("0");
			blankAudioMerge.audioClipDuration.add("60000");

			Logger.logInfo("JNIMsg", "startBlankAudioMerge start");
			boolean result = VideoMuxer.nativeAudioMerge(blankAudioMerge);
			Logger.logInfo("JNIMsg", "startBlankAudioMerge end");

			if (result == false) {
				blankAudioMerge.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.logInfo("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioMerge.mergedAudioClipPath);
			}

			tempFilePaths.add(blankAudioMerge.mergedAudioClipPath);
		}
		

	}

	/**
	 * Merges every voice-over into one track placed at its timeline times. The list must not be
	 * empty, since element 0 is read. volume and originAudioVolume are overwritten on each pass,
	 * so the last voice's values remain. When one voice fully covers the project from time 0, its
	 * source file is used directly.
	 */
	public static void mergeBgVoice(String galleryFolderPath, String tempPath) {
		bgVoiceMerge = new MergeAudioInfo();
		bgVoiceMerge.inputMediaClipPath = new ArrayList<String>();
		bgVoiceMerge.mergedAudioClipPath = GalleryPaths.getGalleryRootDir()
				+ "BgVoicemerged.aac";

		// One minute blank acc path
		bgVoiceMerge.oneMinueBlankAudioPath = GalleryPaths
				.getBlankAacPath();
		bgVoiceMerge.FastExportModeIsEnabled = fastExportMode ? 1 : 0;

		int ImcNum = project.getVoiceList().size();
		for (int i = 0; i < ImcNum; i++) {
			bgVoiceMerge.inputMediaClipPath.add(project.getVoiceList().get(i).srcPath);
		}

		bgVoiceMerge.tmpFileDir = GalleryPaths.getTmpDir();

		bgVoiceMerge.soundedAudioClipTotalNum = ImcNum;

		VoiceEntity lastBgVoice = project.getVoiceList().get(0);
		// Element 0's voice length in milliseconds, compared with the project length in the
		// passthrough check.
		int musicDuration = (int) (lastBgVoice.voiceDuration * 1000);
		bgVoiceMerge.totoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms

		bgVoiceMerge.startTime = new ArrayList<String>();
		bgVoiceMerge.endTime = new ArrayList<String>();
		bgVoiceMerge.audioClipDuration = new ArrayList<String>();

		bgVoiceMerge.audioTrimOrNot = new ArrayList<String>();
		bgVoiceMerge.trimStartTime = new ArrayList<String>();
		bgVoiceMerge.trimEndTime = new ArrayList<String>();
		bgVoiceMerge.InputMediaClipVol = new ArrayList<String>();

		int inputClipIndex = 0;
		for (VoiceEntity _bgVoice : project.getVoiceList()) {
			Logger.logInfo("JNIMsg", "BgVoiceInfo:the " + (inputClipIndex + 1) + " th voice srcPath =" + _bgVoice.srcPath);
			Logger.logInfo("JNIMsg", "BgVoiceInfo:the " + (inputClipIndex + 1) + " th voice origin audio Volume =" + _bgVoice.videoVolume);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th voice Volume =" + _bgVoice.voiceVolume);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music gVideoStartTime =" + _bgVoice.gVideoStartTime);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music gVideoEndTime =" + _bgVoice.gVideoEndTime);
			Logger.logInfo("JNIMsg", "BgVoiceInfo:the " + (inputClipIndex + 1) + " th voiceDuration =" + _bgVoice.voiceDuration);

			// Percent to fraction, so a voiceVolume of 80 gives 0.8.
			bgVoiceMerge.volume = _bgVoice.voiceVolume * 1.0f / 100.0;
			bgVoiceMerge.originAudioVolume = _bgVoice.videoVolume * 1.0f / 100.0;

			// Span the voice occupies on the timeline, in seconds.
			float voiceDurtmp = _bgVoice.gVideoEndTime - _bgVoice.gVideoStartTime;

			bgVoiceMerge.startTime.add(""
					+ (int) (_bgVoice.gVideoStartTime * 1000)); // 背景音乐相对视频的起止时间
			bgVoiceMerge.endTime.add("" + (int) (_bgVoice.gVideoEndTime * 1000));

			// A voice's own volume is sent only when VolumeManager reports differing volumes;
			// otherwise it gets "50", even if it is the only voice.
			if (VolumeManager.getInstance().hasDiffVolume()) {
				bgVoiceMerge.InputMediaClipVol.add(_bgVoice.voiceVolume + "");
			} else {
				bgVoiceMerge.InputMediaClipVol.add("50"); // original volume
			}

			// voice clips are never trimmed
			_bgVoice.trimStartTime = 0;
			_bgVoice.trimEndTime = 0;
			if ((_bgVoice.trimStartTime == 0) && (_bgVoice.trimEndTime == 0)) {
				// If the timeline span holds the whole voice it plays untrimmed; otherwise it is
				// cut to the span. Example: a 4.2 s voice placed from 5 s to 8 s gets trim end
				// "3000" and duration "4200".
				if (voiceDurtmp >= _bgVoice.voiceDuration) {
					bgVoiceMerge.audioTrimOrNot.add("0");
					bgVoiceMerge.trimStartTime.add("0");
					bgVoiceMerge.trimEndTime.add("0");
					bgVoiceMerge.audioClipDuration.add((int) (_bgVoice.voiceDuration * 1000) + "");
				} else {
					bgVoiceMerge.audioTrimOrNot.add("1");
					bgVoiceMerge.trimStartTime.add("0");
					bgVoiceMerge.trimEndTime.add("" + (int) (voiceDurtmp * 1000));
					Logger.logInfo("JNIMsg", "BgVoiceInfo:the " + (inputClipIndex + 1) + " th voice trimEndTime is adjusted to " + voiceDurtmp);
					bgVoiceMerge.audioClipDuration.add((int) (_bgVoice.voiceDuration * 1000) + "");
				}
			} else {
				bgVoiceMerge.audioTrimOrNot.add("1");
				bgVoiceMerge.trimStartTime.add("" + (int) (_bgVoice.trimStartTime * 1000));
				float trimDurtmp = _bgVoice.trimEndTime - _bgVoice.trimStartTime;
				Logger.logInfo("JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + voiceDurtmp);

				if ((trimDurtmp > voiceDurtmp)
						|| ((trimDurtmp <= voiceDurtmp) && (trimDurtmp + 0.15f) > voiceDurtmp)) {
					Logger.logInfo("JNIMsg", "BgVoiceInfo:the " + (inputClipIndex + 1) + " th voice trimEndTime is adjusted to " + (_bgVoice.trimStartTime + voiceDurtmp));
					bgVoiceMerge.trimEndTime.add("" + (int) (FloatRounder.round(_bgVoice.trimStartTime + voiceDurtmp, 3, 4) * 1000));
				} else {
					bgVoiceMerge.trimEndTime.add("" + (int) (_bgVoice.trimEndTime * 1000));
				}

				bgVoiceMerge.audioClipDuration.add((int) (_bgVoice.voiceDuration * 1000) + "");
			}
			inputClipIndex++;
		}

		// optimization
		if ((ImcNum == 1)
				&& (lastBgVoice.trimStartTime == 0)
				&& ((lastBgVoice.trimEndTime == 0) || (lastBgVoice.trimEndTime == lastBgVoice.voiceDuration))
				&& (musicDuration >= bgVoiceMerge.totoalMergeAudioTime)
				&& (lastBgVoice.gVideoStartTime == 0)
				&& (lastBgVoice.gVideoEndTime >= project.getDuration())) {
			// Passthrough: the source file is used as it is and, not being created here, is not
			// registered as temp.
			bgVoiceMerge.mergedAudioClipPath = bgVoiceMerge.inputMediaClipPath.get(0);
		} else {
			Logger.logInfo("JNIMsg", "bg voice -> nativeAudioMerge start");
			boolean result = VideoMuxer.nativeAudioMerge(bgVoiceMerge);
			Logger.logInfo("JNIMsg", "bg voice -> nativeAudioMerge end");

			// On a failed merge the native side supplies the path that is used instead.
			if (result == false) {
				bgVoiceMerge.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.logInfo("JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to "	+ bgVoiceMerge.mergedAudioClipPath);
			}

			tempFilePaths.add(bgVoiceMerge.mergedAudioClipPath);
		}
	}

	/**
	 * Merges every background music track into one track placed at its timeline times, keeping
	 * user trims. The list must not be empty, since element 0 is read, and the last track's
	 * volumes remain in volume and originAudioVolume. A single full-length track starting at 0 is
	 * passed through unmerged unless the project has no video and its volume is not 50.
	 */
	public static void mergeBgMusic(String galleryFolderPath, String tempPath) {
		bgMusicMerge = new MergeAudioInfo();
		bgMusicMerge.inputMediaClipPath = new ArrayList<String>();
		bgMusicMerge.mergedAudioClipPath = GalleryPaths.getGalleryRootDir()
				+ "BgMusicmerged.aac";

		// One minute blank acc path
		bgMusicMerge.oneMinueBlankAudioPath = GalleryPaths
				.getBlankAacPath();
		bgMusicMerge.FastExportModeIsEnabled = fastExportMode ? 1 : 0;

		int ImcNum = project.getMusicList().size();
		for (int i = 0; i < ImcNum; i++) {
			bgMusicMerge.inputMediaClipPath.add(project.getMusicList().get(i).srcPath);
		}

		bgMusicMerge.tmpFileDir = GalleryPaths.getTmpDir();

		bgMusicMerge.soundedAudioClipTotalNum = ImcNum;

		MusicEntity lastBgMusic = project.getMusicList().get(0);
		int musicDuration = (int) (lastBgMusic.musicDuration * 1000);
		bgMusicMerge.totoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms

		bgMusicMerge.startTime = new ArrayList<String>();
		bgMusicMerge.endTime = new ArrayList<String>();
		bgMusicMerge.audioClipDuration = new ArrayList<String>();

		bgMusicMerge.audioTrimOrNot = new ArrayList<String>();
		bgMusicMerge.trimStartTime = new ArrayList<String>();
		bgMusicMerge.trimEndTime = new ArrayList<String>();
		bgMusicMerge.InputMediaClipVol = new ArrayList<String>();

		int inputClipIndex = 0;
		for (MusicEntity _bgMusic : project.getMusicList()) {
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music srcPath =" + _bgMusic.srcPath);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music origin audio Volume =" + _bgMusic.videoVolume);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music Volume =" + _bgMusic.musicVolume);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music trimStartTime =" + _bgMusic.trimStartTime);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music trimEndTime =" + _bgMusic.trimEndTime);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music gVideoStartTime =" + _bgMusic.gVideoStartTime);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music gVideoEndTime =" + _bgMusic.gVideoEndTime);
			Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music musicDuration =" + _bgMusic.musicDuration);

			bgMusicMerge.volume = _bgMusic.musicVolume * 1.0f / 100.0;
			bgMusicMerge.originAudioVolume = _bgMusic.videoVolume * 1.0f / 100.0;

			float musicDurtmp = _bgMusic.gVideoEndTime - _bgMusic.gVideoStartTime;

			bgMusicMerge.startTime.add(""
					+ (int) (_bgMusic.gVideoStartTime * 1000)); // 背景音乐相对视频的起止时间
			bgMusicMerge.endTime.add("" + (int) (_bgMusic.gVideoEndTime * 1000));

			// A lone track, or tracks with differing volumes, keep their own musicVolume; several
			// tracks otherwise all get "50".
			if ((ImcNum == 1) || (VolumeManager.getInstance().hasDiffVolume())) {
				bgMusicMerge.InputMediaClipVol.add(_bgMusic.musicVolume + "");
			} else {
				bgMusicMerge.InputMediaClipVol.add("50"); // 若有多个bgmusic，则都采用50
			}

			// Without a user trim the track plays whole if the span holds it, else it is cut to
			// the span's length from its start.
			if ((_bgMusic.trimStartTime == 0) && (_bgMusic.trimEndTime == 0)) {
				if (musicDurtmp >= _bgMusic.musicDuration) {
					bgMusicMerge.audioTrimOrNot.add("0");
					bgMusicMerge.trimStartTime.add("0");
					bgMusicMerge.trimEndTime.add("0");
					bgMusicMerge.audioClipDuration.add((int) (_bgMusic.musicDuration * 1000) + "");
				} else {
					bgMusicMerge.audioTrimOrNot.add("1");
					bgMusicMerge.trimStartTime.add("0");
					bgMusicMerge.trimEndTime.add("" + (int) (musicDurtmp * 1000));
					Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music trimEndTime is adjusted to " + musicDurtmp);
					bgMusicMerge.audioClipDuration.add((int) (_bgMusic.musicDuration * 1000) + "");
				}
			} else {
				// With a user trim, the end is replaced by trimStart plus the timeline span
				// whenever the trim length plus 0.15 s exceeds the span. Example: a 10 s to 20 s
				// trim placed over 10.1 s gives 10.15 > 10.1, so the end becomes about 20100 ms; a
				// 15 s to 25 s trim over a 20 s span keeps 25000.
				bgMusicMerge.audioTrimOrNot.add("1");
				bgMusicMerge.trimStartTime.add("" + (int) (_bgMusic.trimStartTime * 1000));
				float trimDurtmp = _bgMusic.trimEndTime - _bgMusic.trimStartTime;
				Logger.logInfo("JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + musicDurtmp);

				if ((trimDurtmp > musicDurtmp)
						|| ((trimDurtmp <= musicDurtmp) && (trimDurtmp + 0.15f) > musicDurtmp)) {
					Logger.logInfo("JNIMsg", "BgMusicInfo:the " + (inputClipIndex + 1) + " th music trimEndTime is adjusted to " + (_bgMusic.trimStartTime + musicDurtmp + 0.0005f));
					bgMusicMerge.trimEndTime.add("" + (int) (FloatRounder.round(_bgMusic.trimStartTime + musicDurtmp, 3, 4) * 1000));
				} else {
					bgMusicMerge.trimEndTime.add("" + (int) (_bgMusic.trimEndTime * 1000));
				}

				bgMusicMerge.audioClipDuration.add((int) (_bgMusic.musicDuration * 1000) + "");
			}
			inputClipIndex++;
		}

		// optimization
		if ((ImcNum == 1)
				&& (lastBgMusic.trimStartTime == 0)
				&& ((lastBgMusic.trimEndTime == 0) || (lastBgMusic.trimEndTime == lastBgMusic.musicDuration))
				&& (musicDuration >= bgMusicMerge.totoalMergeAudioTime)
				&& (lastBgMusic.gVideoStartTime == 0)
				&& (lastBgMusic.gVideoEndTime >= project.getDuration())
				&& (!hasNoVideoClip() || (hasNoVideoClip() && (lastBgMusic.musicVolume == 50)))) {
			// The hasNoVideoClip calls in the condition also refresh maxVideoArea.
			bgMusicMerge.mergedAudioClipPath = bgMusicMerge.inputMediaClipPath.get(0);
		} else {
			Logger.logInfo("JNIMsg", "bg music -> nativeAudioMerge start");
			boolean result = VideoMuxer.nativeAudioMerge(bgMusicMerge);
			Logger.logInfo("JNIMsg", "bg music -> nativeAudioMerge end");

			// On a failed merge the native side supplies the path that is used instead.
			if (result == false) {
				bgMusicMerge.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.logInfo("JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to "	+ bgMusicMerge.mergedAudioClipPath);
			}

			tempFilePaths.add(bgMusicMerge.mergedAudioClipPath);
		}
	}

	/**
	 * Merges every sound effect into one track on the same rules as background music. Passthrough
	 * of a single full-length effect always needs soundVolume 50, with or without video, and the
	 * list must not be empty.
	 */
	public static void mergeFxSound(String galleryFolderPath, String tempPath) {
		fxSoundMerge = new MergeAudioInfo();
		fxSoundMerge.inputMediaClipPath = new ArrayList<String>();
		fxSoundMerge.mergedAudioClipPath = GalleryPaths.getGalleryRootDir()
				+ "FXSoundMerged.aac";

		// One minute blank acc path
		fxSoundMerge.oneMinueBlankAudioPath = GalleryPaths
				.getBlankAacPath();
		fxSoundMerge.FastExportModeIsEnabled = fastExportMode ? 1 : 0;

		int ImcNum = project.getSoundList().size();
		for (int i = 0; i < ImcNum; i++) {
			fxSoundMerge.inputMediaClipPath.add(project.getSoundList().get(i).srcPath);
		}

		fxSoundMerge.tmpFileDir = GalleryPaths.getTmpDir();

		fxSoundMerge.soundedAudioClipTotalNum = ImcNum;

		SoundEntity2 lastFxSound = project.getSoundList().get(0);
		int musicDuration = (int) (lastFxSound.soundDuration * 1000);
		fxSoundMerge.totoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms

		fxSoundMerge.startTime = new ArrayList<String>();
		fxSoundMerge.endTime = new ArrayList<String>();
		fxSoundMerge.audioClipDuration = new ArrayList<String>();

		fxSoundMerge.audioTrimOrNot = new ArrayList<String>();
		fxSoundMerge.trimStartTime = new ArrayList<String>();
		fxSoundMerge.trimEndTime = new ArrayList<String>();
		fxSoundMerge.InputMediaClipVol = new ArrayList<String>();

		int inputClipIndex = 0;
		for (SoundEntity2 _fxSound : project.getSoundList()) {
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound srcPath =" + _fxSound.srcPath);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound origin audio Volume =" + _fxSound.videoVolume);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound Volume =" + _fxSound.soundVolume);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound trimStartTime =" + _fxSound.trimStartTime);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound trimEndTime =" + _fxSound.trimEndTime);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound gVideoStartTime =" + _fxSound.gVideoStartTime);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound gVideoEndTime =" + _fxSound.gVideoEndTime);
			Logger.logInfo("JNIMsg", "FxSound:the " + (inputClipIndex + 1) + " th FxSound musicDuration =" + _fxSound.soundDuration);

			fxSoundMerge.volume = _fxSound.soundVolume * 1.0f / 100.0;
			fxSoundMerge.originAudioVolume = _fxSound.videoVolume * 1.0f / 100.0;

			float soundDurtmp = _fxSound.gVideoEndTime - _fxSound.gVideoStartTime;

			fxSoundMerge.startTime.add(""
					+ (int) (_fxSound.gVideoStartTime * 1000)); // 音效相对视频的起止时间
			fxSoundMerge.endTime.add("" + (int) (_fxSound.gVideoEndTime * 1000));

			// A lone effect, or effects with differing volumes, keep their own soundVolume;
			// otherwise each gets "50".
			if ((ImcNum == 1) || (VolumeManager.getInstance().hasDiffVolume())) {
				fxSoundMerge.InputMediaClipVol.add(_fxSound.soundVolume + "");
			} else {
				fxSoundMerge.InputMediaClipVol.add("50"); // 若有多个音效，则都采用50
			}

			if ((_fxSound.trimStartTime == 0) && (_fxSound.trimEndTime == 0)) {
				Logger.logInfo("JNIMsg", "soundDurtmp = " + soundDurtmp + " FxSound.soundDuration = " + _fxSound.soundDuration);
				if (soundDurtmp >= _fxSound.soundDuration) {
					fxSoundMerge.audioTrimOrNot.add("0");
					fxSoundMerge.trimStartTime.add("0");
					fxSoundMerge.trimEndTime.add("0");
					fxSoundMerge.audioClipDuration.add((int) (_fxSound.soundDuration * 1000) + "");
				} else {
					fxSoundMerge.audioTrimOrNot.add("1");
					fxSoundMerge.trimStartTime.add("0");
					fxSoundMerge.trimEndTime.add("" + (int) (soundDurtmp * 1000));
					Logger.logInfo("JNIMsg", "FXSoundMerge:the " + (inputClipIndex + 1)	+ " th fx sound trimEndTime is adjusted to " + soundDurtmp);
					fxSoundMerge.audioClipDuration.add((int) (_fxSound.soundDuration * 1000) + "");
				}
			} else {
				fxSoundMerge.audioTrimOrNot.add("1");
				fxSoundMerge.trimStartTime.add("" + (int) (_fxSound.trimStartTime * 1000));
				float trimDurtmp = _fxSound.trimEndTime - _fxSound.trimStartTime;
				Logger.logInfo("JNIMsg", "trimDurtmp =" + trimDurtmp + " soundDurtmp = " + soundDurtmp);

				// The same 0.15 s tolerance as for music: if the trim length plus 0.15 s exceeds
				// the timeline span, the end becomes trimStart plus the span.
				if ((trimDurtmp > soundDurtmp)
						|| ((trimDurtmp <= soundDurtmp) && (trimDurtmp + 0.15f) > soundDurtmp)) {
					Logger.logInfo("JNIMsg", "FxSoundInfo:the " + (inputClipIndex + 1) + " th sound trimEndTime is adjusted to " + (_fxSound.trimStartTime + soundDurtmp + 0.0005f));
					fxSoundMerge.trimEndTime.add("" + (int) (FloatRounder.round(_fxSound.trimStartTime + soundDurtmp, 3, 4) * 1000));
				} else {
					fxSoundMerge.trimEndTime.add("" + (int) (_fxSound.trimEndTime * 1000));
				}

				fxSoundMerge.audioClipDuration.add((int) (_fxSound.soundDuration * 1000) + "");
			}
			inputClipIndex++;
		}

		// optimization
		if ((ImcNum == 1)
				&& (lastFxSound.trimStartTime == 0)
				&& ((lastFxSound.trimEndTime == 0) || (lastFxSound.trimEndTime == lastFxSound.soundDuration))
				&& (musicDuration >= fxSoundMerge.totoalMergeAudioTime)
				&& (lastFxSound.gVideoStartTime == 0)
				&& (lastFxSound.gVideoEndTime >= project.getDuration()
				&& (lastFxSound.soundVolume == 50))) {
			// The source effect file is used directly and not registered as temp.
			fxSoundMerge.mergedAudioClipPath = fxSoundMerge.inputMediaClipPath.get(0);
		} else {
			Logger.logInfo("JNIMsg", "fx sound -> nativeAudioMerge start");
			boolean result = VideoMuxer.nativeAudioMerge(fxSoundMerge);
			Logger.logInfo("JNIMsg", "fx sound -> nativeAudioMerge end");

			if (result == false) {
				fxSoundMerge.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.logInfo("JNIMsg", "FXSoundMerge mergedAudioClipPath Changed to "	+ fxSoundMerge.mergedAudioClipPath);
			}

			tempFilePaths.add(fxSoundMerge.mergedAudioClipPath);
		}
	}

	/**
	 * Final step of the non-legacy export. It builds muxInfo, merges the music, voice and
	 * sound-effect tracks, sets presence flags and volumes, and calls nativeAudioVideoMux. In a
	 * full export it reads demuxInfo and originAudioMerge, so exportVideo's demux and origin merge
	 * must run first.
	 */
	public static void muxAudioVideo(Context context,
			String galleryFolderPath, String tempPath, int output_frameCnt,
			String outputVideoFilePath) {

		// *** 1. PrepareMuxer Info

		// added AudioVideoMux Info
		muxInfo = new AudioVideoMuxInfo();
		muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
		muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiEndTime = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<String>();
		muxInfo.BGMusicMultiVolume = new ArrayList<String>();
		muxInfo.BGVoiceMultiVolume = new ArrayList<String>();
		muxInfo.FXSoundMultiVolume = new ArrayList<String>();

		muxInfo.tmpFileDir = GalleryPaths.getTmpDir();
		muxInfo.videoEncodeType = FxConfig.cacheLevel;
		// videoClipPath
		final String videoClipPath = tempPath;
		// A full export muxes the rendered file at tempPath. A fast export muxes the first clip's
		// own file with its trim times in milliseconds, for example 2.5 s to 8 s giving 2500 and
		// 8000, and writes the trimmed copy to the temp directory under the source's extension.
		if (!fastExportMode) {
			tempFilePaths.add(videoClipPath);
			muxInfo.videoClipPath = videoClipPath;
		} else {
			muxInfo.videoClipPath = project.getClipList().get(0).path;
			Logger.logInfo("JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath);

			muxInfo.trimStartTime = (int) (((project.getClipList().get(0)).trimStartTime) * 1000); // ms
			Logger.logInfo("NEW_TRIM_EDBUG", "trimStartTime:"
					+ (project.getClipList().get(0)).trimStartTime
					+ ",data.trimStartTime:" + muxInfo.trimStartTime);
			muxInfo.trimEndTime = (int) ((project.getClipList().get(0)).trimEndTime * 1000); // ms
			Logger.logInfo("JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime + "ms");
			Logger.logInfo("JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime + "ms");
			muxInfo.trimVideoClipPath = GalleryPaths.getTmpDir() + "trimVideoClip." + FileUtil.getExtension(muxInfo.videoClipPath);
			Logger.logInfo("JNIMsg", "data.trimVideoClipPath = "+ muxInfo.trimVideoClipPath);
			tempFilePaths.add(muxInfo.trimVideoClipPath);
		}

		// outputFilePath
		muxInfo.outputFilePath = galleryFolderPath + GalleryPaths.getMomentsFileName(context, ".mp4");
		// originalAudioPath
		if (!fastExportMode) {
			// Fast exports set no origin path here, because no origin merge was run.
			if (shouldMergeOriginAudio() && !project.isVideosMute
					&& (demuxInfo.mediaClipTotalNum > 0)) {
				muxInfo.originalAudioPath = originAudioMerge.mergedAudioClipPath;
			}
		}

		// bgMusicPath
		muxInfo.haveBGMusicOrNot = 0;
		muxInfo.haveBGVoiceOrNot = 0;
		muxInfo.haveFXSoundOrNot = 0;
		if (project.getMusicList().size() > 0) {
			muxInfo.haveBGMusicOrNot = 1;
			Logger.logInfo("JNIMsg", "startBgMusicMerge begin");
			mergeBgMusic(galleryFolderPath, videoClipPath);
			muxInfo.bgMusicPath = bgMusicMerge.mergedAudioClipPath;
		}
		// bgVoicePath
		int bgVoiceNum = project.getVoiceList().size();
		Logger.logInfo("JNIMsg", "VoiceNum =  " + bgVoiceNum);
		muxInfo.haveBGVoiceOrNot = 0;
		if (bgVoiceNum > 0) {
			muxInfo.haveBGVoiceOrNot = 1;
			mergeBgVoice(galleryFolderPath, videoClipPath);
			muxInfo.bgVoicePath = bgVoiceMerge.mergedAudioClipPath;
		}

		// fxSound
		int fxSoundNum = project.getSoundList().size();
		Logger.logInfo("JNIMsg", "FXSoundNum =  " + fxSoundNum);
		if (fxSoundNum > 0) {
			muxInfo.haveFXSoundOrNot = 1;
			mergeFxSound(galleryFolderPath, videoClipPath);
			muxInfo.fxSoundPath = fxSoundMerge.mergedAudioClipPath;
		} // end if fxsound >0

		// Fast exports always mark origin audio as present, and the blank fill below is skipped
		// for them.
		if (!fastExportMode) {
			if (shouldMergeOriginAudio() && !project.isVideosMute) {
				if (demuxInfo.mediaClipTotalNum > 0) {
					muxInfo.haveOriginAudioOrNot = 1;
				} else {
					muxInfo.haveOriginAudioOrNot = 0;
				}
			} else {
				muxInfo.haveOriginAudioOrNot = 1;
			}
		} else {
			muxInfo.haveOriginAudioOrNot = 1;
		}

		// Same precedence as in the legacy builder: muted videos always get blank audio, and so do
		// full exports with no origin, music or voice track.
		if ((!fastExportMode)
				&& (((muxInfo.haveOriginAudioOrNot == 0) && (muxInfo.haveBGMusicOrNot == 0) && (muxInfo.haveBGVoiceOrNot == 0)) || project.isVideosMute)) {
			mergeBlankAudio(galleryFolderPath, videoClipPath);
			muxInfo.originalAudioPath = blankAudioMerge.mergedAudioClipPath; // 不直接指向test.aac，有专门的merge空白音频
			// mergedAudioClipPath
			muxInfo.haveOriginAudioOrNot = 1;
		}
		Logger.logInfo("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
		VideoCreator.outputFilePath = muxInfo.outputFilePath;

		// 3.initial four volume variables to default:1.0
		muxInfo.originalAudioVolume = 1.0;
		muxInfo.bgMusicVolume = 1.0;
		muxInfo.bgVoiceVolume = 1.0;
		muxInfo.fxSoundVolume = 1.0;

		// 3.2 correct the volume for different occasion:corresponding with
		// front
		// client
		if (project.isVideosMute) {
			// mute
			muxInfo.isVideoMuted = 1;
		} else {
			muxInfo.isVideoMuted = 0;
		}
		// The first matching branch wins: music volumes over voice over sound effects; with none
		// of these, all four volumes stay at 1.0.
		if ((muxInfo.haveOriginAudioOrNot == 1)
				&& (muxInfo.haveBGMusicOrNot == 1)) {
			muxInfo.originalAudioVolume = bgMusicMerge.originAudioVolume;
			muxInfo.bgMusicVolume = bgMusicMerge.volume;
		} else if ((muxInfo.haveOriginAudioOrNot == 1)
				&& (muxInfo.haveBGMusicOrNot == 0)
				&& (muxInfo.haveBGVoiceOrNot == 1)) {
			muxInfo.originalAudioVolume = bgVoiceMerge.originAudioVolume;
			muxInfo.bgVoiceVolume = bgVoiceMerge.volume;
		} else if ((muxInfo.haveOriginAudioOrNot == 1)
				&& (muxInfo.haveBGVoiceOrNot == 0)
				&& (muxInfo.haveFXSoundOrNot == 1)) {
			muxInfo.originalAudioVolume = fxSoundMerge.originAudioVolume;
			muxInfo.fxSoundVolume = fxSoundMerge.volume;
		}

		Logger.logInfo("JNIMsg", "haveOriginAudioOrNot = "	+ muxInfo.haveOriginAudioOrNot);
		Logger.logInfo("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
		Logger.logInfo("JNIMsg", "haveBGVoiceOrNot = "	+ muxInfo.haveBGVoiceOrNot);
		Logger.logInfo("JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot);
		Logger.logInfo("JNIMsg", "originalAudioVolume = "+ muxInfo.originalAudioVolume);
		Logger.logInfo("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
		Logger.logInfo("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
		Logger.logInfo("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);

		Logger.logInfo("JNIMsg", "nativeAudioVideoMux start");
		// Rotation is requested only outside the legacy path and only when FxRender.outputRotate
		// is set.
		if (FxRender.outputRotate && FxConfig.useLegacy == false) {
			muxInfo.outputRotateOrNot = 1;
		} else {
			muxInfo.outputRotateOrNot = 0;
		}

		// /////////////////////////////////////////////////////////////////////////////////
		if (FxConfig.enableAntialias) {
			VolumeManager vm = VolumeManager.getInstance();
			int volumeCnt = vm.getVolumeCount();
			Logger.logInfo("JNIMsg", "volumeCnt =" + volumeCnt);
			if (volumeCnt > 0) {
				Logger.logInfo("JNIMsg", "setMultiVolumeInfo begin");
				vm.applyVolumes(muxInfo);
				Logger.logInfo("JNIMsg", "setMultiVolumeInfo end");
			}	
		}
		// /////////////////////////////////////////////////////////////////////////////

		muxInfo.tmpFileDir = GalleryPaths.getTmpDir();
		// Truncated to whole milliseconds, as in the legacy builder.
		muxInfo.TotoalMergeAudioTime = (int) (project.getDuration() * 1000); // ms
		Logger.logInfo("JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);
		VideoMuxer.nativeAudioVideoMux(muxInfo);
		Logger.logInfo("JNIMsg", "nativeAudioVideoMux end");
	}

	/**
	 * Sends the UI handler a Message with "state" and "progress" in its Bundle. what is 23 for
	 * progress 100 with state 1 and 21 for everything else. Nothing happens while progressHandler
	 * is null.
	 */
	public static void updateProgress(int progress, int state) {
		if (progressHandler != null) {
			Logger.logInfo("VideoCreator", "updateProgress progress:" + progress);
			Message msg = new Message();
			Bundle b = new Bundle();
			// Only the 100 and state 1 pair selects the completion code; 100 with any other state
			// still sends 21.
			if (progress == 100 && 1 == state) {
				msg.what = 23;
			} else {
				msg.what = 21;
			}
			b.putInt("state", state);
			b.putInt("progress", progress);
			msg.setData(b);
			progressHandler.sendMessage(msg);
			if (FxConfig.isSaveEnabled(VideoEditorApplication.getInstance()) || FxConfig.hasPermission(VideoEditorApplication.getInstance())) {
				// The percentage goes out as msg.what, so progress 0 also restarts the log
				// handler's timer.
				progressLogHandler.sendEmptyMessage(progress);
			}
		}
	}

	/**
	 * Starts a background thread that reads the native running count every 200 ms and treats it as
	 * frames done out of output_frameCnt. Only counts strictly between 0 and the total are
	 * forwarded, so 0 and 100 come from exportVideo. Example: 450 of 1500 frames gives progress
	 * 30. A total of 0 never passes the check, so nothing is divided by it.
	 */
	public static void startMuxProgressPolling(final int output_frameCnt) {
		Logger.logInfo("VideoCreator", "VideoCreator.updateMuxUI begin ~ output_frameCnt:" + output_frameCnt);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A handler that is null when the thread starts makes it exit without polling.
					if (progressHandler != null) {
						// The loop ends only when exportVideo sets muxState to 1, or when an
						// exception such as an interrupt during sleep ends the thread.
						while (muxState != 1) {
							int mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
							Logger.logInfo("JNIMsg", "VideoCreator.updateMuxUI mProgress:" + mProgress + " output_frameCnt:" + output_frameCnt);
							if (mProgress > 0 && mProgress < output_frameCnt) {
								updateProgress((int) ((mProgress * 100) / output_frameCnt), 1);
							}
							Thread.sleep(200);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Call this before any export method; the handler may be null, in which case no progress is
	 * reported.
	 */
	public static void init(MediaDatabase2 mediaDB, Handler handler) {
		project = mediaDB;
		progressHandler = handler;
	}
}
