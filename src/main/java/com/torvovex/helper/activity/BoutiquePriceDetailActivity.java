/*
 * Shows one product's price comparison page in a WebView and bridges the page's JavaScript to
 * native screens. onCreate reads the URL, name, price, picture and two flags from the Intent.
 * initViews then loads the page and wires the back, close and share buttons, and initWebView
 * registers the activity itself as the page's "BoutiquePriceDetail" JavaScript object. Bridge
 * calls hop to the UI thread and, apart from startFunOpen, act only while isDetailPage holds.
 * Opening a type 1 shop as a logged-in user sets redPacketPending, which onResume later consumes
 * to request a red packet and call the page's callback_fun.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.data.BuyArticleItemModel;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.PlatformOpener;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class BoutiquePriceDetailActivity extends BaseActivity {

    //传入的url,标题、图片链接、底价
    public static final String EXTRA_URL = "urlstr";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_PIC = "pic";
    public static final String EXTRA_SCHEME_RED = "scheme_red";
    public static final String EXTRA_BROWSERS_COUNT = "browers_count";

    /**
     * Kept as a field so the popup's own buttons and onDestroy can close it; it is set back to
     * null after every dismiss.
     */
    PopupWindow popupWindow;

    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private ImageView shareButton;
    private ShareManager shareHelper;
    private String picUrl;
    private float price;
    private String name;
    private TextView closeButton;

    private long lastActionTime = 0;

    // 根据该参数判断是否需要带APP=1
    private boolean schemeRedPending = false;
    // 根据该参数判断是否需要回调callback_fun函数
    private boolean redPacketPending = false;
    // 根据该参数判断是否需要上报浏览
    private boolean browseCountEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras have no default, so url, picUrl and name stay null when the Intent lacks
        // them; price falls back to 0.
        url = getIntent().getStringExtra(EXTRA_URL);

        picUrl = getIntent().getStringExtra(EXTRA_PIC);
        price = getIntent().getFloatExtra(EXTRA_PRICE, 0);
        name = getIntent().getStringExtra(EXTRA_NAME);

        // Both flags default to false. With them off, url gets no app=1 suffix, onResume makes no
        // red packet request and no share count checks run.
        schemeRedPending = getIntent().getBooleanExtra(EXTRA_SCHEME_RED, false);
        browseCountEnabled = getIntent().getBooleanExtra(EXTRA_BROWSERS_COUNT, false);


        setContentView(R.layout.activity_boutique_price_detail);

        StatusBarUtils.applyStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);


        initViews();
        // With browse counting on, a logged-in user (non-empty user_id) gets a share count check
        // on entry; onActivityResult repeats the same check after the login screen returns.
        if (browseCountEnabled) {
            if (ConfigStore.getString("user_id", "").length() > 0) {
                ApiHelper.checkShareCount();
            }
        }

        // 仅对 com.duhui.youhui 隐藏分享按钮
        if ("com.shihui.ai".equals("com.duhui.youhui") && AppConfig.isReleaseBuild()) {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but acts only after handleEcommerceData set redPacketPending just
        // before opening a shop, so coming back from the shop is what triggers the request. The
        // flag is cleared before the request goes out, so later resumes make no new request until
        // another shop is opened; a logged-out user keeps the flag set.
        if (schemeRedPending && redPacketPending) {
            if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                redPacketPending = false;
                ApiHelper.requestEventRedEnvelope(8, 803, 803, "浏览有效\n获得1个现金红包", "", 1, new ApiHelper.ResultCallback() {
                    @Override
                    public void onResult(String s) {

                    }

                    @Override
                    public void onResult(int availablePoint) {
                        // Only a result of 200 resets the stored red packet state and notifies the
                        // page through its callback_fun; any other value leaves the page as it is.
                        if (availablePoint == 200) {
                            ApiHelper.resetRedPacketState(8, 1, 1, 803);
                            if (webView != null) {
                                AppLog.info("wh###", "浏览有效,隐藏红包");
                                webView.loadUrl("javascript:callback_fun()");
                            }
                        }
                    }
                }, "浏览有效，获得1个现金红包", true, 1);
            }
        }

    }

    /**
     * The app=1 parameter is appended with "&", so the passed URL is expected to carry a query
     * string already. It is added only when the scheme flag is set and ApiHelper.hasRedPacket
     * reports none for these arguments. The same url field, with or without the suffix, is what
     * the close button reloads, what sharing sends and what isDetailPage compares against.
     */
    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.browser_pb);

        shareHelper = new ShareManager(this);


        webView = (WebView) findViewById(R.id.detail_webview);
        if (schemeRedPending && !ApiHelper.hasRedPacket(8, 1, 1, 803)) {
            url += "&app=1";
        }
        webView.loadUrl(url);
        closeButton = (TextView) findViewById(R.id.img_closeAll);
        // The close button only appears after in-page navigation. Tapping it hides the button,
        // reloads the starting URL and clears history 1000 ms later, so afterwards back leaves the
        // activity instead of stepping through earlier pages.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeButton.setVisibility(View.GONE);
                webView.loadUrl(url);
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 1000);
            }
        });

        // Steps back through WebView history while possible and hides the close button once no
        // earlier page remains; with no history left it finishes the activity. onKeyDown applies
        // the same rule to the hardware back key.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //如果webview 能返回上一级，则返回
                if (webView.canGoBack()) {
                    webView.goBack();

                    if (!webView.canGoBack()) {
                        closeButton.setVisibility(View.GONE);
                    }
                } else {
                    //webview不能返回了，就退出这个Activity
                    finish();
                }
            }
        });


        initWebView();

        shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(BoutiquePriceDetailActivity.this, "parity_share ");

                // The share text is built from the Intent's name and price, with the price
                // formatted through wallet_price_formatter. For a logged-in user the user id is
                // appended to the shared link as accid, again joined with "&".
                String title = "你造么？" + name + "最低¥" + String.format(getString(R.string.wallet_price_formatter), price) + "！";
                String content = "我在「" + getResources().getString(R.string.app_name) + "」找到了" + name + "的全网最低价，想买~";
                String url2 = url;
                if (ConfigStore.getString("user_id", "").length() > 0) {
                    url2 += "&accid=" + ConfigStore.getString("user_id", "");
                }
                shareHelper.setShareMode(1);
                shareHelper.setShareInfo(url2, title, content, picUrl);
                shareHelper.share();
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setInitialScale(100);
        webView.addJavascriptInterface(this, "BoutiquePriceDetail");
        webView.setWebViewClient(new DetailWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient());


    }

    /**
     * Mirrors each load's progress onto the bar and hides the bar once progress reaches 100.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);


            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    private class DetailWebViewClient extends WebViewClient {

        BoutiquePriceDetailActivity activity;

        public DetailWebViewClient(BoutiquePriceDetailActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String hrefUrl) {
            if (!TextUtils.isEmpty(hrefUrl))
                if ((hrefUrl.startsWith("http") || hrefUrl.startsWith("https"))) {
                    closeButton.setVisibility(View.VISIBLE);
                    view.loadUrl(hrefUrl);
                }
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
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 69) {
            if (browseCountEnabled) {
                if (ConfigStore.getString("user_id", "").length() > 0) {
                    ApiHelper.checkShareCount();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
        AlibcTradeSDK.destory();

        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            if (!webView.canGoBack()) {
                closeButton.setVisibility(View.GONE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * True while the web view shows a page on the host of the detail url.
     */
    private boolean isDetailPage() {
        // Every bridge method except startFunOpen checks this on the UI thread first, so scripts
        // on pages of another host reached by navigation get no native actions.
        return webView != null && ApiHelper.isSameHost(webView.getUrl(), url);
    }

    /**
     * 跳转到优惠券详情页面
     */
    @JavascriptInterface
    public void startFunCouponsDetail(final String CouponsDetailstr) {
        // Bridge methods are invoked off the UI thread, so the work is posted to it;
        // WebView.getUrl and starting activities both need that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetailPage()) {
                    return;
                }
                try {
                    AppLog.info("whQQQ", "CouponsDetailstr:" + CouponsDetailstr);
                    JSONObject jsonObject = new JSONObject(CouponsDetailstr);
                    MobclickAgent.onEvent(BoutiquePriceDetailActivity.this, "coupon_view", "bedrock");

                    BuyArticleItemModel itemModel = new BuyArticleItemModel();
                    // The id is nid with its first four characters dropped, e.g. "abcd1234" gives
                    // "1234". A missing nid reads as "" and any nid shorter than four characters
                    // throws StringIndexOutOfBoundsException, which is caught below, so no screen
                    // opens; the coupon_view event has already been logged by then.
                    itemModel.id = jsonObject.optString("nid").substring(4, jsonObject.optString("nid").length());
                    itemModel.url = jsonObject.optString("url");
                    itemModel.pic = jsonObject.optString("pic");
                    itemModel.title = jsonObject.optString("title");
                    itemModel.price = jsonObject.optString("price");
                    itemModel.h5 = jsonObject.optString("h5");
                    itemModel.priceOld = jsonObject.optString("oldprice");
                    Intent intent = new Intent(BoutiquePriceDetailActivity.this, CouponsDetailActivity.class);
                    intent.putExtra("title", "商品情报");
                    // ApiHelper.fromBuyArticle converts the model, and the result is cast to
                    // Parcelable to travel as the CouponModel extra.
                    intent.putExtra("CouponModel", (Parcelable) ApiHelper.fromBuyArticle(itemModel));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * JS 调用：按平台打开商品链接
     */
    @JavascriptInterface
    public void startFunEcommercePlatform(String shoppostr) {
        // Only logs the payload and forwards it; handleEcommerceData does the thread hop and the
        // page check.
        AppLog.info("whQQQ", "startFunEcommercePlatform:" + shoppostr);
        handleEcommerceData(shoppostr);
    }

    /**
     * Expects JSON with shop_name, link and type. Type 1 logs parity_view and needs a login: a
     * logged-in user gets redPacketPending set before the shop opens, and everyone else sees the
     * login popup. Type 2 logs spec_view and opens the shop with neither a login nor a red packet.
     * Any other type, including a missing one read as 0, does nothing, and unparsable JSON is only
     * printed.
     */
    public void handleEcommerceData(final String shoppostr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetailPage()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(shoppostr);
                    String shopName = jsonObject.optString("shop_name");
                    String url = jsonObject.optString("link");
                    int type = jsonObject.optInt("type");
                    if (type == 1) {
                        MobclickAgent.onEvent(BoutiquePriceDetailActivity.this, "parity_view", shopName);
                        if (ConfigStore.getString("user_id", "").length() > 0) {
                            redPacketPending = true;
                            openShop(shopName, url);
                        } else {
                            showLoginPopup(shopName, url);
                        }
                    } else if (type == 2) {
                        MobclickAgent.onEvent(BoutiquePriceDetailActivity.this, "spec_view", shopName);
                        openShop(shopName, url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * JS 调用：上报 spec_click 统计
     */
    @JavascriptInterface
    public void startFunOpen(final String url) {
        // Makes no page check, unlike the other bridge methods, and opens nothing: it logs the
        // string and sends it as the value of a spec_click event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.info("whQQQ", "startFunOpen:" + url);
                MobclickAgent.onEvent(BoutiquePriceDetailActivity.this, "spec_click", url);
            }
        });
    }

    /**
     * Picks the opener by exact shop name: four names each have their own opener. Any other name,
     * including the "" that optString returns for a missing shop_name, opens the link in a generic
     * web page with an empty title.
     */
    private void openShop(String shopName, String shopUrl) {
        switch (shopName) {
            case "天猫":
                PlatformOpener.openTmall(this, shopUrl);
                break;
            case "淘宝":
                PlatformOpener.openTaobao(this, shopUrl);
                break;
            case "苏宁":
                PlatformOpener.openSuning(this, shopUrl);
                break;
            case "京东":
                JdOpener.openJd(this, shopUrl);
                break;
            default:
                PlatformOpener.openWeb(this, shopUrl, "");
                break;
        }
    }

    /**
     * JS 调用：打开参数信息页面
     */
    @JavascriptInterface
    public void startFunParaInfor(final String shoppostr) {
        // Opens the given string as a URL in a web page titled 参数信息; an empty string is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetailPage()) {
                    return;
                }
                AppLog.info("whQQQ", "startFunParaInfor:" + shoppostr);
                if (!TextUtils.isEmpty(shoppostr)) {
                    PlatformOpener.openWeb(BoutiquePriceDetailActivity.this, shoppostr, "参数信息");
                }
            }
        });
    }

    /**
     * JS 调用：打开商品详情页面
     */
    @JavascriptInterface
    public void startFunProDetail(final String shoppostr) {
        // Works like startFunParaInfor but titles the web page 商品详情.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetailPage()) {
                    return;
                }
                AppLog.info("whQQQ", "startFunProDetail:" + shoppostr);
                if (!TextUtils.isEmpty(shoppostr)) {
                    PlatformOpener.openWeb(BoutiquePriceDetailActivity.this, shoppostr, "商品详情");
                }
            }
        });
    }

    /**
     * JS 调用：打开导购页面
     */
    @JavascriptInterface
    public void startGuide(final String shoppostr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetailPage()) {
                    return;
                }
                AppLog.info("whQQQ", "startGuideOpen :" + shoppostr);
                // The deal_view event is logged before the empty check, so an empty string still
                // counts an event while opening nothing.
                MobclickAgent.onEvent(BoutiquePriceDetailActivity.this, "deal_view", "parity");
                if (!TextUtils.isEmpty(shoppostr)) {
                    PlatformOpener.openWeb(BoutiquePriceDetailActivity.this, shoppostr, "");
                }
            }
        });
    }

    /**
     * Shows a full-screen popup (-1 is MATCH_PARENT) with a dimmed background over the decor view,
     * and outside touches do not dismiss it. Closing it still opens the shop, but without setting
     * redPacketPending. The other button starts PhoneLoginActivity for result 69 instead and does
     * not open the shop afterwards.
     */
    public void showLoginPopup(final String shopName, final String shopUrl) {
        View v = LayoutInflater.from(this).inflate(R.layout.inmediatec_login, null, false);
        popupWindow = new PopupWindow(v, -1, -1);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        v.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                openShop(shopName, shopUrl);
            }
        });
        v.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                startActivityForResult(new Intent(BoutiquePriceDetailActivity.this, PhoneLoginActivity.class), 69);
            }
        });
    }
}
