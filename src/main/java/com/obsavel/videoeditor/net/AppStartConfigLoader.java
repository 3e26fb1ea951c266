/*
 * Fetches the app start configuration from the ads server on a new background thread and reports
 * the outcome through a ResultCallback. The request URL combines the server base, the app
 * language, a channel read from manifest meta-data with a fixed fallback, and the package name.
 * onSuccess receives the raw response text only when the HTTP status is 200, the body exists and
 * its JSON field ret equals 1. Every other outcome, including exceptions, calls onFailed with a
 * message. Both callbacks run on the worker thread, not on the caller's thread.
 */
package com.obsavel.videoeditor.net;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class AppStartConfigLoader {
    static int bufferSize = 2048;

    /**
     * Callers pass this in to receive results; this class and HttpRequestHelper both pass a
     * response String to onSuccess.
     */
    public interface ResultCallback {
        void onSuccess(Object obj);

        void onFailed(String msg);
    }

    /**
     * The connection timeout in milliseconds for each fetch. Because it is public and static, a
     * change affects every later call.
     */
    public static int connectTimeout = 5000;
    static int lastResult, pendingCount = -1;

    static byte buffer[] = new byte[bufferSize];

    public static void fetchAppStartConfig(Context context, ResultCallback callback) {
        // The context is copied to a final local so that the anonymous Runnable can read it.
        final Context ctx = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                String packageName = VideoEditorApplication.appPackageName;
                String c = FileUtil.getMetaData(ctx, "UMENG_CHANNEL",
                        "GOOGLEPLAY");
                String webUrl = ConfigServer.getAdsUrl()+"getAppStartCfg&osTpye=1&lang="+VideoEditorApplication.language+"&channelNo=";
                webUrl += c;
                webUrl += "&packageName="+packageName;
                HttpClient client = null;
                HttpGet get = null;
                try {
                    client = new DefaultHttpClient();
                    // The connection timeout is taken from connectTimeout at the moment the fetch
                    // runs, which is 5000 ms unless it has been changed.
                    client.getParams().setParameter(
                            "http.connection.timeout", connectTimeout);
                    get = new HttpGet(webUrl);
                    HttpResponse resp = client.execute(get);
                    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = resp.getEntity();
                        if (entity != null) {
                            String ret = EntityUtils.toString(entity);

                            JSONObject jsonObject = new JSONObject(ret);
                            // getInt throws if ret is missing or not numeric; the catch block then
                            // reports the failure through onFailed.
                            int result = jsonObject.getInt("ret");
                            if (1 == result) {
                                callback.onSuccess(ret);
                            } else {
                                callback.onFailed("获取失败,没有更新......");
                            }
                        } else {
                            callback.onFailed("连接服务器失败......");
                        }
                    } else {
                        callback.onFailed("连接服务器失败......");
                    }
                } catch (Exception e) {
                    Logger.logInfo("cxs", "e" + e.getMessage());
                    callback.onFailed("连接服务器失败......");
                } finally {
                    if (client != null) {
                        // The connection manager is shut down after every fetch, on both success
                        // and failure, releasing the client's connections.
                        client.getConnectionManager().shutdown();
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

}
