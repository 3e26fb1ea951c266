package com.obsavel.flickmomentlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.codecs.wav.WavHeader;
import org.jcodec.common.Demuxer;
import org.jcodec.common.Format;
import org.jcodec.common.JCodecUtil;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import nativestub.Ffmpeg;

/**
 * The device's media framework for real files, which Robolectric's MediaMetadataRetriever and MediaPlayer know nothing
 * of: given a path to a file (on the emulated storage, or written later, as exports and downloads are) that no test
 * registered anything for, they read the file itself, and the player what an http address serves, as one that streams
 * it: MP4 video and audio with jcodec (duration, size, rotation, has audio, the frame at a time), WAV, MP3 and ADTS AAC
 * by their headers and frames (duration). The two shadows are registered in src/test/resources/robolectric.properties;
 * what a test registers with ShadowMediaMetadataRetriever or ShadowMediaPlayer stays in force.
 */
public final class HostMedia {
    private HostMedia() {
    }

    /** {duration ms} of a sound, {duration ms, width, height, rotation, audio tracks} of a video; null where the file isn't one. */
    static int[] read(String path) {
        File f = path != null ? new File(path) : null;
        if (f == null || !f.isFile()) {
            return null;
        }
        try {
            if (Ffmpeg.isMp4(path)) { // the probe of the ffmpeg stand-in: {width, height, rotation, ms, audio tracks}; width 0 without video
                int[] v = Ffmpeg.getVideoRealWidthHeight(path);
                return v[3] == 0 ? null : v[0] == 0 ? new int[]{v[3]} : new int[]{v[3], v[0], v[1], v[2], v[4]};
            }
            Format format = JCodecUtil.detectFormat(f);
            if (format == Format.MPEG_AUDIO) { // MP3: the end of its last frame
                Demuxer demuxer = JCodecUtil.createDemuxer(format, f);
                double end = 0;
                for (Packet p; (p = demuxer.getAudioTracks().get(0).nextFrame()) != null; ) {
                    end = p.getPtsD() + p.getDurationD();
                }
                demuxer.close();
                return new int[]{(int) (end * 1000)};
            }
            if (format != null) {
                return null;
            }
            WavHeader wav = WavHeader.read(f);
            if (wav != null) {
                return new int[]{(int) (wav.dataSize * 1000 / wav.fmt.byteRate)};
            }
            ByteBuffer buf = NIOUtils.fetchFromFile(f); // ADTS AAC: frames of 1024 samples
            long samples = 0;
            int rate = 0;
            for (ADTSParser.Header h; buf.remaining() > 7 && (h = ADTSParser.read(buf.duplicate())) != null; ) {
                NIOUtils.skip(buf, h.getSize());
                samples += 1024;
                rate = h.getSampleRate();
            }
            return rate > 0 ? new int[]{(int) (samples * 1000 / rate)} : null;
        } catch (Exception e) {
            return null; // not a file that this reads
        }
    }

    /** The decoded picture as the device's decoder gives it: ARGB, upright. */
    static Bitmap bitmap(Picture p, int rotation) {
        Picture rgb = Picture.create(p.getWidth(), p.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(p.getColor(), ColorSpace.RGB).transform(p, rgb);
        int w = p.getCroppedWidth(), h = p.getCroppedHeight();
        byte[] d = rgb.getPlaneData(0);
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * p.getWidth() + x) * 3;
                argb[y * w + x] = 0xFF000000 | (d[i] + 128) << 16 | (d[i + 1] + 128) << 8 | (d[i + 2] + 128);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /** MediaMetadataRetriever: what the file says, unless a test registered metadata for the source. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private String path;
        private int[] facts; // the file's, where no test registered metadata for the source
        private SeekableByteChannel channel;
        private FrameGrab grab;
        private PictureWithMetadata at; // the frame last decoded

        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            this.path = path;
            facts = super.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null ? read(path) : null;
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            if (facts == null) {
                return super.extractMetadata(key);
            }
            if (key == MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) {
                return facts.length == 1 || facts[4] > 0 ? "yes" : null;
            }
            int i = key == MediaMetadataRetriever.METADATA_KEY_DURATION ? 0 : facts.length == 1 ? -1
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? 1 : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? 2
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ? 3 : -1;
            return i < 0 ? null : String.valueOf(facts[i]);
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap registered = super.getFrameAtTime(timeUs, option);
            return registered != null || facts == null || facts.length < 2 ? registered : frame(Math.max(0, timeUs) / 1e6);
        }

        /** The frame shown at t s: decoded on from the one asked for last (the export asks frame after frame), else from the key frame before t. */
        private Bitmap frame(double t) {
            try {
                if (at == null || t < at.getTimestamp()) {
                    release();
                    channel = NIOUtils.readableChannel(new File(path));
                    grab = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(t);
                    at = grab.getNativeFrameWithMetadata();
                }
                for (PictureWithMetadata next; at != null && at.getTimestamp() + at.getDuration() <= t
                        && (next = grab.getNativeFrameWithMetadata()) != null; ) {
                    at = next;
                }
                return at == null ? null : bitmap(at.getPicture(), facts[3]);
            } catch (Exception e) {
                return null;
            }
        }

        @Implementation
        protected void release() throws IOException {
            at = null;
            if (channel != null) {
                channel.close();
            }
        }

        /** The system thumbnailer asks this for videos larger than its thumbnail: the frame, scaled to fit. */
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
            Bitmap registered = super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
            Bitmap frame = registered != null ? null : getFrameAtTime(timeUs, option);
            if (frame == null) {
                return registered;
            }
            float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        }
    }

    /** MediaPlayer: a file's duration, or that of what an http address serves, unless a test registered media info for the source. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @RealObject
        private MediaPlayer real;
        private MediaPlayer.OnBufferingUpdateListener buffering;
        private boolean streamed; // from an http address

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            know(path, path);
            super.setDataSource(path);
        }

        /** As MediaPlayer.create(context, uri) sets it. */
        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) throws IOException {
            know(uri.toString(), uri.getPath());
            super.setDataSource(context, uri);
        }

        private void know(String source, String path) {
            streamed = source.startsWith("http");
            DataSource s = DataSource.toDataSource(source);
            int[] facts = getMediaInfo(s) != null ? null : streamed ? fetch(source) : read(path);
            if (facts != null) {
                addMediaInfo(s, new MediaInfo(facts[0], 0));
            }
        }

        /** What the address serves, read as the file of its bytes. */
        private static int[] fetch(String url) {
            File f = null;
            try (InputStream in = new URL(url).openStream()) {
                f = File.createTempFile("stream", null);
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return read(f.getPath());
            } catch (IOException e) {
                return null; // no answer: a source that the player doesn't know
            } finally {
                if (f != null) {
                    f.delete();
                }
            }
        }

        @Implementation
        protected void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
            buffering = listener;
        }

        /** Prepared: a streamed source has been read whole, which the player reports as buffered to 100%. */
        @Override
        public void invokePreparedListener() {
            super.invokePreparedListener();
            if (streamed && buffering != null) {
                buffering.onBufferingUpdate(real, 100);
            }
        }
    }
}
