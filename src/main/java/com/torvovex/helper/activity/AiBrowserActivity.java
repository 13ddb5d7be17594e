/*
 * Hosts a WebView that loads a starting URL from the launch intent and intercepts in-page
 * navigation to turn product links into coupon lookups. For each http link,
 * shouldOverrideUrlLoading picks a path by type. Types 1, 2, 4, 6, 7 and 9 pull a link, item_id,
 * share id or id and pass it to openCoupon (APP_TYPE.TB). Other types pull jdId, sku or wareId and
 * call TipViewController with APP_TYPE.JD. Both paths show a full-screen loading popup and end in
 * changeOverCallback, which dismisses it and either opens CouponsDetailActivity or reloads the
 * intercepted URL.
 */
package com.torvovex.helper.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.util.TipViewController;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.FileUtils;
import com.common.cliplib.util.ClipLoader;
import com.common.cliplib.util.CouponUtils;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.AppLog;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * 综合 浏览器打开
 */
public class AiBrowserActivity extends BaseActivity {

  /**
   * Intent extra keys that start and startWithIcon write and onCreate reads back.
   */
  public static final String EXTRA_REQUEST_URL = "extra_request_url";
  public static final String EXTRA_TITLE       = "extra_title";
  public static final String EXTRA_TYPE        = "extra_type";
  /**
   * Made visible whenever navigation moves past the initial page or a lookup fails. Hidden again
   * when back navigation reaches the start of history or close-all is pressed.
   */
  TextView         closeAllView;
  private WebView     webView;

  /**
   * initialUrl is the page close-all returns to. currentUrl is the last http URL seen by
   * shouldOverrideUrlLoading, reloaded by changeOverCallback when a lookup finds no coupon.
   */
  private String              initialUrl;
  private String              currentUrl;
  private ProgressBar         progressBar;
  private PopupWindow         loadingPopup;
  /**
   * Set by onPageStarted and cleared by onPageFinished; onDestroy stops loading only while it is
   * true.
   */
  private boolean             pageLoading      = false;
  private boolean             loadError        = false;
  private String              title;
  /**
   * Source category from the intent, default 1. It selects the link-parsing branch in
   * shouldOverrideUrlLoading and the analytics label in openCouponDetail.
   */
  private int                 type;
  /**
   * Static, so a clip loaded once is reused by later instances in the same process; openCoupon
   * loads or downloads it only while this is null.
   */
  private static AbstractClip abstractClip     = null;
  public static final String EXTRA_ICON_NAME = "extra_icon_name";
  /**
   * Analytics label for types 4 and 5. onCreate overwrites the empty default, so it becomes null
   * when the intent has no EXTRA_ICON_NAME.
   */
  private String iconName = "";

  /**
   * Shared completion handler for every lookup, on both the TB and the JD path.
   */
  TipViewController.ChangeOverCallback changeOverCallback = new TipViewController.ChangeOverCallback() {
    @Override
    public void onSuccess(Coupon coupon, boolean isFromLink) {
      // A lookup can finish after onDestroy has destroyed the WebView, so nothing below may run
      // then.
      if (isDestroyed()) {
        return;
      }
      // The field is cleared as well as dismissed so the next showLoading builds a fresh popup; a
      // stale non-null reference would make showLoading do nothing.
      if (loadingPopup != null) {
        loadingPopup.dismiss();
        loadingPopup = null;
      }
      // No coupon or no long URL: load the page that shouldOverrideUrlLoading had blocked, so the
      // user still gets where they tapped.
      if (coupon == null || TextUtils.isEmpty(coupon.getLongurl())) {
        AppLog.debug("aaaaa change Fail : requestId : " + currentUrl);
        webView.loadUrl(currentUrl);
        closeAllView.setVisibility(View.VISIBLE);
        return;
      }
      AppLog.debug("aaaaaLongurl : ", coupon.getLongurl());
      openCouponDetail(coupon);
    }
  };

