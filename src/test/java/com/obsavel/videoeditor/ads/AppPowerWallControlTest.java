package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralavo.appwallad.ui.AppwallActivity;
import com.mintegral.msdk.appwall.WallListView;
import com.mintegral.msdk.shell.MTGActivity;
import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.policy.DialogPolicy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's Featured item, switched on by the ad server, opens its first wall network's app wall with the ad source's apps; a tap on one opens its store page. */
@RunWith(RobolectricTestRunner.class)
public class AppPowerWallControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        VideoEditorApplication.appFeaturedStatus = 1; // as the server sent it at the first start (ads start once)
    }

    private static void idle() throws InterruptedException { // the wall's ads are cached on a thread
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static View row(Activity screen, String title) { // the clickable row showing title, or null
        List<TextView> texts = new ArrayList<TextView>();
        collect(screen.getWindow().getDecorView(), TextView.class, texts);
        for (TextView t : texts) {
            if (title.equals(t.getText().toString())) {
                View row = t;
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    private Intent clickFeatured(int type) throws InterruptedException {
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        VideoEditorApplication.appFeaturedAdType = type; // the ad server's first wall network: 1 Mobvista, 2 Bralavo
        shadowOf(album).clearNextStartedActivities(); // the first start's guide
        album.findViewById(R.id.appwallView).performClick();
        return shadowOf(album).getNextStartedActivity();
    }

    @Test
    public void featuredOpensTheWallAndAnAppOpensTheStore() throws Exception {
        Intent wall = clickFeatured(2);
        assertEquals(AppwallActivity.class.getName(), wall.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AppwallActivity.class, wall).setup().get();
        idle();
        assertNotNull(row(screen, "Music Box"));
        assertNull(row(screen, "FlickMoment")); // this app itself is installed: filtered
        row(screen, "Photo Grid").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.photogrid", store.getDataString());
    }

    @Test
    public void mintegralOrNoWallWithoutConsentOrWhenSwitchedOff() throws Exception {
        Locale.setDefault(Locale.GERMANY); // GDPR applies and the user has not accepted the privacy policy
        DialogPolicy.getInstance().checkPolicy(app);
        assertNull(clickFeatured(2));
        Locale.setDefault(Locale.US);
        DialogPolicy.getInstance().checkPolicy(app);
        assertEquals(R.layout.mobvista_wall_click_loading_custom, clickFeatured(1).getIntExtra("wall_load_id", 0));
        VideoEditorApplication.appFeaturedStatus = 0; // the server switches the wall off
        assertNull(clickFeatured(2));
        assertNull(clickFeatured(1));
    }

    @Test
    public void mintegralWallShowsTheAppsAndAnAppOpensTheStore() throws Exception {
        Intent wall = clickFeatured(1); // the server's default: Mobvista/Mintegral first
        assertEquals(MTGActivity.class.getName(), wall.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MTGActivity.class, wall).setup().get();
        idle();
        assertNotNull(row(screen, "Photo Grid"));
        assertNull(row(screen, "FlickMoment")); // this app itself is installed: left out
        row(screen, "Music Box").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.musicbox", store.getDataString());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // the network goes
        List<WallListView> lists = new ArrayList<WallListView>();
        collect(screen.getWindow().getDecorView(), WallListView.class, lists);
        WallListView list = lists.get(0);
        list.setSelection(list.getCount() - 1);
        idle();
        AbsListView.OnScrollListener bottom = ReflectionHelpers.getField(list, "mOnScrollListener");
        bottom.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the user reaches the end: load more
        idle();
        assertNotNull(row(screen, "Photo Grid")); // the wall keeps its apps
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast());
    }

}
