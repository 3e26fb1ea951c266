/*
 * Blocking helpers that send requests through HttpClientUtil to the ads or zone servers and turn
 * the response stream into text. Each call builds a URL from ConfigServer, logs it, performs the
 * request on the calling thread and reads the stream with readStream. A null stream or a read
 * error becomes null, which the callback variants report through onFailed and requestZone returns
 * as is. The callbacks therefore run on whichever thread called the helper.
 */
package com.obsavel.videoeditor.net;

import com.obsavel.videoeditor.http.HttpClientUtil;
import com.obsavel.videoeditor.tool.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.dradelor.videoeditor.database.ConfigServer;

public class HttpRequestHelper {
    static HttpRequestHelper instance = new HttpRequestHelper();
    static String cachedUrl = "";

    private static int timeoutMillis = 10000;

    /**
     * The stream is read as UTF-8, line by line, with a newline appended after each line; for
     * example, a\r\nb becomes a\nb\n. The stream is closed in finally even when reading fails.
     */
    private static String readStream(InputStream inputStream) {
        if (null == inputStream) {
            return null;
        }
        try {
            StringBuilder bodyBuffer = new StringBuilder();
            String currentLine = "";

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));

            while ((currentLine = in.readLine()) != null)
                bodyBuffer.append(currentLine).append("\n");

            return bodyBuffer.toString();
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void reportDevice(String paramsString, AppStartConfigLoader.ResultCallback callback) {
        String path = ConfigServer.getAdsUrl() + "reportDevice";
        // The token is added only when it is non-empty, and it is URL-encoded with the platform
        // default charset used by the one-argument URLEncoder.encode.
        if(ConfigServer.token !=null && ConfigServer.token.length()>0){
            path +="&access_token="+ URLEncoder.encode(ConfigServer.token);
        }
        Logger.logInfo("cxs","path="+path);
        // paramsString is sent as the body of a POST request.
        InputStream instream = HttpClientUtil.postRequest(path, paramsString);
        String content = readStream(instream);
        if (content != null) {
            callback.onSuccess(content);
        } else {
            callback.onFailed("Http request fail");
        }
    }

    static public void reportDownloadSuccess(int materialType, String paramsString,
                                             AppStartConfigLoader.ResultCallback callback) {
        String path = "";
        // Types 5 and 6 share the theme endpoint, while 7 and 4 each have their own endpoint.
        if(materialType==5||materialType==6)//主题
            path = ConfigServer.getZoneUrl() + "/themeClient/downloadSuccess.htm";
        else if(materialType==7)//配乐
            path = ConfigServer.getZoneUrl() + "/musicClient/downloadSuccess.htm";
        else if(materialType==4)//音效
            path = ConfigServer.getZoneUrl() + "/soundClient/downloadSuccess.htm";

        Logger.logInfo("cxs", "path=" + path);
        // Here paramsString goes with a GET request, unlike reportDevice, which posts it.
        InputStream instream = HttpClientUtil.getRequest(path,paramsString);
        String content = readStream(instream);
        if (content != null) {
            callback.onSuccess(content);
        } else {
            callback.onFailed("Http request fail");
        }
    }

    static public String requestZone(String pathParent, String params) {
        String path = ConfigServer.getZoneUrl() + pathParent;
        Logger.logInfo("cxs", "path=" + path);
        InputStream instream = HttpClientUtil.getRequest(path, params);
        String content = readStream(instream);
        // Returns null when the request or the read fails, so callers must check for null.
        return content;
    }

    /**
     * The request runs on the calling thread, and callback is invoked before this method returns.
     */
    static public void requestZoneAsync(String pathParent, String params, AppStartConfigLoader.ResultCallback callback) {
        String path = ConfigServer.getZoneUrl() + pathParent;
        Logger.logInfo("cxs", "path=" + path);
        InputStream instream = HttpClientUtil.getRequest(path, params);
        String content = readStream(instream);
        if (content != null) {
            callback.onSuccess(content);
        } else {
            callback.onFailed("Http request fail");
        }
    }
}
