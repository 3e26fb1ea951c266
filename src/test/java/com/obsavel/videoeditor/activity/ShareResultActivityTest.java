package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.EventBusTest;
import com.obsavel.videoeditor.event.MessageListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareResultActivityTest {
    private String original;
    private String video;

    @Before
    public void setUp() throws Exception {
        SampleMedia.init();
        original = SampleMedia.mp4("original.mp4", 50);
        video = SampleMedia.mp4("compressed.mp4", 25);
    }

    private static String kb(String path) {
        return new DecimalFormat("#.##").format(new File(path).length() / 1024.0) + "KB";
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** After an export (as the export screen opens it): the file's real duration and size, its frame, the ad card; closed, it leaves the bus. */
    @Test
    public void showsTheExportedVideo() {
        ShareAdHandle.getInstance().initAd(); // what the app's start-up does for the share ads
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareResultActivity.class);
        intent.putExtra("shareChannel", 1);
        intent.putExtra("export2share", true);
        intent.putExtra("path", video);
        ActivityController<ShareResultActivity> screen = Robolectric.buildActivity(ShareResultActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShareResultActivity activity = screen.get();

        assertEquals(activity.getString(R.string.congratulation_export_success),
                ((TextView) activity.findViewById(R.id.tv_congratulation)).getText().toString());
        assertEquals(activity.getString(R.string.file_path) + video,
                ((TextView) activity.findViewById(R.id.tv_video_path)).getText().toString());
        assertEquals("00:02(" + kb(video) + " )",
                ((TextView) activity.findViewById(R.id.tv_video_time_size)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.share_video_frame)).getDrawable());
        assertFalse(activity.findViewById(R.id.bt_share_pre_compress).isShown()); // the compress views hide with their layout
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.rl_ad_container).getParent()).getChildCount()); // one set of ad views
        assertEquals("Make slideshow videos from your photos", ((TextView) activity.findViewById(R.id.fl_ad_container)
                .findViewById(R.id.tv_app_description)).getText().toString());

        MessageListener listener = ReflectionHelpers.getField(activity, "msgListener");
        Map<Integer, List<MessageListener>> bus = ReflectionHelpers.getField(EventBus.getInstance(), "listeners");
        assertTrue(bus.get(10).contains(listener));
        screen.pause().stop().destroy();
        assertFalse(bus.containsKey(10) && bus.get(10).contains(listener)); // the closed screen is off the bus
    }

    /** After a compress: both sizes; "delete original" removes the file when another app opened the trim screen. */
    @Test
    public void compressResultDeletesTheOriginal() throws Exception {
        final List<String> events = new ArrayList<String>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(BusEvent event) {
                events.add(event.getType() + ":" + event.getPayload());
            }
        };
        for (int type : new int[] { 15, 16, 17, 18 }) {
            EventBus.getInstance().subscribe(type, listener);
        }
        for (boolean other : new boolean[] { true, false }) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareResultActivity.class);
            intent.putExtra("isOpenedByOther", other);
            intent.putExtra("export2share", true);
            intent.putExtra("trimOrCompress", true);
            intent.putExtra("path", video);
            intent.putExtra("oldPath", original);
            intent.putExtra("fromCompress", true);
            intent.putExtra("isFromDetaiActivity", false);
            ShareResultActivity activity = start(ShareResultActivity.class, intent);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_video_export_compress).getVisibility());
            assertFalse(activity.findViewById(R.id.bt_share_pre).isShown()); // and the export's views with ln_share_ex
            assertEquals(kb(original), ((TextView) activity.findViewById(R.id.tv_video_size)).getText().toString());
            assertEquals(kb(video), ((TextView) activity.findViewById(R.id.tv_video_export_size)).getText().toString());

            activity.findViewById(R.id.img_video_old_delect).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (other) {
                assertFalse(new File(original).exists());
                assertTrue(events.isEmpty());
                original = SampleMedia.mp4("original.mp4", 50);
            } else {
                EventBusTest.deliver(events, 2);
                assertTrue(new File(original).exists()); // the album deletes it on event 15
                assertEquals("[16:" + video + ", 15:null]", events.toString());
            }
        }
        for (int type : new int[] { 15, 16, 17, 18 }) {
            EventBus.getInstance().unsubscribe(type, listener);
        }
    }
}