  /**
   * Same as start but also passes an analytics label. NEW_TASK lets a non-activity context launch
   * this. CLEAR_TOP closes activities above an existing instance in the task.
   */
  public static void startWithIcon(Context context, String url, String title, int type,String iconName) {
    Intent intent = new Intent(context, AiBrowserActivity.class);
    intent.putExtra(EXTRA_REQUEST_URL, url);
    intent.putExtra(EXTRA_TITLE, title);
    intent.putExtra(EXTRA_TYPE, type);
    intent.putExtra(EXTRA_ICON_NAME, iconName);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  public static void start(Context context, String url, String title, int type) {
    Intent intent = new Intent(context, AiBrowserActivity.class);
    intent.putExtra(EXTRA_REQUEST_URL, url);
    intent.putExtra(EXTRA_TITLE, title);
    intent.putExtra(EXTRA_TYPE, type);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ai_browser);
    StatusBarUtils.setTransparentStatusBar(this, (ViewGroup) getWindow().getDecorView(), true,
                                           R.color.white);
    Intent intent = getIntent();
    initialUrl = intent.getStringExtra(EXTRA_REQUEST_URL);
    title = intent.getStringExtra(EXTRA_TITLE);
    // Defaults to 1, which takes the TB parsing path.
    type = intent.getIntExtra(EXTRA_TYPE, 1);
    iconName = intent.getStringExtra(EXTRA_ICON_NAME);
    progressBar = (ProgressBar) findViewById(R.id.browser_pb);
    initWebView();
    initTitleBar();
    // A fresh WebView reports a null URL, so the initial URL is loaded only if nothing has been
    // loaded yet.
    if (webView.getUrl() == null) {
      webView.loadUrl(initialUrl);
    }
  }

