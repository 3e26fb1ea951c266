/*
 * Issues blocking HTTP GET requests for an ad SDK and turns the replies into results. fetchAd and
 * fetchAppConfig build a URL with UrlBuilder, send it through doGet with the stored user agent,
 * and parse the JSON body with Gson. Both return null when the network is down, the body is empty
 * or parsing fails. The other methods only open a connection and read the status code, either to
 * test reachability or to fire tracking pings. Every request uses 30-second connect and read
 * timeouts and blocks the calling thread until it finishes.
 */
package nativesdk.ad.common.common.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import nativesdk.ad.common.common.network.data.FetchAdResult;
import nativesdk.ad.common.common.network.data.FetchAppConfigResult;
import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.util.AdUtils;
import nativesdk.ad.common.jump.AdConfig2;
import nativesdk.ad.common.stats.StatsCollector;
import nativesdk.ad.common.util2.CryptoUtil;
import nativesdk.ad.common.util2.DeviceInfo;
import nativesdk.ad.common.util2.GooglePlayUtils;
import nativesdk.ad.common.util2.SdkPreferences;

/**
 * Network connection utilities.
 */
public class AdNetwork {

    /**
     * 返回请求广告的结果
     */
    public static FetchAdResult fetchAd(Context context,
                                        String sdkVersion,
                                        String skey,


                                        int category,
                                        int dataSource,
                                        int page,
                                        String limit,
                                        String loadType, // 请求类型
                                        int batch,
                                        String localeStr,
                                        int requestNumber) {

        String content = null;

        FetchAdResult adResult = null;

        // Returns null before any URL is built when no connection is reported. isNetworkAvailable
        // answers true when it cannot tell, so the request may still go out and then fail inside
        // doGet.
        if (!AdUtils.isNetworkAvailable(context)) {
            return null;
        }

        String urlString = null;
        // The load type picks the URL builder, and any value other than native, appwall and
        // rewardedvideo falls to buildAdUrl. For rewardedvideo no URL is built, so urlString stays
        // null. The URL constructor in doGet then throws, doGet catches the error, and fetchAd
        // returns null.
        switch (loadType) {
            case "native":
                urlString = UrlBuilder.buildNativeUrl(context,


                        sdkVersion,
                        skey,


                        category,
                        limit,
                        batch,
                        requestNumber);
                break;

            case "appwall":
                urlString = UrlBuilder.buildAppWallUrl(context,


                        sdkVersion,
                        skey,


                        category,
                        dataSource,
                        page,
                        limit,
                        localeStr,




                        requestNumber);
                break;
            case "rewardedvideo":
                break;

            default:
                urlString = UrlBuilder.buildAdUrl(context,


                        sdkVersion,
                        skey,


                        category,
                        dataSource,
                        page,
                        limit);
        }

        // Only app wall requests are timed. The start stamp stays 0 for other types and is never
        // read for them.
        long fetchStartTime = 0;
        if (loadType.equals("appwall")) {
            // elapsedRealtime is monotonic, so the measured span is not affected by wall-clock
            // changes.
            fetchStartTime = SystemClock.elapsedRealtime();
        }

        String userAgent=SdkPreferences.getUserAgent(context);
        // fetch ad from the ad server
        content = doGet(urlString,userAgent);

        if (loadType.equals("appwall")) {
            long fetchEndTime = SystemClock.elapsedRealtime();
            String src = SdkPreferences.getMarketSourceId(context);
            // The duration is recorded even when the fetch failed and content is null, and it is
            // tagged with the market source id.
            StatsCollector.getInstance().recordFetchDuration(context, fetchStartTime, fetchEndTime, src);
        }

        // Null here covers both a failed request and an empty 200 body.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // parse json response
        try {
            Gson gson = new Gson();
            // Any parse failure, including malformed JSON, is logged and turned into null rather
            // than thrown.
            adResult = gson.fromJson(content, FetchAdResult.class);
        } catch (Throwable t) {
            AdLog.error(t);
            adResult = null;
        }

        return adResult;
    }





    /**
     * Fetch application configuration.
     */
    public static FetchAppConfigResult fetchAppConfig(Context context, String appTrack) {
        // Follows the same steps as fetchAd, except that the body may need decrypting before it is
        // parsed.
        if (!AdUtils.isNetworkAvailable(context)) {
            return null;
        }

        String urlString = UrlBuilder.buildAppConfigUrl(context, appTrack);
        String userAgent = SdkPreferences.getUserAgent(context);
        String content = doGet(urlString, userAgent);
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Decryption is skipped when either debug flag is set, so in debug mode the server reply
        // is parsed as plain JSON. Otherwise an empty decrypt result makes the method return null.
        if (!AdConfig2.logDebug && !AdConfig2.testDebug) {
            // Decrypt content only for non-debug.
            content = CryptoUtil.decrypt(content);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
        }


        FetchAppConfigResult appResult = null;
        // parse json response
        try {
            Gson gson = new Gson();
            appResult = gson.fromJson(content, FetchAppConfigResult.class);
        } catch (Throwable t) {
            AdLog.error(t);
            appResult = null;
        }

        return appResult;
    }

