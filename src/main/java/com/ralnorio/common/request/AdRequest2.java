package com.ralnorio.common.request;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralavo.core.api.SDK;
import com.ralnorio.module.check.FlagChecker;
import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.DataLevelManager;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.cache.DatabaseHelper2;
import com.ralnorio.common.cache.PackageCacheDao;
import com.ralnorio.common.config.AppStrategyManager;
import com.ralnorio.common.config.RemoteConfig;
import com.ralnorio.common.entity.CacheTask;
import com.ralnorio.common.log.DigestUtil;
import com.ralnorio.common.log.HashUtil;
import com.ralnorio.common.log.Logger;
import com.ralnorio.shortcut.Scheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest2 extends BaseRequest {

    private static final String TAG = "e";

    private String packageName;
    private String secret;
    private String cacheStuff;

    @Override
    protected final int getMethod() {
        return 2;
    }

    @Override
    protected final String getUrl() {
        return Constants.Urls.AD + "?" + getQueryString();
    }

    @Override
    protected final byte[] getBody() {
        return null;
    }

    @Override
    protected final Map<String, Object> getExtraParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        //包名
        params.put(Constants.KEY_APP_ID, packageName);
        //sign = 包名+secret 的md5
        params.put(Constants.KEY_SIGN, DigestUtil.md5(packageName + secret));
        boolean uploadDataLevel = SDK.getUploadDataLevel(SdkContext.getInstance().getContext()) != 1
                && DataLevelManager.getInstance(SdkContext.getInstance().getContext()).isRestricted();
        String cache = "";
        if (uploadDataLevel) {
            params.put(Constants.KEY_CACHE_STUFF, cache);
        } else {
            cacheStuff = buildCacheStuff(packageName);
            if (!TextUtils.isEmpty(cacheStuff)) {
                Logger.debug(TAG, "arrayStuff:" + cacheStuff);
                cache = HashUtil.encode(cacheStuff);
                params.put(Constants.KEY_CACHE_STUFF, cache);
            }
        }

        params.put(Constants.KEY_SIGN, DigestUtil.md5(packageName + secret));
        params.put(Constants.KEY_NETWORK_STATE, Scheduler.getInstance(SdkContext.getInstance().getContext()).getNetworkState());
        params.put(Constants.KEY_SIM_STATE, Scheduler.getInstance(SdkContext.getInstance().getContext()).getSimState());
        params.put(Constants.KEY_CARRIER_STATE, Scheduler.getInstance(SdkContext.getInstance().getContext()).getCarrierState());
        params.put(Constants.KEY_FLAG, FlagChecker.isSet(SdkContext.getInstance().getContext())
                ? Constants.MODE_ENABLED
                : Constants.MODE_DISABLED);

        PackageManager pm = SdkContext.getInstance().getContext().getPackageManager();
        String installer = pm.getInstallerPackageName(SdkContext.getInstance().getContext().getPackageName());
        params.put(Constants.KEY_INSTALLER, TextUtils.isEmpty(installer) ? "" : installer);
        return params;
    }

    @Override
    protected final Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected final Object parseResponse(String response) {
        return parseAdInfo(response);
    }

    public AdRequest2(String packageName, String secret) {
        this.packageName = packageName;
        this.secret = secret;

    }

    private static RemoteConfig parseAdInfo(String source) {
        RemoteConfig strategy = null;
        try {
            Logger.info(TAG, "data:" + source);
            JSONObject data = new JSONObject(source);
            int responseCode = data.optInt(Constants.KEY_CODE);
            if (responseCode == 1) {
                JSONObject json = data.optJSONObject(Constants.KEY_DATA);
                strategy = RemoteConfig.parse(json.toString());
                Logger.info(TAG, "data:" + json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strategy;
    }

    private static String buildCacheStuff(String packageName) {

        JSONArray arrayStuff = new JSONArray();
        if(SdkContext.getInstance().getContext()==null){
            return null;
        }
        try {
            List<String> outGP = PackageCacheDao.getInstance(DatabaseHelper2.getInstance(SdkContext.getInstance().getContext())).getCachedPackages();//从数据库里边全量取出了缓存的包
            Map<String, CacheTask> map = SdkContext.getInstance().getDownloadTasks();
            Set<String> matchedPackages = new HashSet<String>();
            RemoteConfig strategy = AppStrategyManager.getInstance(SdkContext.getInstance().getContext()).getStrategy(packageName);
            int nucNum = strategy.getNopNum();//app的包数量最大
            int upCount = 0;
            if (nucNum > 0 && map != null) {
                for (String key : map.keySet()) {
                    if (outGP.size() > 0 && outGP.contains(key)) {//这个key已经缓存了，就不需要了
                        continue;
                    }
                    CacheTask task = map.get(key);
                    JSONObject obj = new JSONObject();
                    obj.putOpt("p", key);
                    obj.putOpt("i", task.id);
                    arrayStuff.put(upCount ++, obj);
                    if (upCount >= nucNum) {
                        break;
                    }

                }
            }
        } catch (Exception ignore) {
        }
        Logger.debug("getCacheStuff--->:", arrayStuff.toString());
        return arrayStuff.toString();
    }

    public final String getCacheStuff() {
        return this.cacheStuff;
    }
}
