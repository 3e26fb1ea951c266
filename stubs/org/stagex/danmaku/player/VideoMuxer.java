// Stand-in for the muxer library's native VideoMuxer: splits, joins and muxes tracks with android.media.MediaExtractor/MediaMuxer.
// No re-encoding: audio is not mixed or re-levelled (volumes ignored), joined clips must share one codec, and the mux takes one
// audio source (background music, else original audio, else voice, else sound effects). Outputs are MP4 whatever their extension.
package org.stagex.danmaku.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoMuxer {
    private static volatile int progress;
    private static volatile boolean abort;
    private static String blankAudioPath;

    /** Tunes the native audio resampler; nothing to tune here. */
    public static void nativeSetAudioProcessFactor(int factor) {
    }

    /** Writes the audio of each clip (trimmed when asked) to outputAudioClipPath. */
    public static void nativeAVSplit(DemuxedAVInfo info) {
        abort = false;
        for (int i = 0; i < info.mediaClipTotalNum && !abort; i++) {
            boolean trim = "1".equals(info.mediaClipNeedTrim.get(i));
            long from = trim ? Long.parseLong(info.startTime.get(i)) * 1000 : 0;
            long to = trim ? Long.parseLong(info.endTime.get(i)) * 1000 : Long.MAX_VALUE;
            MediaMuxer muxer = null;
            try {
                MediaExtractor a = open(info.inputMediaClipPath.get(i), "audio/");
                muxer = new MediaMuxer(info.outputAudioClipPath.get(i), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int track = muxer.addTrack(a.getTrackFormat(a.getSampleTrackIndex()));
                muxer.start();
                copy(a, muxer, track, from, to, 0, false);
                muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (muxer != null) {
                    muxer.release();
                }
            }
        }
    }

    /** Joins the audio of inputMediaClipPath one after another (trimmed when asked), up to totoalMergeAudioTime ms. */
    public static boolean nativeAudioMerge(MergeAudioInfo info) {
        abort = false;
        blankAudioPath = info.oneMinueBlankAudioPath;
        long limit = info.totoalMergeAudioTime > 0 ? info.totoalMergeAudioTime * 1000L : Long.MAX_VALUE;
        MediaMuxer muxer = null;
        try {
            long offset = 0;
            int track = -1;
            for (int i = 0; i < info.inputMediaClipPath.size() && offset < limit && !abort; i++) {
                boolean trim = info.audioTrimOrNot != null && "1".equals(info.audioTrimOrNot.get(i));
                long from = trim ? Long.parseLong(info.trimStartTime.get(i)) * 1000 : 0;
                long to = trim && !"0".equals(info.trimEndTime.get(i)) ? Long.parseLong(info.trimEndTime.get(i)) * 1000 : Long.MAX_VALUE;
                MediaExtractor a = open(info.inputMediaClipPath.get(i), "audio/");
                if (muxer == null) {
                    muxer = new MediaMuxer(info.mergedAudioClipPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    track = muxer.addTrack(a.getTrackFormat(a.getSampleTrackIndex()));
                    muxer.start();
                }
                offset = copy(a, muxer, track, from, Math.min(to, from + limit - offset), offset, false);
            }
            muxer.stop();
            return !abort;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /** The audio to use after a failed merge: the blank (silent) audio of that merge. */
    public static String nativeSetAudioMergePath() {
        return blankAudioPath;
    }

    /** The mux runs as a whole in nativeAudioVideoPostMux. */
    public static void nativeAudioVideoPreMux(AudioVideoMuxInfo info) {
    }

    public static void nativeAudioVideoPostMux(AudioVideoMuxInfo info) {
        nativeAudioVideoMux(info);
    }

    /** Writes the video of videoClipPath (trimmed when trimEndTime is set) with one audio source to outputFilePath. */
    public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
        abort = false;
        progress = 0;
        String audio = info.haveBGMusicOrNot == 1 ? info.bgMusicPath
                : info.haveOriginAudioOrNot == 1 ? info.originalAudioPath
                : info.haveBGVoiceOrNot == 1 ? info.bgVoicePath
                : info.haveFXSoundOrNot == 1 ? info.fxSoundPath : null;
        MediaMuxer muxer = null;
        try {
            MediaExtractor v = open(info.videoClipPath, "video/");
            MediaExtractor a = audio == null ? null : open(audio, "audio/");
            muxer = new MediaMuxer(info.outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat vf = v.getTrackFormat(v.getSampleTrackIndex());
            if (vf.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(vf.getInteger(MediaFormat.KEY_ROTATION));
            }
            int vt = muxer.addTrack(vf);
            int at = a == null ? -1 : muxer.addTrack(a.getTrackFormat(a.getSampleTrackIndex()));
            muxer.start();
            long to = info.trimEndTime > 0 ? info.trimEndTime * 1000L : Long.MAX_VALUE;
            long end = copy(v, muxer, vt, info.trimStartTime * 1000L, to, 0, true);
            if (a != null) {
                copy(a, muxer, at, 0, end, 0, false);
            }
            muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /** Video frames written so far by the running mux. */
    public static int nativeGetTranscodingRunningInfo() {
        return progress;
    }

    public static void nativeAbortTranscodingRunningInfo() {
        abort = true;
    }

    private static MediaExtractor open(String path, String mimePrefix) throws IOException {
        MediaExtractor ex = new MediaExtractor();
        ex.setDataSource(path);
        for (int i = 0; i < ex.getTrackCount(); i++) {
            if (ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                ex.selectTrack(i);
                return ex;
            }
        }
        ex.release();
        throw new IOException("no " + mimePrefix + " track in " + path);
    }

    /** Copies the samples from fromUs (from the sync sample before it) to toUs, shifted to start at offsetUs; returns where the next sample would go. */
    private static long copy(MediaExtractor ex, MediaMuxer muxer, int track, long fromUs, long toUs, long offsetUs, boolean countFrames) {
        ByteBuffer buf = ByteBuffer.allocate(4 << 20);
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        if (fromUs > 0) {
            ex.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        long base = -1, last = offsetUs, step = 0;
        while (!abort && (bi.size = ex.readSampleData(buf, 0)) >= 0 && ex.getSampleTime() <= toUs) {
            if (base < 0) {
                base = ex.getSampleTime();
            }
            long pts = offsetUs + ex.getSampleTime() - base;
            step = pts > last ? pts - last : step;
            last = Math.max(last, pts);
            bi.offset = 0;
            bi.presentationTimeUs = pts;
            bi.flags = (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buf, bi);
            if (countFrames) {
                progress++;
            }
            ex.advance();
        }
        ex.release();
        return last + step;
    }
}
