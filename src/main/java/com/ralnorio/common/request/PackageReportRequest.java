package com.ralnorio.common.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ralnorio.common.cache.DownloadDao;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.entity.DownloadTask;
import com.ralnorio.common.log.DeviceInfo;
import com.ralnorio.common.log.DigestUtil;
import com.ralnorio.common.log.HashUtil;
import com.ralnorio.common.log.MPLogger;
import com.ralnorio.common.log.store.ReferrerLinks;
import com.ralnorio.common.log.thread.TaskExecutor;
import com.ralnorio.common.core.Constants;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageReportRequest extends BaseRequest {
    private String appId;
    private String appKey;
    private String fileLength;
    private String packageName;
    private String appTitle;
    private List<String> urlList;
    private int maxCount;
    
    @Override
    protected final int getMethod() {
        return 2;
    }

    @Override
    protected final String getUrl() {
        return Constants.Urls.PACKAGE_REPORT + "?" + getQueryString();
    }

    @Override
    protected final String getQueryString() {
        JSONObject json = new JSONObject();

        try {

            if (this.urlList != null) {
                JSONArray jsonArray = new JSONArray(this.urlList);
                json.putOpt("url_list", jsonArray);
            }
            json.put("file_length", this.fileLength);
            json.put("app_id", this.appId);
            json.put("app_title", this.appTitle);
            json.put("package_name", this.packageName); // 包名
            json.put("sdk_version", "MP_4.4.21");
            json.put("country", DeviceInfo.getCountry(SdkContext.getInstance().getContext()));
            json.put("language", DeviceInfo.getLanguage(SdkContext.getInstance().getContext()));
            MPLogger.info("AdPackageLoader", "para_p_json:" + json.toString());
            String pJson = json.toString();
            pJson = HashUtil.encrypt(pJson);
            MPLogger.info("AdPackageLoader", "para_p_json:" + pJson);
            String sign = DigestUtil.sign(pJson + this.appKey);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("p", pJson);
            params.put("sign", sign);

            Map<String, Object> extParams = getExtraParams();
            if (extParams != null) {
                params.putAll(extParams);
            }

            Set<String> keys = params.keySet();
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "utf-8"));
            }

            return sb.toString();

        } catch (Exception e) {
        } catch (OutOfMemoryError oom) {
            System.gc();
        }
        return "";
    }

    @Override
    protected final byte[] getBody() {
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
        return parseResultCode(response);
    }

    static final String TAG = "c";

    public PackageReportRequest(DownloadTask pkg, int maxCount) {

        this.appId = SdkContext.getInstance().getAppId();
        this.appKey = SdkContext.getInstance().getAppKey();

        this.fileLength = pkg.getFileLength(); //apk文件大小
        this.appTitle = pkg.getTitle();

        this.maxCount = maxCount;
        MPLogger.info(TAG, "size....." + maxCount);

        MPLogger.info(TAG, "getUrllist....." + pkg.getUrlList().size());

        // 上报的urllist 最多保留前 maxCount 条
        if (pkg.getUrlList() != null && pkg.getUrlList().size() > maxCount) {
            this.urlList = new ArrayList<String>(maxCount);
            for (int i = 0; i < maxCount; i++) {
                this.urlList.add(pkg.getUrlList().get(i));
            }
        } else
            this.urlList = pkg.getUrlList();

        MPLogger.info(TAG, "mUrlList....." + this.urlList.size());


        this.packageName = pkg.getPackageName();
    }

    //统一的上报方法。
    public static void startReport(final Context context, final boolean reportEnabled, final String packageName,
                                   final int urlListLimit, final long timeout, final int tolerance) {

        if (urlListLimit <= 0) return;

        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                DownloadTask reportPackage = null;

                do {
                    // get scheme from downloading tasks
                    try {
                        reportPackage = DownloadDao.getInstance().getTask(packageName);

                        // 如果任务不存在或url字段为空，放弃上报
                        if (reportPackage == null || reportPackage.getUrlList() == null || reportPackage.getPackageName() == null
                                || !reportPackage.getPackageName().equalsIgnoreCase(packageName)) {
                            DownloadDao.getInstance().remove(new String[]{packageName});
                            return;
                        }
                    } catch (Exception ignore) {
                        return;
                    } catch (Throwable ignore) {
                        break;
                    }

                    // 如果不是gp安装的apk，放弃上报
                    try {
                        if (!ReferrerLinks.PLAY_STORE.equals(context.getPackageManager().getInstallerPackageName(packageName))) {
                            MPLogger.info(TAG, "不是gp安装的");
                            DownloadDao.getInstance().remove(new String[]{packageName});
                            return;
                        }
                    } catch (Throwable ignore) {
                        return;
                    }

                    try {
                        // 如果应用声明了api，进行api校验，否则进行应用包安装校验
                        if (!TextUtils.isEmpty(reportPackage.getApiPackage())) {
                            if (reportPackage.getApiPackage().equalsIgnoreCase(packageName)) {
                                TaskExecutor.getInstance().execute(new ReportTask(context, reportPackage, 1));
                            } else {
                                TaskExecutor.getInstance().execute(new ReportTask(context, reportPackage, 2));
                            }
                            DownloadDao.getInstance().remove(new String[]{packageName});
                            return;
                        } else {
                            TaskExecutor.getInstance()
                                    .execute(new ReportTask(context, reportPackage, 3));

                            // 如果超过配置的时间窗口，不上报
                            if (System.currentTimeMillis() - reportPackage.getCreateTime() > timeout) {
                                return;
                            }

                            // 如果当前已安装应用大小与期望值的误差超过设置的百分比，不上报
                            try {
                                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                                String sourcePath = applicationInfo.sourceDir;

                                long currAppSize = 0;
                                File file = new File(sourcePath);
                                if (file.exists()) {
                                    currAppSize = file.length(); //长度
                                }
                                if (currAppSize > 0 && Math.abs(currAppSize - Long.parseLong(reportPackage.getFileLength())) > (currAppSize * tolerance) / 100) {
                                    MPLogger.info(TAG, "curr_size - Appsiz 误差在 curr_size 40% 之外");
                                    return;
                                }
                            } catch (Exception ignore) {
                                return;
                            }
                        }
                    } catch (Exception ignore) {
                        return;
                    } catch (Throwable ignore) {
                    }
                } while (false);

                // 校验通过上报
                if (reportPackage != null) {
                    if (reportEnabled && packageName.equals(reportPackage.getPackageName())) {
                        if (reportPackage.getUrlList() != null && reportPackage.getUrlList().size() > 0) {
                            // 上报应用详情
                            try {
                                Thread.sleep(2000);
                            } catch (Exception ignore) {
                            }
                            final PackageReportRequest pr = new PackageReportRequest(reportPackage, urlListLimit);
                            MPLogger.info(TAG, "上报 开始上报.........---->");
                            pr.execute(new ResultCallback() {
                                @Override
                                public void onResult(int code, Object response) {
                                    MPLogger.info(TAG, "上报 返回结果，清空当前---->" + code);
                                    DownloadDao.getInstance().remove(new String[]{packageName});
                                }

                                @Override
                                public void onEmpty() {

                                }

                                @Override
                                public void onError(String errorMsg) {
                                    DownloadDao.getInstance().remove(new String[]{packageName});
                                }

                                @Override
                                public void onComplete() {
                                    DownloadDao.getInstance().remove(new String[]{packageName});
                                }
                            }, 1);
                        }
                    }
                }
                MPLogger.info(TAG, "上报结束.........");
            }
        });
    }


    // 获取返回的json中的状态码
    private static Integer parseResultCode(String source) {

        Integer result = -1;
        try {

            source = HashUtil.decrypt(source);
            MPLogger.info(TAG, "data:" + source);
            JSONObject json = new JSONObject(source);
            result = json.optInt(Constants.KEY_CODE);
        } catch (Exception e) {
        }
        return result;
    }

}
