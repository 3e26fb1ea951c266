package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.export.GalleryPaths;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAnItemOfAFolderReturnsItsFileUri() throws Exception {
        SampleMedia.init();
        String photo = SampleMedia.jpeg("IMG_PICK.jpg", 64, 48);

        // started for a result by name (nothing in the app starts it; it has no intent filter)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumSelectActivity.class);
        try (ActivityController<AlbumSelectActivity> controller =
                     Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup()) {
            AlbumSelectActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its start checks pass (channel, storage)
            assertTrue(new File(GalleryPaths.getBlankAacPath()).length() > 0);
            RecyclerView folders = activity.findViewById(R.id.recycler);
            idleUntil(() -> folders.getChildCount() > 0);
            assertEquals(1, folders.getAdapter().getItemCount()); // DCIM/Camera
            photo = SampleMedia.jpeg("IMG_PICK2.jpg", 64, 48); // the newest: the grid's first cell
            AppConfig.imageCount = 1; // as after a delete: the list reloads on return
            controller.pause().resume();
            Supplier<String> count = () -> ((TextView) folders.getChildAt(0).findViewById(R.id.countView)).getText().toString();
            idleUntil(() -> "2".equals(count.get()));
            assertEquals("2", count.get()); // the shown row, not only the adapter, has the new count
            folders.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            GridView items = activity.findViewById(R.id.mGridView);
            idleUntil(() -> items.getChildCount() > 0);
            assertEquals(2, items.getCount());
            shadowOf(activity).clickMenuItem(R.id.play);
            assertEquals(activity.getString(R.string.info_select_play), activity.getSupportActionBar().getTitle().toString());
            View cell = items.getChildAt(0);
            items.performItemClick(cell, 0, items.getItemIdAtPosition(0));

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("file://" + photo, shadowOf(activity).getResultIntent().getData().toString());
        }
    }
}
