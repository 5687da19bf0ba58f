/*
 * Shows the permission explanation page in a WebView that fills the whole screen and loads a
 * bundled HTML asset.
 */
package com.garralin.cloudquery_leader;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用权限说明页
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle("权限说明");
        webView.loadUrl("file:///android_asset/html/demo/权限说明.html");
    }
}
