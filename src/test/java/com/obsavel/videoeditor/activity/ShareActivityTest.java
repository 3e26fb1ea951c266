package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;

import java.io.File;
import java.text.DecimalFormat;

import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private String video;

    @Before
    public void setUp() throws Exception {
        SampleMedia.init();
        video = SampleMedia.mp4("exported.mp4", 25);
    }

    /** What the export screens send when a video is done. */
    private ShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("path", video);
        intent.putExtra("exporttype", "4");
        intent.putExtra("isDraft", true);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        intent.putExtra("shareChannel", 0);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** An app on the phone that takes ACTION_SEND video/*. */
    static void install(String pkg, String activity, String label) {
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component)
                .nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(component, filter);
    }

    @Test
    public void sharesTheExportedVideoToAnInstalledApp() throws Exception {
        install("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        ShareActivity activity = open();
        assertEquals("00:02(" + new DecimalFormat("#.##").format(new File(video).length() / 1024.0) + "KB )",
                ((TextView) activity.findViewById(R.id.tv_video_time_size)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_video_path)).getText().toString().endsWith(video));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.share_video_frame)).getDrawable());
        assertNotNull("rate-us", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        assertEquals("WhatsApp", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.to_whatApp)).getChildAt(0)).getText().toString());
        activity.findViewById(R.id.to_whatApp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(new File(video)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** YouTube gets a MediaStore row; a missing app is offered from its store page; QZone goes through its guide;
     * "more" lists the targets. */
    @Test
    public void youtubeMissingAppAndMore() throws Exception {
        install("com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity", "YouTube");
        install("org.example.chat", "org.example.chat.Send", "Chat");
        ShareActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.to_youtube).performClick();
        Intent sent = shadow.getNextStartedActivity();
        assertEquals("com.google.android.youtube", sent.getComponent().getPackageName());
        Uri row = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor c = activity.getContentResolver().query(row, new String[] { MediaStore.Video.Media.DATA }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(video, c.getString(0));
        }

        activity.findViewById(R.id.to_instagram).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_info6),
                ((TextView) dialog.findViewById(R.id.dialog_content_tip)).getText().toString());
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.getDataString().endsWith("details?id=com.instagram.android"));

        activity.findViewById(R.id.to_qqzone).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        View guide = windows.getViews().get(windows.getViews().size() - 1);
        guide.findViewById(R.id.OpenClient).performClick();
        assertEquals(new ComponentName("com.qzone", "com.tencent.sc.activity.SplashActivity"),
                shadow.getNextStartedActivity().getComponent());
        assertFalse(windows.getViews().contains(guide));

        activity.findViewById(R.id.to_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        sent = shadow.getNextStartedActivity();
        assertEquals(new ComponentName("org.example.chat", "org.example.chat.Send"), sent.getComponent());
        assertEquals(Uri.fromFile(new File(video)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
