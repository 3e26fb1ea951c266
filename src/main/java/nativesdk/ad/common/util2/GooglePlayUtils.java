/*
 * Recognizes Play Store links, splits out their query parameters and opens links in the store app.
 * isValidPlayStoreUrl runs isPlayStoreUrl and then parseQueryParams, which checks the link again
 * and cuts the query out with extractQuery before splitting it. openPlayStore stands apart from
 * this chain.
 */
package nativesdk.ad.common.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nativesdk.ad.common.util.AdLog;

public class GooglePlayUtils {
    /**
     * Returns the text between the first '?' and any second one, or null if there is no query; the
     * brackets make '?' literal in the regex. "x?id=a&referrer=b" gives "id=a&referrer=b".
     */
    public static String extractQuery(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        } else {
            String[] parts = url.trim().split("[?]");
            return parts.length > 1 && null != parts[1]?parts[1]:null;
        }
    }

    /**
     * Returns a new map, empty for an empty or non-Play URL. Per '&' segment: "id=a" maps id to a,
     * "flag" maps flag to "", "k=v=w" keeps only v, empty segments are skipped and a repeated key
     * keeps its last value; nothing is URL-decoded.
     */
    public static Map<String, String> parseQueryParams(String url) {
        HashMap params = new HashMap();
        if(!TextUtils.isEmpty(url) && isPlayStoreUrl(url)) {
            String query = extractQuery(url);
            if(TextUtils.isEmpty(query)) {
                return params;
            } else {
                for(String seg : query.split("[&]")) {
                    String[] keyAndValue = seg.split("[=]");
                    if(keyAndValue.length > 1) {
                        params.put(keyAndValue[0], keyAndValue[1]);
                    } else if(!"".equals(keyAndValue[0])) {
                        params.put(keyAndValue[0], "");
                    }
                }

                return params;
            }
        } else {
            return params;
        }
    }

    public static boolean isPlayStoreUrl(String uri) {
        if(TextUtils.isEmpty(uri)) {
            return false;
        } else {
            Uri tmpUri = Uri.parse(uri);
            String scheme = tmpUri.getScheme();
            String host = tmpUri.getHost();
            // Hosts must match exactly, while any URI with the market scheme passes whatever its
            // host.
            return "play.google.com".equals(host) || "market.android.com".equals(host) || "market".equals(scheme);
        }
    }

    public static void openPlayStore(Context context, String uri) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.addFlags(8388608);
        intent.addFlags(268435456);
        intent.addFlags(1073741824);
        intent.addFlags(65536);
        PackageManager manager = context.getPackageManager();
        // If an activity from com.android.vending resolves the intent, the intent is pinned to it;
        // otherwise it stays implicit and the system picks a handler.
        List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);

        for(ResolveInfo info : infoList) {
            String pname = info.activityInfo.packageName;
            if("com.android.vending".equals(pname)) {
                intent.setClassName(pname, info.activityInfo.name);
                break;
            }
        }

        try {
            // Launch failures, including no matching activity, are logged instead of thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            AdLog.error(e);
        }

    }

    /**
     * The package name is appended unescaped, and the result has no referrer, so
     * isValidPlayStoreUrl rejects it.
     */
    public static String buildPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static boolean isValidPlayStoreUrl(String mUrl) {
        if(!isPlayStoreUrl(mUrl)) {
            AdLog.error("url is not google play link");
            return false;
        } else {
            Map params = parseQueryParams(mUrl);
            if(params != null && params.size() != 0) {
                String id = (String)params.get("id");
                String referrer = (String)params.get("referrer");
                // Both id and referrer must be present and non-empty; a query of only "id=a"
                // fails.
                if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(referrer)) {
                    return true;
                }
                AdLog.error("url with wrong parameters");
                return false;
            } else {
                AdLog.error("url with wrong parameters");
                return false;
            }
        }
    }
}
