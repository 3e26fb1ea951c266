package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.videoeditor.export.GalleryPaths;

import hl.productor.fxlib.FxRender;
import hl.productor.render.VideoRenderView;
import hl.productor.fxlib.GlSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenExportActivityTest {

    public static MediaDatabase project() throws Exception {
        SampleMedia.init();
        VideoEditorApplication.getInstance().restorePreloadFiles(false, false);
        List<ImageDetail> list = new ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            ImageDetail d = new ImageDetail();
            d.path = SampleMedia.jpeg(name, 320, 240);
            list.add(d);
        }
        return AlbumDbManager.getInstance().buildMediaDatabase(RuntimeEnvironment.getApplication(), list, true, true, true, true, true);
    }

    public static GlSurfaceView find(View v) {
        if (v instanceof GlSurfaceView) {
            return (GlSurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GlSurfaceView g = find(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Save on the share page, HD, export in the foreground: progress shows with its caption, and the result page gets the MP4 of the project's
     *  length with its music. */
    @Test
    public void foregroundExportEndsOnResultPage() throws Exception {
        MediaDatabase db = project();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        in.putExtra("serializableImgData", db);
        in.putExtra("exporttype", "4");
        in.putExtra("tag", 2);
        in.putExtra("isHighlightShow", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(R.id.bt_dialog_mode_hd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog where = ShadowDialog.getLatestDialog();
        where.findViewById(R.id.bt_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(share).getNextStartedActivity();
        ActivityController<FullScreenExportActivity> c = Robolectric.buildActivity(FullScreenExportActivity.class, next).setup();
        c.windowFocusChanged(true);
        FullScreenExportActivity export = c.get();
        assertEquals(export.getString(R.string.export_in_progress_info), ((TextView) export.findViewById(R.id.tv_export_tips)).getText().toString());
        FxRender r = find(export.getWindow().getDecorView()).getRender();
        int seen = drive(r, export);
        Intent result = shadowOf(export).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("shareChannel", 0));
        String path = result.getStringExtra("path");
        MovieBox movie = MP4Util.parseMovie(new File(path));
        assertEquals(db.getTotalDuration(), movie.getDuration() * 1000 / movie.getTimescale(), 100);
        assertEquals(1, movie.getAudioTracks().size());
        assertTrue(seen > 0 && seen < 100);
    }

    /** A slideshow of a video clip with sound (3 s), then a photo, and no music exports with the clip's sound. */
    @Test
    public void videoClipKeepsItsSound() throws Exception {
        SampleMedia.init();
        ImageDetail clip = new ImageDetail(), photo = new ImageDetail();
        clip.path = SampleMedia.mp4WithSound("voice.mp4", SampleMedia.mp4("silent_voice.mp4", 30));
        photo.path = SampleMedia.jpeg("after.jpg", 320, 240);
        MediaDatabase db = AlbumDbManager.getInstance().buildMediaDatabase(RuntimeEnvironment.getApplication(), List.of(clip, photo), true, false, true, true, true);
        FullScreenExportActivity export = start(db, 2);
        drive(find(export.getWindow().getDecorView()).getRender(), export);
        MovieBox movie = MP4Util.parseMovie(new File(shadowOf(export).getNextStartedActivity().getStringExtra("path")));
        assertEquals(3000, movie.getAudioTracks().get(0).getDuration() * 1000 / movie.getTimescale(), 150);
    }

    /** Back pressed twice while the frames are made stops the export: the screen goes back to the highlight, no video is left. */
    @Test
    public void backTwiceCancelsAndLeavesNoFile() throws Exception {
        MediaDatabase db = project();
        File gallery = new File(GalleryPaths.getGalleryDir());
        int before = gallery.exists() ? gallery.list().length : 0;
        FullScreenExportActivity export = start(db, 2);
        FxRender r = find(export.getWindow().getDecorView()).getRender();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 720, 1280);
        for (int i = 0; i < 200 && !VideoRenderView.outputMode; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            r.onDrawFrame(null);
            Thread.sleep(10);
        }
        r.onDrawFrame(null);
        export.onBackPressed();
        Thread.sleep(200);
        export.onBackPressed();
        drive(r, export);
        assertTrue(export.isFinishing());
        assertEquals(MomentHighlightActivity.class.getName(), shadowOf(export).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, gallery.exists() ? gallery.list().length : 0);
    }

    /** computeExportSize (tag 3): square mode gives a square video; otherwise pictures give the widest clip's aspect (4:3 here). */
    @Test
    public void exportSizeFollowsTheClips() throws Exception {
        MediaDatabase db = project();
        db.videoMode = 1;
        int[] square = size(start(db, 3));
        assertEquals(square[0], square[1]);
        db.videoMode = -1;
        int[] wide = size(start(db, 3));
        assertEquals(4 / 3.0, wide[0] / (double) wide[1], 0.02);
    }

    static FullScreenExportActivity start(MediaDatabase db, int tag) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FullScreenExportActivity.class);
        in.putExtra("serializableImgData", db);
        in.putExtra("exportvideoquality", 2);
        in.putExtra("shareChannel", 1);
        in.putExtra("tag", tag);
        in.putExtra("isHighlightShow", true);
        ActivityController<FullScreenExportActivity> c = Robolectric.buildActivity(FullScreenExportActivity.class, in).setup();
        c.windowFocusChanged(true);
        return c.get();
    }

    static int[] size(FullScreenExportActivity a) throws Exception {
        java.lang.reflect.Field w = FullScreenExportActivity.class.getDeclaredField("exportWidth");
        java.lang.reflect.Field h = FullScreenExportActivity.class.getDeclaredField("exportHeight");
        w.setAccessible(true);
        h.setAccessible(true);
        return new int[] {w.getInt(a), h.getInt(a)};
    }

    /** The GL thread of the device: draws frames until the screen finishes (bounded); returns a progress shown on the way. */
    static int drive(FxRender r, android.app.Activity screen) throws Exception {
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 720, 1280);
        int seen = 0;
        TextView progress = screen.findViewById(R.id.tv_progress);
        for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            r.onDrawFrame(null);
            int p = Integer.parseInt(progress.getText().toString().replace("%", ""));
            seen = p > 0 && p < 100 ? p : seen;
            Thread.sleep(2);
        }
        return seen;
    }
}
