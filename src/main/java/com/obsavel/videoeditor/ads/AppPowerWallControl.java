/*
 * Opens third-party app walls through a shared instance created on first use. onShowMobvista fills
 * the settings map for VideoEditorApplication.wallAdUnitId with theme resource ids, then passes it
 * to a new j object. The Bralavo paths first start the SDK with a data upload level chosen from
 * privacy consent. They then build an AppwallAd with identical styling and either show it or only
 * fill it. loadBralavoAd also logs an Umeng load event.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mintegral.msdk.out.j;
import com.bralavo.ad.appwall.api.AppwallAd;
import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.core.api.SDK;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.policy.DialogPolicy;

import java.util.Map;

public class AppPowerWallControl {
    private static AppPowerWallControl mAppPower;

    public static AppPowerWallControl getInstace() {
        if (mAppPower == null) {
            mAppPower = new AppPowerWallControl();
        }
        return mAppPower;
    }

    /**
     * sdk展示(Mobvista)
     */
    public void onShowMobvista(Context context) {
        // The values put below are resource ids (ints), not drawables or colors, each stored under
        // a fixed key string.
        Map<String, Object> map = j.a(VideoEditorApplication.wallAdUnitId);
        //标题栏背景    1
        map.put("wall_title_background_id", R.drawable.actionbar_bgcolor);
        //Fragment主背景 1
        map.put("wall_main_background_id", R.color.vsc_default_bg_color);
        map.put("wall_tab_background_id", R.color.theme_bg_color);
        //tab 下划线背景 1
        map.put("wall_tab_line_background_id", R.color.colorAccent);
        //列表 下载按钮背景  1
        map.put("wall_button_background_id", R.drawable.btn_download_material);
        //点击loading Layout 1
        map.put("wall_load_id", R.layout.mobvista_wall_click_loading_custom);
        // The j object is built only after every key is in the map, and a() is then called on it.
        j wallHandler = new j(
                map, context);
        wallHandler.a();

    }

    /**
     * sdk展示(bralavo)
     */
    public void onShowBralavo(Context context) {
        // initBralavo runs on every show, so the upload level follows the current consent each
        // time.
        initBralavo(context);
        // The same appwall id is used by loadBralavoAd.
        AppwallAd appwallAd = new AppwallAd(context, "YOUR_BRALAVO_APPWALL_ID");
        AppwallConfig config = new AppwallConfig();
        config.setmBackRes(R.drawable.ic_back_white);
        // The setters take resource ids. The title text and download color come from the Bralavo
        // library's own R class, not the app's.
        config.setmTitleBackgroundColor(R.color.main_color);
        config.setmTitleText(com.bralavo.appwallad.R.string.bralavo_appwall_title);
        config.setmTitleColor(R.color.white);
        config.setmTabBackgroundColor(R.color.main_color);
        config.setmTabTextColor(R.color.compress_next_color);
        config.setmTabTextColorNormal(R.color.white);
        config.setmUnderLineColor(R.color.compress_next_color);
        config.setmDownloadColor(com.bralavo.appwallad.R.color.bralavo_appwall_download_btn_color);
        appwallAd.setConfig(config);
        appwallAd.show();
    }


    /** Starts the Bralavo SDK; it may upload data only where the user's privacy consent allows. */
    private void initBralavo(Context context) {
        // Example: where GDPR applies and privacy has not been accepted, consent is false and the
        // level is UPLOAD_DATA_NONE. Where GDPR does not apply, consent is true regardless of the
        // saved choice.
        boolean consent = !DialogPolicy.getInstance().isGdprRequired(context) || AppPrefs.isPrivacyAccepted(context);
        // The level is set before SDK.init, so it is already in place when init runs.
        SDK.setUploadDataLevel(context, consent ? SDK.UPLOAD_DATA_ALL : SDK.UPLOAD_DATA_NONE);
        SDK.init(context, "YOUR_BRALAVO_APP_ID", "YOUR_BRALAVO_APP_KEY");
    }

    public void loadBralavoAd(Context context) {
        // The load event is logged before the SDK is started.
        MobclickAgent.onEvent(context, "ADS_APPWALL_BRALAVO_LOAD");
        initBralavo(context);
        AppwallAd appwallAd = new AppwallAd(context, "YOUR_BRALAVO_APPWALL_ID");
        AppwallConfig config = new AppwallConfig();
        config.setmBackRes(R.drawable.ic_back_white);
        config.setmTitleBackgroundColor(R.color.main_color);
        config.setmTitleText(com.bralavo.appwallad.R.string.bralavo_appwall_title);
        config.setmTitleColor(R.color.white);
        config.setmTabBackgroundColor(R.color.main_color);
        config.setmTabTextColor(R.color.compress_next_color);
        config.setmTabTextColorNormal(R.color.white);
        config.setmUnderLineColor(R.color.compress_next_color);
        config.setmDownloadColor(com.bralavo.appwallad.R.color.bralavo_appwall_download_btn_color);
        appwallAd.setConfig(config);
        // fill() is called instead of show(); the styling matches onShowBralavo.
        appwallAd.fill();
    }
}