    /**
     * Returns the raw HTTP status of a GET on urlStr, with the device id and a fixed SDK version
     * appended. The parameters are joined with &, so urlStr must already carry a query string. An
     * Exception gives 601 and an Error gives 602, both outside the standard HTTP range, so callers
     * can tell local failures from server replies.
     */
    public static int requestStatusCode(Context context, String urlStr) {
        int statusCode;
        String devId = DeviceInfo.getDeviceId(context);
        StringBuilder sb = new StringBuilder();
        sb.append(urlStr);
        sb.append("&device_id=").append(devId);
        sb.append("&sdkverion=").append("2.2.7.091511");
        try {
            URL url = new URL(sb.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(30000);
            con.setConnectTimeout(30000);
            con.setDoInput(true);
            con.setRequestProperty("User-Agent", SdkPreferences.getUserAgent(context));
            // getResponseCode sends the request and reads only the status line; the body is never
            // read.
            statusCode = con.getResponseCode();
        } catch (Exception e) {
            statusCode = 601;
        } catch (Error e) {
            statusCode = 602;
        }

        return statusCode;
    }

    /**
     * Check whether a Url is reachable.
     */
    public static boolean checkUrlReachable(Context context, String urlStr) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(urlStr)) {
            return result;
        }
        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(30000);
            con.setConnectTimeout(30000);
            con.setDoInput(true);
            con.setRequestProperty("User-Agent", SdkPreferences.getUserAgent(context));
            int stateCode = con.getResponseCode();
            if (stateCode == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Throwable m) {
            AdLog.error(m);
            result = false;
        }
        return result;
    }

    /**
     * Check whether the Google Play details page built from the url's query is reachable.
     */
    public static boolean checkGooglePlayUrl(Context context, String googlePlayUrl) {
        boolean result = false;

        if (context == null || !GooglePlayUtils.isValidPlayStoreUrl(googlePlayUrl)) {
            return result;
        }
        // Everything before the ? is discarded and only the query is reused. For an input ending
        // in ?id=com.example.app, the request goes to the fixed details address with
        // id=com.example.app appended.
        List<String> items = Arrays.asList(googlePlayUrl.split("\\?"));
        // split drops trailing empty strings, so a URL ending in ? yields one item and is
        // rejected. A URL with two ? yields three items and is rejected too.
        if (items.size() != 2) {
            return result;
        }
        //重组googleplayurl
        StringBuilder sbGPUrl = new StringBuilder();
        sbGPUrl.append("https://play.google.com/store/apps/details?");
        sbGPUrl.append(items.get(1));
        try {
            URL url = new URL(sbGPUrl.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(30000);
            con.setConnectTimeout(30000);
            con.setDoInput(true);
            con.setRequestProperty("User-Agent", SdkPreferences.getUserAgent(context));
            int stateCode = con.getResponseCode();
            if (stateCode == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Throwable m) {
            AdLog.error(m);
            result = false;
        }
        return result;
    }


    /**
     * Track a specific event.
     */
    public static boolean pingTrack(Context context,
                                    String sdkVersion,
                                    String appTrack,
                                    String eventType,
                                    int category,
                                    int dataSource,
                                    int slot,
                                    long timestamp) {
        // When UrlBuilder returns an empty URL, no request is made and false is returned.
        String urlString = UrlBuilder.buildTrackUrl(context,
                sdkVersion,
                appTrack,
                eventType,
                category,
                dataSource,
                slot,
                timestamp);

        if (TextUtils.isEmpty(urlString)) {
            return false;
        }

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", SdkPreferences.getUserAgent(context));
            int responseCode = connection.getResponseCode();
            // Only a 200 counts as a delivered ping; the body is never read.
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Throwable t) {
            AdLog.errorWithTag("network", t);
            return false;
        }
    }

    /**
     * Works like pingTrack but takes a ready-made URL. It disconnects in finally, so the
     * connection is released on every path.
     */
    public static boolean pingUrl(Context context, String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", SdkPreferences.getUserAgent(context));
            int responseCode = connection.getResponseCode();
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Throwable t) {
            AdLog.errorWithTag("network", t);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Returns the response body as a string, or null on any failure. getInputStream throws for 4xx
     * and 5xx statuses, so error replies also end as null rather than as their error body.
     */
    private static String doGet(String urlString, String userAgent) {
        AdLog.debug("[doGET] " + urlString);

        String retStr = null;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", userAgent);
            // getResponseCode already sends the request here, and getInputStream below reuses that
            // same response.
            AdLog.debug("rspCode" + connection.getResponseCode());
            final byte[] buf = new byte[8192];
            BufferedInputStream bis = null;
            ByteArrayOutputStream out = null;
            String body;
            try {
                bis = new BufferedInputStream(connection.getInputStream());
                out = new ByteArrayOutputStream();
                int len;
                // read returns -1 at end of stream. A blocking read returns 0 only for an empty
                // buffer, so stopping at 0 ends the loop at the same point.
                while ((len = bis.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
                // Decodes with the platform default charset, not a charset taken from the response
                // headers.
                body = new String(out.toByteArray());
                AdLog.debug("[doGET] " + body);
            } finally {
                if (bis != null) {
                    bis.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            // retStr is set only after the whole body was read, so a failure mid-read returns
            // null.
            retStr = body;
        } catch (Throwable t) {
            AdLog.error(t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return retStr;
    }
}
