/*
 * Shows one web page in a WebView with a progress bar and a tap-to-retry panel for failed loads;
 * the page address comes from the "url" argument. onCreateView builds the views and configures the
 * WebView, and onStart loads the URL once. Two inner clients report progress, errors and page
 * completion back through the shared flags loading and loadFailed and the wait panel. Phone-number
 * links go to the dialer and downloads go to an external viewer instead of staying in the page.
 * onDetach stops any unfinished load and destroys the WebView.
 */
package com.torvovex.helper.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shihui.ai.R;

public class BrowserFragment extends BaseFragment{
    public static final String ARG_URL = "url";
    public static final String ARG_TITLE = "title";
    public static final String ARG_NEED_TOUCH = "need_touch";

    private static final String TAG = "BrowserFragment";
    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private String url = "";
    private boolean loading = false;
    private boolean loadFailed = false;
    private RelativeLayout waitLayout;
    private TextView messageText;
    private boolean created;

    /**
     * Packs url and title into the argument bundle; readArguments reads back only the url.
     */
    public static BrowserFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(BrowserFragment.ARG_URL, url);
        args.putString(BrowserFragment.ARG_TITLE, title);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only while the WebView has no current URL, so returning to a started fragment
        // keeps the page and its history instead of loading it again from the start.
        if(webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDetach() {
        // Stops an unfinished load first, then hides and destroys the WebView; once it is
        // destroyed, no other WebView method may be called on it, including those behind goBack.
        super.onDetach();
        if (loading)
            webView.stopLoading();
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!created) {
            created = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations so the WebView and its page survive; a
        // View can have only one parent, so it is detached from its old container before being
        // returned, otherwise adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.browser_layout, container, false);
        }
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        // These run on every onCreateView against the same cached views; initWaitViews comes
        // before initWebView so waitLayout and progressBar exist before the clients that use them
        // are installed.
        readArguments();
        initWaitViews();
        initWebView();
        return rootView;
    }

    private void readArguments() {
        final Bundle bundle = getArguments();
        url = bundle.getString(ARG_URL);
    }

    private void initWaitViews() {
        waitLayout = (RelativeLayout)rootView.findViewById(R.id.wait_layout);
        progressBar = (ProgressBar)rootView.findViewById(R.id.browser_pb);
        messageText = (TextView)rootView.findViewById(R.id.browser_layout_textview);
        // Tapping the wait panel is the retry path: it reloads the current page and switches back
        // to the web content view.
        waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                showWebContent(true);
                loadFailed = false;
            }
        });

        // The panel starts non-clickable and becomes clickable only in the failure state set by
        // showWebContent(false), so taps on it during a normal load do nothing.
        waitLayout.setClickable(false);
    }

    /**
     * true shows the WebView and progress bar and turns retry taps off; false hides the WebView,
     * shows the retry message and makes the panel clickable. loadFailed is kept in step so
     * onPageFinished can tell a failed load from a normal one.
     */
    private void showWebContent(boolean show) {
        if (show) {
            webView.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            waitLayout.setClickable(false);
            loadFailed = false;
        } else {
            webView.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            messageText.setText(getResources().getString(R.string.loaded_failed_please_retry));
            waitLayout.setClickable(true);
            loadFailed = true;
        }
    }

    private void initWebView() {
        webView = (WebView)rootView.findViewById(R.id.browser_layout_webview);

        // JavaScript and DOM storage are on so script-driven pages work; LOAD_NO_CACHE makes every
        // load go to the network instead of reusing cached copies.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setSupportZoom(false);   // 不支持缩放
        webView.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具

        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP subresources instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //用浏览器打开下载
                Uri uri = Uri.parse(url);
                // The download URL is handed to any app that can view it; if no such app exists
                // the ActivityNotFoundException is only printed and nothing is downloaded.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only when the WebView had history and stepped back; false means no page was
     * left to go back to.
     */
    public boolean goBack() {
        boolean result = false;
        if (webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * Drives the progress bar; the title and JavaScript dialog callbacks only delegate to the
     * default WebChromeClient handling.
     */
    private class BrowserChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            progressBar.setProgress(progress);
            // Progress runs from 0 to 100; at 100 the bar is hidden, and showWebContent(true) on
            // retry makes it visible again.
            if (progress == 100)
                progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class BrowserWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // onDetach reads this flag to decide whether stopLoading is needed.
            loading = true;
        }


        private String extractPhone(String url){
            final String WTAI = "wtai://wp/mc;";
            final String TO = "callto:";
            final String TEL = "tel:";
            String phone = null;

            int pos = url.indexOf(WTAI);
            if(pos == 0){
                phone = url.substring(pos + WTAI.length());
            }

            pos = url.indexOf(TO);
            if(phone == null && pos == 0){
                phone = url.substring(pos + TO.length());
            }

            pos = url.indexOf(TEL);
            if(phone == null && pos == 0){
                phone = url.substring(pos + TEL.length());
            }
            return phone;
        }

        /**
         * A phone number is rebuilt as a tel: URI and opened with ACTION_DIAL, which fills in the
         * dialer without placing the call. Returning true stops the WebView from loading the
         * original scheme, even if starting the dialer failed. Other URLs get the default
         * WebViewClient behaviour.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            String phone = extractPhone(url);
            if(phone != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
            }
            else
                ret =  super.shouldOverrideUrlLoading(view, url);
            return ret;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported error switches the screen to the retry panel.
            loadFailed = true;
            showWebContent(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears loading and hides the wait panel only when the load did not fail; after an
            // error the panel stays so the user can tap to retry.
            loading = false;
            if(waitLayout.getVisibility() == View.VISIBLE && !loadFailed) {
                waitLayout.setVisibility(View.GONE);
            }
        }
    }
}
