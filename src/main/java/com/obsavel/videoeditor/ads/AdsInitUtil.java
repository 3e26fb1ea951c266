/*
 * Decides at startup whether ads run and, if they do, starts ad traffic setup and the Facebook ad
 * settings. initAllAds first turns ads off when the purchase lookup returns the remove-ads SKU. It
 * continues only while VideoEditorApplication.adsDisabled is still false.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.obsavel.iab.IabManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collection;

public class AdsInitUtil {
    public static int placement_id_version = 1;
    public static final int PLACEMENT_ID_VERSION_NORMAL = 1;
    public static Boolean is_ads_init = false;//广告是否初始化


    public static void initAllAds(Context context, Handler adHandler) {
        // The lookup is skipped when ads are already off. This class only ever sets the flag to
        // true.
        if (!VideoEditorApplication.adsDisabled) {
            boolean noMoreAd = IabManager.getInstance().loadSku(
                    context, "gallery.remove.ads").equals("gallery.remove.ads");
            if (noMoreAd) {
                VideoEditorApplication.adsDisabled = true;
            }
        }
        if (!VideoEditorApplication.adsDisabled) {
            DeviceUtil.getLocale(context);
            AdTrafficControl.getInstace().getShuffleAdType(context, adHandler);

            initFacebookAd(context, adHandler);
        }
    }


    private static void initFacebookAd(final Context context, Handler adHandler) {

        // Resets the shared placement version to the normal value on every initialisation.
        placement_id_version = PLACEMENT_ID_VERSION_NORMAL;

        Collection<String> myGroup = new ArrayList<String>();
        myGroup.add("YOUR_TEST_DEVICE_HASH_1");
        myGroup.add("YOUR_TEST_DEVICE_HASH_2");
        myGroup.add("YOUR_TEST_DEVICE_HASH_3");
        myGroup.add("YOUR_TEST_DEVICE_HASH_4");
        myGroup.add("YOUR_TEST_DEVICE_HASH_5");
        myGroup.add("YOUR_TEST_DEVICE_HASH_6");
        myGroup.add("YOUR_TEST_DEVICE_HASH_7");

        // Registers the seven device hashes above as Facebook test devices in one call.
        AdSettings.addTestDevices(myGroup);
    }

}
