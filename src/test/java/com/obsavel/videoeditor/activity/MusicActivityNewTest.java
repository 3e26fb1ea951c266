package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.album.activity.SlideshowSetting;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.database.UserDatabase;
import com.obsavel.videoeditor.export.GalleryPaths;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The music picker of the slideshow settings: built-in, local and history tabs, preview and "select". */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityNewTest {
    private Intent pickerIntent;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // the first start's tables, in this test's storage (UserDatabase.DB_PATH stays at the sandbox's first test)
        UserDatabase user = new UserDatabase(RuntimeEnvironment.getApplication());
        user.createTables(user.getWritableDatabase());
        // the device's decoder: every track lasts 2988 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2988, 0));
        MediaDatabase slideshow = new MediaDatabase(GalleryPaths.getWorkspaceDir(), GalleryPaths.getTmpDir());
        slideshow.addClip(new MediaClip(GalleryPaths.getWorkspaceDir(), GalleryPaths.getTmpDir()));
        pickerIntent = new Intent(RuntimeEnvironment.getApplication(), MusicActivityNew.class)
                .putExtra("REQUEST_CODE", 12).putExtra("RESULT_CODE", 12).putExtra("serializableImgData", slideshow);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The names the tab's list shows. */
    private static List<String> shown(MusicActivityNew activity, int tab) throws InterruptedException {
        ListView list = list(activity, tab);
        waitFor("tab " + tab + " listed", () -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tx_music_item_preload_name)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.local_lay).getVisibility()); // the name shows once
        }
        return names;
    }

    private static ListView list(MusicActivityNew activity, int tab) {
        return (ListView) ((View) ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager))
                .getChildAt(tab)).findViewById(R.id.choosevideo_listview);
    }

    /** Clicks the tab's item, then "Select" in the preview; returns the picker's result. */
    private static Intent choose(MusicActivityNew activity, int tab, int position) {
        list(activity, tab).performItemClick(null, position, position);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void builtInMusicIsChosenForTheSlideshowAndKeptInHistory() throws Exception {
        SlideshowSetting setting = Robolectric.buildActivity(SlideshowSetting.class,
                new Intent().putExtra("serializableImgData", pickerIntent.getSerializableExtra("serializableImgData"))).setup().get();
        setting.findViewById(R.id.setting_music).performClick();
        Intent started = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(MusicActivityNew.class.getName(), started.getComponent().getClassName());

        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, started).setup().get();
        assertEquals(Arrays.asList("New York Love", "Soft Breeze"), shown(picker, 0));
        File preload = new File(GalleryPaths.getPreloadMusicDir(), "music_soft_breeze.aac");
        waitFor("built-in music restored", () -> preload.length() == 13329);

        Intent result = choose(picker, 0, 1);
        SoundEntity sound = (SoundEntity) result.getSerializableExtra("item");
        assertEquals(preload.getPath(), sound.path);
        assertEquals(0, sound.start_time);
        assertEquals(2988, sound.end_time);
        assertTrue(result.hasExtra("serializableImgData"));
        shadowOf(setting).receiveResult(started, 12, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Soft Breeze", ((TextView) setting.findViewById(R.id.label_music)).getText().toString());

        MusicActivityNew again = Robolectric.buildActivity(MusicActivityNew.class, pickerIntent).setup().get();
        again.findViewById(R.id.music_nav_history).performClick();
        assertEquals(Arrays.asList("Soft Breeze"), shown(again, 2));
    }

    @Test
    public void historyListsEachChosenTrackOnceNewestFirst() throws Exception {
        for (int position : new int[]{0, 1, 1}) {
            MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, pickerIntent).setup().get();
            shown(picker, 0);
            choose(picker, 0, position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, pickerIntent).setup().get();
        picker.findViewById(R.id.music_nav_history).performClick();
        assertEquals(Arrays.asList("Soft Breeze", "New York Love"), shown(picker, 2));
    }

    @Test
    public void localMusicIsListedAndMusicPickedWithAnotherAppIsPlayed() throws Exception {
        File music = musicFile(Environment.DIRECTORY_MUSIC, "Walk.aac");
        ActivityController<MusicActivityNew> controller = Robolectric.buildActivity(MusicActivityNew.class, pickerIntent).setup();
        MusicActivityNew picker = controller.get();
        picker.findViewById(R.id.music_nav_local).performClick();
        assertEquals(Arrays.asList("Walk"), shown(picker, 1));
        View row = list(picker, 1).getAdapter().getView(0, null, list(picker, 1)); // its length, read from the file (3.04 s)
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tx_music_item_preload_time)).getText().toString());

        ((View) list(picker, 1).getParent()).findViewById(R.id.ll_OpenOtherApp_music).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        Uri uri;
        try (Cursor c = picker.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{music.getPath()}, null)) {
            c.moveToFirst();
            uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        }
        AlertDialog preview = handBack(controller, pick, uri);
        assertTrue(preview.isShowing());
        assertEquals("00:00 / 00:02", shadowOf(preview).getMessage().toString());
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(music.getPath(), ((SoundEntity) shadowOf(picker).getResultIntent().getSerializableExtra("item")).path);
    }

    @Test
    public void musicHandedBackAsAFileUriIsNamedByItsFileName() throws Exception {
        File music = musicFile(Environment.DIRECTORY_DOWNLOADS, "Birdsong.aac");
        ActivityController<MusicActivityNew> controller = Robolectric.buildActivity(MusicActivityNew.class, pickerIntent).setup();
        MusicActivityNew picker = controller.get();
        picker.findViewById(R.id.music_nav_local).performClick();
        ((View) list(picker, 1).getParent()).findViewById(R.id.ll_OpenOtherApp_music).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        AlertDialog preview = handBack(controller, pick, Uri.fromFile(music));
        assertEquals("Birdsong.aac", shadowOf(preview).getTitle().toString());
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SoundEntity sound = (SoundEntity) shadowOf(picker).getResultIntent().getSerializableExtra("item");
        assertEquals("Birdsong.aac", sound.name);
        assertEquals(music.getPath(), sound.path);
    }

    /** The other app hands uri back to the paused picker; returns the preview dialog that the picker then shows. */
    private static AlertDialog handBack(ActivityController<MusicActivityNew> controller, Intent pick, Uri uri) {
        controller.pause();
        shadowOf(controller.get()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A music file of 3.04 s (the app's own New York Love) put in the given public folder of the storage. */
    private static File musicFile(String folder, String name) throws Exception {
        File music = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        music.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("music/music_new_york_love.aac")) {
            Files.copy(in, music.toPath());
        }
        return music;
    }
}
