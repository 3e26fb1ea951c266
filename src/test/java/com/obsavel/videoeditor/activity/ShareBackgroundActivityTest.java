package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

import org.dradelor.videoeditor.database.SampleMedia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareBackgroundActivityTest {

    /** As the background export starts it for Weibo: the file goes to the chosen app; coming back closes it. */
    @Test
    public void firesTheChannelsIntentAndFinishes() throws Exception {
        SampleMedia.init();
        String video = SampleMedia.mp4("done.mp4", 10);
        ShareActivityTest.install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", "Weibo");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(
                Intent.ACTION_SEND).setType("video/*").setPackage("com.sina.weibo"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBackgroundActivity.class);
        intent.putExtra("shareChannel", 4);
        intent.putExtra("path", video);
        intent.putExtra("paramResolveInfo", target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<ShareBackgroundActivity> controller =
                Robolectric.buildActivity(ShareBackgroundActivity.class, intent).setup();

        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"),
                sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(new File(video)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(controller.get().isFinishing());

        controller.pause().stop().restart();
        assertTrue(controller.get().isFinishing());
    }
}
