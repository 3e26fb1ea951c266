// Stand-in for the native-ad/app-wall SDK's click cache (nativesdk CacheStore): the resolved click URL and its time per ad, in SharedPreferences.
package nativesdk.ad.common.model;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("anative_click_cache", Context.MODE_PRIVATE);
    }

    public static String loadClickUrl(Context context, AdInfo ad) {
        return prefs(context).getString("url_" + ad.id, null);
    }

    public static long loadPreClickTime(Context context, AdInfo ad) {
        return prefs(context).getLong("time_" + ad.id, 0L);
    }

    public static void saveClickInfo(Context context, AdInfo ad) {
        prefs(context).edit().putString("url_" + ad.id, ad.loadedClickUrl).putLong("time_" + ad.id, ad.preClickTime).apply();
    }
}
