/*
 * Shows a new-user promotion page. A WebView loads a fixed URL with JavaScript enabled, and a
 * progress bar tracks the load. A TextView above it holds a tappable account ID, built from an
 * HTML snippet. Its link span is replaced by CopyWechatSpan, so a tap copies wechatNumber to the
 * clipboard, tries to open the app with package com.tencent.mm and reports the outcome in a toast.
 * Both WebView clients share the progress bar, which is hidden once progress reaches 100 or an
 * error arrives.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.cliplib.util.ClipboardUtil;
import com.shihui.ai.R;
import com.torvovex.helper.utils.DensityUtils;

/**
 *
 * 新用户免费拿活动页
 */

public class NewUserFreeActivity extends BaseActivity {

    /**
     * Used twice: as the link text in the ID line and as the value copied on tap, so changing it
     * updates both.
     */
    private String wechatNumber = "service_wx01";// 客服微信号
    private TextView wechatNameView;// 微信号
    private WebView webView;// webview
    /**
     * Nothing in this class shows it again once it is hidden.
     */
    private ProgressBar progressBar;// 进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The views below are looked up in this layout, so it must be set first.
        setContentView(R.layout.activity_newuser_free);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.browser_pb);

        wechatNameView = (TextView) findViewById(R.id.wechat_name);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked, and a navigation click closes the page.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The anchor's character range becomes the tappable region in makeLinksClickable. The font
        // color is lost there when spans are cleared, and the link gets its color again from
        // CopyWechatSpan.updateDrawState.
        wechatNameView.setText(toSpanned("点击复制微信号 <font color=\"#5b0400\"><a href='toApp'>" + wechatNumber + "</a></font> ，加好友拿好货"));
        makeLinksClickable(wechatNameView);

        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on before loadPage starts the load.
        webSettings.setJavaScriptEnabled(true);
        String url = "https://newuser.example/free";
        loadPage(url);
    }

    /**
     * Uses the one-argument Html.fromHtml, which parses legacy HTML into a Spanned with a URLSpan
     * for each anchor and color spans for font tags.
     */
    private Spanned toSpanned(String s) {
        return Html.fromHtml(s);
    }

    /**
     * Rebuilds the TextView's text. It copies the text into a SpannableStringBuilder, drops every
     * span, then puts a CopyWechatSpan over each former URLSpan range. Example: the ID line has
     * one anchor, wrapped around wechatNumber, so only those characters become clickable. Text
     * that is not Spannable is left as it is, but the movement method is still set.
     */
    private void makeLinksClickable(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The URLSpans and their ranges were already read from sp, so clearing the copy's
            // spans loses nothing needed below.
            style.clearSpans();
            for (URLSpan span : urls) {
                CopyWechatSpan span1 = new CopyWechatSpan(span.getURL());
                style.setSpan(span1, sp.getSpanStart(span),
                        sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns true only when the launch intent was started. Any exception thrown while looking up
     * or starting the intent is caught and yields false.
     */
    private boolean launchApp(String packageName) {
        boolean success = false;
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
            success = true;
        } catch (Exception e) {
        }
        return success;

    }

    /**
     * The clients are attached before loadUrl so that the first progress and error callbacks reach
     * them.
     */
    private void loadPage(String url) {

        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        webView.loadUrl(url);

    }

    /**
     * Every override defers to the default WebViewClient. onReceivedError also hides the progress
     * bar so it does not stay visible on a failed page.
     */
    private class PageViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base implementation returns false, so links load inside this WebView.
            boolean shouldOverride = super.shouldOverrideUrlLoading(view, url);
            return shouldOverride;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    /**
     * Drives the progress bar from the load progress. The JS dialog and title callbacks keep their
     * default behaviour.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // 100 is the value WebView reports when loading completes, so the bar is hidden only
            // then.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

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
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }


    /**
     * Clickable span placed over the ID text. It draws the text in a fixed color, bold and without
     * underline. A tap copies wechatNumber and then tries to open the app.
     */
    private class CopyWechatSpan extends ClickableSpan {

        private String url;

        CopyWechatSpan(String url) {
            this.url = url;
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5b0400"));
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
            // The size passes through DensityUtils.toPx with this activity as context and
            // overrides the TextView's own text size for the link only.
            ds.setTextSize(DensityUtils.toPx(NewUserFreeActivity.this, 13.0F));
        }

        @Override
        public void onClick(View widget) {
            // The copy happens before the launch attempt, so the ID is on the clipboard even when
            // launchApp fails. The failure toast (short) asks the user to install the app, and the
            // success toast (long) confirms the copy.
            ClipboardUtil.copy(NewUserFreeActivity.this, wechatNumber);
            boolean state = launchApp("com.tencent.mm");
            if(!state){
                Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "成功复制微信号", Toast.LENGTH_LONG).show();
            }
        }
    }
}
