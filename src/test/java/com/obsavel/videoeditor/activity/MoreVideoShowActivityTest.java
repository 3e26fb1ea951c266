package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreVideoShowActivityTest {

    /** The trim screen's "more" page: download opens the other app's store page. */
    @Test
    public void downloadOpensTheStorePage() throws Exception {
        Host.setUp();
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details"); // a store app
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        MoreVideoShowActivity activity = Robolectric.buildActivity(MoreVideoShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreVideoShowActivity.class)).setup().get();
        activity.onWindowFocusChanged(true);
        activity.findViewById(R.id.tv_home_gallery_download).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("market://details?id=com.obsavel.videoeditor", sent.getDataString());
    }
}
