/*
 * Persists SDK settings in SharedPreferences, reopening the named file through the given Context
 * on each call with no cached state. Most values live in "sdk_preference", the saved user agent in
 * "user_agent" and appwall styling in "market_style_preference"; mode 0 and MODE_PRIVATE are the
 * same private mode. Getters fall back to fixed defaults when a key is absent, and saves use
 * apply(), which updates memory at once and writes to disk in the background. getMarketStyle
 * merges stored resource ids with defaults found via ResourceIdLookup, and recordPackageHit pairs
 * a stored counter with PackageUtils install times.
 */
package nativesdk.ad.common.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativesdk.ad.common.util.AdUtils;

public class SdkPreferences {
    public static void saveUserAgent(Context context) {
        // Computes the current user agent through AdUtils and stores it under key "user_agent" in
        // the file also named "user_agent".
        context.getSharedPreferences("user_agent", 0).edit().putString("user_agent", AdUtils.getUserAgent(context)).apply();
    }

    public static final String getUserAgent(Context context) {
        // Reads "user_agent" from "sdk_preference"; an absent or empty value falls back to
        // computing the agent live through AdUtils.
        String userAgent = context.getSharedPreferences("sdk_preference", 0).getString("user_agent", "");
        return TextUtils.isEmpty(userAgent) ? AdUtils.getUserAgent(context) : userAgent;
    }

