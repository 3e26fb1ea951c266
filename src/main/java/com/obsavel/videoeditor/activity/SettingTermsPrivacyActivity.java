/*
 * Shows the terms and privacy text, an HTML page bundled in the app's assets, in a WebView under a
 * title bar whose back area closes the screen. The cache mode is chosen from network availability
 * before loading. The back key steps through the WebView's page history before leaving the screen.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.util.DeviceUtil;

@SuppressLint("JavascriptInterface")
public class SettingTermsPrivacyActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private TextView titleView;
    private WebView webView;
    private Handler progressHandler;
    private ProgressDialog progressDialog = null;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_terms_privacy_layout);
        context = this;
        initViews();
    }

    public void initViews() {
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        };
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backListener);

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.setting_terms_privacy_info));
        progressHandler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        // With a network the WebView skips its cache; offline it may only use cached content.
        if (DeviceUtil.isNetworkAvailable(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webView.loadUrl("file:///android_asset/help/setting_terms_privacy.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If links inside the page were followed, back returns to the previous page and consumes
        // the key; with no history the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
