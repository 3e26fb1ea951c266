package com.obsavel.album.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.adapter.FolderAdapter;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.AlbumAdHandle;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The folders home of an unpaid user: the networks the ad server orders fill the ad row and the home interstitial. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        sixFolders();
    }

    /** Six folders of one picture each on the storage. */
    public static void sixFolders() throws Exception {
        Host.setUp();
        for (int i = 1; i <= 6; i++) {
            File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip" + i);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "IMG_" + i + ".jpg"))) {
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException { // the scan and the ad server answer on threads
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the album; once folders and ads are in, the user comes back to it, which lays the ad row in if it came late. */
    public static View adRow() throws InterruptedException {
        ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        until(() -> list.getAdapter() != null && AlbumAdHandle.getInstance().isLoaded);
        c.pause().resume();
        until(() -> ((FolderAdapter) list.getAdapter()).getItemCount() == 7);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(5).itemView;
    }

    @Test
    public void adRowSitsSixthAndOpensTheAdsPageAndAFolderTapShowsTheInterstitial() throws Exception {
        View row = adRow();
        assertEquals(View.GONE, row.findViewById(R.id.rl_item).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_item_ad).getVisibility());
        assertEquals("FlickMoment", ((TextView) row.findViewById(R.id.tv_ad_name)).getText().toString());
        row.findViewById(R.id.rl_item_ad).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.obsavel.flickmomentlite", page.getDataString());
        assertTrue(MobclickAgent.events.toString().contains("ADS_COVER_NATIVE_FACEBOOK_CLICK"));

        RecyclerView list = row.getRootView().findViewById(R.id.recycler);
        MobclickAgent.events.clear();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String events = MobclickAgent.events.toString();
        assertTrue(events, events.contains("ADS_SCREEN_FACEBOOK_DISPLAY_SUCCESS"));
        assertTrue(events, events.contains("ADS_SCREEN_CLOSE_SUCCESS"));
    }
}
