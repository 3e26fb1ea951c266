package com.ralnorio.common.request;

import android.text.TextUtils;

import com.ralnorio.common.entity.AdModel;
import com.ralnorio.common.log.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class UrlRequest extends BaseRequest {

    private static final String TAG = "f";
    private String url;
    private int type;
    private AdModel config;


    public UrlRequest(String url, int type, AdModel config) {
        this.url = url;
        this.type = type;
        this.config = config;
    }

    @Override
    protected final int getMethod() {
        return 2;
    }

    @Override
    protected final String getUrl() {
        return this.url;
    }

    @Override
    protected final byte[] getBody() {
        return null;
    }

    @Override
    protected final Map<String, String> getHeaders() {
        final String userAgentString = DeviceInfo.getUserAgent();
        Map<String, String> userAgent = new HashMap<String, String>();
        if (this.config != null) {
            switch (this.type) {
                case 1:
                    if (!TextUtils.isEmpty(userAgentString) && this.config.getUserAgentFlag1() == 1) {
                        userAgent.put("User-Agent", userAgentString);
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(userAgentString) && this.config.getUserAgentFlag2() == 1) {
                        userAgent.put("User-Agent", userAgentString);
                    }
                    break;
                default:
                    userAgent.put("User-Agent", userAgentString);
                    break;
            }
        } else {
            userAgent.put("User-Agent", userAgentString);
        }
        return userAgent;
    }

    @Override
    protected final Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    protected final Object parseResponse(String response) {
        return null;
    }
}
