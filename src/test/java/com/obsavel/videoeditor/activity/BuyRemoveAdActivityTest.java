package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.iab.IabManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.EventBusTest;
import com.obsavel.videoeditor.event.MessageListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyRemoveAdActivityTest {
    /** Test-only billing: a purchase completes, after which the item is owned. */
    static class PaidBilling extends IabManager {
        boolean paid;

        @Override
        public String loadSku(android.content.Context context, String sku) {
            return paid ? sku : "";
        }

        @Override
        public void launchPurchase(Activity activity, Handler handler, String sku) {
            paid = true;
            handler.sendEmptyMessage(0);
        }

        @Override
        public void checkPurchasedItems(Handler handler) {
            handler.sendEmptyMessage(paid ? 0 : 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // the device has Play installed (the host lacks it)
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
        VideoEditorApplication.adsDisabled = false;
        AdsInitUtil.is_ads_init = false;
        AdsInitUtil.placement_id_version = 0;
    }

    @After
    public void tearDown() throws Exception {
        setBilling(null);
        VideoEditorApplication.adsDisabled = false;
    }

    private static void setBilling(IabManager billing) throws Exception {
        Field f = IabManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, billing);
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** The buy screen as FolderFragment's buy menu starts it, shown with focus and laid out. */
    private BuyRemoveAdActivity openBuyScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyRemoveAdActivity.class);
        ActivityController<BuyRemoveAdActivity> controller = Robolectric.buildActivity(BuyRemoveAdActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void unpaidPurchaseAndRestoreLeaveAdsOn() {
        AdsInitUtil.initAllAds(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        assertEquals("ad networks set up", 1, AdsInitUtil.placement_id_version);
        assertFalse(VideoEditorApplication.adsDisabled);

        BuyRemoveAdActivity buy = openBuyScreen();
        TextView button = buy.findViewById(R.id.tv_vip_buy);
        assertEquals("US$1.99", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("billing unavailable: the Google-connection dialog", ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok));

        shadowOf(buy).clickMenuItem(R.id.action_recover_buy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buy.getString(R.string.remove_ads_checking_failed), toastText());
        assertEquals("US$1.99", button.getText().toString());
        assertFalse(VideoEditorApplication.adsDisabled);
    }

    @Test
    public void paidPurchaseRemovesAdsAndTellsFolders() throws Exception {
        PaidBilling billing = new PaidBilling();
        setBilling(billing);
        final List<Integer> events = new ArrayList<Integer>();
        MessageListener folders = new MessageListener() {
            @Override
            public void onMessage(BusEvent e) {
                events.add(e.getType());
            }
        };
        EventBus.getInstance().subscribe(19, folders);
        try {
            BuyRemoveAdActivity buy = openBuyScreen();
            TextView button = buy.findViewById(R.id.tv_vip_buy);
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(VideoEditorApplication.adsDisabled);
            assertEquals(buy.getString(R.string.remove_ads_purchased), button.getText().toString());
            assertEquals(buy.getString(R.string.remove_ads_checking_succeed), toastText());
            EventBusTest.deliver(events, 1);
            assertEquals(Arrays.asList(19), events);

            // a restore on a fresh start finds the purchase too
            VideoEditorApplication.adsDisabled = false;
            buy = openBuyScreen();
            shadowOf(buy).clickMenuItem(R.id.action_recover_buy);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(VideoEditorApplication.adsDisabled);
            EventBusTest.deliver(events, 2);
            assertEquals(Arrays.asList(19, 19), events);

            // owned at start: the ad networks are not set up
            VideoEditorApplication.adsDisabled = false;
            AdsInitUtil.initAllAds(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
            assertTrue(VideoEditorApplication.adsDisabled);
            assertEquals("ad networks not set up", 0, AdsInitUtil.placement_id_version);
        } finally {
            EventBus.getInstance().unsubscribe(19, folders);
        }
    }
}
