/*
 * Shows a scrollable gallery screen with two download bars and swaps between them as the user
 * scrolls. onWindowFocusChanged sets the starting state once the views are measured, and the
 * scroll view's touch listener updates it on each drag: downloadLayout shows while the end of the
 * content is out of sight, and scDownloadLayout shows once the end is reached. Both download texts
 * call openMarket, which logs an analytics event and builds a store intent from the locale and
 * Play Store availability. If no activity can handle that intent, it falls back to
 * VideoEditorApplication.googlePlayUrl.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;

/**
 * 点击下载按钮跳转到APP详情
 */
public class MoreVideoShowActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private TextView titleView;
    private ScrollView scrollView;
    private LinearLayout downloadLayout;
    private LinearLayout scDownloadLayout;
    private TextView scDownloadText;
    private TextView downloadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tools_gallery);
        initViews();
        setListeners();
    }

    private void initViews() {
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.album_Video_Show));
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scroll_home_gallery);
        downloadLayout = (LinearLayout) findViewById(R.id.la_home_gallery_dowload);
        scDownloadLayout = (LinearLayout) findViewById(R.id.la_home_sc_gallery_dowload);
        scDownloadText = (TextView) findViewById(R.id.tv_home_gallery_sc_download);
        downloadText = (TextView) findViewById(R.id.tv_home_gallery_download);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs after layout, so both heights are measured. Any difference, for example an 800 px
        // viewport holding 1200 px of content, shows downloadLayout and hides scDownloadLayout
        // while keeping its space; equal heights hide downloadLayout. This also runs on every
        // later focus gain, such as returning from the store, and resets the bars each time.
        if (!(scrollView.getHeight() == scrollView.getChildAt(0).getMeasuredHeight())) {
            downloadLayout.setVisibility(View.VISIBLE);
            scDownloadLayout.setVisibility(View.INVISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drags change the bars; the listener returns false in every case so the
                // ScrollView still receives the event and scrolls.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Content shorter than the viewport cannot scroll, so the bars are left as
                    // onWindowFocusChanged set them.
                    if ((scrollView.getHeight() > scrollView.getChildAt(0).getMeasuredHeight())) {
                        return false;
                    }
                    // The end counts as reached only when the visible bottom edge passes the
                    // content height: with an 800 px viewport and 1200 px of content, scrollY 401
                    // gives 1201 and swaps to scDownloadLayout, while 400 gives exactly 1200 and
                    // keeps downloadLayout.
                    if (scrollView.getHeight() + scrollView.getScrollY() > scrollView.getChildAt(0).getMeasuredHeight()) {
                        downloadLayout.setVisibility(View.GONE);
                        scDownloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        // scDownloadLayout is not hidden here, so once shown it stays visible
                        // while scrolling back up.
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        scDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen like back and reports the item handled;
        // other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 打开app详情
     */
    private void openMarket() {
        String MARKET_URL = VideoEditorApplication.googlePlayUrl;
        MobclickAgent.onEvent(MoreVideoShowActivity.this, "CLICK_GALLERY_DOWNLOAD");
        Intent uriIntent = new Intent();
        uriIntent.setAction(Intent.ACTION_VIEW);

        String country = DeviceUtil.getLocaleName();
        // For the zh-CN locale a market: URI is used so that any installed store app can answer
        // it.
        if (country.equals("zh-CN")) {
            uriIntent.setData(Uri.parse("market://details?id=com.obsavel.videoeditor"));
        } else {
            if (VideoEditorApplication.isGooglePlayAvailable()) {
                // With Play available, the intent names the Play Store activity explicitly and
                // carries an https details link with a referrer parameter.
                uriIntent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
                uriIntent
                        .setData(Uri
                                .parse("https://play.google.com/store/apps/details?id=com.obsavel.videoeditor&referrer=utm_source%3Dgallery_edit"));
            } else {
                uriIntent.setData(Uri.parse("market://details?id=com.obsavel.videoeditor"));

            }
        }
        // If no activity resolves, for example when the named Play Store component is absent, the
        // explicit component is cleared and the data replaced, so whatever handles MARKET_URL
        // opens it instead.
        if (uriIntent.resolveActivity(getPackageManager()) == null) {
            uriIntent.setComponent(null);
            uriIntent.setData(Uri
                    .parse(MARKET_URL));
        }
        startActivity(uriIntent);
    }
}
