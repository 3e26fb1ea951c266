package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.io.FileOutputStream;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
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
}
