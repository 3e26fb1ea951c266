package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.videoeditor.ads.AdsInitUtil;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language chosen earlier is applied when the album starts. */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {
    @Test
    public void theSavedLanguageIsAppliedAtStart() throws Exception {
        Host.setUp();
        AdsInitUtil.is_ads_init = true; // the ads started earlier: the ad server's reply (message 1089) doesn't run the start-up early
        LanguageUtil.saveLanguage(RuntimeEnvironment.getApplication(), 2);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals(Locale.US, album.getResources().getConfiguration().locale);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Locale.SIMPLIFIED_CHINESE, album.getResources().getConfiguration().locale);
        assertEquals(2, LanguageUtil.getSavedLanguage(album));
    }
}
