package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.app.Dialog;
import android.os.Looper;
import android.widget.SeekBar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.mSeekbar;

import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.GlSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The slideshow preview of a moment: play to the end, slide settings, save. */
@RunWith(RobolectricTestRunner.class)
public class MomentHighlightActivityTest {
    private Application app;
    private AudioClipService music;
    private MediaDatabase db;

    @Before
    public void setUp() throws Exception {
        SampleMedia.init();
        app = RuntimeEnvironment.getApplication();
        VideoEditorApplication.getInstance().restorePreloadFiles(false, false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2989, 0));
        // the device runs the bound services: the host hands out their binders
        music = Robolectric.buildService(AudioClipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioClipService.class),
                new ComponentName(app, AudioClipService.class), music.onBind(null));
        VoiceClipService voice = Robolectric.buildService(VoiceClipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VoiceClipService.class),
                new ComponentName(app, VoiceClipService.class), voice.onBind(null));
    }

    /** A moment of two photos (2 s each) with the theme music, started as the moment "play" does. */
    private ActivityController<MomentHighlightActivity> play() throws Exception {
        List<ImageDetail> list = new ArrayList<>();
        for (String name : new String[] {"m1.jpg", "m2.jpg"}) {
            ImageDetail d = new ImageDetail();
            d.path = SampleMedia.jpeg(name, 320, 240);
            list.add(d);
        }
        db = AlbumDbManager.getInstance().buildMediaDatabase(app, list, true, true, true, true, true);
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumDbManager.getInstance().startHighlightActivity(album, db, AppConfig.modeList, true);
        Intent intent = shadowOf(album).getNextStartedActivity();
        ActivityController<MomentHighlightActivity> controller =
                Robolectric.buildActivity(MomentHighlightActivity.class, intent).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /** The GL thread's part: the surface comes, then a frame every 40 ms. */
    private static FxRender surface(MomentHighlightActivity activity) {
        GlSurfaceView view = (GlSurfaceView) ((ViewGroup) activity.findViewById(R.id.rl_fx_openglview)).getChildAt(0);
        FxRender render = view.getRender();
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 720, 540);
        return render;
    }

    /** Frames at the GL thread's pace (its clock is the wall clock) until the render time reaches {@code until} or playback stops. */
    private static float frames(FxRender render, float until) throws InterruptedException {
        float last = render.getCurrentTime();
        for (int i = 0; i < 400 && render.isPlaying() && render.getCurrentTime() < until; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            last = render.getCurrentTime();
            render.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return last;
    }

    private static float seekBarThumb(MomentHighlightActivity activity) throws Exception {
        Field thumb = mSeekbar.class.getDeclaredField("thumbX");
        thumb.setAccessible(true);
        return thumb.getFloat(activity.findViewById(R.id.editor_seekbar));
    }

    /** The background music's player, once the service's timeline timer has started it. */
    private MediaPlayer musicPlayer() throws Exception {
        Field field = AudioClipService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(music);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playRunsTheShowWithItsMusicToTheEnd() throws Exception {
        MomentHighlightActivity activity = play().get();
        FxRender render = surface(activity);
        assertTrue(render.isPlaying());
        assertEquals("00:04", text(activity, R.id.tx_bar_2));

        frames(render, 1.5f);
        assertTrue(render.isPlaying());
        assertEquals("00:01", text(activity, R.id.tx_bar_1));
        float thumb = seekBarThumb(activity);
        assertTrue(thumb > 0);
        MediaPlayer player = musicPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(db.getSoundList().get(0).path), shadowOf(player).getDataSource());
        frames(render, 3.5f);
        assertTrue(seekBarThumb(activity) > thumb);
        assertEquals("00:03", text(activity, R.id.tx_bar_1));

        float end = frames(render, 100f); // at 4 s: stopped and rewound to the start
        assertEquals(4.0f, end, 0.2f);
        assertFalse(render.isPlaying());
        assertEquals(0f, render.getCurrentTime(), 1e-4);
        assertEquals("00:00", text(activity, R.id.tx_bar_1));
        assertEquals(0f, seekBarThumb(activity), 1e-4);
        assertFalse(musicPlayer().isPlaying());
    }

    @Test
    public void slideSettingDurationReflowsTheShow() throws Exception {
        MomentHighlightActivity activity = play().get();
        activity.findViewById(R.id.rl_slide_setting).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SlideshowSetting.class.getName(), started.getComponent().getClassName());
        SlideshowSetting setting = Robolectric.buildActivity(SlideshowSetting.class, started).setup().get();
        assertEquals("2.0", text(setting, R.id.label_duration));

        setting.findViewById(R.id.setting_duration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_duration_batch)).setProgress(30); // 3 s a photo
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_duration_title)).getText().toString().contains("00:06"));
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.0", text(setting, R.id.label_duration));
        setting.onBackPressed();
        assertEquals(14, shadowOf(setting).getResultCode());

        shadowOf(activity).receiveResult(started, 14, shadowOf(setting).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Field field = MomentHighlightActivity.class.getDeclaredField("clipController");
        field.setAccessible(true);
        MediaDatabase2 show = ((TimelineDataManager) field.get(activity)).getFxMediaDatabase();
        assertEquals(6.0f, show.getDuration(), 1e-4);
        assertEquals(3.0f, show.getClipList().get(1).gVideoClipStartTime, 1e-4);
        assertEquals(6.0f, show.getMusicList().get(0).gVideoEndTime, 1e-4);
        frames(surface(activity), 0.2f);
        assertEquals("00:06", text(activity, R.id.tx_bar_2));
    }

    @Test
    public void saveHandsTheProjectToTheExportScreen() throws Exception {
        MomentHighlightActivity activity = play().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button is enabled after 2 s
        activity.findViewById(R.id.rl_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) share.getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        assertEquals(4000, project.getTotalDuration());
        assertEquals("4", share.getStringExtra("exporttype"));
        assertEquals("00:04", share.getStringExtra("videoLength"));
        assertTrue(share.getBooleanExtra("isHighlightShow", false));
        assertTrue(activity.isFinishing());
    }
}
