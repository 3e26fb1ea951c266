// Stand-in for the Mintegral SDK's helpers used by the wall.
package com.mintegral.msdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mintegral.msdk.core.entity.CampaignEx;

import java.util.List;

import org.json.JSONArray;

public class CommonUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The ids, comma-separated. */
    public static String toIdString(JSONArray ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            s.append(i > 0 ? "," : "").append(ids.optString(i));
        }
        return s.toString();
    }

    /** The campaigns come ready from the stand-in loader. */
    public static void processCampaigns(List campaigns) {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an installed app's campaign may still be shown (re-engagement): never here. */
    public static boolean canShowInstalled(CampaignEx campaign) {
        return false;
    }

    public static boolean canLoadFacebook() {
        return true;
    }
}
