/*
 * Gathers device, app and locale details for the SDK and caches most of them in static fields, so
 * each value is read from the system once and then reused. Most getters first ask DataLevelManager
 * for the current data level. Level 1 is the only level that releases identifiers, such as the
 * Android ID forms and the GAID. Level 3 blanks descriptive values such as model, language, screen
 * size, user agent, time zone and OS version. init warms the caches by calling the getters in
 * sequence. The user agent and GAID are also kept in Prefs so they last beyond the process.
 */
package com.ralnorio.common.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.DataLevelManager;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.log.HostApps.ReferrerLinks;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfo {
    /**
     * Cache fields treat both null and "" as not yet loaded (TextUtils.isEmpty), so an empty
     * result is fetched again on every call.
     */
    private static String androidId = null;
    private static String androidIdDigest = null;
    private static String androidIdHash = "";
    private static String gaid = null;
    private static String hostVersionName = "";
    private static String language = "";
    private static String mobileCountryCode = "";
    private static String mobileNetworkCode = "";
    private static String packageName = "";
    private static String reserved = "";
    private static String sdkVersion = "";
    private static String spare = "";
    private static String timeZone = "";
    private static String userAgent = "";
    private static int versionCode = 0;
    private static String versionName = "";

    /**
     * The getters run only for their caching side effects, and their results are dropped.
     * Everything sits in one try, so an exception stops the remaining steps without any report.
     */
    public static void init(Context context) {
        try {
            getSdkVersion();
            getPackageName(context);
            getVersionName(context);
            getVersionCode(context);
            getOrientation(context);
            String str = Build.MODEL;
            getBrand();
            getAndroidId(context);
            reserved = "";
            getGaid();
            getLanguage(context);
            getTimeZone();
            getHostVersionName(context);
            if (ResourceUtil.hasPermission("android.permission.READ_PHONE_STATE", context)) {
                // The SIM operator joins the country and network codes. For "310260", the first
                // three characters "310" become the country code and the rest, "260", the network
                // code. Strings of three characters or fewer leave both fields empty.
                String simOperator = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
                if (ResourceUtil.isNotEmpty(simOperator) && simOperator.length() > 3) {
                    mobileCountryCode = simOperator.substring(0, 3);
                    mobileNetworkCode = simOperator.substring(3, simOperator.length());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the field to "" on every call and returns it; getReservedSpare does the same.
     */
    public static String getReserved() {
        reserved = "";
        return reserved;
    }

    public static String getReservedSpare() {
        reserved = "";
        return reserved;
    }

    public static String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public static String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    /**
     * A failed lookup or hash caches "" and returns "". Below level 1 the method returns ""
     * without clearing a hash cached earlier.
     */
    public static String getAndroidIdHash(Context context) {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 1) {
                try {
                    if (TextUtils.isEmpty(androidIdHash)) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        androidIdHash = androidId;
                        androidIdHash = HashUtil.hash(androidId);
                    }
                } catch (Exception e) {
                    androidIdHash = "";
                }
                return androidIdHash;
            }
            return "";
        } catch (Exception e2) {
            return "";
        }
    }

    /**
     * A null Android ID is stored as "", which counts as not loaded, so the next call asks the
     * system again.
     */
    public static String getAndroidId(Context context) {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() != 1) {
                return "";
            }
            try {
                if (TextUtils.isEmpty(androidId)) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    if (androidId == null) {
                        androidId = "";
                    }
                }
            } catch (Exception e) {
                androidId = "";
            }
            return androidId;
        } catch (Exception e2) {
            return "";
        }
    }

    /**
     * Same caching and level rule as getAndroidId, but it caches the DigestUtil.digest form of the
     * ID.
     */
    public static String getAndroidIdDigest(Context context) {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() != 1) {
                return "";
            }
            try {
                if (TextUtils.isEmpty(androidIdDigest)) {
                    androidIdDigest = DigestUtil.digest(Settings.Secure.getString(context.getContentResolver(), "android_id"));
                    if (androidIdDigest == null) {
                        androidIdDigest = "";
                    }
                }
            } catch (Exception e) {
                androidIdDigest = "";
            }
            return androidIdDigest;
        } catch (Exception e2) {
            return "";
        }
    }

    /**
     * Joins manufacturer and model with a space.
     */
    public static String getDeviceModel() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
            return new StringBuilder(String.valueOf(Build.MANUFACTURER)).append(" ").append(Build.MODEL).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
            return Build.BRAND;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * If the level check throws, the method returns "" without touching the cache. Otherwise the
     * language code of the current configuration locale is cached on first use.
     */
    public static String getLanguage(Context context) {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        if (TextUtils.isEmpty(language)) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    /**
     * Returns 2 only for Configuration.ORIENTATION_LANDSCAPE; portrait, undefined and any other
     * value all give 1.
     */
    public static int getOrientation(Context context) {
        int i = context.getResources().getConfiguration().orientation;
        if (i == 2) {
            return 2;
        }
        if (i == 1) {
            return 1;
        }
        return 1;
    }

    /**
     * 0 marks the version code as not loaded. A lookup failure returns -1 without caching it, so
     * the next call tries again.
     */
    public static int getVersionCode(Context context) {
        if (versionCode == 0) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return versionCode;
    }

    /**
     * If PackageInfo.versionName is null, null is returned as is and fetched again on the next
     * call.
     */
    public static String getVersionName(Context context) {
        try {
            if (TextUtils.isEmpty(versionName)) {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Formats width by height in pixels; for example, 1080 and 2340 give "1080x2340".
     */
    public static String getScreenSize(Context context) {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return new StringBuilder(String.valueOf(getScreenWidth(context))).append("x").append(context.getResources().getDisplayMetrics().heightPixels).toString();
    }

    public static String getPackageName(Context context) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            }
            return packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The user agent saved in Prefs is reused only while the stored OS release matches the current
     * one, so an OS update forces a fresh value. Any fresh value that is obtained is saved
     * together with the release it came from.
     */
    public static synchronized String getUserAgent(Context context) {
        userAgent = Prefs.getString(context, Constants.PREFS_NAME, "local_ua", "");
        String savedOsVersion = Prefs.getString(context, Constants.PREFS_NAME, "local_os", "");
        if (!TextUtils.isEmpty(userAgent) && Build.VERSION.RELEASE.equals(savedOsVersion)) {
            Logger.debug("commonLocationUtil", "ua is loaded from sp...");
            return userAgent;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.warn("commonLocationUtil", "必须在主线程初始化sdk！！！！");
            // Off the main thread no WebView is created; older systems fall back to the built-in user agent.
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                    Prefs.putString(context, Constants.PREFS_NAME, "local_ua", userAgent);
                    Prefs.putString(context, Constants.PREFS_NAME, "local_os", Build.VERSION.RELEASE);
                } else {
                    setDefaultUserAgent();
                }
            } catch (Exception e) {
                setDefaultUserAgent();
            } catch (Throwable th) {
                setDefaultUserAgent();
            }
            if (TextUtils.isEmpty(userAgent)) {
                setDefaultUserAgent();
            }
            return userAgent;
        }
        // On the main thread, systems below API 17 build a WebView to read its default string. Any
        // Throwable is swallowed, and the built-in default is used if nothing was obtained.
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } else {
                userAgent = new WebView(context).getSettings().getUserAgentString();
            }
            Prefs.putString(context, Constants.PREFS_NAME, "local_ua", userAgent);
            Prefs.putString(context, Constants.PREFS_NAME, "local_os", Build.VERSION.RELEASE);
        } catch (Throwable th) {
        }
        if (TextUtils.isEmpty(userAgent)) {
            setDefaultUserAgent();
        }
        return userAgent;
    }

    /**
     * Unlike the Context overload, this never asks the system. It uses the field, then Prefs, then
     * the built-in default, and it does not check the OS release. If the level check throws, the
     * method carries on.
     */
    public static synchronized String getUserAgent() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = Prefs.getString(SdkContext.getInstance().getContext(), Constants.PREFS_NAME, "local_ua", "");
            } catch (Exception e2) {
            }
            if (TextUtils.isEmpty(userAgent)) {
                setDefaultUserAgent();
            }
        }
        return userAgent;
    }

    /**
     * Builds a user agent from the platform fields. For release "13", model "M1" and build ID "B1"
     * it gives "Mozilla/5.0 (Linux; Android 13; M1 Build/B1) ..."; if any field is empty, a fixed
     * string is used. The result is not saved in Prefs.
     */
    private static void setDefaultUserAgent() {
        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String buildId = Build.ID;
        if (TextUtils.isEmpty(release) || TextUtils.isEmpty(model) || TextUtils.isEmpty(buildId)) {
            userAgent = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
        } else {
            userAgent = "Mozilla/5.0 (Linux; Android " + release + "; " + model + " Build/" + buildId + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
        }
    }

    /**
     * Returns -1 at level 3 or if the level check throws. It returns 1 when there is no context,
     * manager, permission, active network or telephony service, or when a lookup throws. It
     * returns 9 for Wi-Fi (ConnectivityManager type 1). Otherwise it sorts the TelephonyManager
     * network type into 2, 3 or 4, and unlisted types give 1.
     */
    public static int getNetworkType(Context context) {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return -1;
            }
            if (context == null) {
                return 1;
            }
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager == null) {
                    return 1;
                }
                if (ResourceUtil.hasPermission("android.permission.ACCESS_NETWORK_STATE", context)) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo == null) {
                        return 1;
                    }
                    if (activeNetworkInfo.getType() == 1) {
                        return 9;
                    }
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                    if (telephonyManager == null) {
                        return 1;
                    }
                    switch (telephonyManager.getNetworkType()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            return 2;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            return 3;
                        case 13:
                            return 4;
                        default:
                            return 1;
                    }
                }
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        } catch (Exception e2) {
            return -1;
        }
    }

    public static String getTimeZone() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
            if (!TextUtils.isEmpty(timeZone)) {
                return timeZone;
            }
            // Style 0 is TimeZone.SHORT, taken without daylight time, in English.
            timeZone = TimeZone.getDefault().getDisplayName(false, 0, Locale.ENGLISH);
            return timeZone;
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            return timeZone;
        }
    }

    public static String getSdkVersion() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
            if (TextUtils.isEmpty(sdkVersion)) {
                // getSdkInt repeats the level check; any int it returns, including 0, is cached as
                // text.
                sdkVersion = String.valueOf(getSdkInt());
            }
            return sdkVersion;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return "";
            }
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSdkInt() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() == 3) {
                return 0;
            }
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Saves to memory and Prefs without a level check; getGaid releases the value only at level 1.
     */
    public static void setGaid(String str) {
        gaid = str;
        Prefs.putString(SdkContext.getInstance().getContext(), Constants.PREFS_NAME, "sys_gaid", gaid);
    }

    public static String getGaid() {
        try {
            if (DataLevelManager.getInstance(SdkContext.getInstance().getContext()).getDataLevel() != 1) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        if (TextUtils.isEmpty(gaid)) {
            gaid = Prefs.getString(SdkContext.getInstance().getContext(), Constants.PREFS_NAME, "sys_gaid", "");
        }
        return gaid;
    }

    /**
     * Reads the version of the package named by ReferrerLinks.PACKAGE_NAME rather than the calling
     * app. A failure, such as that package not being installed, returns "" without caching, so the
     * lookup is retried.
     */
    public static String getHostVersionName(Context context) {
        if (TextUtils.isEmpty(hostVersionName)) {
            try {
                hostVersionName = context.getPackageManager().getPackageInfo(ReferrerLinks.PACKAGE_NAME, 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
        return hostVersionName;
    }

    /**
     * Returns null if UUID generation throws.
     */
    public static UUID randomUuid() {
        UUID uuid = null;
        try {
            uuid = UUID.randomUUID();
        } catch (Exception e) {
        }
        return uuid;
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getPlaceholder() {
        return "";
    }
}
