package com.bralavo.ad.appwall.api;

import android.content.Context;

import com.bralavo.appwallad.loader.AppwallController;

/**
 * 类描述：App墙广告对象。
 *
 */
public class AppwallAd {

    private AppwallController core;

    public AppwallAd(Context context, String placementId) {
        core = new AppwallController(context, placementId);
    }

    /**
     * 预加载广告
     */
    public void fill() {
        core.loadAds();
    }

    /**
     * 打开App墙页面
     */
    public void show() {
        core.show();
    }

    /**
     * 页面自定义，当前支持以下自定义 <br>
	 * titleBackgroundColor(title背景颜色) = getmTitleBackgroundColor <br>
	 * tabBackgroundColor(tab的背景颜色) = getmTabBackgroundColor <br>
	 * tabTextColor(tab选择项的文字颜色) = getmTabTextColor <br>
	 * tabTextColorNormal(tab未选择的文字颜色) = getmTabTextColorNormal <br>
	 * underLineColor(Tab底部颜色) = getmUnderLineColor <br>
     * titleColor(title的字体颜色) = getmTitleColor <br>
	 * backRes (title的返回按钮图片资源) = getmBackRes <br>
	 * downloadColor(下载按钮文字颜色) = getmDownloadColor <br>
	 * titleText(title的文字) = getmTitleText() = setmTitleText() <br>
     * @param config
     */
    public void setConfig(AppwallConfig config) {
        this.core.setConfig(config);
    }


}
