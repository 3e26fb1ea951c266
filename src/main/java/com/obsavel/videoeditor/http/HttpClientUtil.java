package com.obsavel.videoeditor.http;

import com.obsavel.videoeditor.tool.Logger;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Synchronous requests to the app's servers (HttpRequestHelper). The params are a JSON string:
 * a GET sends it URL-encoded as the query, a POST as the body. Returns the response body, or
 * null when the request fails.
 */
public class HttpClientUtil {
    public static int timeoutMillis = 10000;

    public static InputStream getRequest(String url, String params) {
        if (params != null && params.length() > 0) {
            String sep = url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
            try {
                url += sep + URLEncoder.encode(params, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return execute(new HttpGet(url));
    }

    public static InputStream postRequest(String url, String body) {
        HttpPost post = new HttpPost(url);
        try {
            StringEntity entity = new StringEntity(body != null ? body : "", "UTF-8");
            entity.setContentType("application/json; charset=utf-8");
            post.setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return execute(post);
    }

    private static InputStream execute(HttpUriRequest request) {
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", timeoutMillis);
            client.getParams().setParameter("http.socket.timeout", timeoutMillis);
            HttpResponse resp = client.execute(request);
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && resp.getEntity() != null) {
                return resp.getEntity().getContent();
            }
            Logger.logInfo("HttpClientUtil", request.getURI() + " -> " + resp.getStatusLine());
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            Logger.logInfo("HttpClientUtil", request.getURI() + " -> " + e);
        }
        return null;
    }
}
