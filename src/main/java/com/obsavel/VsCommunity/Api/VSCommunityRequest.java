package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.dradelor.videoeditor.database.ConfigServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Sends a community API request: the parameters put last, as JSON, are posted to the app's server
 * (ConfigServer.SERVER_URL + actionId) on a thread of its own. The callback gets, on the main thread,
 * code 1 and the reply when the server answers 200, otherwise 0 and the error.
 */
public class VSCommunityRequest {
    private static VSCommunityRequest instance;
    private BaseRequestParam param;
    private VSApiInterFace callback;

    public static synchronized VSCommunityRequest getInstance() {
        if (instance == null) {
            instance = new VSCommunityRequest();
        }
        return instance;
    }

    public void putParam(BaseRequestParam param, Context context, VSApiInterFace callback) {
        this.param = param;
        this.callback = callback;
    }

    public void sendRequest(final String actionId) {
        final String body = new Gson().toJson(param);
        final VSApiInterFace answer = callback;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = 0;
            String msg;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(ConfigServer.SERVER_URL + actionId).openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                int status = conn.getResponseCode();
                try (InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream()) {
                    Scanner sc = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
                    msg = sc != null && sc.hasNext() ? sc.next() : "";
                }
                if (status == 200 && !msg.isEmpty()) {
                    code = 1;
                }
            } catch (Exception e) {
                msg = e.toString();
            }
            final int c = code;
            final String m = msg;
            main.post(() -> answer.VideoShowActionApiCallBake(actionId, c, m));
        }).start();
    }
}
