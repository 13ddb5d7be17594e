/*
 * Loads the "url" extra in a JavaScript-enabled WebView. Web pages keep loading in the view, while
 * the first link with another scheme is opened by an outside app and this screen closes.
 */
package com.common.cliplib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Middle page for a coupon link ("url"): loads it and hands the shop-app link it leads to over to
 * that app.
 */
public class MiddleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself; any other
                // scheme goes to an ACTION_VIEW intent.
                if (url.startsWith("http")) {
                    return false;
                }
                // When no app handles the link, the exception is swallowed and the screen stays,
                // though returning true still cancels that load.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
