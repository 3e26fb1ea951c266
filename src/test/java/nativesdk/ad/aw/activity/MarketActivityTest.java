package nativesdk.ad.aw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.flickmomentlite.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ads.appwall.DefaultAdActivity;
import app.ads.appwall.SimpleAppWallFragment;
import nativesdk.ad.appwall.widget.AdItemView;
import nativesdk.ad.common.AdSdk;

/** After AdSdk's init the app-wall market shows its three tabs and the local ads, Tools and Apps each its own; a tap on an ad row sends the store intent for its package. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTabsAndAdsAndOpensTheStoreOnAClick() {
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.initialize2(app, "app-key", null);
        MarketActivity activity = Robolectric.buildActivity(MarketActivity.class, new Intent(app, MarketActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        AdItemView photoGrid = null;
        for (View v : views) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
                if ("Photo Grid".contentEquals(((TextView) v).getText()) && v.getParent().getParent().getParent() instanceof AdItemView) {
                    photoGrid = (AdItemView) v.getParent().getParent().getParent();
                }
            }
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("Featured", "Tools", "Apps", "FlickMoment", "Photo Grid", "Music Box")));
        assertEquals(List.of("Photo Grid"), adTitles(activity, SimpleAppWallFragment.class)); // Tools: the ads tagged "Tools|Shopping"
        assertEquals(List.of("FlickMoment", "Music Box"), adTitles(activity, DefaultAdActivity.class)); // Apps: the others

        ListView list = (ListView) photoGrid.getParent();
        list.performItemClick(photoGrid, list.getPositionForView(photoGrid), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.photogrid", store.getDataString());
    }

    @Test
    public void loadingCoverIsGoneOnceTheJumpToTheStoreEnds() {
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.initialize2(app, "app-key", null);
        MarketActivity activity = Robolectric.buildActivity(MarketActivity.class, new Intent(app, MarketActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleAppWallFragment tools = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleAppWallFragment) {
                tools = (SimpleAppWallFragment) f;
            }
        }
        ViewGroup background = (ViewGroup) ((ViewGroup) tools.getView()).getChildAt(0);
        int children = background.getChildCount();

        tools.onLoadStart();
        assertEquals(children + 1, background.getChildCount());
        tools.onSuccess("market://details?id=com.example.photogrid", 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(children, background.getChildCount());
    }

    private static List<String> adTitles(MarketActivity activity, Class<?> tab) {
        List<View> views = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                collect(f.getView(), views);
            }
        }
        List<String> titles = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && List.of("FlickMoment", "Photo Grid", "Music Box").contains(((TextView) v).getText().toString())) {
                titles.add(((TextView) v).getText().toString());
            }
        }
        return titles;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
