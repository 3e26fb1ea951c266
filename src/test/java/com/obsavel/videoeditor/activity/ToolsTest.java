package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;

import java.io.File;
import java.nio.file.Files;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void anAddedVideoTakesSizeAndDurationFromTheNativeProbe() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File mp4 = new File(camera, "clip.mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(mp4, 10);
        for (int i = 0; i < 15; i++) {
            encoder.encodeNativeFrame(Picture.create(320, 240, ColorSpace.RGB));
        }
        encoder.finish();
        File broken = new File(camera, "broken.mp4");
        Files.write(broken.toPath(), new byte[]{0, 1, 2, 3});

        assertTrue(VideoEditorApplication.checkDeviceSupport());
        MediaDatabase db = new MediaDatabase(GalleryPaths.getGalleryDirForMode(3), VideoEditorApplication.getTempDirPath());
        assertEquals(0, db.addClip(mp4.getPath(), "video", true, false));
        MediaClip clip = db.getClipArray().get(0);
        assertEquals(320, clip.video_w);
        assertEquals(240, clip.video_h);
        assertEquals(1500, clip.duration);
        assertEquals(0, clip.mediaType);

        // a file that can't be decoded is refused as unsupported, and nothing is added
        assertEquals(1, db.addClip(broken.getPath(), "video", true, false));
        assertEquals(1, db.getClipArray().size());
    }
}
