package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide: shown by the album's first start only, its last page's button closes it. */
@RunWith(RobolectricTestRunner.class)
public class FuncGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startedGuide() {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (FuncGuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void theGuideShowsOnceAndItsLastPageFinishesIt() throws Exception {
        Host.setUp();
        Robolectric.buildActivity(AlbumActivity.class).setup();
        Intent intent = startedGuide();
        assertTrue(intent.getBooleanExtra("isFirst", false));

        FuncGuideActivity guide = Robolectric.buildActivity(FuncGuideActivity.class, intent).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.func_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.func_guide_indicator).getVisibility());
        assertTrue(pager.getHeight() > 0);
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.func_guide_start).getVisibility());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.func_guide_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());

        Robolectric.buildActivity(AlbumActivity.class).setup();
        assertNull(startedGuide());
    }
}
