/*
 * Shows a shopping-list article in a WebView and runs its toolbar: back and close-all navigation,
 * sharing, and collecting the article. onCreate copies the article model from the launching
 * intent, then initViews loads the page and hooks up the listeners. Two reward flags from the
 * model, plus the login state (a non-empty "user_id" in ConfigStore), decide whether the
 * red-packet icon shows, which query parameters go on the URLs, and whether onResume sends a
 * share-reward request after the share callback has set shareSucceeded. The page calls back into
 * startFunction through a JavaScript bridge to open product detail screens. Collect status is read
 * and toggled by three POST requests, and each of their callbacks re-enables the collect button.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.data.BuyArticleItemModel;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.ArticleStatusResponse;
import com.torvovex.helper.network.http.BuyArticleLogParms;
import com.torvovex.helper.network.http.CouponLogParams;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

@SuppressWarnings("All")
public class NecessaryBuyListDetailActivity extends BaseActivity {

    /**
     * Copied from the article model in onCreate. Together with shouldShowRedPackage it controls
     * the reward icon, the share title prefix and the accid parameter on the share link.
     */
    public boolean shareRedPackage = false;//分享是否领红包
    public boolean schemeRedPackage = false;//调用link是否领红包
    private long lastTimestamp = 0;
    /**
     * Meaningful only once hasCollectStatus is true. It is set by the status response and by the
     * collect and uncollect success callbacks.
     */
    private boolean isCollected = false;
    /**
     * Becomes true only after a successful status response. Until then, tapping collect fetches
     * the status again instead of toggling it.
     */
    private boolean hasCollectStatus = false;
    /**
     * Set on return from the login screen (request code 69). It makes the status handler collect
     * the article automatically if it is not yet collected, and nothing shown resets it.
     */
    private boolean justLoggedIn = false;
    /**
     * Set by the share done callback, and only when the user is logged in. onResume consumes it
     * and clears it before sending the reward request.
     */
    private boolean shareSucceeded = false;

    private TextView closeAllView;
    PopupWindow popupWindow;
    private ProgressBar progressBar;
    private ImageView shareButton;
    private ImageView collectButton;
    private WebView mWebViewdetail;
    private ShareManager h5Share;
    private ImageView redPackageView;//红包
    /**
     * pageNum and area stay 0 when no model arrives. They are forwarded to the reward requests,
     * the red-packet lookups and the detail screens opened from the page.
     */
    private int pageNum = 0;        //页数
    private int area = 0;        //位置

    private String title;
    private String articleUrl;
    private String backgroundImage;
    private String articleId;

    public static final String EXTRA_BUY_ARTICLE_MODEL = "buyArticleModel";
    BuyArticleModel article;
    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * ConfigStore flag meaning the new-user reward for viewing a detail page was granted. It is
     * written only after a 200 result, so a failed request lets a later page load try again.
     */
    public static final String KEY_HAVE_ENTER_DETAIL = "have_enter_necessary_buy_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra returns null when the extra is absent. In that case every copied
        // field keeps its default, including a null articleUrl.
        article = (BuyArticleModel) getIntent().getSerializableExtra(EXTRA_BUY_ARTICLE_MODEL);
        if (article != null) {
            articleUrl = article.url;
            title = article.name;
            articleId = article.id;
            backgroundImage = article.piclist;
            shareRedPackage = article.shareRedPakage;
            schemeRedPackage = article.schemeRedPakage;
            pageNum = article.page;
            area = article.area;
        }
        AppLog.info("wh###", "pageNum" + pageNum + ",area" + area);

        // The layout must be set before initViews looks up views by id.
        setContentView(R.layout.activity_necessarybuylistdetail);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        initViews();
        // Login is tested the same way everywhere here: the stored "user_id" string is non-empty.
        if (ConfigStore.getString("user_id", "").length() > 0) {
            fetchCollectStatus();
            ApiHelper.checkShareCount();
            logCouponClick();
        }

        if ("com.shihui.ai".equals("com.duhui.youhui") && AppConfig.isReleaseBuild()) {
            findViewById(R.id.rl_share).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 200 ms after resume, so the flag set by a share callback that completed while the
        // activity was paused can be read here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //分享成功后，用户登录的情况下可以调用分享领红包接口。
                if (shareRedPackage && shareSucceeded && ConfigStore.getString("user_id", "").length() > 0) {
                    //防止重复调用
                    shareSucceeded = false;
                    // On a 200 result the icon is hidden and ApiHelper's red-packet state is
                    // reset. This uses the same 7/706 codes that shouldShowRedPackage checks for
                    // the share reward; any other result leaves the icon as it is.
                    ApiHelper.requestEventRedEnvelope(7, 706, 706, "分享成功\n获得1个现金红包", "",
                            pageNum, new ApiHelper.ResultCallback() {
                                @Override
                                public void onResult(int i) {
                                    if (i == 200) {
                                        updateRedPackageVisibility(false);
                                        ApiHelper.resetRedPacketState(7, pageNum, area, 706);
                                    }
                                }

                                @Override
                                public void onResult(String s) {

                                }
                            }, "分享成功，获得1个现金红包", area);
                }
            }
        }, 200);

        //webview有红包网页如果是隐藏再显示的情况。刷新网页
        AppLog.info("whHHH", "schemeRedPakage：" + schemeRedPackage + ",getIsShow()：" + shouldShowRedPackage());
        // If the scheme reward is active but no longer applies, the page is asked to run its own
        // callback_fun through a javascript: URL instead of being reloaded.
        if (schemeRedPackage && !shouldShowRedPackage() && mWebViewdetail != null) {

            AppLog.info("whHHH", "刷新，不显示红包");
            String turnRed = "javascript:callback_fun()";
            mWebViewdetail.loadUrl(turnRed);
        }
    }

    //统计点击
    private void logCouponClick() {
        // Sent only from onCreate for a logged-in user. It logs this article as type 5 with empty
        // price fields.
        CouponLogParams logParms = new CouponLogParams(ApiHelper.COUPON_HISTORY_ADD_URL);
        logParms.type = 5;
        logParms.itemid = article.id;
        logParms.name = article.name;
        logParms.image = article.piclist;
        logParms.accid = ConfigStore.getString("user_id", "");
        logParms.phoneid = JPushInterface.getRegistrationID(this);
        logParms.price = "";
        logParms.couponprice = "";
        logParms.longurl = article.url;
        ApiHelper.uploadCouponLog(logParms);
    }

    //更新红包状态
    private void updateRedPackageVisibility(boolean isShow) {
        //判断是否为领红包状态
        //判断是否需要显示红包
        if (shareRedPackage && shouldShowRedPackage() && isShow) {
            // Passing false always hides the icon. Passing true shows it only when the share
            // reward is active and shouldShowRedPackage also holds.
            redPackageView.setVisibility(View.VISIBLE);
        } else {
            redPackageView.setVisibility(View.GONE);
        }
    }


    private boolean isArticlePage(String url) {
        // Compares hosts with articleUrl, which may already carry the appended app or pkg
        // parameters.
        return ApiHelper.isSameHost(url, articleUrl);
    }

    /**
     * Exposed to page scripts by initWebView under the name "TorvovexHelperArticleDetail". Bridge
     * calls arrive off the UI thread, so all the work is posted to it.
     */
    @JavascriptInterface
    public void startFunction(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignores calls unless the current page is on the article's host. Pages reached
                // through links therefore cannot open detail screens.
                if (mWebViewdetail == null || !isArticlePage(mWebViewdetail.getUrl())) {
                    return;
                }
                try {
                    AppLog.info("wh###", "str:" + str);
                    JSONObject mJSONObject = new JSONObject(str);
                    // A type of "coupon" opens CouponsDetailActivity. Any other value, including a
                    // missing type (optString gives ""), opens SingleProductDetailActivity.
                    if (mJSONObject.optString("type").equals("coupon")) {
                        MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this, "coupon_view", "list_in");
                        BuyArticleItemModel buyArticleItemModel = new BuyArticleItemModel();
                        // The id is nid with its first four characters dropped, e.g. a nid of
                        // "abcd42" gives "42". A nid shorter than four characters throws
                        // StringIndexOutOfBoundsException, which is caught below.
                        buyArticleItemModel.id = mJSONObject.optString("nid").substring(4, mJSONObject.optString("nid").length());
                        buyArticleItemModel.url = mJSONObject.optString("url");
                        buyArticleItemModel.pic = mJSONObject.optString("pic");
                        buyArticleItemModel.title = mJSONObject.optString("title");
                        buyArticleItemModel.price = mJSONObject.optString("price");
                        buyArticleItemModel.h5 = mJSONObject.optString("h5");
                        buyArticleItemModel.priceOld = mJSONObject.optString("oldprice");
                        buyArticleItemModel.app = mJSONObject.optInt("app");
                        Intent intent = new Intent(NecessaryBuyListDetailActivity.this, CouponsDetailActivity.class);
                        intent.putExtra("title", "商品情报");
                        CouponModel couponModel = ApiHelper.fromBuyArticle(buyArticleItemModel);
                        // The reward context is copied onto the coupon model only when the page
                        // marks the item app == 1.
                        if (buyArticleItemModel.app == 1) {
                            couponModel.redNum = area;
                            couponModel.pageNum = pageNum;
                            couponModel.shareRedPakage = shareRedPackage;
                            couponModel.schemeRedPakage = schemeRedPackage;
                        }
                        // The cast picks the Parcelable overload of putExtra.
                        intent.putExtra("CouponModel", (Parcelable) couponModel);
                        intent.putExtra("form_type", 3);
                        startActivity(intent);
                    } else {
                        MainInfoStreamModel mainInfoStreamModel = new MainInfoStreamModel();
                        mainInfoStreamModel.id = mJSONObject.optString("id");
                        mainInfoStreamModel.last_price = mJSONObject.optString("last_price");
                        mainInfoStreamModel.title = mJSONObject.optString("title");
                        mainInfoStreamModel.pic = mJSONObject.optString("pic");
                        mainInfoStreamModel.h5 = mJSONObject.optString("h5");
                        mainInfoStreamModel.plat = mJSONObject.optString("plat");
                        mainInfoStreamModel.href = mJSONObject.optString("href");
                        mainInfoStreamModel.text = mJSONObject.optString("text");
                        mainInfoStreamModel.type = mJSONObject.optString("type");
                        // Analytics events fire only for the three known card types; any other
                        // type is opened without an event.
                        if (!TextUtils.isEmpty(mainInfoStreamModel.type)) {
                            if (mainInfoStreamModel.type.equals("simple")) {
                                MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this,"goodscard_view", "list");
                            } else if (mainInfoStreamModel.type.equals("price_radio")) {
                                MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this,"paritycard_view", "list");
                            } else if (mainInfoStreamModel.type.equals("activity")) {
                                MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this,"salecard_view", "list");
                            }
                        }
                        int app = mJSONObject.optInt("app");
                        // pageNum and area are always forwarded, but the reward flags only when
                        // app == 1.
                        mainInfoStreamModel.pageNum = pageNum;
                        mainInfoStreamModel.area = area;
                        if (app == 1) {
                            mainInfoStreamModel.schemeRedPakage = schemeRedPackage;
                            mainInfoStreamModel.shareRedPakage = shareRedPackage;
                        }
                        AppLog.info("whmainInfoStreamModel", "信息：" + new Gson().toJson(mainInfoStreamModel));
                        Intent intent = new Intent(NecessaryBuyListDetailActivity.this, SingleProductDetailActivity.class);
                        intent.putExtra("MainInfoStreamModel", mainInfoStreamModel);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a nid shorter than four characters is only printed, and no
                    // screen is opened.
                    e.printStackTrace();
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through WebView history and hides close-all once no history is
        // left. With no history it finishes the activity. Other keys go to super, and back is
        // consumed by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewdetail.canGoBack()) {
            mWebViewdetail.goBack();
            if (!mWebViewdetail.canGoBack()) {
                closeAllView.setVisibility(View.GONE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Called once from onCreate. articleUrl is adjusted before the first load, so the close-all
     * reload, the host check and sharing all use the adjusted URL.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.browser_pb);
        h5Share = new ShareManager(this);
        mWebViewdetail = (WebView) findViewById(R.id.coupons_detail_webview);
        // shouldShowRedPackage is evaluated once here, at creation. If the login state changes
        // later, the loaded URL is not rebuilt.
        if (schemeRedPackage && shouldShowRedPackage()) {
            articleUrl = articleUrl + "&app=1";
        }
        if ("com.shihui.ai".equals("com.duhui.youhui")) {
            articleUrl = articleUrl + "&pkg=dh";
        }
        AppLog.info("wh###", "mUrlstr:" + articleUrl);
        mWebViewdetail.loadUrl(articleUrl);

        redPackageView = (ImageView) findViewById(R.id.img_redpackage);
        // true lets the icon appear when the reward conditions hold.
        updateRedPackageVisibility(true);

        closeAllView = (TextView) findViewById(R.id.img_closeAll);
        closeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the article URL, then clears history one second later so the clear comes
                // after the reload has started. Afterwards back finishes the activity instead of
                // returning to pages opened from links.
                closeAllView.setVisibility(View.GONE);
                mWebViewdetail.loadUrl(articleUrl);
                mWebViewdetail.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewdetail.clearHistory();
                    }
                }, 1000);

            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the hardware back key in onKeyDown.
                if (mWebViewdetail.canGoBack()) {
                    mWebViewdetail.goBack();
                    if (!mWebViewdetail.canGoBack()) {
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
            public void onClick(View v) {
                // Logged-in users share straight away. Logged-out users see the login popup first
                // only when a share reward is on offer; otherwise they share without it.
                if (ConfigStore.getString("user_id", "").length() > 0) {
                    shareArticle();
                } else {
                    //用户未登录，分享领红包的情况下，提示登录
                    if (shareRedPackage && shouldShowRedPackage()) {
                        showLoginPopup();
                        //分享不领红包
                    } else {
                        shareArticle();
                    }
                }
            }
        });

        collectButton = (ImageView) findViewById(R.id.img_collection);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigStore.getString("user_id", "").length() > 0) {
                    // When the status is still unknown, a tap fetches it instead of toggling. The
                    // user taps again once the icon reflects the result.
                    if (hasCollectStatus) {
                        if (isCollected) {
                            uncollectArticle();
                        } else {
                            MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this, "list_like");
                            collectArticle();
                        }
                    } else {
                        fetchCollectStatus();
                    }
                    // Disabled after any request. Both the success and error paths of every
                    // callback re-enable it, which blocks double submission.
                    collectButton.setClickable(false);
                } else {
                    // Request code 69 is matched in onActivityResult.
                    startActivityForResult(new Intent(NecessaryBuyListDetailActivity.this, PhoneLoginActivity.class), 69);
                }
            }
        });

    }

    //分享精品
    private void shareArticle() {
        MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this, "list_share");
        // A local copy, so the reward prefix is not added again to the field on repeated shares.
        String title = this.title;
        //分享内有现金红包
        if (shareRedPackage && shouldShowRedPackage()) {
            title = "内有现金红包！" + title;
        }
        String description = "我在「" + getString(R.string.app_name) + "」找到的必Buy清单，好心动。";
        String shareUrl = articleUrl;
        //还需要判断是否登录
        if (ConfigStore.getString("user_id", "").length() > 0 && shareRedPackage && shouldShowRedPackage()) {
            // The accid parameter is added only for a logged-in user with the share reward active.
            shareUrl = shareUrl + "&accid=" + ConfigStore.getString("user_id", "");
        }
        h5Share.setShareMode(1);
        h5Share.setShareInfo(shareUrl, title, description, backgroundImage);
        // The callback only records success. The reward request is sent from onResume, after the
        // share flow returns to this activity.
        h5Share.setDoneCallback(new ShareManager.ShareDoneCallback() {
            @Override
            public void onDone() {
                AppLog.info("whFFF", "shareSuccess");
                //登录情况下，分享成功需要调用接口
                if (ConfigStore.getString("user_id", "").length() > 0) {
                    shareSucceeded = true;
                }
                MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this, "card_sharedone", "top");
            }
        });
        // share(true) is used when the share reward is active, and plain share() otherwise.
        if (shareRedPackage && shouldShowRedPackage()) {
            h5Share.share(true);
        } else {
            h5Share.share();
        }
    }

    private void initWebView() {

        WebSettings webSettings = mWebViewdetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // Starts at 100 percent scale, together with the wide viewport and overview mode set
        // above.
        mWebViewdetail.setInitialScale(100);
        // Every @JavascriptInterface method on this activity, here startFunction, becomes callable
        // by page scripts under this name.
        mWebViewdetail.addJavascriptInterface(this, "TorvovexHelperArticleDetail");
        mWebViewdetail.setWebViewClient(new DetailWebViewClient(this));
        mWebViewdetail.setWebChromeClient(new ProgressWebChromeClient(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when a user id exists after the login screen returns, so a cancelled login
        // changes nothing.
        if (requestCode == 69 && ConfigStore.getString("user_id", "").length() > 0) {
            ApiHelper.fetchNewUserRedPacket(this);
            // Makes the status response below collect the article automatically if it is not
            // collected yet.
            justLoggedIn = true;
            fetchCollectStatus();
            ApiHelper.checkShareCount();
        }
    }


    /**
     * Called from onCreate, from a collect tap while the status is unknown, and after login. The
     * reply goes to articleStatusCallback.
     */
    private void fetchCollectStatus() {
        BuyArticleLogParms parms = new BuyArticleLogParms("http://api.app.example/api.php");
        parms.setAction("buyArticleStatus");
        parms.tbttid = articleId;
        parms.accid = ConfigStore.getString("user_id", "");
        parms.jgRegId = JPushInterface.getRegistrationID(this);
        x.http().post(parms, articleStatusCallback);
    }

    private CommonCallback<ArticleStatusResponse> articleStatusCallback = new SimpleCallback<ArticleStatusResponse>() {
        @Override
        public void onSuccess(ArticleStatusResponse result) {
            handleStatusResponse(result);
        }

        public void handleStatusResponse(ArticleStatusResponse result) {
            // Re-enabled whether or not the response reports success.
            collectButton.setClickable(true);
            if (result.isSuccess()) {
                hasCollectStatus = true;
                // Boolean.parseBoolean yields true only for "true" in any case. Any other value,
                // including null, counts as not collected.
                isCollected = Boolean.parseBoolean(result.articleStatus);
                if (isCollected) {
                    collectButton.setImageResource(R.drawable.already_collect_selector);
                } else {
                    collectButton.setImageResource(R.drawable.collect_selector);
                }
                // Only after a fresh login: an article that is not yet collected is collected
                // without another tap.
                if (justLoggedIn && !isCollected) {
                    MobclickAgent.onEvent(NecessaryBuyListDetailActivity.this, "list_like");
                    collectArticle();
                }
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            collectButton.setClickable(true);
            super.onError(ex, isOnCallback);
        }
    };

    /**
     * Posts a buyArticleLog action with the device uuid and the article URL. collectCallback
     * updates the icon.
     */
    private void collectArticle() {
        BuyArticleLogParms parms = new BuyArticleLogParms("http://api.app.example/api.php");
        parms.setAction("buyArticleLog");
        parms.jgRegId = JPushInterface.getRegistrationID(this);
        parms.tbttid = articleId;
        parms.accid = ConfigStore.getString("user_id", "");
        parms.uuid = DeviceIdHelper.getInstance(this).getUuid();
        parms.jgRegId = JPushInterface.getRegistrationID(this);
        parms.url = article.url;
        x.http().post(parms, collectCallback);

    }

    private CommonCallback<EncryptCommonResponse> collectCallback = new SimpleCallback<EncryptCommonResponse>() {
        @Override
        public void onSuccess(EncryptCommonResponse result) {
            handleCollectResponse(result);
        }

        public void handleCollectResponse(EncryptCommonResponse result) {
            collectButton.setClickable(true);
            // A response that is not successful re-enables the button but changes no state and
            // shows no toast.
            if (result.isSuccess()) {
                isCollected = true;
                collectButton.setImageResource(R.drawable.already_collect_selector);
                Toast.makeText(getApplicationContext(), "文章收藏成功！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            collectButton.setClickable(true);
            Toast.makeText(getApplicationContext(), "文章收藏失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            super.onError(ex, isOnCallback);
        }
    };

    private void uncollectArticle() {
        BuyArticleLogParms parms = new BuyArticleLogParms("http://api.app.example/api.php");
        parms.setAction("buyArticleDel");
        parms.jgRegId = JPushInterface.getRegistrationID(this);
        parms.tbttid = articleId;
        parms.accid = ConfigStore.getString("user_id", "");
        parms.url = article.url;
        x.http().post(parms, uncollectCallback);
    }

    private CommonCallback<EncryptCommonResponse> uncollectCallback = new SimpleCallback<EncryptCommonResponse>() {
        @Override
        public void onSuccess(EncryptCommonResponse result) {
            handleUncollectResponse(result);
        }

        public void handleUncollectResponse(EncryptCommonResponse result) {
            collectButton.setClickable(true);
            if (result.isSuccess()) {
                isCollected = false;
                collectButton.setImageResource(R.drawable.collect_selector);
                Toast.makeText(getApplicationContext(), "文章取消收藏成功！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            collectButton.setClickable(true);
            Toast.makeText(getApplicationContext(), "文章取消收藏失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            super.onError(ex, isOnCallback);
        }
    };

    @Override
    public void onDestroy() {
        // The popup is dismissed before super.onDestroy so no window stays attached to a finishing
        // activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
        AlibcTradeSDK.destory();
        // The WebView is cleared and destroyed last. Nothing may touch it after this point.
        mWebViewdetail.clearCache(true);
        mWebViewdetail.clearHistory();
        mWebViewdetail.removeAllViews();
        mWebViewdetail.destroy();
    }

    /**
     * Drives the progress bar. When a load reaches 100 it hides the bar and may request the
     * one-time new-user reward.
     */
    private class ProgressWebChromeClient extends WebChromeClient {
        public ProgressWebChromeClient(NecessaryBuyListDetailActivity necessaryBuyListDetailActivity) {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
                // The in-memory flag stops repeat requests when 100 fires on later loads in this
                // activity. The ConfigStore key stops them across launches, but only after a 200
                // result.
                if (!ConfigStore.getBoolean(KEY_HAVE_ENTER_DETAIL, false) && !newUserDialogShown) {
                    newUserDialogShown = true;
                    ApiHelper.requestEventRedEnvelope(1, 1005, "查看必买清单\n获得1个新人红包",
                            new ApiHelper.ResultCallback() {
                                @Override
                                public void onResult(int i) {
                                    if (i == 200) {
                                        ConfigStore.put(KEY_HAVE_ENTER_DETAIL, true);
                                    }
                                }

                                @Override
                                public void onResult(String s) {

                                }
                            }, "查看必买清单,获得1个新人红包", true);
                }
            }
            super.onProgressChanged(view, progress);
        }
    }

    /**
     * Set before the reward request is sent, so a failed request is not retried until the activity
     * is created again.
     */
    boolean newUserDialogShown = false;

    private class DetailWebViewClient extends WebViewClient {
        NecessaryBuyListDetailActivity activity;

        public DetailWebViewClient(NecessaryBuyListDetailActivity necessaryBuyListDetailActivity) {
            activity = necessaryBuyListDetailActivity;
        }

        //链接在当前WebView中打开，不跳到浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returning true means the WebView never handles navigation itself. http(s)
            // links are loaded here and close-all is shown, while any other scheme is silently
            // dropped.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                closeAllView.setVisibility(View.VISIBLE);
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
            // Hides the bar on a load error, because progress may never reach 100 and hide it.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }


    //判断是否显示红包判断
    private boolean shouldShowRedPackage() {
        // For a logged-in user, the result is true if either reward is active and not yet recorded
        // by ApiHelper.hasRedPacket. For example, with the scheme reward on, the share reward off
        // and hasRedPacket(8, …, 805) true, the result is false. Logged-out users see it if either
        // flag is set.
        boolean isShow = true;
        AppLog.info("whgetIsShow", "schemeRedPakage:" + schemeRedPackage + ",shareRedPakage:" + shareRedPackage + ",pageNum:" + pageNum + ",area:" + area);
        //是否登录
        if (ConfigStore.getString("user_id", "").length() > 0) {
            //还有未领取的红包时显示
            isShow = (schemeRedPackage && !ApiHelper.hasRedPacket(8, pageNum, area, 805))
                    || (shareRedPackage && !ApiHelper.hasRedPacket(7, pageNum, area, 706));
        }
        else {
            //点击链接领红包和分享领红包，任意一个为true就显示，false才是不显示
            isShow = shareRedPackage || schemeRedPackage;
        }
        return isShow;
    }

    //显示登陆弹窗
    public void showLoginPopup() {

        // A full-screen popup that ignores outside touches. Close dismisses it and shares without
        // the reward, while the confirm button opens login with request code 69.
        View popview = LayoutInflater.from(this).inflate(R.layout.inmediatec_login, null, false);
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View img = popview.findViewById(R.id.img_close);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                shareArticle();
            }
        });
        View btn = popview.findViewById(R.id.btn_know);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                //进入登录页面
                startActivityForResult(new Intent(NecessaryBuyListDetailActivity.this, PhoneLoginActivity.class), 69);
            }
        });
    }
}
