/*
 * Assorted device, network, view and ad helpers. Most device lookups catch their own exceptions
 * and fall back to an empty string, a stock value or true, so callers get a usable result instead
 * of an error.
 */
package nativesdk.ad.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

import nativesdk.ad.common.AdSdk;
import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.util2.SdkPreferences;

public class AdUtils {
    /**
     * Get current locale description (lang(ISO 639-1)-region(ISO 3166-1 alpha-2),
     * e.g. en-US, en-GB, zh-CN, etc.).
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();

        String region = locale.getCountry();
        // For language en and country US this returns en-US. With an empty country it returns en-
        // with a trailing dash.
        return locale.getLanguage() + "-" + region.toUpperCase();
    }

    public static String getCarrierName(Context context) {
        try {
            Context appContext = context.getApplicationContext();

            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a missing telephony service, yields an empty string.
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getEncodedPhoneNumber(Context context) {
        try {
            Context appContext = context.getApplicationContext();

            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String msisdn = tm.getLine1Number();

            // Returns the Base64 of the UTF-8 bytes with no line breaks. An empty or unavailable
            // number, or any exception, gives an empty string.
            if (!TextUtils.isEmpty(msisdn)) {
                byte[] bytes = msisdn.getBytes("UTF-8");
                return Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            // Ignore this exception.
        }
        return "";
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, which casts to 28.
        return (int) (dp * scale + 0.5f);
    }

    public static String getUserAgent(Context context) {
        // This fixed string is returned when neither WebView route succeeds.
        String ua = "Mozilla/5.0 (Linux; Android 5.1; Nexus 5 Build/LMY47I) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.0.0 Mobile Safari/537.36";

        try {
            // API 17 added the static getDefaultUserAgent. Older versions need a WebView instance,
            // and creating one requires the UI thread.
            if (Build.VERSION.SDK_INT >= 17) {
                ua = WebSettings.getDefaultUserAgent(context);
            } else {
                WebView wv = new WebView(context);
                WebSettings ws = wv.getSettings();
                ua = ws.getUserAgentString();
            }
        } catch (Throwable t) {
            AdLog.error(t);
        }

        return ua;
    }

    /**
     * Refresh sdk configuration if necessary.
     */
    public static void refreshSdkIfStale(Context context) {
        context = context.getApplicationContext();
        long timestamp = SdkPreferences.getAppConfigTaskSuccessTime(context);
        long sdkVersionInPreference = SdkPreferences.getSdkVersion(context);
        long currentMillis = System.currentTimeMillis();
        // Re-initializes the SDK when the last successful config fetch is more than an hour
        // (3,600,000 ms) old, or when the stored SDK version is below the constant.
        if ((currentMillis - timestamp) > 3600000L
                || 227091511L > sdkVersionInPreference) {
            String appId = SdkPreferences.getAppId(context);
            // Without a stored app id, nothing is re-initialized.
            if (!TextUtils.isEmpty(appId)) {
                AdSdk.initialize2(context, appId, null);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context and any lookup failure both count as available. Only an explicit answer
        // of no connected network returns false.
        if (context == null)
            return true;
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            AdLog.error(e);
        } catch (Error e) {
            AdLog.error(e);
        }
        return true;
    }

    /**
     * Check whether the application is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Only the launch intent is checked, so an installed app with no launcher activity counts
        // as not installed.
        Intent i = getLaunchIntent(context, packageName);
        return null != i;
    }

    /**
     * Get the intent to launch the application
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        context = context.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    /**
     * Produces "category,dataSource,page"; for example 2, 5, 0 gives "2,5,0". Category must be 1,
     * 2 or 3 and page must be non-negative, otherwise the result is null. dataSource is not
     * checked.
     */
    public static String buildPageKey(int category, int dataSource, int page) {
        if (category != 1 &&
                category != 2 &&
                category != 3) {
            AdLog.error("Wrong page type: " + category);
            return null;
        }

        if (page < 0) {
            AdLog.error("Wrong position: " + page);
            return null;
        }

        return new StringBuilder().append(category).append(",").append(dataSource).append(",").append(page).toString();
    }

    /**
     * A null ad returns -1 before any flag is read. Otherwise the first true flag wins, in the
     * order recommend, popular, like, and all false gives 3.
     */
    public static int getAdType(AdInfo i, boolean recommendCategory, boolean popularCategory, boolean likeCategory) {
        if (i == null) {
            AdLog.error("Adinfo is null");
            return -1;
        }
        if (recommendCategory) {
            return 0;
        } else if (popularCategory) {
            return 1;
        } else if (likeCategory) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * primaryTag takes precedence, so an ad with both tags gives 1.
     */
    public static int getAdKind(AdInfo i) {
        if (!TextUtils.isEmpty(i.primaryTag)) {
            return 1;
        }
        if (!TextUtils.isEmpty(i.secondaryTag)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * The core source id is compared with the market id first, so when all three ids are equal the
     * result is appwall.
     */
    public static String getPageSource(Context context) {
        String srcAppWall = SdkPreferences.getCoreSourceId(context);
        String srcMarketId = SdkPreferences.getMarketSourceId(context);
        String srcNativeId = SdkPreferences.getNativeSourceId(context);
        if (srcAppWall.equals(srcMarketId)) {
            return "appwall";
        } else if (srcAppWall.equals(srcNativeId)) {
            return "native";
        } else {
            return "unkown";
        }

    }

    /**
     * Bring a view to front.
     */
    public static void bringViewToFront(Activity mainActivity, ViewGroup container, View view) {
        // Removing and re-adding the view puts it last among the container's children, so it draws
        // on top. The activity is only checked for null.
        if (mainActivity != null && container != null && view != null) {
            container.removeView(view);
            container.addView(view);
        }
    }

    /**
     * 用于移除界面的view
     */
    public static void removeViewFrom(Activity mainActivity, ViewGroup container, View view) {
        if (mainActivity != null && container != null && view != null) {
            container.removeView(view);
        }
    }
}
