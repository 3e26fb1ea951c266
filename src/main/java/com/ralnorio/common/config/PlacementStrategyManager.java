package com.ralnorio.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.core.DataLevelManager;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.log.report.Analytics;
import com.ralnorio.common.log.Logger;
import com.ralnorio.common.log.Prefs;
import com.ralnorio.common.request.PackageDetailRequest;
import com.ralnorio.common.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 广告位策略getset管理器
 */
public class PlacementStrategyManager {

    public static final String TAG;

    static {
        TAG = "d";
    }

    private Context context;

    private static PlacementStrategyManager instance = null;

    private boolean requesting;
    /**
     * <pid, strategy>
     */
    private Map<String, PlacementStrategy> placementCache = null;
    //自动频率控制随机数区间
    int randomRange = 10000;
    //自动频率控制随机类
    Random random = null;
    private PlacementStrategyManager(Context context) {
        this.context = context;
        this.requesting = false;
        random = new Random();
    }

    public static PlacementStrategyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PlacementStrategyManager.class) {
                if (instance == null) {
                    instance = new PlacementStrategyManager(context);
                }
            }
        }

        if (instance.context == null) {
            SdkContext.getInstance().getContext();
            instance.context = context;
        }
        return instance;
    }

    /**
     * 从本地读取广告位策略，没有时生成默认策略并保存
     */
    public final PlacementStrategy getPlacementStrategy(String placementId, int adUnitType) {
        if (placementCache != null && placementCache.containsKey(placementId)) {
            return placementCache.get(placementId);
        }
        try {
            if (this.context == null) {
                this.context = SdkContext.getInstance().getContext();
            }

            String json = Prefs.getString(this.context, Constants.PREFS_NAME,
                    placementId + "_place_strategy", "");
            PlacementStrategy strategy = null;
            if (!TextUtils.isEmpty(json)) {
                Logger.info(TAG, "get json:" + json);
                strategy = PlacementStrategy.parse(json);
            } else {
                strategy = new PlacementStrategy();
                strategy.resetClrt();

                if ((42 == adUnitType
                        || 279 == adUnitType
                        || 2 == adUnitType)) {
                    strategy.setMpNum(5);
                    strategy.setPlSettDefault();
                    strategy.setOffset2One();
                    strategy.setUpdateTime(0);
                } else if (3 == adUnitType) {
                    strategy.setMpNum(10);
                    strategy.setPlSettDefault();
                    strategy.setUpdateTime(0);
                    strategy.setImNumDefault();
                } else if (94 == adUnitType) {
                    strategy.setMpNum(1);
                    strategy.setPlSettDefault();
                    strategy.setOffset2One();
                    strategy.setUpdateTime(0);
                    strategy.disableCb();
                    strategy.setDtoDefault();
                    strategy.disableNetwork();
                    strategy.resetClickArea();
                }
                putPlacementStrategy(placementId, strategy);
            }
            return strategy;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 更新广告位策略到本地及内存缓存
     */
    public final void putPlacementStrategy(String placementId, PlacementStrategy strategy) {
        try {
            String json = PlacementStrategy.toJson(strategy);
            Logger.info(TAG, "put json:" + json);

            Prefs.putString(SdkContext.getInstance().getContext(), Constants.PREFS_NAME,
                    placementId + "_place_strategy", json);
            if (placementCache == null) {
                placementCache = new HashMap<String, PlacementStrategy>();
            }
            placementCache.put(placementId, strategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步请求广告位策略
     */
    public final void requestPlacementStrategy(final String placementId, final int adUnitType) {
        try {
            // 如果data_level为3，需要停止请求所有的接口请求
            if (DataLevelManager.getInstance(this.context).getDataLevel() == 3) {
            } else {
                final String appId = SdkContext.getInstance().getAppId();
                final String appKey = SdkContext.getInstance().getAppKey();
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                } else {
                    boolean needRequest = false;
                    PlacementStrategy strategysSettings = getPlacementStrategy(placementId,
                            adUnitType);
                    if (strategysSettings != null) {
                        long interval = strategysSettings.getPlSett();
                        long currentTimeMillis = System.currentTimeMillis();
                        if (!(strategysSettings.getUpdateTime() + interval > currentTimeMillis)) {
                            needRequest = true;
                            Logger.info(TAG, "app Settings timeout or not exists");
                        }
                    } else {
                        needRequest = true;
                        Logger.info(TAG, "app Settings timeout or not exists");
                    }

                    if (needRequest & (!requesting)) {
                        requesting = true;
                        PackageDetailRequest pdr = new PackageDetailRequest(String.valueOf(placementId));
                        pdr.load(new ResultCallback() {
                            @Override
                            public void onResult(int type, Object data) {
                                requesting = false;
                                PlacementStrategy strategy = (PlacementStrategy) data;
                                if (strategy != null) {
                                    strategy.setUpdateTime(System.currentTimeMillis());
                                    putPlacementStrategy(placementId, strategy);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                requesting = false;
                            }

                            @Override
                            public void onComplete() {
                                requesting = false;
                            }

                            @Override
                            public void onEmpty() {
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            requesting = false;
        }
    }

    /**
     * 按自动频率控制的概率上报事件，上报时返回true
     */
    public final boolean tryReportFrost(String placementId, int adUnitType, String startTime) {
        int autofrost = getPlacementStrategy(placementId, adUnitType).getClrt();
        Logger.debug(TAG, "autofrost---->" + autofrost);
        if (autofrost > 0 && autofrost <= randomRange) {
            int auto_curr = random.nextInt(randomRange);
            Logger.debug(TAG, "auto_curr---->" + auto_curr);
            if (auto_curr < autofrost) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("msg=" + startTime);
                stringBuffer.append("&type=" + adUnitType);
                Logger.debug(TAG, "even\uff1a1004708" + stringBuffer.toString());
                Analytics.report(1004708, stringBuffer.toString());
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
