// Stand-in for the Bralavo/MP ad SDK's in-app browser view (obfuscated name com.ralnorio.common.h.a_2): a WebView between
// the tree's ProgressView and BrowserToolbar; the listener sees each page the WebView is about to open and the close button.
package com.ralnorio.common.h;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ralnorio.common.log.ResourceUtil;
import com.ralnorio.common.widget.BrowserToolbar;
import com.ralnorio.common.widget.ProgressView;

public class a_2 extends LinearLayout {
    public interface a_3 {
        /** The page goes to url; true when the listener handled it. */
        boolean a(String url);

        /** The close button was pressed. */
        void a();
    }

    private final WebView webView;
    private a_3 listener;

    public a_2(Context context, com.ralnorio.common.e.a_2 campaign) {
        super(context);
        setOrientation(VERTICAL);
        final ProgressView progress = new ProgressView(context);
        webView = new WebView(context);
        BrowserToolbar toolbar = new BrowserToolbar(context);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.dip2px(context, 2.0f)));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return listener.a(url);
            }
        });
        toolbar.findButton("backward").setOnClickListener(v -> webView.goBack());
        toolbar.findButton("forward").setOnClickListener(v -> webView.goForward());
        toolbar.findButton("refresh").setOnClickListener(v -> webView.reload());
        toolbar.findButton("exits").setOnClickListener(v -> listener.a());
    }

    public void a(String url) {
        webView.loadUrl(url);
    }

    public void a(a_3 listener) {
        this.listener = listener;
    }
}
