package com.obsavel.album.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class MomentsFragmentTest {

    /** {@code n} camera shots on {@code day}, {@code gap} seconds apart. */
    private static void shots(String day, int n, int gap) throws Exception {
        for (int i = 0; i < n; i++) {
            ExifInterface exif = new ExifInterface(SampleMedia.jpeg("IMG_" + day + "_" + i + ".jpg", 64, 48));
            exif.setAttribute(ExifInterface.TAG_DATETIME, day + String.format(" 10:00:%02d", i * gap));
            exif.saveAttributes();
        }
    }

    private static RecyclerView await(AlbumActivity album, int id) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) { // the scan runs on a thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list = album.findViewById(id);
        }
        return list;
    }

    @Before
    public void setUp() throws Exception { // each test has a new data folder: drop the album database and scan that an earlier test opened
        SampleMedia.init();
        Host.forgetDatabases(AlbumDbManager.class, AlbumManager.class);
        FragmentRouter.getInstance().clearCache(); // one album a process: no fragment kept from another test's
    }

    @Test
    public void onlyADayOfFiveShotsTenSecondsApartBecomesAMomentThatOpens() throws Exception {
        shots("2019:06:01", 5, 10); // a moment
        shots("2019:06:02", 4, 10); // four: not
        shots("2019:06:03", 5, 2);  // five within ten seconds: not
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.momentsView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.currentFragment instanceof MomentsFragment);
        assertTrue(((ProgressDialog) ShadowProgressDialog.getLatestDialog()).isShowing()); // the first visit's progress

        RecyclerView moments = await(album, R.id.momentsListView);
        assertEquals(1, moments.getAdapter().getItemCount());
        TextView week = moments.getChildAt(0).findViewById(R.id.weekView);
        MomentsInfo moment = (MomentsInfo) week.getTag();
        assertEquals("2019-06-01", moment.dateStr);
        assertEquals("Jun.01.2019", ((TextView) moments.getChildAt(0).findViewById(R.id.dateView)).getText().toString());
        assertTrue(week.getHeight() > 0 && moments.getChildAt(0).getHeight() < moments.getHeight()); // a row of its own height, not the list's
        assertTrue(new File(moment.imagePath).length() > 0); // the collage, a JPEG
        try (FileInputStream in = new FileInputStream(moment.imagePath)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        moments.getChildAt(0).performClick();
        RecyclerView grid = await(album, R.id.momentListGridView);
        assertTrue(album.currentFragment instanceof MomentListFragment);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("Jun.01.2019", ((TextView) album.findViewById(R.id.dateView)).getText().toString()); // the header

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        album.findViewById(R.id.bt_video_highlight_play).performClick(); // no draft: rebuilt from the day
        Intent preview = null;
        for (int i = 0; i < 200 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MomentHighlightActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(5, ((MediaDatabase) preview.getSerializableExtra("serializableImgData")).getClipArray().size());
    }

    @Test
    public void inShareModeTheFirstTapOnTheFirstMomentSelectsIt() throws Exception {
        shots("2019:06:01", 5, 10);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.momentsView).performClick();
        RecyclerView moments = await(album, R.id.momentsListView);
        shadowOf(album).clickMenuItem(R.id.action_share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame binds the rows anew
        moments.getChildAt(0).performClick();
        assertEquals("1", album.getSupportActionBar().getTitle().toString());
        shadowOf(album).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(5, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
