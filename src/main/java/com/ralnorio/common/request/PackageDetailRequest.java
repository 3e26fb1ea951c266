package com.ralnorio.common.request;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.config.PlacementStrategy;
import com.ralnorio.common.log.DigestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetailRequest extends BaseRequest {

    private static final String TAG = "h";
    private String packageName;
    @Override
    protected final Object parseResponse(String response) {
        return parsePackageDetail(response);
    }

    public PackageDetailRequest(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected final int getMethod() {
        return 2;
    }

    @Override
    protected final String getUrl() {
        return Constants.Urls.PACKAGE_DETAIL + "?" + getQueryString();
    }

    @Override
    protected final byte[] getBody() {
        return null;
    }

    @Override
    protected final Map<String, Object> getExtraParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        String placementsId =  SdkContext.getInstance().getAppId();
        String appKey =  SdkContext.getInstance().getAppKey();
        params.put(Constants.KEY_APP_ID, placementsId);
        params.put(Constants.KEY_SIGN, DigestUtil.md5(placementsId + appKey));
        params.put(Constants.KEY_PACKAGE_NAME, packageName);
        return params;
    }

    @Override
    protected final Map<String, String> getHeaders() {
        return null;
    }

    private static PlacementStrategy parsePackageDetail(String source) {
        PlacementStrategy strategy = null;
        try {
            JSONObject data = new JSONObject(source);
            int originalCode = data.optInt(Constants.KEY_CODE);
            if (originalCode == 1) {
                JSONObject json = data.optJSONObject(Constants.KEY_DATA);
                strategy = PlacementStrategy.parse(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strategy;
    }
}
