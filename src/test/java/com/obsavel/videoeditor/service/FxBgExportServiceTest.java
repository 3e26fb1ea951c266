package com.obsavel.videoeditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.FullScreenExportActivityTest;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;

import java.io.File;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import hl.productor.fxlib.FxRender;

@RunWith(RobolectricTestRunner.class)
public class FxBgExportServiceTest {

    /** Export in the background (overlay allowed): the service's window and notification show the progress, "background" sends
     *  the task home, and the export ends on the result page with the video of the project's length. */
    @Test
    public void backgroundExportReportsProgressAndEnds() throws Exception {
        MediaDatabase db = FullScreenExportActivityTest.project();
        ShadowSettings.setCanDrawOverlays(true);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        in.putExtra("serializableImgData", db);
        in.putExtra("exporttype", "4");
        in.putExtra("tag", 2);
        ActivityController<ShareActivity> shareScreen = Robolectric.buildActivity(ShareActivity.class, in).setup();
        ShareActivity share = shareScreen.get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_mode_hd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = shadowOf(app).getNextStartedService();
        FxBgExportService service = Robolectric.buildService(FxBgExportService.class, bind).create().get();
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(bind.getComponent(), service.onBind(bind));
        service.exportView.findViewById(R.id.bt_export_backstage).performClick();
        assertTrue(shadowOf(share).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        shareScreen.pause().stop();
        FxRender r = FullScreenExportActivityTest.find(service.exportView).getRender();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 720, 1280);
        TextView progress = service.exportView.findViewById(R.id.tv_progress);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int seen = 0, notified = 0;
        Intent result = null;
        for (int i = 0; i < 600 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            r.onDrawFrame(null);
            int p = Integer.parseInt(progress.getText().toString().replace("%", ""));
            seen = p > 0 && p < 100 ? p : seen;
            notified = Math.max(notified, shadowOf(nm).getAllNotifications().size());
            result = shadowOf(app).getNextStartedActivity();
            Thread.sleep(2);
        }
        assertTrue(seen > 0 && notified > 0);
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        MovieBox movie = MP4Util.parseMovie(new File(result.getStringExtra("path")));
        assertEquals(db.getTotalDuration(), movie.getDuration() * 1000 / movie.getTimescale(), 100);
    }
}
