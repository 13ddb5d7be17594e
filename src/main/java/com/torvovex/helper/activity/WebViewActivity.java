/*
 * Shows one web page in an in-app browser whose URL and optional title arrive as intent extras,
 * read before the layout is set. initViews loads the page and wires the buttons, then installs the
 * settings and two inner clients that share the activity's views. One client keeps http links
 * inside this WebView and hides the progress bar on errors; the other fills in the title, advances
 * the progress bar and reveals the close-all button once history exists. The back arrow and the
 * back key both walk history first and close the activity when none is left.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.shihui.ai.R;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.StatusBarUtils;

public class WebViewActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView closeAllButton;
    private WebView webView;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "urlstr";
    public TextView titleView;
    private String url;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent and give null; a null or empty title is what lets the chrome
        // client show the page's own title instead.
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        setContentView(R.layout.activity_webview_detail);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        initViews();
    }


    private void initViews() {
        titleView = ((TextView) findViewById(R.id.toolbar_tv));
        titleView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.browser_pb);
        webView = (WebView) findViewById(R.id.detail_webview);
        webView.loadUrl(url);
        closeAllButton = (TextView) findViewById(R.id.img_closeAll);
        closeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After stepping back, the close-all button is hidden once the first page of
                // history is reached, since back alone then exits.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (!webView.canGoBack()) {
                        closeAllButton.setVisibility(View.GONE);
                    }
                } else {
                    finish();
                }
            }
        });
        initWebSettings();

    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setInitialScale(100);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides releasing the WebView, this tears down the Alibaba trade SDK, and clears the
        // cache including disk files (true) before the view is destroyed.
        AlibcTradeSDK.destory();
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed: both the history-back and finish branches fall through to
        // return true, while any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();// 返回历史记录
            if (!webView.canGoBack()) {

                closeAllButton.setVisibility(View.GONE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class WebViewClientImpl extends WebViewClient {

        WebViewActivity activity;

        public WebViewClientImpl(WebViewActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs starting with http, which also covers https, are loaded in this view;
            // other schemes are ignored. Returning true stops the WebView from handling the link
            // itself in either case.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                view.loadUrl(url);
            }
            AppLog.info("wh@@@", "url:" + url);
            AppLog.info("wh@@@", "mUrlstr:" + WebViewActivity.this.url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Hides the progress bar on an error so it does not stay visible when loading stops
            // short of 100.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }


    private class WebChromeClientImpl extends WebChromeClient {

        WebViewActivity activity = null;

        public WebChromeClientImpl(WebViewActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's title replaces the toolbar text only when no title extra was passed, null
            // or empty.
            if (TextUtils.isEmpty(activity.title)) {
                activity.titleView.setText(webView.getTitle());
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // At 100 the bar is hidden, and nothing in this class shows it again, so later
            // navigations do not display it.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            // Once there is history to go back to, the close-all button appears; the back handlers
            // hide it again when history runs out.
            if (webView.canGoBack()) {
                closeAllButton.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
