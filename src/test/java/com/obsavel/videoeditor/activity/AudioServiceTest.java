package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The background player of a range of a track. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static ServiceController<AudioService> play(boolean loop) {
        Intent intent = new Intent().putExtra("path", "/sdcard/Music/a.aac")
                .putExtra("starttime", 1000).putExtra("endtime", 2000).putExtra("isLoop", loop);
        return Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void playsFromTheStartAndAtTheEndLoopsBackOrPauses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ServiceController<AudioService> looping = play(true);
        AudioService service = looping.get();
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(1000, service.mediaPlayer.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        MusicActivityNewTest.waitFor("back at the start", () -> service.mediaPlayer.getCurrentPosition() < 1500);
        assertTrue(service.mediaPlayer.isPlaying());
        looping.destroy();

        AudioService once = play(false).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        MusicActivityNewTest.waitFor("paused at the end", () -> !once.mediaPlayer.isPlaying());
        assertTrue(once.mediaPlayer.getCurrentPosition() >= 1750);
        assertFalse(once.mediaPlayer.isLooping());
    }
}
