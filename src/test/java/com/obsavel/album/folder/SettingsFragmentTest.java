package com.obsavel.album.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.activity.SettingTermsPrivacyActivity;

import java.io.InputStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's Settings: the shortcut switch, the terms page, deleting the GDPR consent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        FragmentRouter.getInstance().clearCache(); // one album a process: no fragment kept from another test's
    }

    private AlbumActivity openSettings() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.settingsView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.currentFragment instanceof SettingsFragment);
        return album;
    }

    @Test
    public void shortcutSwitchStoresItsSettingAndTermsOpenTheShippedPage() throws Exception {
        AlbumActivity album = openSettings();
        SwitchButton shortcut = album.findViewById(R.id.bt_setting_shortcut_switch);
        assertFalse(shortcut.isChecked());
        shortcut.setChecked(true);
        assertTrue(AppPrefs.isShortcutEnabled(app));
        assertEquals(View.GONE, album.findViewById(R.id.ln_setting_delete_privacy).getVisibility()); // not in the EU

        View terms = album.findViewById(R.id.ln_setting_terms_privacy);
        long now = SystemClock.uptimeMillis();
        terms.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        terms.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !SettingTermsPrivacyActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        SettingTermsPrivacyActivity page = Robolectric.buildActivity(SettingTermsPrivacyActivity.class, next).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/setting_terms_privacy.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void deletingTheConsentClearsItAndTheExitIsCalled() {
        AppPrefs.setPrivacyAccepted(app, true);
        AlbumActivity album = openSettings();
        View delete = album.findViewById(R.id.ln_setting_delete_privacy);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        SecurityManager previous = System.getSecurityManager();
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() { // System.exit would end the tests' JVM
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertFalse(AppPrefs.isPrivacyAccepted(app));
    }
}
