/*
 * Shows a ranking web page for the MainInfoStreamModel passed in the intent, and adds red-packet
 * rewards, sharing and coupon-history logging around it. onCreate reads the model first, then
 * initViews: initToolbar copies the model's url, query flags are appended, the page is loaded, and
 * the back, close-all and share buttons are wired. canShowRedPackage combines login state with
 * ApiHelper.hasRedPacket to decide whether any reward is still open. A finished share sets
 * shareSuccess, which onResume later turns into a reward request. The page calls startFunctionRank
 * through the JavaScript bridge to open SingleProductDetailActivity, and a login started from the
 * popup comes back through onActivityResult with request code 69.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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

import cn.jpush.android.api.JPushInterface;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.util.CouponUtils;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.http.CouponLogParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingsProductDetailActivity extends BaseActivity {

    private WebView webView;
    private TextView closeAllView;
    private ImageView redPackageView;
    /**
     * Starts empty and is replaced by mainInfoModel.url in initToolbar. Query suffixes are then
     * appended to it. It is the address reloaded by close-all, the base of share links, and the
     * reference host for the JavaScript bridge check.
     */
    private String url = "";
    private ShareManager shareHelper;
    private ProgressBar progressBar;

    /**
     * Created with the activity, so delayed posts run on the main thread, such as the 200 ms check
     * in onResume.
     */
    private Handler handler = new Handler();
    /**
     * Set to true by the share done callback and reset to false in onResume before the reward
     * request, so each completed share triggers at most one request.
     */
    private boolean shareSuccess = false;
    /**
     * Stops the new-user request from repeating within this instance, because the progress client
     * can report 100 several times. RANK_DETAIL_ENTERED_KEY guards across launches, but only after
     * a 200 reply.
     */
    boolean newUserPopupShown = false;

    /**
     * Required. Most methods dereference it with no null check, so the activity must be started
     * with MODEL_EXTRA_KEY set.
     */
    private MainInfoStreamModel mainInfoModel;
    private ImageView shareButton;
    /**
     * Login prompt from showLoginPopup, also dismissed in onDestroy if still open.
     */
    PopupWindow sharePopup;

    public static final String MODEL_EXTRA_KEY = "MainInfoStreamModel";
    public static final String GOODS_DETAIL_ENTERED_KEY = "have_enter_goods_detail";
    public static final String RANK_DETAIL_ENTERED_KEY = "have_enter_rank_detail";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initToolbar and the red-packet checks read this
        // model.
        mainInfoModel = (MainInfoStreamModel)getIntent().getSerializableExtra(MODEL_EXTRA_KEY);
        setContentView(R.layout.activity_single_product_detail);
        StatusBarUtils.setStatusBar(RankingsProductDetailActivity.this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        initViews();
        // A non-empty stored user_id is how every method here tells that the user is logged in.
        if (ConfigStore.getString("user_id", "").length() > 0){
            ApiHelper.checkShareCount();
            reportCouponLog();
        }

        if ("com.shihui.ai".equals("com.duhui.youhui") && AppConfig.isReleaseBuild()){
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads a type 6 coupon-history entry for the current model. Only called when logged in:
     * from onCreate and after a successful return from login.
     */
    private void reportCouponLog(){
        CouponLogParams params = new CouponLogParams(ApiHelper.COUPON_HISTORY_ADD_URL);
        params.type = 6;
        params.itemid = mainInfoModel.id;
        // The name is the text alone, or the text joined with time and platform. For example, text
        // "A", time "B" and platform "C" give "A | B - C". share builds its content the same way.
        if (TextUtils.isEmpty(mainInfoModel.time)){
            params.name = mainInfoModel.text;
        } else {
            params.name = mainInfoModel.text + " | " + mainInfoModel.time + " - " + mainInfoModel.platform;
        }
        params.image = mainInfoModel.img;
        params.accid = ConfigStore.getString("user_id", "");
        params.phoneid = JPushInterface.getRegistrationID(this);
        params.longurl = mainInfoModel.url;
        ApiHelper.uploadCouponLog(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigStore.getString("user_id", "").length() > 0){
            // After 200 ms, the runnable handles two things: claiming the share reward if a share
            // just completed, and telling the page to refresh once no reward is left.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainInfoModel != null) {
                        AppLog.info("whHHH","showShareSuccess:"+shareSuccess+",shareRedPakage:"+mainInfoModel.shareRedPakage);
                        AppLog.info("whHHH","mainInfoStreamModel.pageNum:"+mainInfoModel.pageNum+",mainInfoStreamModel.area:"+mainInfoModel.area);
                        if(mainInfoModel.shareRedPakage){
                            if (shareSuccess){
                                // The flag is cleared before the request, so a failed request is
                                // not retried on the next resume.
                                shareSuccess = false;
                                ApiHelper.requestEventRedEnvelope(7, 706, 706, "分享成功\n获得1个现金红包", "", mainInfoModel.pageNum, new ApiHelper.ResultCallback() {
                                    @Override
                                    public void onResult(int code) {
                                        // Only code 200 hides the icon and resets the stored
                                        // packet state; other codes leave both unchanged.
                                        if (code == 200){
                                            setRedPackageVisible(false);
                                            ApiHelper.resetRedPacketState(7, mainInfoModel.pageNum,
                                                mainInfoModel.area, 706);
                                        }
                                    }

                                    @Override
                                    public void onResult(String message) {

                                    }
                                }, "分享成功，获得一个现金红包", mainInfoModel.area);
                            }
                        }
                        AppLog.info("whHHH","schemeRedPakage："+mainInfoModel.schemeRedPakage+",getIsShow()："+canShowRedPackage());
                        // When scheme rewards are on but canShowRedPackage is now false, the
                        // page's callback_fun is run so it can drop its reward display.
                        if(mainInfoModel.schemeRedPakage && !canShowRedPackage()){
                            if (webView != null){
                                AppLog.info("whHHH","刷新，不显示红包");
                                webView.loadUrl("javascript:callback_fun()");
                            }
                        }
                    }
                }
            },200);
        }

    }

    private void initViews() {
        redPackageView = (ImageView) findViewById(R.id.img_redpackage);
        initToolbar();

        progressBar = (ProgressBar) findViewById(R.id.browser_pb);
        shareHelper = new ShareManager(this);
        webView = (WebView) findViewById(R.id.detail_webview);
        // Passing true still shows the icon only when share rewards are enabled and
        // canShowRedPackage is true.
        setRedPackageVisible(true);

        // The flags are joined with '&', so the model url is expected to already carry a query
        // string.
        if (mainInfoModel.schemeRedPakage && canShowRedPackage()){
            url = url + "&app=1";
        }
        if ("com.shihui.ai".equals("com.duhui.youhui")) {
            url = url + "&pkg=dh"; //渠道包标识
        }
        AppLog.info("whmUrlstr","mUrlstr:"+url);
        webView.loadUrl(url);

        closeAllView = (TextView) findViewById(R.id.img_closeAll);
        // Close-all reloads the starting url. It clears history 1000 ms later, once the reload has
        // begun, so back then leaves the activity instead of walking through earlier pages.
        closeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllView.setVisibility(View.GONE);
                webView.loadUrl(url);
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 1000);
            }
        });

        (findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same logic as onKeyDown. After going back, the close-all button is hidden once
                // no further back entry remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (!webView.canGoBack()) {
                        closeAllView.setVisibility(View.GONE);
                    }
                } else {
                    finish();
                }
            }
        });

        initWebView();

        shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users share directly. Logged-out users who could earn a share reward
                // see the login popup first, and everyone else shares directly.
                if (ConfigStore.getString("user_id", "").length() > 0){
                    share();
                } else {
                    if (mainInfoModel.shareRedPakage && canShowRedPackage()){
                        showLoginPopup();
                    } else {
                        share();
                    }
                }

            }
        });
    }

    /**
     * Builds the share text and link from the model and hands them to ShareManager. If a reward is
     * possible, the content gets a prefix and share(true) is used.
     */
    private void share(){
        if (mainInfoModel != null){
            String content;
            if (TextUtils.isEmpty(mainInfoModel.time)){
                content = mainInfoModel.text;
            } else {
                content = mainInfoModel.text + " | " + mainInfoModel.time + " - " + mainInfoModel.platform;
            }
            String shareContent = "我在「" + getString(R.string.app_name) + "」看到的好物排行，你也来瞅瞅。";
            if (mainInfoModel.shareRedPakage && canShowRedPackage()){
                content = "内有现金红包！" + content;
            }
            String shareLink = url;
            // The user_id is appended as accid only when logged in and a reward is possible, for
            // example url + "&accid=" + the stored user_id.
            if (ConfigStore.getString("user_id", "").length() > 0 && mainInfoModel.shareRedPakage && canShowRedPackage()){
                shareLink = url + "&accid=" + ConfigStore.getString("user_id", "");
            }
            shareHelper.setShareMode(1);
            shareHelper.setShareInfo(shareLink, content, shareContent, CouponUtils.ensureHttpPrefix(mainInfoModel.img));
            // Only records success here; the reward itself is claimed later in onResume.
            shareHelper.setDoneCallback(new ShareManager.ShareDoneCallback() {
                @Override
                public void onDone() {
                    AppLog.info("whFFF","shareSuccess");
                    shareSuccess = true;
                    MobclickAgent.onEvent(RankingsProductDetailActivity.this, "card_sharedone", "list");
                }
            });

            if (mainInfoModel.shareRedPakage && canShowRedPackage()){
                shareHelper.share(true);
            } else {
                shareHelper.share();
            }
        }

    }

    private void initToolbar() {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_tv);
        // initViews appends to url after this call, so this must run first.
        url = mainInfoModel.url;
        toolbarTitle.setText("识惠排行");
    }

    /**
     * isShow false always hides the icon. true shows it only when share rewards are on and some
     * reward is still open.
     */
    public void setRedPackageVisible(boolean isShow) {
        if (mainInfoModel.shareRedPakage && canShowRedPackage() && isShow) {
            redPackageView.setVisibility(View.VISIBLE);
        } else {
            redPackageView.setVisibility(View.GONE);
        }
    }


    private void initWebView(){
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        webView.setInitialScale(100);

        // JavaScript must stay enabled for the page to reach startFunctionRank through this bridge
        // name.
        webView.addJavascriptInterface(this, "TorvovexHelperCouponsDetail");
        webView.setWebViewClient(new RankPageClient(this));
        webView.setWebChromeClient(new RankProgressClient());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 69 matches the request started by the popup's login button. A returning logged-in user
        // gets the same share-count check and log upload that onCreate does.
        if (requestCode == 69) {
            if (ConfigStore.getString("user_id", "").length() > 0){
                ApiHelper.checkShareCount();
                reportCouponLog();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before super.onDestroy, and the WebView is cleared and destroyed
        // afterwards.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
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
        // Back is always consumed. It steps back in the page history when possible and otherwise
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (!webView.canGoBack()) {
                    closeAllView.setVisibility(View.GONE);
                }
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drives the progress bar. At 100 it hides the bar and, once per install, asks for the
     * new-user reward.
     */
    private class RankProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                //新手弹窗---------
                if (!ConfigStore.getBoolean(RANK_DETAIL_ENTERED_KEY, false) && !newUserPopupShown){
                    newUserPopupShown = true;
                    ApiHelper.requestEventRedEnvelope(1, 1010, "查看识惠排行\n获得1个新人红包", new ApiHelper.ResultCallback() {
                        @Override
                        public void onResult(int code) {
                            if (code == 200){
                                ConfigStore.put(RANK_DETAIL_ENTERED_KEY, true);
                            }
                        }

                        @Override
                        public void onResult(String message) {

                        }
                    }, "查看识惠排行,获得1个新人红包", true);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    private class RankPageClient extends WebViewClient {

        RankingsProductDetailActivity activity;

        public RankPageClient(RankingsProductDetailActivity activity){
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
            // Only http-prefixed URLs are loaded, and they show the close-all button. Because true
            // is always returned, any other scheme is dropped without loading.
            if (!TextUtils.isEmpty(newUrl) && (newUrl.startsWith("http") || newUrl.startsWith("https"))) {
                closeAllView.setVisibility(View.VISIBLE);
                view.loadUrl(newUrl);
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
            // Hides the bar on errors, because progress may never reach 100 to hide it.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Called from the WebView's JavaScript thread, so the work is posted to the UI thread. Calls
     * are ignored when the current page's host differs from url's.
     */
    @JavascriptInterface
    public void startFunctionRank(final String json){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null || !ApiHelper.isSameHost(webView.getUrl(), url)) {
                    return;
                }
                try {
                    AppLog.info("wh###Item","str:"+json);
                    MobclickAgent.onEvent(RankingsProductDetailActivity.this, "goodscard_view", "top");
                    // Malformed JSON throws, is caught below, and opens nothing. Missing keys
                    // become empty strings through optString.
                    JSONObject data = new JSONObject(json);

                    MainInfoStreamModel model = new MainInfoStreamModel();
                    model.id = data.optString("id");
                    model.last_price = data.optString("last_price");
                    model.title = data.optString("title");
                    model.pic = data.optString("pic");
                    model.h5 = data.optString("h5");
                    model.plat = data.optString("plat");
                    model.href = data.optString("href");
                    model.text = data.optString("text");
                    model.type = "simple";
                    // Only app == 1 copies the parent's red-packet flags. Otherwise the new model
                    // keeps its default flags, while pageNum and area are always inherited.
                    int isSchem = data.optInt("app");

                    model.pageNum = mainInfoModel.pageNum;
                    model.area = mainInfoModel.area;
                    if(isSchem == 1){
                        model.schemeRedPakage = mainInfoModel.schemeRedPakage;
                        model.shareRedPakage = mainInfoModel.shareRedPakage;
                    }

                    // The Gson output is used only for the log line; the model itself travels as a
                    // Serializable extra.
                    Gson gson = new Gson();
                    String info = gson.toJson(model);
                    AppLog.info("whmainInfoStreamModel","信息："+info);

                    Intent intent = new Intent(RankingsProductDetailActivity.this, SingleProductDetailActivity.class);
                    intent.putExtra("MainInfoStreamModel", model);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Full-screen login prompt. Closing it still shares, without a reward. The login button opens
     * PhoneLoginActivity with request code 69.
     */
    public void showLoginPopup() {
        View popupView = LayoutInflater.from(RankingsProductDetailActivity.this).inflate(R.layout.inmediatec_login, null, false);
        sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setOutsideTouchable(false);
        sharePopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        popupView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharePopup!=null){
                    sharePopup.dismiss();
                    sharePopup=null;
                }

                share();
            }
        });
        popupView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharePopup!=null){
                    sharePopup.dismiss();
                    sharePopup=null;
                }

                Intent intent = new Intent(RankingsProductDetailActivity.this, PhoneLoginActivity.class);
                startActivityForResult(intent, 69);
            }
        });
    }

    /**
     * Logged in: returns true unless every enabled reward is already held. For example, if scheme
     * is on, share is off and hasRedPacket(8, …, 805) is true, both parts of the AND are true, so
     * the result is false. Logged out: returns true when either reward flag is set.
     */
    private boolean canShowRedPackage(){
        boolean result;
        if (ConfigStore.getString("user_id", "").length() > 0){
            // hidden once every enabled red packet task has been completed
            result = !((!mainInfoModel.schemeRedPakage || ApiHelper.hasRedPacket(8, mainInfoModel.pageNum, mainInfoModel.area, 805)) &&
                    (!mainInfoModel.shareRedPakage || ApiHelper.hasRedPacket(7, mainInfoModel.pageNum, mainInfoModel.area, 706)));
        } else {
            result = mainInfoModel.shareRedPakage || mainInfoModel.schemeRedPakage;
        }

        return result;
    }
}
