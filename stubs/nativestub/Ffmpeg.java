// Stand-in for the work of the app's native ffmpeg library: the JNI functions of libffmpeg.so (stubs/native/ffmpeg.c)
// hand the natives of com.obsavel.videoeditor.activity.Tools on to these methods of the same names, which probe, cut, join
// and re-encode with jcodec. Cuts copy samples (no re-encoding): of MP4-family files those from the key frame at or before
// the start on, behind an edit list; of other audio files (.aac ADTS, .mp3) the frames by time. Joins append audio files
// of self-contained frames; a join of MP4 files fails.
// The compress re-encodes the video to H.264 at compressWidth x compressHeight and copies the sound's samples as a cut does.
package nativestub;

import android.util.Log;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.common.Demuxer;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.JCodecUtil;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.Edit;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.TrackHeaderBox;
import org.jcodec.containers.mp4.boxes.TrakBox;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Ffmpeg {
    /** {frames or steps to do, done so far} of the running job, as nativeGetTranscodingRunningInfo reports them */
    private static final int[] progress = new int[2];
    private static volatile boolean abort;

    /** {width, height, rotation in degrees, duration in ms, number of audio tracks, 0}; zeros where the file can't be read. */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = new int[6];
        try {
            MovieBox moov = MP4Util.parseMovie(new File(path));
            info[3] = (int) (moov.getDuration() * 1000 / moov.getTimescale());
            info[4] = moov.getAudioTracks().size();
            TrakBox video = moov.getVideoTrack();
            VideoSampleEntry entry = (VideoSampleEntry) video.getSampleEntries()[0];
            TrackHeaderBox tkhd = video.getTrackHeader();
            info[0] = entry.getWidth();
            info[1] = entry.getHeight();
            info[2] = tkhd.isOrientation90() ? 90 : tkhd.isOrientation180() ? 180 : tkhd.isOrientation270() ? 270 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /** Frames per second of the video track; 0 where the file can't be read. */
    public static float getVideoFPS(String path) {
        try {
            TrakBox video = MP4Util.parseMovie(new File(path)).getVideoTrack();
            return video.getFrameCount() * (float) video.getTimescale() / video.getMediaDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Logs what the probe finds in the clip. */
    public static void getVideoClipInfo(String path) {
        Log.i("ffmpeg", path + " " + Arrays.toString(getVideoRealWidthHeight(path)));
    }

    /** editType 0 cuts trimStartTime[0] + trimDuration[0] (ms) to trimFilePath[0] (audio only when trimOnlyAudioOrNot is 1),
     *  1 cuts each split range to its splitOutputFilePath, 2 joins the inputs into mergeOutputFilePath[0]. 0 on success. */
    public static int nativeAVTrim(SerializeEditData d) {
        abort = false;
        try {
            if (d.editType == 1) {
                begin(d.splitTotalNum);
                for (int i = 0; i < d.splitTotalNum && !abort; i++) {
                    cut(d.inputFilePath.get(0), d.splitOutputFilePath.get(i), d.splitStartTime[i], d.splitDuration[i], false, null);
                    progress[1]++;
                }
            } else if (d.editType == 2) {
                begin(1);
                join(d.inputFilePath.subList(0, d.mergeTotalNum), d.mergeOutputFilePath.get(0));
                progress[1]++;
            } else {
                begin(1);
                cut(d.inputFilePath.get(0), d.trimFilePath.get(0), d.trimStartTime[0], d.trimDuration[0], d.trimOnlyAudioOrNot == 1, null);
                progress[1]++;
            }
            return abort ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Re-encodes trimStartTime[0] + trimDuration[0] (ms) of the input, scaled to compressWidth x compressHeight, to trimFilePath[0];
     *  a trimDuration of 0 (TrimActivity sends it for an untouched range) runs to the end. */
    public static int nativeVideoCompress(SerializeEditData d) {
        abort = false;
        String in = d.inputFilePath.get(0);
        double from = d.trimStartTime[0] / 1000.0, to = (d.trimDuration[0] > 0 ? d.trimStartTime[0] + d.trimDuration[0]
                : getVideoRealWidthHeight(in)[3]) / 1000.0;
        float fps = getVideoFPS(in);
        begin((int) (fps * (to - from)));
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(in)));
            if (from > 0) {
                grab.seekToSecondPrecise(from);
            }
            File pictures = File.createTempFile("compress", ".mp4");
            SequenceEncoder enc = SequenceEncoder.createWithFps(NIOUtils.writableChannel(pictures),
                    new Rational(Math.round(fps * 1000), 1000));
            PictureWithMetadata f;
            while (!abort && (f = grab.getNativeFrameWithMetadata()) != null && f.getTimestamp() < to) {
                enc.encodeNativeFrame(scaledRgb(f.getPicture(), d.compressWidth & ~1, d.compressHeight & ~1));
                progress[1]++;
            }
            enc.finish();
            cut(in, d.trimFilePath.get(0), d.trimStartTime[0], (int) Math.round((to - from) * 1000), false, pictures.getPath());
            pictures.delete();
            return abort ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void nativeGetTranscodingRunningInfo(int[] progressCounts) {
        progressCounts[0] = progress[0];
        progressCounts[1] = progress[1];
    }

    public static void nativeAbortTranscoding() {
        abort = true;
    }

    private static void begin(int total) {
        progress[0] = total;
        progress[1] = 0;
    }

    /** An MP4 (ISO-BMFF) file starts with its 'ftyp' box, as a phone's player knows it (jcodec's probe may score it as MPEG-PS). */
    public static boolean isMp4(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return new String(in.readNBytes(8), StandardCharsets.ISO_8859_1).startsWith("ftyp", 4);
        }
    }

    /** Copies [startMs, startMs + durationMs) of in to out: of each track (the sound alone when audioOnly) the samples from the
     *  video's key frame at or before the start to the end, and an edit list that starts the movie at startMs. The video track
     *  comes from the MP4 encoded instead where it is given; its time 0 is at startMs. */
    private static void cut(String in, String out, int startMs, int durationMs, boolean audioOnly, String encoded) throws IOException {
        double from = startMs / 1000.0, to = (startMs + (long) durationMs) / 1000.0;
        if (!isMp4(in)) {
            cutAudio(in, out, from, to);
            return;
        }
        try (SeekableByteChannel src = NIOUtils.readableChannel(new File(in));
             SeekableByteChannel enc = encoded == null ? null : NIOUtils.readableChannel(new File(encoded));
             SeekableByteChannel dst = NIOUtils.writableChannel(new File(out))) {
            MP4Demuxer demuxer = MP4Demuxer.createRawMP4Demuxer(src);
            MP4Demuxer pictures = enc == null ? demuxer : MP4Demuxer.createRawMP4Demuxer(enc);
            double key = from, shift = enc == null ? 0 : from; // the pictures' time 0 is at shift
            Packet p;
            DemuxerTrack video = audioOnly ? null : pictures.getVideoTrack();
            while (video != null && (p = video.nextFrame()) != null && p.getPtsD() + shift <= from) {
                key = p.isKeyFrame() ? p.getPtsD() + shift : key;
            }
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(dst);
            List<TrakBox> sources = new ArrayList<>();
            List<Long> starts = new ArrayList<>();
            for (AbstractMP4DemuxerTrack s : demuxer.getTracks()) {
                AbstractMP4DemuxerTrack t = s.getType() == MP4TrackType.VIDEO && enc != null ? (AbstractMP4DemuxerTrack) video : s;
                double at = t == s ? 0 : shift;
                if (t.getType() == MP4TrackType.SOUND || t.getType() == MP4TrackType.VIDEO && !audioOnly) {
                    MP4MuxerTrack copy = muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), t.getType()));
                    copy.addSampleEntry(t.getSampleEntries()[0]);
                    t.gotoFrame(0);
                    long skipped = 0, start = -1; // media time of the samples left out; edit start in the copy
                    while ((p = t.nextFrame()) != null && p.getPtsD() + at < to) {
                        if (p.getPtsD() + at < key) {
                            skipped += p.getDuration();
                        } else {
                            long pts = ((MP4Packet) p).getMediaPts() - skipped;
                            start = start < 0 ? pts + Math.max(0, Math.round((from - at - p.getPtsD()) * p.getTimescale())) : start;
                            p.setPts(pts);
                            copy.addFrame(p);
                        }
                    }
                    sources.add(t.getBox());
                    starts.add(start);
                }
            }
            MovieBox moov = muxer.finalizeHeader(), whole = demuxer.getMovie();
            long duration = Math.round((Math.min(to, whole.getDuration() / (double) whole.getTimescale()) - from) * moov.getTimescale());
            moov.setDuration(duration);
            for (int i = 0; i < sources.size(); i++) { // each track keeps its header (rotation), with the new length
                TrakBox trak = moov.getTracks()[i];
                TrackHeaderBox tkhd = sources.get(i).getTrackHeader();
                tkhd.setNo(trak.getTrackHeader().getNo());
                tkhd.setDuration(duration);
                trak.replaceBox(tkhd);
                trak.setEdits(Collections.singletonList(new Edit(duration, starts.get(i), 1f)));
            }
            muxer.storeHeader(moov);
        }
    }

    /** Cuts an audio file of self-contained frames (ADTS AAC, MPEG audio) by frame time. */
    private static void cutAudio(String in, String out, double from, double to) throws IOException {
        FileChannel o = new FileOutputStream(out).getChannel();
        if (in.toLowerCase().endsWith(".aac")) {
            ByteBuffer buf = NIOUtils.fetchFromFile(new File(in));
            double t = 0;
            ADTSParser.Header h;
            while (buf.remaining() > 7 && (h = ADTSParser.read(buf.duplicate())) != null && t < to) {
                ByteBuffer frame = NIOUtils.read(buf, h.getSize());
                if (t >= from) {
                    o.write(frame);
                }
                t += 1024.0 / h.getSampleRate();
            }
        } else {
            Demuxer demuxer = JCodecUtil.createDemuxer(JCodecUtil.detectFormat(new File(in)), new File(in));
            DemuxerTrack track = demuxer.getAudioTracks().get(0);
            Packet p;
            while ((p = track.nextFrame()) != null && p.getPtsD() < to) {
                if (p.getPtsD() >= from) {
                    o.write(p.getData());
                }
            }
            demuxer.close();
        }
        o.close();
    }

    /** Joins the inputs one after another into out: files of self-contained audio frames (ADTS AAC, MPEG audio) only. */
    private static void join(List<String> inputs, String out) throws IOException {
        if (isMp4(inputs.get(0))) {
            throw new IOException("joining MP4 files is not done by this stand-in");
        }
        FileChannel o = new FileOutputStream(out).getChannel();
        for (String in : inputs) {
            o.write(NIOUtils.fetchFromFile(new File(in)));
        }
        o.close();
    }

    /** The decoded frame in RGB, scaled (nearest pixel) to w x h. */
    private static Picture scaledRgb(Picture src, int w, int h) {
        Picture rgb = Picture.create(src.getWidth(), src.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(src.getColor(), ColorSpace.RGB).transform(src, rgb);
        Picture dst = Picture.create(w, h, ColorSpace.RGB);
        byte[] s = rgb.getPlaneData(0), o = dst.getPlaneData(0);
        int sw = src.getCroppedWidth(), sh = src.getCroppedHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int si = ((y * sh / h) * src.getWidth() + x * sw / w) * 3;
                System.arraycopy(s, si, o, (y * w + x) * 3, 3);
            }
        }
        return dst;
    }
}
