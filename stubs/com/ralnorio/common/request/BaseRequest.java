// Stand-in for the Bralavo/MP ad SDK's HTTP request base; there is no ad server on this machine, so every load answers empty.
package com.ralnorio.common.request;

import android.net.Uri;

import java.util.Map;

public abstract class BaseRequest {

    protected abstract int getMethod();

    protected abstract String getUrl();

    protected abstract byte[] getBody();

    protected abstract Map<String, Object> getExtraParams();

    protected abstract Map<String, String> getHeaders();

    protected abstract Object parseResponse(String response);

    protected String getQueryString() {
        Uri.Builder b = new Uri.Builder();
        for (Map.Entry<String, Object> e : getExtraParams().entrySet()) {
            b.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return b.build().getEncodedQuery();
    }

    public void load(ResultCallback callback) {
        callback.onEmpty();
        callback.onComplete();
    }
}
