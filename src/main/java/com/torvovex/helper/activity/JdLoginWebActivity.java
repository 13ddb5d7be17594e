/*
 * Shows JD's login page in a full-screen WebView with JavaScript and DOM storage turned on, and
 * checks every page that finishes loading.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.cliplib.util.AuthHelper;
import com.common.cliplib.util.AuthStore;

/**
 * JD sign-in page; it returns RESULT_OK, keeping the session cookie, once JD has redirected to its home page.
 */
public class JdLoginWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finished page whose URL starts with the JD home URL ends the sign-in:
                // the cookies for that URL are saved under "jd_cookie" in the AuthHelper store
                // file, and the screen closes with RESULT_OK. Leaving any other way ends with the
                // default RESULT_CANCELED.
                if (url != null && url.startsWith(AuthHelper.JD_HOME_URL)) {
                    AuthStore.put(AuthHelper.PREFS_NAME, "jd_cookie", CookieManager.getInstance().getCookie(url));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(AuthHelper.JD_LOGIN_URL);
    }
}