    public static void saveBackupGaid(Context context, String gaid) {
        // The gaid is stored under backup_gaid, and getBackupGaid returns "" until one has been
        // saved.
        context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).edit().putString("backup_gaid", gaid).apply();
    }

    public static String getBackupGaid(Context context) {
        return context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).getString("backup_gaid", "");
    }

    public static final String getAppConfigVersion(Context context) {
        // Returns "" when no config version has been stored.
        return context.getSharedPreferences("sdk_preference", 0).getString("app_config_version", "");
    }

    public static final long getAppwallTaskSuccessTime(Context context) {
        // Each of the three task times defaults to -1 when no time has been stored.
        return context.getSharedPreferences("sdk_preference", 0).getLong("last_get_appwall_task_success_time", -1L);
    }

    public static final long getNativeTaskSuccessTime(Context context) {
        return context.getSharedPreferences("sdk_preference", 0).getLong("last_get_native_task_success_time", -1L);
    }

    public static final long getAppConfigTaskSuccessTime(Context context) {
        return context.getSharedPreferences("sdk_preference", 0).getLong("last_get_app_config_task_success_time", -1L);
    }

    public static final void saveSdkVersion(Context context, long sdkVersion) {
        // The SDK version is kept as a long; getSdkVersion returns 0 until saveSdkVersion has run.
        context.getSharedPreferences("sdk_preference", 0).edit().putLong("cur_sdk_version", sdkVersion).apply();
    }

    public static final long getSdkVersion(Context context) {
        return context.getSharedPreferences("sdk_preference", 0).getLong("cur_sdk_version", 0L);
    }

    public static final List<String> getFbTestDeviceIds(Context context) {
        // Splits the stored comma-separated ids into a new mutable list: "a,b" gives [a, b], an
        // absent or empty value gives an empty list, and String.split drops trailing empty
        // entries.
        String fbTestDeviceIds = context.getSharedPreferences("sdk_preference", 0).getString("fb_test_device_ids", "");
        List fbTestDeviceIdList = new ArrayList();
        if(!TextUtils.isEmpty(fbTestDeviceIds)) {
            fbTestDeviceIdList.addAll(Arrays.asList(fbTestDeviceIds.split(",")));
        }

        return fbTestDeviceIdList;
    }

    public static final String getAdmobTestDeviceId(Context context) {
        // Returns "" when no test device id is stored.
        return context.getSharedPreferences("sdk_preference", 0).getString("admob_test_device_id", "");
    }

    public static void saveAppId(Context context, String appId) {
        // Each save and get pair from here to getNativeSourceId shares one key, and each getter
        // returns "" until its matching save has run.
        context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).edit().putString("app_id", appId).apply();
    }

    public static String getAppId(Context context) {
        return context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).getString("app_id", "");
    }

    public static void saveCoreSourceId(Context context, String sourceId) {
        context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).edit().putString("core_source_id", sourceId).apply();
    }

    public static String getCoreSourceId(Context context) {
        return context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).getString("core_source_id", "");
    }

    public static void saveMarketSourceId(Context context, String sourceId) {
        context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).edit().putString("market_source_id", sourceId).apply();
    }

    public static String getMarketSourceId(Context context) {
        return context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).getString("market_source_id", "");
    }

    public static void saveNativeSourceId(Context context, String sourceId) {
        context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).edit().putString("native_source_id", sourceId).apply();
    }

    public static String getNativeSourceId(Context context) {
        return context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).getString("native_source_id", "");
    }

    public static void saveRewardSourceId(Context context, String sourceId) {
        context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).edit().putString("reward_source_id", sourceId).apply();
    }

    // A stored resource id overrides the built-in default style value for the given key.
    public static int getMarketStyle(Context context, String key) {
        // A null context or an empty key throws IllegalArgumentException before any preference is
        // read, as does an unrecognized key in the default branch.
        if(context != null && !TextUtils.isEmpty(key)) {
            // Styles live in their own file as int resource ids, with 0 meaning none saved, so a
            // saved id of 0 can never override a default.
            SharedPreferences sharedPref = context.getSharedPreferences("market_style_preference", 0);
            int savedId;
            // The return type depends on the key: color keys return a resolved color int, height
            // keys a pixel size, and text-size, drawable and category keys return a resource id
            // for the caller to resolve.
            switch(key) {
            case "title_background_color":
                savedId = sharedPref.getInt(key, 0);
                // Defaults are looked up by name in the nativesdk.ad.common R class; if that
                // lookup yields 0, getColor throws Resources.NotFoundException.
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_color_title_bar", "nativesdk.ad.common"));
            case "title_text_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_text_white", "nativesdk.ad.common"));
            case "title_text_size":
                // Returns the dimen id itself, not a pixel size, for both a saved and a default
                // value.
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?savedId:ResourceIdLookup.getDimenId(context, "anative_appwall_title_text_size", "nativesdk.ad.common");
            case "table_text_size":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?savedId:ResourceIdLookup.getDimenId(context, "anative_appwall_table_text_size", "nativesdk.ad.common");
            case "category_text_size":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?savedId:ResourceIdLookup.getDimenId(context, "anative_appwall_category_text_size", "nativesdk.ad.common");
            case "table_background_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_table_bg", "nativesdk.ad.common"));
            case "table_text_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_table_tv_color", "nativesdk.ad.common"));
            case "dk_button_background_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_ad_calltoaction", "nativesdk.ad.common"));
            case "dk_button_text_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_text_white", "nativesdk.ad.common"));
            case "install_text_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_color_install", "nativesdk.ad.common"));
            case "status_color":
                savedId = sharedPref.getInt(key, 0);
                // With nothing saved this yields the helper's value of 0 rather than a resource
                // color.
                return savedId != 0?context.getResources().getColor(savedId):defaultStatusColor(context);
            case "navigation_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):defaultNavigationColor(context);
            case "install_text_background_drawable":
                savedId = sharedPref.getInt(key, 0);
                // Drawable keys return the drawable resource id, not a Drawable.
                return savedId != 0?savedId:ResourceIdLookup.getDrawableId(context, "anative_appwall_adress_button_type1", "nativesdk.ad.common");
            case "title_back_drawable":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?savedId:ResourceIdLookup.getDrawableId(context, "anative_appwall_back_button", "nativesdk.ad.common");
            case "wall_background_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_bg_color", "nativesdk.ad.common"));
            case "title_bar_height":
                savedId = sharedPref.getInt(key, 0);
                // Unlike table_bar_height, nothing saved gives the literal -2 instead of a default
                // dimension.
                return savedId != 0?context.getResources().getDimensionPixelSize(savedId):-2;
            case "table_bar_height":
                savedId = sharedPref.getInt(key, 0);
                // Saved or default, the dimension is converted to whole pixels by
                // getDimensionPixelSize.
                return savedId != 0?context.getResources().getDimensionPixelSize(savedId):context.getResources().getDimensionPixelSize(ResourceIdLookup.getDimenId(context, "anative_appwall_table_bar_height", "nativesdk.ad.common"));
            case "table_indicator_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_table_indicator_color", "nativesdk.ad.common"));
            case "category_text_color":
                savedId = sharedPref.getInt(key, 0);
                // category_text_color and ad_title_text_color share the same default color.
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_ad_title_color", "nativesdk.ad.common"));
            case "ad_title_text_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_ad_title_color", "nativesdk.ad.common"));
            case "ad_description_text_color":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_ad_description_color", "nativesdk.ad.common"));
            case "ad_click_cover_layer_trans_background":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?context.getResources().getColor(savedId):context.getResources().getColor(ResourceIdLookup.getColorId(context, "anative_appwall_cover_layer_half_transparent_background", "nativesdk.ad.common"));
            case "category_of_recommend":
                savedId = sharedPref.getInt(key, 0);
                // Category keys return string resource ids.
                return savedId != 0?savedId:ResourceIdLookup.getStringId(context, "anative_content_recommend", "nativesdk.ad.common");
            case "category_of_popular":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?savedId:ResourceIdLookup.getStringId(context, "anative_content_popular", "nativesdk.ad.common");
            case "category_of_like":
                savedId = sharedPref.getInt(key, 0);
                return savedId != 0?savedId:ResourceIdLookup.getStringId(context, "anative_content_like", "nativesdk.ad.common");
            default:
                throw new IllegalArgumentException("Wrong argument: " + key);
            }
        } else {
            throw new IllegalArgumentException("Wrong argument!");
        }
    }

    /**
     * Returns -1 for a null context or package name. Otherwise it returns the count stored before
     * this call, raised to 1 on the first call for a package installed long enough ago.
     */
    public static int recordPackageHit(Context context, String pkgName) {
        if(context != null && pkgName != null) {
            SharedPreferences mSharedPref = context.getSharedPreferences("sdk_preference", 0);
            // Dots become underscores, so "com.example.app" is counted under
            // package_hit_com_example_app.
            String key = "package_hit_" + pkgName.replace('.', '_');
            int nHit = mSharedPref.getInt(key, 0);
            // The increment is saved before the install-time check, so the stored count advances
            // by one on every call whatever value is returned.
            mSharedPref.edit().putInt(key, nHit + 1).apply();
            long firstInstallTime = PackageUtils.getFirstInstallTime(context, pkgName);
            // First hit of a package installed more than two days ago counts as already hit once.
            if(firstInstallTime != -1L && System.currentTimeMillis() - firstInstallTime > 172800000L && nHit == 0) {
                return nHit + 1;
            }
            return nHit;
        }

        return -1;
    }

    /**
     * Both default helpers ignore the context and return 0.
     */
    private static int defaultStatusColor(Context context) {
        return 0;
    }

    private static int defaultNavigationColor(Context context) {
        return 0;
    }

    public static List<String> getTabFilters(Context context) {
        // Splits the stored "tabfilter" value on '|', escaped because a bare '|' is regex
        // alternation. With nothing stored the default gives [Tools, Shopping], while a stored
        // empty string gives one empty entry; the result is a new mutable list.
        String tabFilter = context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE).getString("tabfilter", "Tools|Shopping");
        List filters = new ArrayList();
        filters.addAll(Arrays.asList(tabFilter.split("\\|")));
        return filters;
    }
}
