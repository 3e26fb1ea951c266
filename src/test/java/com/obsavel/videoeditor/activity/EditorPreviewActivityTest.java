package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;

import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.GlSurfaceView;

import java.time.Duration;
import java.util.Arrays;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's full-screen preview of the project handed to it. */
@RunWith(RobolectricTestRunner.class)
public class EditorPreviewActivityTest {

    @Test
    public void previewsTheProjectAndHandsItBack() throws Exception {
        SampleMedia.init();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends AudioClipService> service : Arrays.asList(AudioClipService.class, VoiceClipService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.buildService(service).create().get().onBind(null));
        }
        MediaDatabase db = new MediaDatabase(SampleMedia.dir().getPath(), SampleMedia.dir().getPath());
        db.addClip(SampleMedia.jpeg("e1.jpg", 320, 240), "image/video", true, false);
        db.addClip(SampleMedia.jpeg("e2.jpg", 320, 240), "image/video", true, false);
        Intent intent = new Intent().putExtra("serializableImgData", db).putExtra("isPlaying", true)
                .putExtra("glWidthEditor", 320).putExtra("glHeightEditor", 240);
        EditorPreviewActivity activity = Robolectric.buildActivity(EditorPreviewActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FxRender render = ((GlSurfaceView) ((ViewGroup) activity.findViewById(R.id.rl_fx_openglview)).getChildAt(0)).getRender();
        assertTrue(render.isPlaying());
        render.onSurfaceCreated(null, null); // the GL thread's part
        render.onSurfaceChanged(null, 320, 240);
        render.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.tx_bar_2)).getText().toString());

        activity.onBackPressed();
        assertEquals(15, shadowOf(activity).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(2, back.getClipArray().size());
    }
}
