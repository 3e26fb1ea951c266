package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.activity.TextClipRenderer;
import com.obsavel.videoeditor.entity.EffectEntity;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.entity.TextEntity2;

import com.obsavel.videoeditor.export.FxManager;

import hl.productor.render.VideoRenderView;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineDataManagerTest {

    private static FxTransEntityNew trans(int id, float seconds) {
        FxTransEntityNew t = new FxTransEntityNew();
        t.transId = id;
        t.duration = seconds;
        return t;
    }

    /** The export screen's conversion: clip and transition times in seconds, text and sticker rescaled to the output, music cut to the show. */
    @Test
    public void editorProjectBecomesTheRenderTimeline() throws Exception {
        SampleMedia.init();
        MediaDatabase db = new MediaDatabase(SampleMedia.dir().getPath(), VideoEditorApplication.getTempDirPath());
        assertEquals(0, db.addClip(SampleMedia.jpeg("t1.jpg", 320, 240), "image/video", true, false));
        assertEquals(0, db.addClip(SampleMedia.jpeg("t2.jpg", 240, 320), "image/video", true, false));
        assertEquals(0, db.addClip(SampleMedia.mp4("t3.mp4", 60), "image/video", true, false));
        ArrayList<MediaClip> clips = db.getClipArray();
        clips.get(1).fxTransEntityNew = trans(2010, 1.0f);
        clips.get(1).video_w_real = 0; // as a clip saved without its size: read from the file

        MediaClip video = clips.get(2);
        video.fxTransEntityNew = trans(2003, 0.5f);
        video.startTime = 1000;
        video.endTime = 4000;
        db.addText("Hi", 30, 5, 100, 200, 0, 360, 640, 360, 640, 360, 640, 1.0f, 3.0f, "", 0, 0, 360, 640);
        db.addSticker(SampleMedia.jpeg("s.jpg", 50, 50), 0, "s1", 0.5f, 2.5f, 90, 160, 50, 50, 0, null, 0, 0, 360, 640);
        String music = SampleMedia.dir() + "/m.aac";
        db.addClipAudio("m", music, 0, 2989, 2989, true, 0, 3000, false, false);
        db.addClipAudio("m", music, 500, 2000, 2989, true, 5000, 20000, false, false);
        db.isVideosMuteExceptSoundArea = true;

        final ArrayList<Integer> messages = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        VideoRenderView player = new VideoRenderView(RuntimeEnvironment.getApplication(), ui);
        FxManager.setScreenSize(720, 1280);
        TimelineDataManager manager = new TimelineDataManager(RuntimeEnvironment.getApplication(), player, new Handler(Looper.getMainLooper()));
        manager.setPreviewSize(720, 1280);
        manager.setMediaDatabase(db);
        MediaDatabase2 fx = manager.getFxMediaDatabase();

        ArrayList<MediaClipEntity> fxClips = fx.getClipList();
        assertEquals(3, fxClips.size());
        assertEquals(320, fxClips.get(0).width);
        assertEquals(240, fxClips.get(0).height);
        assertEquals(2.0f, fxClips.get(0).duration, 1e-4);
        assertEquals(240, fxClips.get(1).width);
        assertEquals(320, fxClips.get(1).height);
        assertFalse(fxClips.get(0).hasEffect);
        assertTrue(fxClips.get(1).hasEffect);
        assertEquals(3.0f, fxClips.get(2).duration, 1e-4);
        assertEquals(1.0f, fxClips.get(2).trimStartTime, 1e-4);
        // image 0..2, transition 2..3, image 3..5, video 5..8 with its 0.5 s transition at its head
        assertEquals(2.0f, fxClips.get(1).gVideoClipStartTime, 1e-4);
        assertEquals(5.0f, fxClips.get(1).gVideoClipEndTime, 1e-4);
        assertEquals(5.0f, fxClips.get(2).gVideoClipStartTime, 1e-4);
        assertEquals(8.0f, fx.getDuration(), 1e-4);
        ArrayList<EffectEntity> effects = fx.getEffectList();
        assertEquals(5, effects.size());
        EffectEntity t1 = effects.get(1);
        assertEquals(2010, t1.effectID);
        assertEquals(fxClips.get(0), t1.clipEntity0);
        assertEquals(fxClips.get(1), t1.clipEntity1);
        assertEquals(2.0f, t1.startTime, 1e-4);
        assertEquals(3.0f, t1.endTime, 1e-4);
        assertEquals(0, effects.get(2).effectID);
        assertEquals(3.0f, effects.get(2).startTime, 1e-4);
        assertEquals(2003, effects.get(3).effectID);
        assertEquals(5.5f, effects.get(3).endTime, 1e-4);
        assertEquals(5.5f, effects.get(4).startTime, 1e-4);
        assertEquals(8.0f, effects.get(4).endTime, 1e-4);

        TextEntity2 text = fx.getTextList().get(0);
        assertEquals(200f, text.textPosX, 1e-3);
        assertEquals(400f, text.textPosY, 1e-3);
        assertEquals(60f, text.textFontSize, 1e-3);
        assertEquals(1.0f, text.startTime, 1e-4);
        assertEquals(TextClipRenderer.PALETTE[5], text.textColor);
        FxStickerEntity sticker = fx.getStickerList().get(0);
        assertEquals(180f, sticker.stickerPosX, 1e-3);
        assertEquals(100f, sticker.stickerWidth, 1e-3);

        ArrayList<MusicEntity> musics = fx.getMusicList();
        assertEquals(2, musics.size());
        assertEquals(0f, musics.get(0).trimEndTime, 1e-4);
        assertEquals(0.5f, musics.get(1).trimStartTime, 1e-4);
        assertEquals(2.0f, musics.get(1).trimEndTime, 1e-4);
        assertEquals(8.0f, musics.get(1).gVideoEndTime, 1e-4);
        ArrayList<MusicEntity> blanks = fx.getBlankMusicList();
        assertEquals(2, blanks.size());
        assertEquals(3.0f, blanks.get(0).gVideoEndTime, 1e-4);
        assertEquals(5.0f, blanks.get(1).gVideoStartTime, 1e-4);
        assertEquals(8.0f, blanks.get(1).gVideoEndTime, 1e-4);
        manager.setMediaDatabase(db); // the preview's reload sets the same project again
        assertEquals(2, manager.getFxMediaDatabase().getBlankMusicList().size());

        // the scene is built at once and reported ready (47), without waiting for a frame
        manager.resetData(true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.contains(47));
        assertEquals(8.0f, player.getMediaDatabase().getDuration(), 1e-4);
    }
}
