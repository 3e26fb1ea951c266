package com.obsavel.album.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {

    private static String stored(String name, int imageType, long favouriteTime) throws Exception {
        ImageDetail d = new ImageDetail();
        d.path = SampleMedia.jpeg(name, 320, 240);
        d.mediaType = 1;
        d.imageType = imageType;
        d.favouriteTime = favouriteTime;
        AlbumDbManager.getInstance().insertImage(d);
        return d.path;
    }

    @Test
    public void favouritesListOnlyFavouritesAndPlayTheSelectionInOrder() throws Exception {
        SampleMedia.init();
        Application app = RuntimeEnvironment.getApplication();
        VideoEditorApplication.getInstance().restorePreloadFiles(false, false);
        String older = stored("fav1.jpg", 2, 1000), newer = stored("fav2.jpg", 2, 2000);
        stored("moment.jpg", 0, 3000); // a moment's photo, not a favourite

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.favouriteView).performClick();
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() == 0); i++) { // loaded on a thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            grid = album.findViewById(R.id.recycler);
        }
        assertTrue(album.currentFragment instanceof FavouriteFragment);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(newer, ((ImageDetail) grid.getChildAt(0).findViewById(R.id.timeView).getTag()).path); // newest first

        shadowOf(album).clickMenuItem(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the grid out anew
        grid.getChildAt(1).performClick(); // the older one first
        grid.getChildAt(0).performClick();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(album).clickMenuItem(R.id.select_play);
        Intent preview = null;
        for (int i = 0; i < 200 && preview == null; i++) { // the theme is applied on a thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals(MomentHighlightActivity.class.getName(), preview.getComponent().getClassName());
        MediaDatabase db = (MediaDatabase) preview.getSerializableExtra("serializableImgData");
        assertEquals(2, db.getClipArray().size());
        assertEquals(older, db.getClipArray().get(0).path);
        assertEquals(newer, db.getClipArray().get(1).path);
        assertFalse(db.getSoundList().isEmpty()); // the theme's music
    }
}
