/*
 * Builds a bare WebView as the whole screen and loads the URL taken from the starting intent's
 * loadUrl extra.
 */
package com.bririlix.pasar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "loadUrl" extra inside the app.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Links inside the page stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The starting intent must carry loadUrl, because getStringExtra gives null when the extra
        // is absent.
        webView.loadUrl(getIntent().getStringExtra("loadUrl"));
    }
}
