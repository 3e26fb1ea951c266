package com.bralavo.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavel.flickmomentlite.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser loads the offer's page, keeps ordinary links and back presses, and hands a store link to the store. */
@RunWith(RobolectricTestRunner.class)
public class InnerBrowserActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void loadsTheOfferAndLeavesForTheStoreOnAMarketLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/offer/7").putExtra("id", "7").putExtra("title", "Photo Grid")
                .putExtra("packageName", "com.example.photogrid").putExtra("icon", "http://127.0.0.1/icon.png");
        InnerBrowserActivity activity = Robolectric.buildActivity(InnerBrowserActivity.class, intent).setup().get();
        ViewGroup browser = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = null;
        for (int i = 0; i < browser.getChildCount(); i++) {
            if (browser.getChildAt(i) instanceof WebView) {
                web = (WebView) browser.getChildAt(i);
            }
        }
        assertEquals("http://127.0.0.1/offer/7", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/offer/7/next"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        client.shouldOverrideUrlLoading(web, "market://details?id=com.example.photogrid");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.photogrid", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
