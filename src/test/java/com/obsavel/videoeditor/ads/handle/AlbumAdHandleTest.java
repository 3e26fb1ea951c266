package com.obsavel.videoeditor.ads.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.obsavel.album.folder.FolderFragmentTest;
import com.obsavel.flickmomentlite.R;
import com.umeng.analytics.MobclickAgent;

import adsource.LocalAd;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album's ad networks in the server's order (Facebook, AdMob, ...): one that gets no fill hands over to the next. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAdHandleTest {
    @Test
    public void whenFacebookGetsNoFillAdMobFillsTheFoldersAdRow() throws Exception {
        FolderFragmentTest.sixFolders();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // GDPR, no consent: the Bralavo wall, which would load first at start, stays off
        LocalAd.failNext = 4; // Facebook, first everywhere, loads first for share, home, export and album: no fill
        View row = FolderFragmentTest.adRow();
        Locale.setDefault(locale);
        assertEquals(View.VISIBLE, row.findViewById(R.id.native_app_install_ad_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_item_ad).getVisibility());
        assertEquals("FlickMoment", ((TextView) row.findViewById(R.id.tv_ad_name_admob)).getText().toString());
        String events = MobclickAgent.events.toString();
        assertTrue(events, events.indexOf("ADS_COVER_NATIVE_FACEBOOK_SHOW_FAILD") >= 0
                && events.indexOf("ADS_COVER_NATIVE_FACEBOOK_SHOW_FAILD") < events.indexOf("ADS_COVER_NATIVE_ADMOB_SHOW_SUCCESS"));
        row.findViewById(R.id.iv_ad_btn_admob).performClick();
        assertEquals("market://details?id=com.obsavel.flickmomentlite",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
