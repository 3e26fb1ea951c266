package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

/** Real pictures and videos on the emulated storage, for the slideshow model tests. */
public final class SampleMedia {
    private SampleMedia() {
    }

    /** What the album screens do before a project is built: the xUtils database and the probe library. */
    public static void init() throws Exception {
        Host.setUp();
        x.Ext.init(RuntimeEnvironment.getApplication());
        Tools.loadFfmpegLibrary();
    }

    public static File dir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir;
    }

    /** A w x h JPEG with EXIF DateTime. */
    public static String jpeg(String name, int w, int h) throws Exception {
        File f = new File(dir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:05:01 10:00:00");
        exif.saveAttributes();
        return f.getPath();
    }

    /** An MP4 of frames at 10 fps (64x48). */
    public static String mp4(String name, int frames) throws Exception {
        File f = new File(dir(), name);
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(f, 10);
        Picture pic = Picture.create(64, 48, ColorSpace.RGB);
        for (int i = 0; i < frames; i++) {
            enc.encodeNativeFrame(pic);
        }
        enc.finish();
        return f.getPath();
    }

    /** The MP4 silent with the AAC sound of the app's music_soft_breeze.aac (3 s, 44.1 kHz mono) as a second track. */
    public static String mp4WithSound(String name, String silent) throws Exception {
        ByteBuffer aac;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("music/music_soft_breeze.aac")) {
            aac = ByteBuffer.wrap(in.readAllBytes());
        }
        File f = new File(dir(), name);
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(silent));
             SeekableByteChannel out = NIOUtils.writableChannel(f)) {
            DemuxerTrack v = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack vt = muxer.addVideoTrack(Codec.H264, v.getMeta().getVideoCodecMeta());
            for (Packet p = v.nextFrame(); p != null; p = v.nextFrame()) {
                vt.addFrame(p);
            }
            MuxerTrack at = muxer.addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(AudioFormat.MONO_44K_S16_LE));
            for (int i = 0; aac.remaining() > 7; i++) {
                ByteBuffer frame = NIOUtils.read(aac, ADTSParser.read(aac.duplicate()).getSize());
                at.addFrame(Packet.createPacket(frame, i * 1024L, 44100, 1024, i, Packet.FrameType.KEY, null));
            }
            muxer.finish();
        }
        return f.getPath();
    }
}