  /**
   * The Chrome client, which should be used to handle Javascript dialogs,
   * favicons, titles, and the progress.
   */
  private class BrowserChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView webView, int progress) {
      super.onProgressChanged(webView, progress);
      // Mirrors page progress in the bar and hides the bar once a page reports 100.
      progressBar.setProgress(progress);
      if (progress == 100) {
        progressBar.setVisibility(View.GONE);
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }

    /**
     * The JavaScript dialog hooks only defer to the default WebChromeClient behaviour.
     */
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

  private void initTitleBar() {
    ImageView backView = (ImageView) findViewById(R.id.img_back);
    // Back steps through WebView history and finishes the activity only when no history is left.
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (webView.canGoBack()) {
          webView.goBack();
          // Once back navigation reaches the first entry, close-all has nothing left to skip.
          if (!webView.canGoBack()) {
            closeAllView.setVisibility(View.GONE);
          }
        } else {
          finish();

        }
      }
    });
    closeAllView = (TextView) findViewById(R.id.img_closeAll);
    closeAllView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeAllView.setVisibility(View.GONE);
        // loadUrl is asynchronous, so clearing history at once would keep the page being left as a
        // back entry. The one-second delay lets the initial page load first, making it the only
        // entry once history is cleared.
        webView.loadUrl(initialUrl);
        webView.postDelayed(new Runnable() {
          @Override
          public void run() {
            webView.clearHistory();
          }
        }, 1000);
      }
    });
    TextView tvTitle = (TextView) findViewById(R.id.browser_title);
    tvTitle.setText(title);
  }

  private class BrowserWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      pageLoading = true;
    }

    private String extractPhoneNumber(String uriString) {

      final String phoneNumberPrefixes[] = new String[] { "wtai://wp/mc;", "callto:", "tel:" };
      String phoneNumber = null;
      for (final String prefix : phoneNumberPrefixes) {
        final int prefixLocation = uriString.indexOf(prefix);

        if (prefixLocation != -1) {
          phoneNumber = uriString.substring(prefixLocation + prefix.length());
          break;
        }
      }

      return phoneNumber;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      AppLog.debug("aaaaaOpenUrl : ", url);
      // Links with non-http schemes are swallowed, so nothing opens for them.
      if (!url.startsWith("http")) {

        return true;
      }
      // Saved before any branch so changeOverCallback can reload it if the lookup fails.
      currentUrl = url;
      // Any type outside this list, such as 3, 5 or 8, goes on to the JD checks further down.
      if (type == 1 || type == 2 || type == 4 || type == 6 || type == 7 || type == 9) {
        Map<String, String> map = AppUtils.parseQueryParams(url);
        String item_id = map.get("item_id");
        String id = map.get("id");
        String shareId = AppUtils.extractShareId(url);
        AppLog.debug("aaaaaOpenUrl : ",
                     "item_id : " + item_id + ", id: " + id + ", shareId : " + shareId);
        // Priority is link host, then item_id, then share id, then id. Only these two hosts send
        // the whole URL, with isFromLink true; the others send an extracted id with false.
        // Example: a URL with id=123 and no item_id or share id calls openCoupon("123", false).
        if (url.contains("uland.taobao") || url.contains("s.click.taobao")) {
          openCoupon(url, true);
          return true;
        }
        if (!TextUtils.isEmpty(item_id)) {
          openCoupon(item_id, false);
          return true;
        }
        if (!TextUtils.isEmpty(shareId)) {
          openCoupon(shareId, false);
          return true;
        }

        // No id: let the WebView navigate normally and offer close-all.
        if (TextUtils.isEmpty(id)) {
          closeAllView.setVisibility(View.VISIBLE);
          return super.shouldOverrideUrlLoading(view, url);
        }
        // Pages on this host keep loading even when they carry an id.
        if (url.contains("content.tmall")) {
          closeAllView.setVisibility(View.VISIBLE);
          return super.shouldOverrideUrlLoading(view, url);
        }
        openCoupon(id, false);

        return true;
      }
      // JD path: the first non-empty value of jdId, sku and wareId wins. For example, a URL with
      // sku=5 and wareId=7 looks up 5.
      String jdId = AppUtils.extractJdId(url);
      Map<String, String> map = AppUtils.parseQueryParams(url);
      String sku = map.get("sku");
      String wareId = map.get("wareId");
      AppLog.debug("aaaaa jdId : ", jdId);
      AppLog.debug("aaaaa sku : ", sku);
      if (!TextUtils.isEmpty(jdId)) {
        // Covers the page until changeOverCallback dismisses the popup.
        showLoading();
        TipViewController.getInstance().loadingChangeForApp(jdId, TipViewController.APP_TYPE.JD,
                                                            false, changeOverCallback);
        return true;

      }
      if (!TextUtils.isEmpty(sku)) {
        showLoading();
        TipViewController.getInstance().loadingChangeForApp(sku, TipViewController.APP_TYPE.JD,
                                                            false, changeOverCallback);
        return true;

      }
      if (!TextUtils.isEmpty(wareId)) {
        showLoading();
        TipViewController.getInstance().loadingChangeForApp(wareId, TipViewController.APP_TYPE.JD,
                                                            false, changeOverCallback);
        return true;
      }
      // Navigation to this download page is dropped outright.
      if (url.contains("active/download/download.html")) {
        return true;
      }
      closeAllView.setVisibility(View.VISIBLE);
      return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Any request whose URL contains wake.js gets a fixed short body in place of the real script.
     * Other URLs return null so the caller falls back to normal loading.
     */
    private WebResourceResponse getWakeJsResponse(String url ){
      if (!TextUtils.isEmpty(url) && url.contains("wake.js")) {
        try {
          return new WebResourceResponse("document/javascript",
                  "UTF-8", new ByteArrayInputStream("replace".getBytes()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      WebResourceResponse response = getWakeJsResponse(url);
      // A null from getWakeJsResponse means the request was not matched and loads normally.
      return response == null? super.shouldInterceptRequest(view, url) : response;
    }

    @Override
    @RequiresApi(api = 21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // The API 21 overload runs the same check, then hands the URL string to the older super
      // overload.
      WebResourceResponse response = getWakeJsResponse(request.getUrl().toString());
      return response == null? super.shouldInterceptRequest(view, request.getUrl().toString()) : response;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      loadError = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      pageLoading = false;
    }
  }

  /**
   * Creates at most one popup; while loadingPopup is non-null, repeat calls do nothing. The popup
   * fills the window and ignores outside touches, blocking the page until changeOverCallback or
   * onDestroy dismisses it.
   */
  private void showLoading() {
    if (loadingPopup == null) {
      View jumpLoad = LayoutInflater.from(this).inflate(R.layout.jump_loading, null);
      TextView waitTextView = (TextView) jumpLoad.findViewById(R.id.wait_textview);
      waitTextView.setText("正在打开");
      loadingPopup = new PopupWindow(jumpLoad, ViewGroup.LayoutParams.MATCH_PARENT,
                                     ViewGroup.LayoutParams.MATCH_PARENT);
      loadingPopup.setOutsideTouchable(false);
      loadingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
  }

  /**
   * open coupon by couponId or url
   */
  private void openCoupon(final String couponIdOrUrl, final boolean isFromLink) {
    // Empty input returns before showLoading, so no popup is left waiting for a callback.
    if (TextUtils.isEmpty(couponIdOrUrl)) {
      return;
    }
    showLoading();

    // Three cases: the clip is already loaded, its file is on disk to load, or it must be
    // downloaded and then loaded. If loading yields no clip, changeOverCallback gets a null
    // coupon, so the blocked page is reloaded.
    if (abstractClip == null) {
      if (FileUtils.exists(ClipLoader.getClipPath(this))) {
        abstractClip = ClipLoader.loadClip(this);
        if (abstractClip != null) {
          TipViewController.getInstance(abstractClip)
              .loadingChangeForApp(couponIdOrUrl, TipViewController.APP_TYPE.TB,
                                   isFromLink, changeOverCallback);
        } else {
          changeOverCallback.onSuccess(null, isFromLink);
        }
      } else {
        ClipLoader.download(this, new DLJar2SuccCallBack() {
          @Override
          public void onDownloadSuccess(String savePth) {
            // Runs once the download completes and loads the clip from the saved file.
            abstractClip = ClipLoader.loadClip(AiBrowserActivity.this);
            if (abstractClip != null) {
              TipViewController.getInstance(abstractClip)
                  .loadingChangeForApp(couponIdOrUrl, TipViewController.APP_TYPE.TB,
                                       isFromLink, changeOverCallback);
            } else {
              changeOverCallback.onSuccess(null, isFromLink);
            }
          }
        });
      }
    } else {
      TipViewController.getInstance(abstractClip)
          .loadingChangeForApp(couponIdOrUrl, TipViewController.APP_TYPE.TB, isFromLink,
                               changeOverCallback);
    }
  }

  private void openCouponDetail(Coupon coupon) {
    // Logs a view event labelled by type; types 6 and above log nothing.
    switch (type){
    case 1:
      MobclickAgent.onEvent(this, "coupon_view", "tblm");
      break;
    case 2:
      MobclickAgent.onEvent(this, "coupon_view", "jhs");
      break;
    case 3:
      MobclickAgent.onEvent(this, "coupon_view", "jdms");
      break;
    case 4:
    case 5:
      MobclickAgent.onEvent(this, "coupon_view", iconName);
      break;
    }

    CouponModel couponModel = new CouponModel();
    Intent intent = new Intent(this, CouponsDetailActivity.class);
    intent.putExtra("title", "商品情报");
    intent.putExtra("from", true);

    // discountprice becomes the old price and ulanprice the coupon amount; price is their
    // difference. For example, 59.9 and 10 give a price of 49.9.
    couponModel.setOldprice(AppUtils.toFloat(coupon.discountprice));
    couponModel.setPic(coupon.getPic());
    couponModel.nid = couponModel.itemid = coupon.getItemId();
    couponModel.setCouponcount(AppUtils.toFloat(coupon.ulanprice));
    couponModel.setTitle(coupon.getTitle());
    couponModel.setPrice(
        AppUtils.toFloat(coupon.discountprice) - AppUtils.toFloat(coupon.ulanprice));
    couponModel.setCommission(coupon.commission);
    couponModel.setLongurl(coupon.getLongurl());
    couponModel.plat = coupon.plat;
    couponModel.setCode(coupon.getNewcoupon());

    float value = 0;
    // The rebate comes from commission only when commission is present, and is floored at 0.01.
    // With no commission the rebate is 0 and last_price equals price. Example: price 49.9 and
    // rebate 2.5 give last_price 47.4.
    if (!TextUtils.isEmpty(coupon.commission)) {
      value = CouponUtils.calculateCommission(AppUtils.toFloat(coupon.commission));
      if (value < 0.01f) {
        value = 0.01f;
      }
    }
    couponModel.last_price = couponModel.getPrice() - value;
    couponModel.rebate_price = value;
    intent.putExtra("CouponModel", (Parcelable) couponModel);

    startActivity(intent);

  }

  @Override
  protected void onDestroy() {
    // The popup is dismissed first so it does not stay attached to a finished activity.
    if (loadingPopup != null) {
      loadingPopup.dismiss();
      loadingPopup = null;
    }
    super.onDestroy();
    // An in-flight load is stopped, then the WebView is hidden and destroyed. It must not be
    // touched afterwards, which is why changeOverCallback checks isDestroyed.
    if (pageLoading) {
      webView.stopLoading();
    }
    webView.setVisibility(View.GONE);
    webView.destroy();
  }

  private void initWebView() {
    webView = (WebView) findViewById(R.id.browser_layout_webview);
    // 设置WebView属性，能够执行Javascript脚本
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setSaveFormData(false);
    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    webView.getSettings().setDomStorageEnabled(true);
    // No caching, so every load goes to the network.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);
    // Mixed-content mode exists only from API 21. Compatibility mode lets some insecure
    // subresources load on secure pages.
    if (Build.VERSION.SDK_INT >= 21) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    webView.setFocusableInTouchMode(true);
    webView.requestFocus();
    webView.requestFocusFromTouch();

    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    // Without these clients, navigation, interception and progress would bypass this activity.
    webView.setWebViewClient(new BrowserWebViewClient());
    webView.setWebChromeClient(new BrowserChromeClient());

    // 用系统浏览器下载
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                  String mimetype, long contentLength) {
        // Hands the download URL to any app that handles ACTION_VIEW. If none exists, the
        // exception is caught and the download does nothing.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    });
  }

  //监听返回键,为webview 返回上一页
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Mirrors the title-bar back button. The back key is always consumed; only other keys reach
    // the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();// 返回前一个页面
      if (!webView.canGoBack()) {
        closeAllView.setVisibility(View.GONE);
      }
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();

    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }


}
