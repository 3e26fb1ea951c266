package com.obsavel.videoeditor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.entity.VolumeEntity;

import hl.productor.fxlib.FxConfig;
import hl.productor.render.VideoRenderView;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VolumeManagerTest {

    private static float waitForVolume(ShadowMediaPlayer player, float expected) throws InterruptedException {
        for (int i = 0; i < 50 && Math.abs(player.getLeftVolume() - expected) > 0.01f; i++) {
            Thread.sleep(50);
        }
        return player.getLeftVolume();
    }

    @Test
    public void theLastMusicFadesInAtItsStartAndOutBeforeTheVideoEnds() throws Exception {
        VideoRenderView timeline = new VideoRenderView(RuntimeEnvironment.getApplication(), null);
        VideoRenderView.totalOutputTime = 10f;
        VolumeManager manager = VolumeManager.getInstance();
        manager.setTimeline(timeline);
        manager.clearAll();
        VolumeEntity music = new VolumeEntity();
        music.startTime = 0;
        music.endTime = 10000;
        music.volume = 80;
        manager.addVolume(music, 2);
        SoundEntity sound = new SoundEntity();
        sound.gVideoStartTime = 0;
        sound.gVideoEndTime = 10000;
        sound.musicset_video = 20;
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer shadow = shadowOf(player);
        try {
            // as the app is configured (no audio fades) the player keeps its plain volume
            assertFalse(manager.startGradualVolume(player, sound, 1, 2));

            FxConfig.enableAudioFade = true;
            timeline.seekTo(9f);
            assertTrue(manager.startGradualVolume(player, sound, 1, 2));
            assertEquals(0.4f, waitForVolume(shadow, 0.4f), 0.01f);

            timeline.seekTo(0.5f);
            assertTrue(manager.startGradualVolume(player, sound, 1, 1));
            assertEquals(0.2f, waitForVolume(shadow, 0.2f), 0.01f);

            SoundEntity earlier = new SoundEntity();
            earlier.gVideoStartTime = 0;
            earlier.gVideoEndTime = 4000;
            assertFalse(manager.startGradualVolume(player, earlier, 1, 2));
        } finally {
            FxConfig.enableAudioFade = false;
            timeline.seekTo(20f);
            manager.startGradualVolume(null, sound, 1, 2);
            manager.clearAll();
            VideoRenderView.totalOutputTime = 0f;
        }
    }
}
