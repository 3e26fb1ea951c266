package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadUtils;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The online music store: categories, a category's music with paging, download and "add". */
@RunWith(RobolectricTestRunner.class)
public class MaterialMusicActivityTest {

    @Before
    public void setUp() throws Exception {
        device();
    }

    /** The replacement server, and a device on Wi-Fi with room on its storage and a decoder. */
    static void device() throws Exception {
        Host.setUp();
        VideoEditorApplication.versionName = "1.0"; // the manifest's; Robolectric's package info leaves it null
        // the device's decoder: every track lasts one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // on Wi-Fi (Robolectric's default network has no type name, which the app reads)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Delivers the download the app asked FileDownloaderService for. */
    static void runDownloadService() throws InterruptedException {
        waitFor("download service started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(FileDownloaderService.class, service).create().startCommand(0, 1);
    }

    static ListView list(Activity activity, int id) {
        return ((SuperListview) activity.findViewById(id)).getList();
    }

    /** Row i as the list's adapter makes it now (the screens' placeholder layouts leave little room to lay rows out). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickCategoryDownloadAndAddMusic() throws Exception {
        // the music settings' "more music" button
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class)
                .putExtra("categoryIndex", 1).putExtra("categoryTitle", "Music").putExtra("category_type", 1);
        Activity store = Robolectric.buildActivity(MaterialCategoryActivity.class, open).setup().get();
        ListView categories = list(store, R.id.material_music_listview);
        waitFor("categories", () -> categories.getAdapter().getCount() == 4); // 3 + the load-more footer
        assertEquals("Calm", text(row(categories, 0), R.id.tv_title));
        assertEquals("Travel", text(row(categories, 2), R.id.tv_title));

        categories.performItemClick(row(categories, 0), 0, 0);
        Intent musicIntent = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(1, musicIntent.getIntExtra("category_type", 0));
        assertEquals(1, musicIntent.getIntExtra("is_show_add_icon", 0));

        MaterialMusicActivity music = Robolectric.buildActivity(MaterialMusicActivity.class, musicIntent).setup().get();
        ListView tracks = list(music, R.id.lv_music_list_material);
        waitFor("music of Calm", () -> tracks.getAdapter().getCount() == 3); // Morning Lake, Evening Rain + footer
        assertEquals("Morning Lake", text(row(tracks, 0), R.id.tv_name_material_item));
        assertEquals("Evening Rain", text(row(tracks, 1), R.id.tv_name_material_item));

        row(tracks, 0).findViewById(R.id.btn_download_material_item).performClick();
        runDownloadService();
        waitFor("download finished", () -> Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get(201)));
        View added = row(tracks, 0).findViewById(R.id.iv_complete_material_item);
        assertEquals(View.VISIBLE, added.getVisibility());
        added.performClick();
        assertEquals(1, shadowOf(music).getResultCode());
        SoundEntity sound = (SoundEntity) shadowOf(music).getResultIntent().getSerializableExtra("item");
        assertNotNull(sound);
        File track = new File(sound.path);
        assertEquals("music.mp3", track.getName());
        assertEquals("201material", track.getParentFile().getName());
        assertEquals(1976, track.length());
        assertEquals(1000, sound.end_time);
        assertEquals(3, VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(201).state);
        assertTrue(music.isFinishing());
        shadowOf(store).clickMenuItem(android.R.id.home); // the category screen's Up control
        assertTrue(store.isFinishing());
    }

    @Test
    public void downloadedMusicDeletedInSettings() throws Exception {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = 203;
        bean.materialType = 7;
        bean.materialName = "Sunny Walk";
        bean.materialPic = "http://host/zonefile/music_package/203/music_203.mp3";
        bean.sFilePath = GalleryPaths.getMusicDownloadDir();
        bean.state = 3; // downloaded
        VideoEditorApplication.getInstance().getDownloadTaskManager().database.saveDownload(bean);
        File track = new File(bean.sFilePath, "203material/music.mp3");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), new byte[100]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialCategorySettingActivity.class)
                .putExtra("categoryIndex", 1).putExtra("categoryTitle", "Music");
        Activity settings = Robolectric.buildActivity(MaterialCategorySettingActivity.class, intent).setup().get();
        ListView list = settings.findViewById(R.id.listview_material_setting);
        waitFor("downloaded music", () -> list.getAdapter().getCount() == 1);
        assertEquals("Sunny Walk", text(row(list, 0), R.id.tv_material_name));
        row(list, 0).findViewById(R.id.rl_remove_emoji_setting_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        waitFor("deleted", () -> !track.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertNull(VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(203));
    }

    @Test
    public void updatingDownloadedMusicStartsOneDownload() throws Exception {
        SiteInfoBean stored = new SiteInfoBean();
        stored.materialID = 201;
        stored.materialType = 7;
        stored.materialName = "Morning Lake";
        stored.sFilePath = GalleryPaths.getMusicDownloadDir();
        stored.state = 3; // downloaded
        VideoEditorApplication.getInstance().getDownloadTaskManager().database.saveDownload(stored);

        // the store's update control: the row's material with state 4 (update)
        SiteInfoBean update = new SiteInfoBean("http://host/musicClient/downloadMaterial.htm?&materialId=201&verCode=1&newVerCode=2",
                GalleryPaths.getMusicDownloadDir(), "201", 0, "Morning Lake", "icon/music.png", 201, 0, 7, 1, 2, 0,
                "0:01", "Calm piece", "2024-01-10", 1, "music_package/201/music_201.mp3", 1, "[]", 0, 4, 1, null, null, null, "supdate");
        assertEquals("0", DownloadUtils.startDownload(update, RuntimeEnvironment.getApplication())[1]);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
    }

    @Test
    public void musicListLoadsMoreAndRefreshes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
                .putExtra("category_type", 3).putExtra("category_title", "Travel");
        MaterialMusicActivity music = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        ListView tracks = list(music, R.id.lv_music_list_material);
        waitFor("first page", () -> tracks.getAdapter().getCount() == 51); // 50 + footer
        assertEquals("Road Trip 50", text(row(tracks, 49), R.id.tv_name_material_item));

        tracks.setSelection(49); // scrolled to the end: the next page is asked from the last id given
        waitFor("second page", () -> tracks.getAdapter().getCount() == 56);
        assertEquals("Road Trip 51", text(row(tracks, 50), R.id.tv_name_material_item));
        assertEquals("Road Trip 55", text(row(tracks, 54), R.id.tv_name_material_item));

        music.onRefresh(); // pulled down: from the first page again
        waitFor("refreshed", () -> tracks.getAdapter().getCount() == 51);
        assertEquals("Road Trip 1", text(row(tracks, 0), R.id.tv_name_material_item));
    }

    @Test
    public void tappedTrackPlaysAsTheServerSendsIt() throws Exception {
        ShadowMediaPlayer.resetStaticState(); // no one-second decoder: the host's player reads what the address serves
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
                .putExtra("category_type", 1).putExtra("category_title", "Calm");
        MaterialMusicActivity music = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        ListView tracks = list(music, R.id.lv_music_list_material);
        waitFor("music of Calm", () -> tracks.getAdapter().getCount() == 3);
        tracks.performItemClick(row(tracks, 0), 0, 0); // Morning Lake, not downloaded: streamed
        shadowOf(Looper.getMainLooper()).idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, preview.findViewById(R.id.tv_loading).getVisibility());
        assertEquals("00:00", ((TextView) preview.findViewById(R.id.tv_end)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(80, ((SeekBar) preview.findViewById(R.id.progressbar)).getProgress(), 5); // 400 ms of its 496, not of a second (40)
    }
}
