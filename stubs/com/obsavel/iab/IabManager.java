// Stand-in for the Google Play in-app billing wrapper (billing service not rebuilt): always answers unpaid.
package com.obsavel.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Google Play in-app billing wrapper. This build has no Play billing service, so it always
 * answers "not owned": loadSku finds no purchase, a purchase cannot be started (1001) and a
 * restore finds nothing (1). Nothing here marks an item as bought.
 */
public class IabManager {
    private static IabManager instance;
    /** Localised price of the item; "" until billing reports one. */
    public String skuPrice = "";

    public static synchronized IabManager getInstance() {
        if (instance == null) {
            instance = new IabManager();
        }
        return instance;
    }

    /** Whether this install is the paid version: it is not. */
    public static boolean isProVersion() {
        return false;
    }

    /** Connects to billing and reports to handler with message what; no purchases are found. */
    public void setup(Activity activity, Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    /** The sku if the user owns it, else "": billing reports no purchases. */
    public String loadSku(Context context, String sku) {
        return "";
    }

    /** Ownership comes only from billing, so a local record is not kept. */
    public void saveSku(String sku) {
    }

    /** Starts the purchase flow; without billing it fails with 1001 (billing unavailable). */
    public void launchPurchase(Activity activity, Handler handler, String sku) {
        handler.sendEmptyMessage(1001);
    }

    /** Restores purchases: 0 = owned, 1 = none found. */
    public void checkPurchasedItems(Handler handler) {
        handler.sendEmptyMessage(1);
    }
}
