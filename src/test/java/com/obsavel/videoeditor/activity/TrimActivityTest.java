package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.dradelor.videoeditor.database.SampleMedia;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.MP4Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {
    private String video;

    /** A 5 s, 400x300, 10 fps MP4 in the camera folder; storage mounted with room. */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File mp4 = new File(camera, "walk.mp4");
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(mp4, 10);
        for (int i = 0; i < 50; i++) {
            enc.encodeNativeFrame(Picture.create(400, 300, ColorSpace.RGB));
        }
        enc.finish();
        video = mp4.getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Opened as the item detail's edit opens it. */
    private TrimActivity open() throws InterruptedException {
        Tools.loadFfmpegLibrary();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class);
        intent.putExtra("video_size", Tools.getVideoRealWidthHeight(video));
        intent.putExtra("editor_type", "trim");
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", (Serializable) new ArrayList<>(Arrays.asList(video)));
        intent.putExtra("name", new File(video).getName());
        intent.putExtra("path", video);
        return open(intent);
    }

    /** The player's surface is created as the device would create it. */
    private static TrimActivity open(Intent intent) throws InterruptedException {
        TrimActivity activity = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true); // as the device gives the shown window focus
        SurfaceView surface = activity.findViewById(R.id.player_surface_def);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // once prepared it shows the length, plays from the start, and stops at the first progress report
        TextView end = activity.findViewById(R.id.tx_trim_2);
        View play = activity.findViewById(R.id.img_video);
        for (int i = 0; i < 100 && !("00:05".contentEquals(end.getText()) && play.getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("00:05", end.getText().toString());
        assertEquals(View.VISIBLE, play.getVisibility());
        return activity;
    }

    /** Types start and end (seconds, tenths) into the duration dialog and confirms. */
    private static void chooseRange(Activity activity, String startSec, String startTenth, String endSec, String endTenth) {
        activity.findViewById(R.id.bt_duration_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.bt_adjust_end_time).getWidth() > 0); // the rows fit the dialog
        ((EditText) dialog.findViewById(R.id.et_duration_input_begin_sec)).setText(startSec);
        ((EditText) dialog.findViewById(R.id.et_duration_input_begin_ms)).setText(startTenth);
        ((EditText) dialog.findViewById(R.id.et_duration_input_end_sec)).setText(endSec);
        ((EditText) dialog.findViewById(R.id.et_duration_input_end_ms)).setText(endTenth);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks export and waits (tries x 100 ms at most) for the screen it opens. */
    private static Intent export(Activity activity, int tries) throws InterruptedException {
        Thread.sleep(600); // the app ignores a click within 500 ms of the one before
        activity.findViewById(R.id.rl_export).performClick();
        Intent next = null;
        for (int i = 0; i < tries && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(next == null && i > 0 ? 100 : 0);
        }
        return next;
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    @Test
    public void trimsTheChosenRangeAndOpensTheResult() throws Exception {
        TrimActivity activity = open();
        chooseRange(activity, "03", "0", "04", "5");
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.tx_trim_1)).getText().toString());
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.tx_trim_2)).getText().toString());

        Intent next = export(activity, 300);
        assertNotNull(next);
        assertEquals(ShareResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("trimOrCompress", false));
        assertEquals(video, next.getStringExtra("oldPath"));
        String path = next.getStringExtra("path");
        int[] out = Tools.getVideoRealWidthHeight(path);
        assertEquals(1500, out[3]);
        assertEquals(400, out[0]);
        // the file holds the frames from the key frame before 3 s (the 26th of 50) to 4.5 s alone
        assertEquals(20, MP4Util.parseMovie(new File(path)).getVideoTrack().getFrameCount());
        assertTrue(new File(path).length() < new File(video).length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void compressesASharedVideoToTheChosenResolutionAndShowsTheResult() throws Exception {
        video = SampleMedia.mp4WithSound("voice.mp4", video);
        ExportingAdHandle.getInstance().isLoaded = true; // an export ad has loaded: its dialog shows
        TrimActivity activity = open(new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), TrimActivity.class)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(video))));
        activity.findViewById(R.id.ll_resolution_compresss).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("240P", list.getAdapter().getItem(0));
        assertEquals("Original", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        assertEquals("240P", ((TextView) activity.findViewById(R.id.tv_resolution)).getText().toString());

        Intent next = export(activity, 300);
        assertNotNull(next);
        assertTrue(next.getBooleanExtra("isOpenedByOther", false));
        String path = next.getStringExtra("path");
        int[] out = Tools.getVideoRealWidthHeight(path);
        assertEquals(320, out[0]);
        assertEquals(240, out[1]);
        assertEquals(5000, out[3]);
        assertEquals(1, out[4]); // with the source's sound track

        Activity result = Robolectric.buildActivity(ShareResultActivity.class, next).setup().get();
        assertTrue(((TextView) result.findViewById(R.id.tv_video_path)).getText().toString().endsWith(path));
        assertTrue(new File(path).length() < new File(video).length());
        assertEquals(FileUtil.formatSize(new File(video).length(), 1024L * 1024 * 1024),
                ((TextView) result.findViewById(R.id.tv_video_size)).getText().toString());
        assertEquals(FileUtil.formatSize(new File(path).length(), 1024L * 1024 * 1024),
                ((TextView) result.findViewById(R.id.tv_video_export_size)).getText().toString());
    }

    @Test
    public void refusesAnUnchangedOrTooShortRangeAndTooLittleSpace() throws Exception {
        TrimActivity activity = open();
        // nothing changed: nothing to export
        assertNull(export(activity, 1));
        assertEquals(activity.getString(R.string.export_info), toast());

        // a range of 100 ms or less is refused
        chooseRange(activity, "01", "0", "01", "1");
        assertNull(export(activity, 1));
        assertEquals(activity.getString(R.string.invalid_param), toast());

        // one storage, with less free than the cut needs: refused with what it needs and what is free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        chooseRange(activity, "01", "0", "03", "0");
        assertNull(export(activity, 1));
        assertTrue(toast(), toast().startsWith("Only one sd card~Not enough space,Needed: "));
        assertTrue(toast(), toast().endsWith("Free: 0 KB "));
        assertEquals(0, new File(GalleryPaths.getGalleryDirForMode(3)).list().length);
    }
    @Test
    public void dragsKeepTheRangeInsideTheClipAndApart() throws Exception {
        TrimActivity activity = open();
        TrimToolSeekBar bar = activity.findViewById(R.id.tool_video_seekbar);
        float thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_conf_trim_left).getWidth();
        float width = bar.getWidth(), pad = (activity.getResources().getDisplayMetrics().widthPixels - width) / 2;
        float left = 0.8f * thumb + pad, track = width - 1.6f * thumb, right = left + track;
        TextView start = activity.findViewById(R.id.tx_trim_1), end = activity.findViewById(R.id.tx_trim_2);

        drag(bar, left, left + track * 0.2f); // start thumb to 1 s
        assertEquals(0.2f, bar.getMinValue(), 0.001f);
        assertEquals("00:01", start.getText().toString());
        drag(bar, left + track * 0.2f, right + 100); // past the end thumb: stops a thumb's width before it
        assertEquals(1f - (thumb + 0.1f) / track, bar.getMinValue(), 0.001f);
        drag(bar, right, right + 100); // end thumb beyond the end: stays at the end
        assertEquals(1f, bar.getMaxValue(), 0.001f);
        assertEquals("00:05", end.getText().toString());
    }

    private static void drag(View bar, float from, float to) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
