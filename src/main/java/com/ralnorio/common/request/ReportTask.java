package com.ralnorio.common.request;

import android.content.Context;
import android.text.TextUtils;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.config.AppStrategyManager;
import com.ralnorio.common.config.RemoteConfig;
import com.ralnorio.common.entity.DownloadTask;
import com.ralnorio.common.log.DigestUtil;
import com.ralnorio.common.log.IntentUtil;
import com.ralnorio.common.log.report.Analytics;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class ReportTask implements Runnable {

    private final DownloadTask   task;
    private final Context context;
    private final int     type;

    ReportTask(Context context, DownloadTask task, int type) {
        this.context = context;
        this.task = task;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            // 策略不存在或关闭都不上报
            RemoteConfig strategy = AppStrategyManager.getInstance(context).getStrategy(SdkContext.getInstance().getAppId());
            if (strategy == null || strategy.getRetryRgs() != Constants.MODE_ENABLED) {
                return;
            }

            // hash_id解析
            List<String> list = task.getUrlList();
            String url = list.get(list.size() - 1);
            String hashIdStr = IntentUtil.toHashId(url);

            JSONObject json = new JSONObject();
            json.put("gpid", hashIdStr);
            json.put("title", task.getTitle());
            if (!TextUtils.isEmpty(task.getApiPackage())) {
                json.put("api_pkg", task.getApiPackage());
            }
            json.put("pkg", task.getPackageName());

            Map<String, String> vcvnMap = IntentUtil.getVersionMap(context, task.getPackageName());
            if (vcvnMap != null) {
                json.put("vn", vcvnMap.get("vn"));
                json.put("vc", vcvnMap.get("vc"));
            }

            String msgStr = DigestUtil.encrypt(json.toString(), "REPLACE_WITH_KEY");
            String params = "type=" + type + "&msg=" + msgStr + "&msg7=" + task.getFileLength();     //type为调用方传入的1，2，3。

            Analytics.report(1004705, params);

        } catch (Exception ignore) {
        }
    }


}
