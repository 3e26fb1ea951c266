package com.obsavel.album.folder;

import static com.obsavel.album.folder.FolderFragmentHomeTest.picture;
import static com.obsavel.album.folder.FolderFragmentHomeTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.adapter.MediaGridAdapter;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A folder's content: share, move to another folder, play a slideshow of the selection; an item's detail (also from Favourites). */
@RunWith(RobolectricTestRunner.class)
public class FolderListFragmentTest {
    private static final long OLD = 1559390400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AlbumActivity> controller;
    private AlbumActivity album;
    private File a, b;

    @Before
    public void openTrip() throws Exception {
        SampleMedia.init();
        a = picture("Pictures/Trip", "a.jpg", OLD);
        b = picture("Pictures/Trip", "b.jpg", OLD + 1000);
        picture("Pictures/Beach", "d.jpg", OLD);
        AtomicInteger scansDone = new AtomicInteger();
        // The scan's folder reload (event 14) waits in EventBus until someone listens: taken here, while the
        // folders show, it cannot renew the folder's clips in the middle of a selection.
        EventBus.getInstance().subscribe(14, event -> scansDone.incrementAndGet());
        controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        album = controller.get();
        RecyclerView folders = album.findViewById(R.id.recycler);
        until(() -> folders.getChildCount() >= 2 && scansDone.get() > 0);
        folders.getChildAt(0).performClick(); // Trip (2) before Beach (1)
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.currentFragment instanceof FolderListFragment);
        until(() -> grid().getChildCount() == 2);
    }

    @After
    public void leave() {
        album.finish();
        controller.pause().stop().destroy();
    }

    private RecyclerView grid() {
        return album.currentFragment.getView().findViewById(R.id.recycler);
    }

    private void select(int menu, int items) throws InterruptedException {
        Thread.sleep(300); // the folder's draft is looked up on a thread
        shadowOf(album).clickMenuItem(menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the grid out anew
        until(() -> grid().getChildCount() >= items);
        for (int i = 0; i < items; i++) {
            grid().getChildAt(i).performClick();
        }
    }

    @Test
    public void shareSendsTheSelectedFiles() throws Exception {
        select(R.id.action_share, 2);
        shadowOf(album).clickMenuItem(R.id.share);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(a)));
    }

    @Test
    public void moveTakesTheFilesToTheChosenFolderAndBackLeavesSelectionThenTheFolder() throws Exception {
        ImageDetail favourite = new ImageDetail(); // b is a favourite
        favourite.id = ((MediaGridAdapter) grid().getAdapter()).dataList.get(0).id;
        favourite.path = b.getPath();
        favourite.imageType = 2;
        AlbumDbManager.getInstance().insertImage(favourite);
        select(R.id.action_edit, 1); // the newest: b
        shadowOf(album).clickMenuItem(R.id.action_move);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.currentFragment instanceof SelectFolderFragment);
        RecyclerView targets = album.currentFragment.getView().findViewById(R.id.folderListView);
        until(() -> targets.getAdapter() != null);
        targets.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 320, 2000);
        targets.getChildAt(1).performClick(); // Trip, Beach, "create album"
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        File beach = new File(b.getParentFile().getParentFile(), "Beach");
        until(() -> album.currentFragment instanceof FolderListFragment);
        assertTrue(new File(beach, "b.jpg").exists() && a.exists());
        assertFalse(b.exists());
        assertEquals(favourite.id, AlbumDbManager.getInstance().getImageByPath(new File(beach, "b.jpg").getPath()).id);
        assertEquals(1, grid().getAdapter().getItemCount());

        select(R.id.action_edit, 1);
        album.onBackPressed(); // leaves selection
        assertTrue(album.currentFragment instanceof FolderListFragment);
        assertFalse(album.currentFragment.isInitialized);
        album.onBackPressed(); // back to the folders
        assertTrue(album.currentFragment instanceof FolderFragment);
        album.onBackPressed(); // hides the new-media banner (its flag starts as "shown")
        album.onBackPressed(); // exits
        assertTrue(album.isFinishing());
    }

    /** Whether the detail shows its pager's item: the opening picture (showDetailView, never hidden) is not drawn over it. */
    private static boolean pagerShown(ViewPager pager) {
        ViewGroup detail = (ViewGroup) pager.getParent();
        View opening = detail.findViewById(R.id.showDetailView);
        return pager.isShown() && !(opening.isShown() && detail.indexOfChild(opening) > detail.indexOfChild(pager));
    }

    @Test
    public void theDetailShowsTheItemItsTitleNamesAfterASwipeAndADelete() throws Exception {
        grid().getChildAt(0).performClick(); // b, the newest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the opening picture's time
        ViewPager pager = album.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertEquals("a", album.getSupportActionBar().getTitle().toString());
        assertTrue(pagerShown(pager));
        pager.setCurrentItem(0);
        album.findViewById(R.id.deleteView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        until(() -> !b.exists() && pager.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", album.getSupportActionBar().getTitle().toString());
        assertTrue(pagerShown(pager));
    }

    @Test
    public void unFavouritingTheLastOfTwoInItsDetailTitlesTheOneLeft() throws Exception {
        for (File f : new File[] {a, b}) {
            ImageDetail favourite = new ImageDetail();
            favourite.path = f.getPath();
            favourite.imageType = 2;
            favourite.favouriteTime = f.lastModified();
            AlbumDbManager.getInstance().insertImage(favourite);
        }
        album.onBackPressed(); // back to the folders
        album.findViewById(R.id.favouriteView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> album.currentFragment instanceof FavouriteFragment && grid().getChildCount() == 2);
        grid().getChildAt(0).performClick(); // b, the newest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = album.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertEquals("a", album.getSupportActionBar().getTitle().toString());
        album.currentFragment.getView().findViewById(R.id.favouriteView).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("b", album.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void afterBackFromADetailATapOpensAnotherItemAndOneBackLeavesTheFolder() throws Exception {
        grid().getChildAt(0).performClick(); // b
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        album.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> album.currentFragment instanceof FolderListFragment && grid().getChildCount() == 2);
        grid().getChildAt(1).performClick(); // a
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(album.currentFragment instanceof ImageDetailFragment);
        assertEquals("a", album.getSupportActionBar().getTitle().toString());
        album.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        album.onBackPressed();
        assertTrue(album.currentFragment instanceof FolderFragment);
    }

    private MediaDatabase play() throws InterruptedException {
        shadowOf(album).clickMenuItem(R.id.select_play);
        Intent preview = null;
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MomentHighlightActivity.class.getName(), preview.getComponent().getClassName());
        return (MediaDatabase) preview.getSerializableExtra("serializableImgData");
    }

    @Test
    public void playOpensTheSlideshowPreviewOfTheSelection() throws Exception {
        select(R.id.play, 2);
        assertEquals(2, play().getClipArray().size());
    }

    @Test
    public void anItemViewedBeforeAPlaySelectionIsNotPlayed() throws Exception {
        grid().getChildAt(1).performClick(); // a
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        album.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> album.currentFragment instanceof FolderListFragment && grid().getChildCount() == 2);
        select(R.id.play, 1); // b
        MediaDatabase db = play();
        assertEquals(1, db.getClipArray().size());
        assertEquals(b.getPath(), db.getClipArray().get(0).path);
    }
}
