// Stand-in for the muxer library's native VideoMuxer: splits, joins and muxes tracks. The audio joins and the final mux run on
// jcodec: audio files of ADTS AAC frames are joined frame by frame, and the mux copies the H.264 video track of videoClipPath
// with the ADTS AAC of one audio source (background music, else original audio, else voice, else sound effects) into an MP4,
// and the split writes the AAC track of each MP4 clip as ADTS frames. No re-encoding: audio is not mixed or re-levelled
// (volumes ignored). Outputs are MP4 (mux) or ADTS (split, joins) whatever their extension.
package org.stagex.danmaku.player;

import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoMuxer {
    private static volatile int progress;
    private static volatile boolean abort;
    private static String blankAudioPath;

    /** Tunes the native audio resampler; nothing to tune here. */
    public static void nativeSetAudioProcessFactor(int factor) {
    }

    /** Writes the AAC audio of each clip (trimmed when asked) to outputAudioClipPath as ADTS frames. */
    public static void nativeAVSplit(DemuxedAVInfo info) {
        abort = false;
        for (int i = 0; i < info.mediaClipTotalNum && !abort; i++) {
            boolean trim = "1".equals(info.mediaClipNeedTrim.get(i));
            double from = trim ? Long.parseLong(info.startTime.get(i)) / 1000.0 : 0;
            double to = trim ? Long.parseLong(info.endTime.get(i)) / 1000.0 : Double.MAX_VALUE;
            try (SeekableByteChannel in = NIOUtils.readableChannel(new File(info.inputMediaClipPath.get(i)));
                 FileOutputStream out = new FileOutputStream(info.outputAudioClipPath.get(i))) {
                // jcodec's MP4 demuxer heads each AAC sample with the ADTS header made from the track's AudioSpecificConfig
                DemuxerTrack a = MP4Demuxer.createMP4Demuxer(in).getAudioTracks().get(0);
                Packet p;
                while (!abort && (p = a.nextFrame()) != null && p.getPtsD() < to) {
                    if (p.getPtsD() >= from) {
                        out.getChannel().write(p.getData());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Joins the ADTS audio of inputMediaClipPath one after another (trimmed when asked), up to totoalMergeAudioTime ms. */
    public static boolean nativeAudioMerge(MergeAudioInfo info) {
        abort = false;
        blankAudioPath = info.oneMinueBlankAudioPath;
        double limit = info.totoalMergeAudioTime > 0 ? info.totoalMergeAudioTime / 1000.0 : Double.MAX_VALUE;
        try (FileOutputStream out = new FileOutputStream(info.mergedAudioClipPath)) {
            double t = 0;
            for (int i = 0; i < info.inputMediaClipPath.size() && t < limit && !abort; i++) {
                boolean trim = info.audioTrimOrNot != null && "1".equals(info.audioTrimOrNot.get(i));
                double from = trim ? Long.parseLong(info.trimStartTime.get(i)) / 1000.0 : 0;
                double to = trim && !"0".equals(info.trimEndTime.get(i)) ? Long.parseLong(info.trimEndTime.get(i)) / 1000.0 : Double.MAX_VALUE;
                double at = 0;
                for (ByteBuffer frame : adtsFrames(info.inputMediaClipPath.get(i))) {
                    if (at >= to || t >= limit) {
                        break;
                    }
                    double d = frameSeconds(frame);
                    if (at >= from) {
                        out.getChannel().write(frame);
                        t += d;
                    }
                    at += d;
                }
            }
            return !abort && t > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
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

    /** Writes the H.264 video of videoClipPath (from trimStartTime to trimEndTime ms when trimEndTime is set) with the ADTS AAC of
     *  one audio source, as long as the video, to outputFilePath. */
    public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
        abort = false;
        progress = 0;
        String audio = info.haveBGMusicOrNot == 1 ? info.bgMusicPath
                : info.haveOriginAudioOrNot == 1 ? info.originalAudioPath
                : info.haveBGVoiceOrNot == 1 ? info.bgVoicePath
                : info.haveFXSoundOrNot == 1 ? info.fxSoundPath : null;
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(info.videoClipPath));
             SeekableByteChannel out = NIOUtils.writableChannel(new File(info.outputFilePath))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            DemuxerTrack v = demuxer.getVideoTrack();
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack vt = muxer.addVideoTrack(Codec.H264, v.getMeta().getVideoCodecMeta());
            double from = info.trimStartTime / 1000.0, to = info.trimEndTime > 0 ? info.trimEndTime / 1000.0 : Double.MAX_VALUE;
            double end = 0;
            Packet p;
            while (!abort && (p = v.nextFrame()) != null && p.getPtsD() < to) {
                if (p.getPtsD() >= from) {
                    p.setPts(p.getPts() - (long) (from * p.getTimescale()));
                    vt.addFrame(p);
                    end = p.getPtsD() + p.getDurationD();
                    progress++;
                }
            }
            if (audio != null) {
                try {
                    List<ByteBuffer> frames = adtsFrames(audio);
                    MuxerTrack at = null;
                    double t = 0;
                    for (int i = 0; i < frames.size() && t < end; i++) {
                        ByteBuffer frame = frames.get(i);
                        int rate = ADTSParser.read(frame.duplicate()).getSampleRate();
                        if (at == null) {
                            at = muxer.addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(new AudioFormat(rate, 16, 2, true, false)));
                        }
                        at.addFrame(Packet.createPacket(frame, (long) i * 1024, rate, 1024, i, Packet.FrameType.KEY, null));
                        t += 1024.0 / rate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            muxer.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Video frames written so far by the running mux. */
    public static int nativeGetTranscodingRunningInfo() {
        return progress;
    }

    public static void nativeAbortTranscodingRunningInfo() {
        abort = true;
    }

    /** The ADTS frames of an .aac file (each with its header); none for another kind of file. */
    private static List<ByteBuffer> adtsFrames(String path) throws IOException {
        List<ByteBuffer> frames = new ArrayList<>();
        ByteBuffer buf = NIOUtils.fetchFromFile(new File(path));
        ADTSParser.Header h;
        while (buf.remaining() > 7 && (h = ADTSParser.read(buf.duplicate())) != null && h.getSize() <= buf.remaining()) {
            frames.add(NIOUtils.read(buf, h.getSize()));
        }
        return frames;
    }

    private static double frameSeconds(ByteBuffer frame) {
        return 1024.0 / ADTSParser.read(frame.duplicate()).getSampleRate();
    }
}
