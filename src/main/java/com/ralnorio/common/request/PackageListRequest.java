package com.ralnorio.common.request;

import android.content.Context;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.entity.DownloadTask;
import com.ralnorio.common.log.DeviceInfo;
import com.ralnorio.common.log.HashUtil;
import com.ralnorio.common.log.IntentUtil;
import com.ralnorio.common.log.MPLogger;
import com.ralnorio.common.log.report.Analytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageListRequest extends BaseRequest {


    private String fileLength;
    private String keyword;
    private List<String> packageList;

    private String appId;
    private String appKey;

    @Override
    protected final int getMethod() {
        return 1;
    }

    @Override
    protected final String getUrl() {
        return Constants.Urls.PACKAGE_LIST;
    }

    @Override
    protected final String getQueryString() {
        return "";
    }

    @Override
    protected final byte[] getBody() {
        try {
            JSONArray arrayStuff = new JSONArray();
            JSONObject object = new JSONObject();

            if (this.packageList != null) {
                JSONArray jsonArray = new JSONArray(this.packageList);
                object.putOpt("ul", jsonArray);
            }
            object.put("fl", this.fileLength);
            object.put("kw", this.keyword);
            object.put("p", "");
            arrayStuff.put(object);

            String result = "appid=" + URLEncoder.encode(this.appId, "UTF-8");
            result += "&" + "sat=" + URLEncoder.encode(HashUtil.encode(arrayStuff.toString()), "UTF-8");
            Context context = SdkContext.getInstance().getContext();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("system", "1"); //android标明
            params.put("os_v", DeviceInfo.getSdkVersion());
            params.put("app_pname", DeviceInfo.getPackageName(context));
            params.put("app_vn", DeviceInfo.getVersionName(context));
            params.put("app_vc", String.valueOf(DeviceInfo.getVersionCode(context)));
            params.put("direction", DeviceInfo.getOrientation(context));//横竖屏
            params.put("brand", DeviceInfo.getBrand());//品牌
            params.put("model", DeviceInfo.getDeviceModel());//型号
            params.put("adid", DeviceInfo.getGaid());//adid。google广告id
            params.put("mnc", DeviceInfo.getMobileNetworkCode());//mnc
            params.put("mcc", DeviceInfo.getMobileCountryCode());//mcc
            params.put("network", String.valueOf(DeviceInfo.getNetworkType(context)));//网络类型
            params.put("language", DeviceInfo.getLanguage(context)); // 语言
            params.put("timezone", DeviceInfo.getTimeZone()); // 时区
            params.put("ua", DeviceInfo.getUserAgent());
            params.put("sdkversion", "MP_4.4.21");
            params.put("screen_size", DeviceInfo.getScreenSize(context));
            JSONObject ima = new JSONObject();
            ima.put("mac", DeviceInfo.getPlaceholder());
            ima.put("android_id", DeviceInfo.getAndroidId(context));
            params.put("ima", HashUtil.encode(ima.toString()));
            Set<String> keys = params.keySet();
            StringBuilder sb = new StringBuilder();
            sb.append(result);
            try {
                for (String key : keys) {
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    sb.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
                }
            } catch (Exception ignore3) {
            } catch (OutOfMemoryError ignore) {
                System.gc();
            }
            String resultEncode = HashUtil.encrypt(sb.toString());
            String resultEncodeEncode = URLEncoder.encode(resultEncode, "UTF-8");
            Map<String, String> paramsUp = new HashMap<String, String>();
            paramsUp.put("m", resultEncodeEncode);
            Set<String> up_keys = paramsUp.keySet();
            StringBuilder upSb = new StringBuilder();
            String theValue = "";
            for (String key : up_keys) {
                theValue = paramsUp.get(key);
                if (upSb.length() > 0) {
                    upSb.append("&");
                }
                upSb.append(key).append("=").append(theValue);
            }
            return upSb.toString().getBytes();
        } catch (Exception ignore2) {
        } catch (OutOfMemoryError ignore) {
            System.gc();
        }

        return null;
    }

    @Override
    protected final Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected final Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    protected final Object parseResponse(String response) {
        return parsePackageList(response);
    }

    private static final String TAG = "d";

    public PackageListRequest(DownloadTask pkg) {

        this.appId = SdkContext.getInstance().getAppId();
        this.appKey = SdkContext.getInstance().getAppKey();

        this.fileLength = pkg.getFileLength();
        this.keyword = pkg.getTitle();
        this.packageList = pkg.getUrlList();
    }

    private List<String> parsePackageList(String source) {

        List<String> result = new ArrayList<String>();
        try {
            String data = source;
            data = HashUtil.decrypt(data);
            MPLogger.info(TAG, "data:" + data);
            JSONObject json = new JSONObject(data);
            int responseCode = json.optInt(Constants.KEY_CODE);
            if (responseCode == 1) {

                JSONArray packageList = json.optJSONObject(Constants.KEY_DATA).optJSONArray("pnlist");
                // 解析应用列表
                if (packageList != null) {
                    MPLogger.info(TAG, "data:" + packageList.toString());
                    for (int i = 0; i < packageList.length(); i++) {
                        JSONObject item = packageList.optJSONObject(i);
                        if (item != null) {
                            result.add(item.optString("p"));
                        }
                    }
                }
                if (this.packageList != null && this.packageList.size() > 0) {
                    String md7ListString = this.packageList.get(this.packageList.size() - 1);
                    String hashStringList = IntentUtil.toHashId(md7ListString);
                    MPLogger.info(TAG, "hashId:" + hashStringList);
                    if (hashStringList != null) {

                        if (result.size() > 0) {
                            Analytics.report(1004704, "type=1&msg=" + hashStringList);
                        } else {
                            Analytics.report(1004704, "type=2&msg=" + hashStringList);
                        }

                    }

                }
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
