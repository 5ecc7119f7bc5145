/*
 * Shows a web page inside the app. The URL comes from the "webview_url" intent extra, is logged,
 * and is loaded into the layout's WebView. A plain WebViewClient keeps followed links inside the
 * WebView rather than handing them to another app, and the header's gem, coin and rank views are
 * filled through BaseActivity.refreshHeader.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnefen.activity_super.BaseActivity;

import unnamed.AppLogger;

public class WebViewActivity extends BaseActivity {      // WebView

    private final String tag = this.getClass().getSimpleName();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_base);
        initHeader();
        Intent intent = getIntent();
        String url = intent.getStringExtra("webview_url");
        AppLogger.log(url);
        WebView webView = (WebView)findViewById(R.id.webView_base);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void initHeader() {
        refreshHeader();
    }

}
