package com.obsavel.videoeditor.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** In the EU the album's first focus asks for the GDPR consent; agreeing stores it. */
@RunWith(RobolectricTestRunner.class)
public class DialogPolicyTest {
    @Test
    @Config(qualifiers = "de-rDE")
    public void theGdprDialogAsksOnFirstFocusAndAgreeingStoresIt() throws Exception {
        Host.setUp();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dialog gdpr = ShadowDialog.getLatestDialog();
        assertTrue(gdpr.isShowing());
        assertFalse(AppPrefs.isPrivacyAccepted(album));
        gdpr.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(AppPrefs.isPrivacyAccepted(album));
        assertFalse(gdpr.isShowing());
    }
}
