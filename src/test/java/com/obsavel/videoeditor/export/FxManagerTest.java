package com.obsavel.videoeditor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.videoeditor.VideoEditorApplication;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxManagerTest {

    private static final String CONFIG = "{\"effectList\":["
            + "{\"type\":2,\"duration\":800,\"start_time\":0,\"end_time\":0,\"path\":\"t1/\"},"
            + "{\"type\":2,\"duration\":600,\"start_time\":0,\"end_time\":0,\"path\":\"t2/\"},"
            + "{\"type\":3,\"duration\":1500,\"start_time\":0,\"end_time\":1500,\"path\":\"head/\",\"is_append_clip\":1}],"
            + "\"musicConfig\":\"music_new_york_love.aac\",\"backgroundColor\":1,\"filterId\":6,\"clip_duration\":[3000,2500]}";

    /** The installed slideshow theme 60001 on the play path: head clip, theme filter on every clip, transitions dealt in turn, theme music over the whole show. */
    @Test
    public void installedThemeStylesEveryClip() throws Exception {
        SampleMedia.init();
        VideoEditorApplication.getInstance().restorePreloadFiles(false, false);
        File theme = new File(GalleryPaths.getThemeNewDir() + "60001material/");
        theme.mkdirs();
        Files.write(new File(theme, "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        List<ImageDetail> list = new ArrayList<>();
        for (String path : new String[]{SampleMedia.jpeg("f1.jpg", 320, 240), SampleMedia.jpeg("f2.jpg", 320, 240),
                SampleMedia.mp4("f3.mp4", 60), SampleMedia.jpeg("f4.jpg", 320, 240)}) {
            ImageDetail d = new ImageDetail();
            d.path = path;
            list.add(d);
        }

        MediaDatabase db = AlbumDbManager.getInstance().buildMediaDatabase(
                RuntimeEnvironment.getApplication(), list, false, true, true, true, true);

        ArrayList<MediaClip> clips = db.getClipArray();
        assertEquals(5, clips.size());
        assertTrue(clips.get(0).isAppendClip);
        assertEquals(1500, clips.get(0).duration);
        assertEquals(-1, clips.get(0).index);
        String[] trans = {null, null, "t1/", "t2/", "t1/"};
        float[] seconds = {0, 0, 0.8f, 0.6f, 0.8f};
        for (int i = 1; i < 5; i++) {
            MediaClip clip = clips.get(i);
            assertEquals(list.get(i - 1).path, clip.path);
            assertEquals(6, clip.fxFilterEntity.filterId);
            assertEquals(9, clip.fxFilterEntity.index);
            if (trans[i] == null) {
                assertNull(clip.fxTransEntityNew.effectPath);
                continue;
            }
            assertEquals(theme.getPath() + "/" + trans[i], clip.fxTransEntityNew.effectPath);
            assertEquals(seconds[i], clip.fxTransEntityNew.duration, 1e-4);
            assertEquals(-1, clip.fxTransEntityNew.transId);
            assertEquals(1, clip.fxTransEntityNew.effectMode);
        }
        assertEquals(2000, clips.get(1).duration);
        // 1500 head + 3 x 2000 + 6000 video + the two picture transitions after the first clip
        assertEquals(15100, db.getTotalDuration());

        SoundEntity music = db.getSoundList().get(0);
        assertTrue(music.path.endsWith("music_new_york_love.aac"));
        assertEquals(15100, music.gVideoEndTime);
        assertTrue(music.isTheme);
        assertEquals(1, db.background_color);
        assertEquals(Color.WHITE, FxConfig.backgroundColor);
    }
}
