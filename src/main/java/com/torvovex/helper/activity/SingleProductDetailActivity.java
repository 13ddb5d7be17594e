/*
 * Shows one product or deal page in a WebView, built from the MainInfoStreamModel passed in the
 * launching intent, and lets the user share it or jump to the selling platform. Pages call back
 * through a JavaScript interface to open a nested product, which is pushed onto the history list;
 * while inSubPage is set, sharing and the jump button act on the newest entry, and back navigation
 * pops it. Cash red-packet rewards rest on two flags: lookedDetail is set before leaving for a
 * platform and shareSucceeded is set by the share callback. onResume consumes both flags and asks
 * the server for the matching reward. Throughout, a non-empty user_id in ConfigStore is treated as
 * logged in.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.util.CouponUtils;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.http.CouponLogParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.AppSwitches;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.PlatformOpener;
import com.torvovex.helper.utils.ShareImageUtils;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：商品详情页面
 */
public class SingleProductDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra key under which the launching screen must put the serializable model; onCreate
     * reads it before any view is built.
     */
    public static final String MODEL_EXTRA_KEY = "MainInfoStreamModel";
    public static final String HAVE_ENTER_RANK_DETAIL_KEY = "have_enter_rank_detail";
    public static final String EMPTY_STRING = "";
    PopupWindow popupWindow;
    private ImageView shareButton;
    private RelativeLayout goToTaobaoLayout;
    private TextView goToTaobaoText, closeAllButton, toolbarText;
    private ProgressBar progressBar;
    private String currentUrl = EMPTY_STRING;
    private ImageView redPackageImage;
    private ShareManager shareHelper;
    /**
     * mainModel is the page the activity was opened with and stays fixed; jsModel is the latest
     * nested product built from a JavaScript call.
     */
    private MainInfoStreamModel mainModel, jsModel;
    private WebView webView;
    private Handler handler = new Handler();
    /**
     * True while the WebView shows a nested product opened from JavaScript; back navigation to the
     * first page or the close-all button resets it.
     */
    private boolean inSubPage = false;
    private boolean pendingFlag = false;
    /**
     * Nested products in the order they were opened, the newest last; each back step removes the
     * last one and reaching the first page clears the list.
     */
    List<MainInfoStreamModel> history = new ArrayList<>();
    //打开了商品详情
    private boolean lookedDetail = false;
    //分享成功了
    private boolean shareSucceeded = false;
    /**
     * Guards the new-user reward request so it is sent at most once per activity instance, even
     * when several pages finish loading.
     */
    boolean newUserRedShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and initViews because refreshView, called from initViews,
        // takes the start URL and icon state from this model.
        mainModel = (MainInfoStreamModel) getIntent().getSerializableExtra(MODEL_EXTRA_KEY);
        setContentView(R.layout.activity_single_product_detail);
        StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        initViews();
        // Only a logged-in user gets the share-count check and the view log; a user who logs in
        // later gets both from onActivityResult.
        if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
            ApiHelper.checkShareCount();

            reportCouponLog(mainModel);
        }

        if ("".equals("") && AppSwitches.isShareHidden()) {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the history-log request from the given model plus the stored user id and the push
     * registration id, then hands it to ApiHelper to upload; the model must not be null.
     */
    private void reportCouponLog(MainInfoStreamModel mainModel) {
        CouponLogParams params = new CouponLogParams(ApiHelper.COUPON_HISTORY_ADD_URL);
        params.type = typeCode(mainModel);
        params.itemid = mainModel.id;
        params.name = mainModel.title;
        params.image = mainModel.pic;
        params.accid = ConfigStore.getString("user_id", EMPTY_STRING);
        params.phoneid = JPushInterface.getRegistrationID(this);
        params.price = mainModel.price;
        params.longurl = mainModel.h5;

        ApiHelper.uploadCouponLog(params);
    }

    /**
     * Maps the model type to the numeric code the log expects, for example "price_radio" gives 3,
     * while a null model, an empty type or any other type gives 0.
     */
    private int typeCode(MainInfoStreamModel mainModel) {
        String type;
        int code = 0;
        if (mainModel != null && !TextUtils.isEmpty(type = mainModel.type)) {
            if (type.equals("simple")) {
                code = 2;
            } else if (type.equals("price_radio")) {
                code = 3;
            } else if (type.equals("activity")) {
                code = 4;
            }
        }
        return code;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
            // Runs 200 ms after resume and does nothing while a nested product is shown, so the
            // rewards below are only claimed for the main page.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainModel == null || inSubPage) {
                        return;
                    }
                    AppLog.info("", "schemeRedPakage:" + mainModel.schemeRedPakage + ",lookDetail:" + lookedDetail + ",showShareSuccess:" + shareSucceeded + ",shareRedPakage:" + mainModel.shareRedPakage);
                    AppLog.info("", "mainInfoStreamModel.pageNum:" + mainModel.pageNum + ",mainInfoStreamModel.area:" + mainModel.area);
                    // lookedDetail is set just before the user leaves for a platform, so this
                    // branch fires on the first resume after returning; the flag is cleared before
                    // the request so a second resume cannot claim the reward twice.
                    if (mainModel.schemeRedPakage && lookedDetail) {
                        lookedDetail = false;
                        ApiHelper.requestEventRedEnvelope(8, 805, 805, "浏览有效\n获得1个现金红包", EMPTY_STRING, mainModel.pageNum, new ApiHelper.ResultCallback() {
                            @Override
                            public void onResult(int code) {
                                // On 200 the icons are hidden, the claimed state is stored with
                                // the same 8/805 pair that hasRedPacketAvailable checks, and the
                                // page's callback_fun script is run.
                                if (code == 200) {
                                    updateRedPacketIcons(false);
                                    ApiHelper.resetRedPacketState(8, mainModel.pageNum, mainModel.area, 805);
                                    webView.loadUrl("javascript:callback_fun()");
                                }
                            }

                            @Override
                            public void onResult(String desc) {
                            }
                        }, "浏览有效，获得1个现金红包", mainModel.area);
                    }

                    // Same pattern for the share reward: shareSucceeded comes from the share done
                    // callback, and the 7/706 pair matches the share check in
                    // hasRedPacketAvailable.
                    if (mainModel.shareRedPakage && shareSucceeded) {
                        shareSucceeded = false;
                        ApiHelper.requestEventRedEnvelope(7, 706, 706, "分享成功\n获得1个现金红包", EMPTY_STRING, mainModel.pageNum, new ApiHelper.ResultCallback() {
                            @Override
                            public void onResult(int code) {
                                if (code == 200) {
                                    updateRedPacketIcons(false);
                                    ApiHelper.resetRedPacketState(7, mainModel.pageNum, mainModel.area, 706);
                                }
                            }

                            @Override
                            public void onResult(String desc) {
                            }
                        }, "分享成功，获得一个现金红包", mainModel.area);
                    }
                }
            }, 200);
        }
    }

    private void initViews() {
        toolbarText = (TextView) findViewById(R.id.toolbar_tv);
        goToTaobaoText = (TextView) findViewById(R.id.go_to_taobao_tv);
        goToTaobaoLayout = (RelativeLayout) findViewById(R.id.go_to_taobao);
        goToTaobaoLayout.setOnClickListener(this);
        redPackageImage = (ImageView) findViewById(R.id.img_redpackage);
        // refreshView must run before the load below, since it copies mainModel.h5 into currentUrl
        // for the known page types.
        refreshView();
        progressBar = (ProgressBar) findViewById(R.id.browser_pb);
        shareHelper = new ShareManager(this);
        webView = (WebView) findViewById(R.id.detail_webview);
        if ("".equals("")) {
            // The suffix begins with '&', so it assumes the h5 address already carries a query
            // string.
            currentUrl = currentUrl + "&pkg=dh";
        }
        AppLog.info("whmUrlstr", "mUrlstr:" + currentUrl);
        webView.loadUrl(currentUrl);
        closeAllButton = (TextView) findViewById(R.id.img_closeAll);
        // Returns to the first page: it clears the nested state and reloads currentUrl, but does
        // not empty the history list.
        closeAllButton.setOnClickListener(new OnClickListener() {   //点击了关闭
            @Override
            public void onClick(View v) {
                inSubPage = false;
                refreshView();
                closeAllButton.setVisibility(View.GONE);
                webView.loadUrl(currentUrl);
                // WebView.clearHistory keeps only the current entry, so clearing is delayed one
                // second to let the reloaded first page become that entry; clearing at once would
                // keep the nested page instead.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 1000);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {   //点击了返回
                // Each WebView back step also drops the newest history entry; if no earlier page
                // remains, the main-page state is restored. onKeyDown repeats these steps for the
                // hardware back key.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (history != null && history.size() > 0)
                        history.remove(history.size() - 1);
                    if (!webView.canGoBack()) {
                        inSubPage = false;
                        if (history != null)
                            history.clear();
                        refreshView();
                        closeAllButton.setVisibility(View.GONE);
                    }
                } else {
                    finish();
                }
            }
        });
        configureWebView();
        shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(new OnClickListener() {   //点击了分享按钮
            @Override
            public void onClick(View v) {
                if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
                    shareProduct();
                } else {
                    // A logged-out user whose share reward is still offered is first shown the
                    // login popup with action 1; closing the popup shares anyway.
                    if (mainModel.shareRedPakage && hasRedPacketAvailable()) {
                        showLoginPopup(1);
                    } else shareProduct();
                }
            }
        });
    }


    /**
     * Chooses the newest nested product when one is open, otherwise mainModel, builds title and
     * text per page type, then shares with either the product picture or a generated brand image.
     */
    private void shareProduct() {
        String shareTitle = EMPTY_STRING;
        String shareText = EMPTY_STRING;
        String shareMainTitle = EMPTY_STRING;
        // 0 分享商品图片，1 分享生成的品牌图片
        int mode = 0;
        MainInfoStreamModel model;
        if (inSubPage && history != null && history.size() > 0) {
            model = history.get(history.size() - 1);
        } else {
            model = mainModel;
        }

        if (model != null) {
            String type;
            if (!TextUtils.isEmpty(type = model.type)) {
                if (type.equals("simple")) {
                    shareMainTitle = "goods";
                    // The first label, when present, leads the title, e.g. label "Hot", last_price
                    // "9.9", title "Tee" gives "Hot！到手只要¥9.9Tee"; without a label the title is
                    // just price then title.
                    shareTitle = model.label != null && (model.label.size() > 0) && !TextUtils.isEmpty(model.label.get(0)) ? model.label.get(0) + "！到手只要¥" + model.last_price + "" + model.title + "" : "" + model.last_price + "" + model.title + "";
                    shareText = "" + getString(R.string.app_name) + "」找到好实惠，" + model.text + "";
                } else if (type.equals("price_radio")) {
                    shareMainTitle = "parity";
                    shareTitle = model.label != null && (model.label.size() > 0) && !TextUtils.isEmpty(model.label.get(0)) ? model.label.get(0) + "！到手只要¥" + model.last_price + "" + model.title + "" : "" + model.last_price + "" + model.title + "";
                    if (TextUtils.isEmpty(model.low_price)) {
                        shareText = "" + getString(R.string.app_name) + "」找到好实惠，今日最低¥" + model.last_price + "";
                    } else {
                        // formatString2Float turns low_price into a number and its absolute value
                        // is appended after the last price.
                        if (AccessFitUtils.formatString2Float(model.low_price) > 0)
                            shareText = "" + getString(R.string.app_name) + "」找到好实惠，今日最低¥" + model.last_price + "" + Math.abs(AccessFitUtils.formatString2Float(model.low_price)) + "";
                        else
                            shareText = "" + getString(R.string.app_name) + "」找到好实惠，今日最低¥" + model.last_price + "" + Math.abs(AccessFitUtils.formatString2Float(model.low_price)) + "";
                        shareText = shareText + "";
                    }
                } else if (type.equals("activity")) {
                    shareMainTitle = "sale";
                    shareTitle = model.label != null && (model.label.size() > 0) && !TextUtils.isEmpty(model.label.get(0)) ? model.label.get(0) + "" + model.title : model.title;
                    shareText = "" + getString(R.string.app_name) + "」找到好实惠有" + model.benefit_text + "";
                    if (model.platform.equals("") || model.platform.contains("")) {
                        if (!TextUtils.isEmpty(model.logo)) {
                            mode = 1;
                        } else {
                            mode = 1;
                        }
                    } else if (model.platform.contains("")) {
                        if (!TextUtils.isEmpty(model.logo)) {
                            mode = 1;
                        } else {
                            mode = 1;
                        }

                    }
                }
            }
            if (mode == 0) {
                shareCard(model, shareTitle, shareText, shareMainTitle, CouponUtils.ensureHttpPrefix(model.pic));

            } else {
                // The brand image is cached per product id, so a second share of the same product
                // reuses the file and skips generation.
                String shareImagePath = getExternalCacheDir().getAbsolutePath() + File.separator + model.id + "share_brand";
                final File shareImageFile = new File(shareImagePath);
                if (shareImageFile.exists()) {
                    shareCard(model, shareTitle, shareText, shareMainTitle, shareImagePath);
                } else {
                    final MainInfoStreamModel shareModel = model;
                    final String finalShareTitle = shareTitle;
                    final String finalShareText = shareText;
                    final String finalShareMainTitle = shareMainTitle;
                    // Generation is asynchronous; the callback rebuilds the same cache path and
                    // shares from there, while a failed generation shares nothing.
                    ShareImageUtils.shareBrandPic(this, new ShareImageUtils.ShareCallback() {
                        @Override
                        public void onBitmapCreated(Bitmap bitmap) {
                            String shareImagePath = getExternalCacheDir().getAbsolutePath() + File.separator + shareModel.id + "share_brand";
                            shareCard(shareModel, finalShareTitle, finalShareText, finalShareMainTitle, shareImagePath);
                        }

                        @Override
                        public void onShareFailed(String visibility) {
                        }
                    }, model);
                }
            }
        }

    }


    /**
     * When a reward is still offered the title gets a cash-packet prefix and the share dialog is
     * opened in its reward form; the done callback arms shareSucceeded for the next onResume.
     */
    public void shareCard(MainInfoStreamModel model, String shareTitle, String shareText, final String shareMainTitle, String shareImagePath) {
        if (model.shareRedPakage && hasRedPacketAvailable()) {
            shareTitle = "内有现金红包！" + shareTitle;
        }
        String shareUrlStr = model.h5;
        // This check reads mainModel rather than the model being shared, and adds the user id to
        // the shared link only for a logged-in user.
        if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0 && mainModel.shareRedPakage && hasRedPacketAvailable()) {
            shareUrlStr = shareUrlStr + "&accid=" + ConfigStore.getString("user_id", EMPTY_STRING);
        }
        shareHelper.setShareMode(1);
        shareHelper.setShareInfo(shareUrlStr, shareTitle, shareText, shareImagePath);
        shareHelper.setDoneCallback(new ShareManager.ShareDoneCallback() {
            @Override
            public void onDone() {
                AppLog.info("", "shareSuccess");
                shareSucceeded = true;
                MobclickAgent.onEvent(SingleProductDetailActivity.this, "card_sharedone", shareMainTitle);

            }

        });
        if (model.shareRedPakage && hasRedPacketAvailable())
            shareHelper.share(true);
        else shareHelper.share();

    }

    /**
     * Sets currentUrl and shows the jump button only for the three known types; any other type
     * leaves currentUrl and button visibility as they were and leaves the toolbar empty.
     */
    private void refreshView() {
        String title = EMPTY_STRING;
        if (mainModel != null) {
            String type;
            if (!TextUtils.isEmpty(type = mainModel.type)) {
                if (type.equals("simple")) {
                    title = "";
                    currentUrl = mainModel.h5;
                    goToTaobaoLayout.setVisibility(View.VISIBLE);
                } else if (type.equals("price_radio")) {
                    title = "";
                    currentUrl = mainModel.h5;
                    goToTaobaoLayout.setVisibility(View.VISIBLE);
                } else if (type.equals("activity")) {
                    currentUrl = mainModel.h5;
                    title = "";
                    goToTaobaoLayout.setVisibility(View.VISIBLE);
                }
                updateRedPacketIcons(true);
            }
        }
        toolbarText.setText(title);
    }

    /**
     * With isRefresh false both indicators are always hidden; with true the button icon shows only
     * for an open scheme reward, while the badge shows for either reward. mainModel must not be
     * null here.
     */
    public void updateRedPacketIcons(boolean isRefresh) {
        if (mainModel.schemeRedPakage && hasRedPacketAvailable() && isRefresh) {
            Drawable drawableRight = getResources().getDrawable(R.drawable.painted_egg_red_packets_stroke);
            drawableRight.setBounds(0, 0, ViewUtils.dpToPx(19f), ViewUtils.dpToPx(19f));
            goToTaobaoText.setCompoundDrawables(null, null, drawableRight, null);
            redPackageImage.setVisibility(View.VISIBLE);
        } else {
            goToTaobaoText.setCompoundDrawables(null, null, null, null);
            redPackageImage.setVisibility(View.GONE);
        }

        // Recomputes the badge after the branch above, so a share-only reward still shows the
        // badge while the button icon stays off.
        if ((mainModel.shareRedPakage || mainModel.schemeRedPakage) && hasRedPacketAvailable() && isRefresh) {
            redPackageImage.setVisibility(View.VISIBLE);
        } else redPackageImage.setVisibility(View.GONE);
    }

    private void configureWebView() {
        WebSettings detailSetting = webView.getSettings();
        detailSetting.setJavaScriptEnabled(true);
        detailSetting.setUseWideViewPort(true);
        detailSetting.setSupportZoom(true);
        detailSetting.setLoadWithOverviewMode(true);
        webView.setInitialScale(100);
        // Exposes this activity's @JavascriptInterface methods to page scripts under this name;
        // only startFunctionProduct and startFunEcommercePlatform are annotated.
        webView.addJavascriptInterface(this, "TorvovexHelperCouponsDetail");
        webView.setWebViewClient(new DetailWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intentResult) {
        super.onActivityResult(requestCode, resultCode,
                intentResult);
        // 69 is the request code showLoginPopup uses to start PhoneLoginActivity; only a
        // now-stored user id counts as a login. The view log is then sent for whichever product is
        // showing.
        if (requestCode == 69) {    //登录成功
            if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
                ApiHelper.checkShareCount();

                if (inSubPage && history != null && history.size() > 0) {

                    reportCouponLog(history.get(history.size() - 1));
                } else {

                    reportCouponLog(mainModel);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_to_taobao: {
                MainInfoStreamModel mainInfoStreamModelGo;
                // Acts on the newest nested product when one is open, otherwise on the page the
                // activity was opened with.
                if (inSubPage && history != null && history.size() > 0) {
                    mainInfoStreamModelGo = history.get(history.size() - 1);
                } else {
                    mainInfoStreamModelGo = mainModel;
                }

                if (!TextUtils.isEmpty(mainInfoStreamModelGo.type)) {
                    if (mainInfoStreamModelGo.type.equals("simple")) {
                        MobclickAgent.onEvent(this, "goforsale", "goods");
                    } else if (mainInfoStreamModelGo.type.equals("price_radio")) {
                        MobclickAgent.onEvent(this, "goforsale", "parity");
                    } else if (mainInfoStreamModelGo.type.equals("activity")) {
                        MobclickAgent.onEvent(this, "goforsale", "sale");
                    }
                }
                if (mainInfoStreamModelGo != null && mainInfoStreamModelGo.plat != null && mainInfoStreamModelGo.href != null) {
                    //根据数据跳转到对应平台
                    AppLog.info("whplat", "plat:" + mainInfoStreamModelGo.plat + ",mainInfoStreamModelGo.href:" + mainInfoStreamModelGo.href);
                    // When a scheme reward is still offered, a logged-in user has lookedDetail
                    // armed before leaving so onResume can claim it, and a logged-out user gets
                    // the login popup with action 2.
                    if (mainInfoStreamModelGo.schemeRedPakage && hasRedPacketAvailable()) {
                        if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
                            lookedDetail = true;
                            openPlatformLink(mainInfoStreamModelGo.plat, mainInfoStreamModelGo.href);
                        } else {
                            showLoginPopup(2);
                        }
                    } else {
                        openPlatformLink(mainInfoStreamModelGo.plat, mainInfoStreamModelGo.href);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
        AlibcTradeSDK.destory();
        // Clears the cache and history and detaches child views before destroy, so nothing is used
        // after the WebView is released.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the toolbar back button: it consumes the key while the WebView can go back,
        // finishes the activity at the first page, and passes other keys to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            if (history != null && history.size() > 0)
                history.remove(history.size() - 1);
            if (!webView.canGoBack()) {
                inSubPage = false;
                if (history != null)
                    history.clear();
                refreshView();
                closeAllButton.setVisibility(View.GONE);
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    private class ProgressChromeClient extends WebChromeClient {

        public ProgressChromeClient(SingleProductDetailActivity activity) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden for good and is not shown again for later loads; it is also
            // hidden on a load error.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                // The persisted flag is stored only on a 200 reply, so a failed request is tried
                // again by the next instance of this screen, while newUserRedShown stops retries
                // within this one.
                if (!ConfigStore.getBoolean("have_enter_goods_detail", false) && !newUserRedShown) {
                    newUserRedShown = true;
                    ApiHelper.requestEventRedEnvelope(1, 1009, "查看识惠信息\n获得1个新人红包", new ApiHelper.ResultCallback() {
                        @Override
                        public void onResult(int code) {
                            if (code == 200) {
                                ConfigStore.put("have_enter_goods_detail", true);
                            }
                        }

                        @Override
                        public void onResult(String desc) {

                        }
                    }, "查看识惠信息,获得1个新人红包", true);
                }

            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 说明：处理Webview加载时候的状态
     */
    private class DetailWebViewClient extends WebViewClient {
        SingleProductDetailActivity activity;

        public DetailWebViewClient(SingleProductDetailActivity detailActivity) {
            this.activity = detailActivity;
        }

        /**
         * 重定向页面
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is taken over: http and https URLs load in this WebView with the
            // close-all button shown and reward icons hidden, while other schemes are neither
            // loaded nor passed on, since true is always returned.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                updateRedPacketIcons(false);
                closeAllButton.setVisibility(View.VISIBLE);
                view.loadUrl(url);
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


    /**
     * Routes a link to the opener for a known platform name; two spellings share one opener, and
     * an empty or unknown name falls back to the generic openLink.
     */
    private void openPlatformLink(String name, String link) {
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "网易":
                    PlatformOpener.openNetease(SingleProductDetailActivity.this, link);
                    break;
                case "淘宝":
                    PlatformOpener.openTaobao(SingleProductDetailActivity.this, link);
                    break;
                case "天猫":
                    PlatformOpener.openTmall(SingleProductDetailActivity.this, link);
                    break;
                case "京东":
                    if ("".equals("")) {
                        PlatformOpener.openLink(SingleProductDetailActivity.this, link,
                                EMPTY_STRING);
                    } else {
                        JdOpener.openJd(SingleProductDetailActivity.this, link, false);
                    }
                    break;

                case "苏宁":
                case "苏宁易购":
                    PlatformOpener.openSuning(SingleProductDetailActivity.this, link);
                    break;
                default:
                    PlatformOpener.openLink(SingleProductDetailActivity.this, link,
                            EMPTY_STRING);
                    break;
            }
        } else
            PlatformOpener.openLink(SingleProductDetailActivity.this, link,
                    EMPTY_STRING);
    }

    /**
     * 显示登陆弹出框
     *
     * @param action 1为分享 2为跳转平台
     */

    public void showLoginPopup(final int action) {
        // Full-screen popup over a semi-transparent background; the reference is kept in
        // popupWindow so onDestroy and the buttons can dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.inmediatec_login, null, false);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // Closing without logging in still carries out the requested action; action 2
                // opens mainModel's link even when a nested product is showing.
                if (action == 1) {
                    shareProduct();
                } else if (action == 2) {
                    openPlatformLink(mainModel.plat, mainModel.href);
                }
            }
        });

        view.findViewById(R.id.btn_know).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // The result returns through onActivityResult with request code 69.
                Intent intent = new Intent(SingleProductDetailActivity.this, PhoneLoginActivity.class);
                startActivityForResult(intent, 69);
            }
        });
    }


    /**
     * Logged in: true if a scheme or share reward is enabled on mainModel and ApiHelper reports it
     * not yet claimed. Logged out: true if either reward flag is set, since claims cannot be
     * checked. A null mainModel gives false.
     */
    private boolean hasRedPacketAvailable() {
        if (mainModel != null) {
            if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
                if ((mainModel.schemeRedPakage && !ApiHelper.hasRedPacket(8,
                        mainModel.pageNum, mainModel.area, 805))
                        || (mainModel.shareRedPakage && !ApiHelper.hasRedPacket(7,
                        mainModel.pageNum, mainModel.area, 706))) {
                    return true;
                }
            } else {
                if (mainModel.shareRedPakage || mainModel.schemeRedPakage) {
                    return true;
                }
            }
        }
        return false;
    }


    @JavascriptInterface
    public void startFunctionProduct(final String str) // 商品详情跳转到商品详情
    {
        // JavaScript bridge calls arrive on a WebView background thread, so the work is moved to
        // the UI thread before any view is touched.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Ignores the call unless the page now loaded shares its host with currentUrl, so
                // pages reached through other links cannot push products.
                if (webView == null || !ApiHelper.isSameHost(webView.getUrl(), currentUrl)) {
                    return;
                }
                JSONObject obj;
                try {
                    AppLog.info(EMPTY_STRING, "str:" + str);
                    obj = new JSONObject(str);
                    // state 1 and 2 select the analytics label; other values send no event.
                    int state = obj.optInt("state");
                    if (state == 1){
                        MobclickAgent.onEvent(SingleProductDetailActivity.this, "goodscard_view", "detail");
                    } else if (state == 2) {
                        MobclickAgent.onEvent(SingleProductDetailActivity.this, "goodscard_view", "command");
                    }
                    // 商品详情跳转到商品详情
                    jsModel = new MainInfoStreamModel();
                    jsModel.id = obj.optString(EMPTY_STRING);
                    jsModel.last_price = obj.optString("last_price"); // 商品的显示价格
                    jsModel.title = obj.optString("title");
                    jsModel.pic = obj.optString(EMPTY_STRING);
                    jsModel.h5 = obj.optString(EMPTY_STRING);
                    jsModel.plat = obj.optString("plat");
                    jsModel.href = obj.optString("href");
                    jsModel.text = obj.optString("text");
                    jsModel.type = "simple"; // 模板类型
                    // The new product becomes the newest history entry and the target of sharing
                    // and the jump button; a logged-in user also gets it logged and the reward
                    // icons hidden.
                    history.add(jsModel);
                    inSubPage = true;
                    if (ConfigStore.getString("user_id", EMPTY_STRING).length() > 0) {
                        ApiHelper.checkShareCount();

                        reportCouponLog(jsModel);
                        updateRedPacketIcons(false);
                    }
                    toolbarText.setText("");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @JavascriptInterface
    public void startFunEcommercePlatform(String str) // 点击领券跳转到H5链接
    {

        AppLog.info(EMPTY_STRING, "startFunEcommercePlatform:" + str);
        MainInfoStreamModel mainInfoStreamModelCoupon;
        if (inSubPage && history != null && history.size() > 0) {
            mainInfoStreamModelCoupon = history.get(history.size() - 1);
        } else {
            mainInfoStreamModelCoupon = mainModel;
        }

        // Records the click for the product now showing, then hands the JSON to openShopLinkJson,
        // which does the host check and the jump on the UI thread.
        if (!TextUtils.isEmpty(mainInfoStreamModelCoupon.type)) {
            if (mainInfoStreamModelCoupon.type.equals("simple")) {
                MobclickAgent.onEvent(this, "card_coupon", "goods");
            } else if (mainInfoStreamModelCoupon.type.equals("price_radio")) {
                MobclickAgent.onEvent(this, "card_coupon", "parity");
            } else if (mainInfoStreamModelCoupon.type.equals("activity")) {
                MobclickAgent.onEvent(this, "card_coupon", "sale");
            }
        }
        openShopLinkJson(str);
    }

    /**
     * Expects JSON with "shop_name" and "link"; missing keys become empty strings, which send the
     * link to the generic opener, and malformed JSON is only printed.
     */
    public void openShopLinkJson(final String json) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView == null || !ApiHelper.isSameHost(webView.getUrl(), currentUrl)) {
                    return;
                }
                JSONObject obj;
                try {
                    obj = new JSONObject(json);
                    String plat = obj.optString("shop_name");
                    String href = obj.optString("link");
                    openPlatformLink(plat, href);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
