// Stand-in for the native-ad/app-wall SDK's ad-server address builder (nativesdk UrlBuilder): addresses on this machine's
// replacement server (setting "configserver.url", see ConfigServer), path /anative/<kind> with the caller's values as query.
package nativesdk.ad.common.common.network;

import android.content.Context;
import android.net.Uri;

import org.dradelor.videoeditor.database.ConfigServer;

class UrlBuilder {
    static String buildNativeUrl(Context context, String sdkVersion, String skey, int category, String limit, int batch, int requestNumber) {
        return url("native", "sdkversion", sdkVersion, "skey", skey, "category", category, "limit", limit, "batch", batch, "reqnum", requestNumber);
    }

    static String buildAppWallUrl(Context context, String sdkVersion, String skey, int category, int dataSource, int page, String limit, String locale, int requestNumber) {
        return url("appwall", "sdkversion", sdkVersion, "skey", skey, "category", category, "datasource", dataSource, "page", page,
                "limit", limit, "locale", locale, "reqnum", requestNumber);
    }

    static String buildAdUrl(Context context, String sdkVersion, String skey, int category, int dataSource, int page, String limit) {
        return url("ad", "sdkversion", sdkVersion, "skey", skey, "category", category, "datasource", dataSource, "page", page, "limit", limit);
    }

    static String buildAppConfigUrl(Context context, String appTrack) {
        return url("appconfig", "apptrack", appTrack);
    }

    static String buildTrackUrl(Context context, String sdkVersion, String appTrack, String eventType, int category, int dataSource, int slot, long timestamp) {
        return url("track", "sdkversion", sdkVersion, "apptrack", appTrack, "event", eventType, "category", category, "datasource", dataSource,
                "slot", slot, "ts", timestamp);
    }

    private static String url(String kind, Object... params) {
        StringBuilder sb = new StringBuilder(ConfigServer.SERVER_URL).append("/anative/").append(kind);
        for (int i = 0; i < params.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(Uri.encode(String.valueOf(params[i + 1])));
        }
        return sb.toString();
    }
}
