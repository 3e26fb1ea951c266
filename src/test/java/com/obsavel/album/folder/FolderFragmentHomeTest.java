package com.obsavel.album.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The album home: folders from the storage, saved in the album database, deleted; the new-media banner. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentHomeTest {
    private static final long OLD = 1559390400000L;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private ActivityController<AlbumActivity> last;

    static File picture(String dir, String name, long time) throws Exception {
        File d = new File(Environment.getExternalStorageDirectory(), dir);
        d.mkdirs();
        File f = new File(d, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    static void until(BooleanSupplier done) throws InterruptedException { // the scans run on threads of their own
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.titleView)).getText().toString();
    }

    private static List<ImageInfo> saved() throws InterruptedException {
        List<ImageInfo> rows = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        AlbumDbManager.getInstance().loadVideos(new ScanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object o, Object o1) {
                rows.addAll((List<ImageInfo>) o);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return rows;
    }

    @Test
    public void foldersAreListedCameraFirstSavedAndDeletedWithTheirFiles() throws Exception {
        picture("DCIM/Camera", "IMG_1.jpg", OLD);
        picture("DCIM/Camera", "IMG_2.jpg", OLD);
        File trip = picture("Pictures/Trip", "a.jpg", OLD).getParentFile();
        picture("Pictures/Trip", "b.jpg", OLD);
        picture("Pictures/Trip", "c.jpg", OLD);
        picture("Pictures/Beach", "d.jpg", OLD).getParentFile().setLastModified(OLD + 30L * 24 * 3600 * 1000);
        trip.setLastModified(OLD);
        AlbumActivity album = open(3);
        RecyclerView list = album.findViewById(R.id.recycler);

        // camera first although Trip has more; then by count
        assertEquals("Camera", title(list, 0));
        assertEquals("Trip", title(list, 1));
        assertEquals("Beach", title(list, 2));
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.countView)).getText().toString());
        List<ImageInfo> rows = saved();
        assertEquals(3, rows.size());
        ((FolderFragment) album.currentFragment).sortFolders("date"); // newest first, camera still on top
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beach", title(list, 1));
        ((FolderFragment) album.currentFragment).sortFolders("name");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trip", title(list, 2));

        list.getChildAt(2).performLongClick();
        shadowOf(album).clickMenuItem(R.id.delete);
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tip)).getText().toString();
        assertEquals("Delete 3 pictures in 1 folder (0.0 MB)?", text);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        until(() -> !trip.exists() && list.getChildCount() == 2);

        assertFalse(trip.exists());
        assertEquals("Beach", title(list, 1));
        rows = saved();
        assertEquals(2, rows.size());
        for (ImageInfo row : rows) {
            assertFalse(row.absPath.endsWith("Trip"));
        }
    }

    @After
    public void leave() { // the app is left (the album keeps its screens for a live activity)
        last.get().finish();
        last.pause().stop().destroy();
    }

    private AlbumActivity open(int folders) throws InterruptedException {
        if (last != null) { // the app was left and is started again
            leave();
        }
        AppConfig.isAutoPlay = true; // once per process start
        last = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity album = last.get();
        RecyclerView list = album.findViewById(R.id.recycler);
        until(() -> list.getChildCount() >= folders);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return album;
    }

    @Test
    public void aPhotoOfTheLastTwoMinutesShowsTheBannerOnceAndItsButtonOpensTheFolder() throws Exception {
        picture("Pictures/Trip", "a.jpg", System.currentTimeMillis() - 3 * 60 * 1000);
        AlbumActivity album = open(1);
        assertEquals(View.GONE, album.findViewById(R.id.new_media_layout).getVisibility());

        picture("DCIM/Camera", "IMG_1.jpg", OLD);
        picture("DCIM/Camera", "IMG_2.jpg", System.currentTimeMillis() - 60 * 1000);
        album = open(2);
        assertEquals(View.VISIBLE, album.findViewById(R.id.new_media_layout).getVisibility());
        RecyclerView list = album.findViewById(R.id.recycler);
        assertEquals("Camera", title(list, 0));
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.countView)).getText().toString());
        Button folder = album.findViewById(R.id.btn_from_folder);
        assertEquals("Camera", folder.getText().toString());
        folder.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.currentFragment instanceof FolderListFragment);

        album = open(2); // the same capture is not announced again
        assertEquals(View.GONE, album.findViewById(R.id.new_media_layout).getVisibility());
    }
}
