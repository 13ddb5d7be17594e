/*
 * Shows one coupon's detail page in a WebView, with native controls around it: a price-drop
 * subscription toggle, a button that opens the item in the Taobao or JD app, and a share button.
 * The page is built from the CouponModel in the launch intent. The page script calls back into the
 * activity through the JavaScript bridge set up in initWebView, and the activity calls into the
 * page with loadUrl("javascript:..."). goToShop and the share callback set flags that onResume
 * reads to request red envelope rewards, chosen by formType. Login goes through PhoneLoginActivity
 * with request code 69, and its result re-runs the logged-in setup.
 */
package com.torvovex.helper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.CouponUtils;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponLogParams;
import com.torvovex.helper.network.http.DuHuiSynTicketParams;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.network.http.GetSubPriceStateParams;
import com.torvovex.helper.network.http.GetSubPriceStateResponse;
import com.torvovex.helper.network.http.SubPriceNotiParams;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.ViewUtils;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.AppLog;

import org.xutils.x;

/**
 * Reads its input from intent extras under the KEY_ constants. A user counts as logged in wherever
 * a non-empty "user_id" is stored in ConfigStore, and almost every branch below checks for that.
 */
public class CouponsDetailActivity extends BaseActivity {
    /**
     * Keys for the launch extras read in onCreate. When KEY_FROM is true, loadCouponPage rebuilds
     * the page URL from the model. KEY_FORM_TYPE selects the reward code set used in onResume and
     * shouldShowRedPacket.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_COUPON_MODEL = "CouponModel";
    public static final String KEY_FROM = "from";
    public static final String KEY_FORM_TYPE = "form_type";
    /**
     * Login prompt created by showLoginPopup. Both popup buttons and onDestroy dismiss it and set
     * it back to null.
     */
    PopupWindow popupWindow;
    private Toolbar toolbar;
    private TextView toolbarTv;
    private String title;
    private CouponModel couponModel;
    private WebView webView;
    private ImageView btn_subscribe;
    /**
     * The URL actually loaded into the WebView. setBtStatus and goToShop test it for "type=jd" to
     * choose between JD and Taobao. While it is still empty, they take the Taobao branch.
     */
    private String url = "";
    private RelativeLayout goToTaobaoLayout;
    private ProgressBar progressBar;
    private TextView go_to_taobao_text;
    /**
     * Preference key that is set to true once the new-user reward for viewing a detail page
     * returns 200. After that, DetailChromeClient never requests that reward again, even in later
     * launches.
     */
    public static final String KEY_HAVE_ENTER_COUPON_BUY_DETAIL = "have_enter_coupon_buy_detail";
    private ImageView img_share;
    private ShareManager shareHelper;

    private LinearLayout emptyView;
    private LinearLayout netErrorView;
    private ImageView emptyImage;
    private ImageView netErrorImage;
    private TextView emptyText;
    private TextView netErrorText;
    //通过登录进入订阅时，此值由false变为true
    private boolean enteredFromLogin = false;
    /**
     * 是否已经订阅降价
     */
    private boolean isSubscribed = false;
    /**
     * 是否已经查询过订阅状态
     */
    private boolean hasSubscribeState = false;
    /**
     * 跳转到详情的标识
     */
    private boolean fromFlag = false;
    /**
     * Reward badge image. updateRedPackageView and loadCouponPage toggle it.
     */
    private ImageView redPackageImage;
    /**
     * 是否跳转到了淘宝/京东的链接
     */
    private boolean isShowTaobaoUrl = false;

    /**
     * 是否分享成功
     */
    private boolean showShareSuccess = false;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. onResume uses it to delay the reward check.
     */
    private Handler handler = new Handler();

    /**
     * Values 1, 2 and 3 select different reward code sets. Any other value, including the default
     * 0, requests no reward in onResume. For a logged-in user it also makes shouldShowRedPacket
     * return false.
     */
    private int formType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title and couponModel must be read before initViews, because initViews sets the toolbar
        // text and loads the page from the model.
        title = getIntent().getStringExtra(KEY_TITLE);
        couponModel = getIntent().getParcelableExtra(KEY_COUPON_MODEL);

        setContentView(R.layout.activity_couponsdetail);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        // Both values must be set before initViews, because loadCouponPage reads fromFlag and
        // shouldShowRedPacket reads formType.
        fromFlag = getIntent().getBooleanExtra(KEY_FROM, false);
        formType = getIntent().getIntExtra(KEY_FORM_TYPE, 0);
        initViews();
        // Only for a logged-in user: fetch the subscription state (without toggling it), check the
        // share count, and upload a view record for this coupon.
        if (ConfigStore.getString("user_id", "").length() > 0) {
            querySubscribeState(false);
            ApiHelper.checkShareCount();
            logCouponClick();
        }

        if ("com.shihui.ai".equals("com.partner.coupon") && AppConfig.isReleaseBuild()) {
            findViewById(R.id.rl_share).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigStore.getString("user_id", "").length() > 0) {
            // Runs 200 ms after resume, on the main thread. Each reward flag is cleared before its
            // request is sent, so a later resume does not ask for the same reward twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (couponModel != null) {

                        AppLog.info("whHHH", "schemeRedPakage:" + couponModel.schemeRedPakage + ",shareRedPakage:" + couponModel.shareRedPakage + "," + "isShowTaobaoUrl:" + isShowTaobaoUrl + ",showShareSuccess:" + showShareSuccess + ",fromType:" + formType);

                        // goToShop sets isShowTaobaoUrl, so this branch runs on the first resume
                        // after the user was sent to the shop app. It runs only if the coupon
                        // carries the schemeRedPakage reward.
                        if (couponModel.schemeRedPakage && isShowTaobaoUrl) {
                            isShowTaobaoUrl = false;
                            if (formType == 1) {
                                // formType 1 uses code 804 and passes 1 as the count to
                                // resetRedPacketState. formType 2 uses 801 with
                                // couponModel.redNum. These are the same tuples that
                                // shouldShowRedPacket passes to hasRedPacket.
                                ApiHelper.requestEventRedEnvelope(8, 804, 804,
                                        "浏览有效\n获得1个现金红包", "", couponModel.pageNum, new ApiHelper.ResultCallback() {
                                            @Override
                                            public void onResult(int statusCode) {
                                                if (statusCode == 200) {
                                                    ApiHelper.resetRedPacketState(8, couponModel.pageNum, 1, 804);
                                                    // On a 200 result, tells the page script through its
                                                    // callback_fun function that the browse reward was
                                                    // granted.
                                                    webView.loadUrl("javascript:callback_fun()");
                                                }
                                            }

                                            @Override
                                            public void onResult(String message) {

                                            }
                                        }, "浏览有效，获得1个现金红包", couponModel.redNum);
                            }
                            if (formType == 2) {
                                ApiHelper.requestEventRedEnvelope(8, 801, 801,
                                        "浏览有效\n获得1个现金红包", "", couponModel.pageNum, new ApiHelper.ResultCallback() {
                                            @Override
                                            public void onResult(int statusCode) {
                                                if (statusCode == 200) {
                                                    ApiHelper.resetRedPacketState(8, couponModel.pageNum, couponModel.redNum, 801);
                                                    webView.loadUrl("javascript:callback_fun()");
                                                }
                                            }

                                            @Override
                                            public void onResult(String message) {

                                            }
                                        }, "浏览有效，获得1个现金红包", couponModel.redNum);
                            }
                            if (formType == 3) {
                                // For formType 3, a 200 result hides the reward badge instead of
                                // calling the page script. This call also passes an extra true
                                // argument.
                                ApiHelper.requestEventRedEnvelope(8, 805, 805, "浏览有效\n获得1个现金红包", "", couponModel.pageNum, new ApiHelper.ResultCallback() {
                                    @Override
                                    public void onResult(int statusCode) {
                                        if (statusCode == 200) {
                                            updateRedPackageView(false);
                                            ApiHelper.resetRedPacketState(8, couponModel.pageNum, couponModel.redNum, 805);
                                        }
                                    }

                                    @Override
                                    public void onResult(String message) {

                                    }
                                }, "浏览有效，获得1个现金红包", true, couponModel.redNum);
                            }
                        }
                        // showShareSuccess is set only by the ShareManager done callback
                        // registered in share(). The share reward is therefore requested on the
                        // resume that follows a completed share.
                        if (couponModel.shareRedPakage && showShareSuccess) {
                            showShareSuccess = false;
                            if (formType == 1) {
                                ApiHelper.requestEventRedEnvelope(7, 705, 705, "分享成功\n获得1个现金红包", "", couponModel.pageNum, new ApiHelper.ResultCallback() {
                                    @Override
                                    public void onResult(int statusCode) {
                                        if (statusCode == 200) {
                                            updateRedPackageView(false);
                                            ApiHelper.resetRedPacketState(7, couponModel.pageNum, 1, 705);
                                        }
                                    }

                                    @Override
                                    public void onResult(String message) {

                                    }
                                }, "分享成功，获得一个现金红包", couponModel.redNum);
                            } else if (formType == 2) {
                                // formType 3 has no share reward branch, which matches
                                // shouldShowRedPacket checking only the scheme reward for that
                                // type.
                                ApiHelper.requestEventRedEnvelope(7, 701, 701, "分享成功\n获得1个现金红包", "", couponModel.pageNum, new ApiHelper.ResultCallback() {
                                    @Override
                                    public void onResult(int statusCode) {
                                        if (statusCode == 200) {
                                            updateRedPackageView(false);
                                            ApiHelper.resetRedPacketState(7, couponModel.pageNum, couponModel.redNum, 701);
                                        }
                                    }

                                    @Override
                                    public void onResult(String message) {

                                    }
                                }, "分享成功，获得一个现金红包", couponModel.redNum);
                            }
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Looks up the views, wires the listeners, configures the WebView and starts the first page
     * load. webView and the error views must be assigned before loadCouponPage runs, because it
     * uses them directly.
     */
    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        emptyImage = (ImageView) findViewById(R.id.img_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyImage.setImageResource(R.drawable.no_network);
        emptyText.setText("哎呀，这东西被外星人带走了...");
        netErrorView = (LinearLayout) findViewById(R.id.net_error_view);
        netErrorImage = (ImageView) findViewById(R.id.img_net_error);
        netErrorText = (TextView) findViewById(R.id.tv_net_error);
        netErrorImage.setImageResource(R.drawable.no_loading_result);
        netErrorText.setText("呜呜呜……这个东东找不到了……");

        //去淘宝下单按钮,可以根据状态变化
        goToTaobaoLayout = (RelativeLayout) findViewById(R.id.go_to_taobao);
        go_to_taobao_text = (TextView) findViewById(R.id.go_to_taobao_tv);

        // Tapping the network-error text hides both error views and retries the whole page load.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                loadCouponPage();
            }
        });
        shareHelper = new ShareManager(this);
        toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        toolbarTv.setText(title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化进度条
        progressBar = (ProgressBar) findViewById(R.id.browser_pb);
        redPackageImage = (ImageView) findViewById(R.id.img_redpackage);
        webView = (WebView) findViewById(R.id.coupons_detail_webview);
        initWebView();
        loadCouponPage();

        img_share = (ImageView) findViewById(R.id.img_share);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信分享时，如果已经登陆，点击分享时要用当前登陆的账号，不是通过连接自动登陆
                if (ConfigStore.getString("user_id", "").length() > 0) {
                    share();
                } else {
                    // A logged-out user sharing a coupon whose share reward is still on offer is
                    // shown the login prompt (type 2). Closing the prompt shares anyway.
                    if (couponModel != null && couponModel.shareRedPakage && shouldShowRedPacket()) {
                        showLoginPopup(2);
                    } else {
                        share();
                    }
                }
            }
        });
        goToTaobaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label comes from setBtStatus. The two claim-coupon labels route to
                // startFunction, and every other label, including the initial one, routes to
                // startGoTaobao. Both paths end in the same login check and goToShop, but only
                // startGoTaobao records the place_order event.
                if (go_to_taobao_text.getText().equals("去淘宝领券") || go_to_taobao_text.getText().equals("去京东领券")) {
                    startFunction();
                } else {
                    startGoTaobao();
                }
            }
        });

        btn_subscribe = (ImageView) findViewById(R.id.btn_subscribe);
        btn_subscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the user is logged in and the state is known, the toggle is sent at once. If
                // the state is unknown, it is queried first with updateSubscribeState set to true,
                // and the toggle is sent when the answer arrives. A logged-out user is sent to
                // login with request code 69.
                if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    if (hasSubscribeState) {
                        if (isSubscribed) {
                            updateSubscription("del");
                        } else {
                            updateSubscription("add");
                        }
                    } else {
                        querySubscribeState(true);
                    }
                } else {
                    Intent intent = new Intent(CouponsDetailActivity.this, PhoneLoginActivity.class);
                    startActivityForResult(intent, 69);
                }
            }
        });
    }

    /**
     * Builds the share text from price history and sends it through ShareManager. If couponModel
     * is null, nothing happens except the analytics event.
     */
    private void share() {
        MobclickAgent.onEvent(this, "coupon_share");
        if (couponModel != null) {
            String msg;
            String contant = "";
            AppLog.debug("coupon share " + couponModel.last_price + " his: " + couponModel.history_price + " m: " + couponModel.m);
            // For example, last_price 59 with history_price 79 gives the historic-low wording.
            // Otherwise m equal to 3 or 1 picks the three-month or one-month wording, and any
            // other m gives the plain price text.
            if (couponModel.last_price < couponModel.history_price) {
                contant = " 想买！历史新低价！到手只要¥" + couponModel.last_price + "，你也来看看~";
            } else {
                if (couponModel.m == 3) {
                    contant = " 想买！近三月最低！到手只要¥" + this.couponModel.last_price + "，你也来看看~";
                } else if (couponModel.m == 1) {
                    contant = " 想买！近一月最低！到手只要¥" + couponModel.last_price + "，你也来看看~";
                } else {
                    contant = " 想买！到手只要¥" + couponModel.last_price + "，你也来看看~";
                }
            }
            // Prefixes "contains a cash red envelope" while a reward is still on offer, as judged
            // by shouldShowRedPacket.
            if (couponModel.shareRedPakage && shouldShowRedPacket()) {
                contant = "内有现金红包！" + contant;
            }
            msg = contant;
            String title = "我在「" + this.getString(R.string.app_name) + "」找到的【" + this.couponModel.getTitle() + "】，还有优惠券可以用。";
            String h5link = couponModel.h5;
            String shareurl = h5link;
            // 如果已经登陆，要附加当前的user_id
            if (ConfigStore.getString("user_id", "").length() > 0 && couponModel.shareRedPakage && shouldShowRedPacket()) {
                shareurl = h5link + "&accid=" + ConfigStore.getString("user_id", "");
            }
            String url = CouponUtils.ensureHttpPrefix(couponModel.getPic());
            shareHelper.setShareMode(1);
            shareHelper.setShareInfo(shareurl, msg, title, url);
            // The callback only sets the flag. The reward request itself is made later, in
            // onResume.
            shareHelper.setDoneCallback(new ShareManager.ShareDoneCallback() {
                @Override
                public void onDone() {
                    AppLog.info("whFFF", "shareSuccess");
                    showShareSuccess = true;
                }
            });
            // share(true) is used only while the share reward still applies. Otherwise the plain
            // share() overload is used.
            if (couponModel.shareRedPakage && shouldShowRedPacket()) {
                shareHelper.share(true);
            } else {
                shareHelper.share();
            }
        }
    }

    private void loadCouponPage() {
        if (couponModel != null) {
            // Rebuilds h5 by serialising the whole model to JSON, URL-encoding it into the data
            // parameter, and adding type=tb or type=jd from plat. plat 0 gives tb, 1 gives jd, and
            // any other value keeps the tb default. The result is written back into
            // couponModel.h5, so share() uses this URL too.
            if (fromFlag) {
                String plat = "tb";
                switch (couponModel.plat) {
                    case 0:
                        plat = "tb";
                        break;
                    case 1:
                        plat = "jd";
                        break;
                }
                couponModel.h5 = AppConfig.getDetailUrl() + "?data="
                        + NetWork.encodeUtf8(GsonUtils.getGson().toJson(couponModel)) + "&type=" + plat;
            }

            if (couponModel.h5 != null) {
                url = couponModel.h5;
                // "&app=1" is added only while the scheme reward is still on offer. With a null
                // h5, no load happens and the empty view is shown instead.
                if (couponModel.schemeRedPakage && shouldShowRedPacket()) {
                    url = couponModel.h5 + "&app=1";
                }
                webView.loadUrl(url);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            AppLog.debug("wh%%%1", "mUrlstr：" + couponModel.h5);
            // Called with true on every page load. At this point the badge and button icon reflect
            // the current reward state.
            updateRedPackageView(true);

        } else {
            // With no model, no page is loaded. The badge and button icon are cleared and the
            // empty view is shown.
            redPackageImage.setVisibility(View.GONE);
            go_to_taobao_text.setCompoundDrawables(null, null, null, null);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a non-null couponModel, which every caller checks first. With firstInit false (used
     * after a reward succeeds), the icon and badge are always hidden. With true, the button icon
     * depends only on the scheme reward, and the badge visibility is finally decided by the second
     * block, which accepts either reward.
     */
    public void updateRedPackageView(boolean firstInit) {
        //去领券
        if (couponModel.schemeRedPakage && shouldShowRedPacket() && firstInit) {
            //领券按钮相关设置
            Drawable nav_up = getResources().getDrawable(R.drawable.painted_egg_red_packets_stroke);
            nav_up.setBounds(0, 0, ViewUtils.dpToPx(19.0F), ViewUtils.dpToPx(19.0F));
            //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
            go_to_taobao_text.setCompoundDrawables(null, null, nav_up, null);
            redPackageImage.setVisibility(View.VISIBLE);
        } else {
            go_to_taobao_text.setCompoundDrawables(null, null, null, null);
            redPackageImage.setVisibility(View.GONE);
        }
        //分享红包
        if ((couponModel.shareRedPakage || couponModel.schemeRedPakage) && shouldShowRedPacket() && firstInit) {
            redPackageImage.setVisibility(View.VISIBLE);
        } else {
            redPackageImage.setVisibility(View.GONE);
        }
    }

    /**
     * The two branches apply the same settings. API 21+ adds only setMixedContentMode, which does
     * not exist on older versions.
     */
    private void initWebView() {
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);// 支持缩放
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebSettings webSettings1 = webView.getSettings();
            // Compatibility mode lets an HTTPS page load some insecure HTTP subresources, such as
            // images, instead of blocking all of them.
            webSettings1.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        } else {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);// 支持缩放
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
        webView.getSettings().setDomStorageEnabled(true);
        // Forces software rendering for this WebView only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 使用软件绘制
        webView.setInitialScale(100);
        webView.setWebViewClient(new CouponsDetailActivity.DetailWebViewClient(this));
        // Exposes this activity's @JavascriptInterface methods (setBtStatus, startGoTaobao,
        // startFunction, startFunctionRebate) to page script under this name. On API 17+, only
        // annotated methods can be called from JavaScript.
        webView.addJavascriptInterface(this, "TorvovexHelperCouponsDetail");
        webView.setWebChromeClient(new CouponsDetailActivity.DetailChromeClient(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 69 is the request code used by every login launch in this class. After a successful
        // login, it claims the new-user red packet and marks enteredFromLogin, so the state query
        // below subscribes automatically if the user is not yet subscribed.
        if (requestCode == 69) {
            if (ConfigStore.getString("user_id", "").length() > 0) {
                ApiHelper.fetchNewUserRedPacket(this);
                enteredFromLogin = true;
                querySubscribeState(false);
                ApiHelper.checkShareCount();
            }
        }
    }

    /**
     * Asks the service whether this item is subscribed. It returns silently when there is no model
     * or no itemid. With updateSubscribeState set to true, the toggle is applied once the answer
     * arrives.
     */
    private void querySubscribeState(final boolean updateSubscribeState) {
        // 首先查询订阅状态
        if (couponModel == null || TextUtils.isEmpty(couponModel.itemid)) {
            return;
        }
        GetSubPriceStateParams params = new GetSubPriceStateParams("http://api.shop-service.example/api.php");
        params.setAction("isSubcribe");
        params.id = couponModel.itemid;
        params.accid = ConfigStore.getString("user_id", "");
        params.jgRegId = JPushInterface.getRegistrationID(this);
        params.plat = couponModel.plat;
        params.setUid(DeviceIdHelper.getInstance(this).getUuid());
        x.http().post(params, new SimpleCallback<GetSubPriceStateResponse>() {

            @Override
            public void onSuccess(GetSubPriceStateResponse response) {
                handleSubscribeState(response);
            }

            public void handleSubscribeState(GetSubPriceStateResponse response) {
                // A null or failed response leaves hasSubscribeState false, so the next tap on the
                // button queries again instead of toggling.
                if (response != null && response.isSuccess()) {
                    hasSubscribeState = true;
                    if (response.isSuccess() && response.isSubcribe) {
                        isSubscribed = true;
                        btn_subscribe.setBackgroundResource(R.drawable.already_subscribe_price_bg);
                    } else {
                        isSubscribed = false;
                        btn_subscribe.setBackgroundResource(R.drawable.subscribe_price_bg);
                    }
                    if (updateSubscribeState) {
                        if (isSubscribed) {
                            updateSubscription("del");
                        } else {
                            updateSubscription("add");
                        }
                    }
                    // 登录后返回且尚未订阅时，自动订阅
                    if (enteredFromLogin && !isSubscribed) {
                        updateSubscription("add");
                    }
                }
            }
        });
    }

    /**
     * Sends "add" or "del" as params.type. On success, the handler flips the local isSubscribed
     * instead of reading any state from the response, so callers must pass the action that matches
     * the current state.
     */
    private void updateSubscription(final String updateSubCribeWithAction) {
        if (couponModel == null || TextUtils.isEmpty(couponModel.itemid)) {
            return;
        }
        MobclickAgent.onEvent(this, "coupon_like", "detail");

        SubPriceNotiParams params = new SubPriceNotiParams("http://api.shop-service.example/api.php");
        params.setAction("itemManage");
        params.id = couponModel.itemid;
        params.title = couponModel.getTitle();
        params.pic = couponModel.getPic();
        params.price = AccessFitUtils.formatFloat2String(couponModel.getPrice());
        params.type = updateSubCribeWithAction;
        params.accid = ConfigStore.getString("user_id", "");
        params.jgRegId = JPushInterface.getRegistrationID(this);
        params.longurl = couponModel.getLongurl();
        params.plat = couponModel.plat;
        params.setUid(DeviceIdHelper.getInstance(this).getUuid());
        x.http().post(params, new SimpleCallback<EncryptCommonResponse>() {

            @Override
            public void onSuccess(EncryptCommonResponse response) {
                handleSubscribeResult(response);
            }

            public void handleSubscribeResult(EncryptCommonResponse response) {
                AppLog.info("订阅降价" + new Gson().toJson(response));
                if (response != null) {
                    if (response.isSuccess()) {
                        if (isSubscribed) {
                            btn_subscribe.setBackgroundResource(R.drawable.subscribe_price_bg);
                            isSubscribed = false;
                        } else {
                            btn_subscribe.setBackgroundResource(R.drawable.already_subscribe_price_bg);
                            isSubscribed = true;
                        }
                    } else {
                        // The failure toast appears only when the item was not subscribed, that
                        // is, when an "add" failed. A failed "del" gives no message.
                        if (!isSubscribed) {
                            Toast.makeText(getApplicationContext(), "订阅失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppLog.info("订阅降价" + Log.getStackTraceString(ex));
                super.onError(ex, isOnCallback);
                // Uses the same rule as the failure branch above: only a failed add is reported to
                // the user.
                if (!isSubscribed) {
                    Toast.makeText(getApplicationContext(), "订阅失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uploads a record that the user opened this coupon, including its title, picture, coupon
     * amount, price, account and push registration id. It is called only from onCreate, and only
     * for a logged-in user.
     */
    private void logCouponClick() {
        if (couponModel == null) {
            return;
        }
        CouponLogParams request = new CouponLogParams(ApiHelper.COUPON_HISTORY_ADD_URL);
        request.type = 1;
        request.itemid = couponModel.itemid;
        request.name = couponModel.getTitle();
        request.image = couponModel.getPic();
        request.couponprice = AccessFitUtils.formatFloat2String(couponModel.getCouponcount());
        AppLog.debug("wh###", "优惠券价格:" + couponModel.getCouponcount());
        request.price = AccessFitUtils.formatFloat2String(couponModel.getPrice());
        request.accid = ConfigStore.getString("user_id", "");
        request.phoneid = JPushInterface.getRegistrationID(this);
        request.longurl = couponModel.getLongurl();
        ApiHelper.uploadCouponLog(request);
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup before the activity's window goes away. The WebView is then cleared,
        // destroyed and set to null.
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
        webView = null;
    }

    /**
     * The constructor ignores its argument. Progress drives the bar. When a load reaches 100, the
     * bar is hidden and, at most once per activity, the new-user viewing reward is requested
     * unless it was already granted before.
     */
    private class DetailChromeClient extends WebChromeClient {
        public DetailChromeClient(CouponsDetailActivity ob) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                //查看商品详情，获得1个新人红包
                if (!ConfigStore.getBoolean(KEY_HAVE_ENTER_COUPON_BUY_DETAIL, false) && !hasShownNewUserTip) {
                    hasShownNewUserTip = true;
                    ApiHelper.requestEventRedEnvelope(1, 1002,
                            "查看商品情报\n获得1个新人红包",
                            new ApiHelper.ResultCallback() {
                                @Override
                                public void onResult(int statusCode) {
                                    // The granted flag is persisted only on 200. After a failure,
                                    // a later activity instance requests the reward again.
                                    if (statusCode == 200) {
                                        ConfigStore.put(KEY_HAVE_ENTER_COUPON_BUY_DETAIL, true);
                                    }
                                }

                                @Override
                                public void onResult(String message) {

                                }
                            },
                            "查看商品情报，获得1个新人红包", true);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Prevents repeated requests, because every page load, including retries, reaches progress 100
     * again.
     */
    boolean hasShownNewUserTip = false;

    /**
     * Keeps the activity only to check network availability in onReceivedError.
     */
    private class DetailWebViewClient extends WebViewClient {

        CouponsDetailActivity activity = null;

        public DetailWebViewClient(CouponsDetailActivity ob) {
            activity = ob;
        }

        /**
         * Returning true stops the WebView from loading any link the user follows, and nothing
         * else is done with it. The page reaches native code only through the JavaScript bridge.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拦截页面内跳转
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView view, String url) {
            // Calls the page's callback_status function after every finished load. The native
            // buttons hidden in onPageStarted reappear only when setBtStatus is called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.info("wh%%%1", "onPageFinished");
                    webView.loadUrl("javascript:callback_status()");
                }
            });

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hides the subscribe and shop buttons at the start of every load, so stale buttons
            // never show over a new page.
            btn_subscribe.setVisibility(View.GONE);
            goToTaobaoLayout.setVisibility(View.GONE);
        }

        /**
         * This overload is called only on API 23+, and for failed subresources as well as the main
         * page. The network-error view is shown only when there is no connection. Otherwise, just
         * the bar and buttons are hidden.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            btn_subscribe.setVisibility(View.GONE);
            goToTaobaoLayout.setVisibility(View.GONE);
            if (!NetTools.isNetworkAvailable(this.activity)) {
                emptyView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Called by page script on the WebView's bridge thread, so view changes are posted to the UI
     * thread. Status "0" gives the place-order label, and anything else, including null, gives the
     * claim-coupon label. For example, "0" with a URL containing "type=jd" gives the JD order
     * label.
     */
    @JavascriptInterface
    public void setBtStatus(final String status) {
        AppLog.debug("setBtStatus " + status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(status) && status.equals("0")) {
                    if (!url.contains("type=jd")) {
                        go_to_taobao_text.setText("去淘宝下单");
                    } else {
                        go_to_taobao_text.setText("去京东下单");
                    }
                } else {
                    if (!url.contains("type=jd")) {
                        go_to_taobao_text.setText("去淘宝领券");
                    } else {
                        go_to_taobao_text.setText("去京东领券");
                    }
                }
                // 如果错误页面正在展示，则隐藏原生的订阅和"去淘宝"按钮
                if (emptyView.isShown() || netErrorView.isShown()) {
                    btn_subscribe.setVisibility(View.GONE);
                    goToTaobaoLayout.setVisibility(View.GONE);
                } else {
                    btn_subscribe.setVisibility(View.VISIBLE);
                    goToTaobaoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void startGoTaobao() {
        AppLog.debug("startGoTaobao");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(CouponsDetailActivity.this, "place_order", "detail");
                if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    goToShop();
                } else {
                    if (couponModel.schemeRedPakage && shouldShowRedPacket()) {
                        showLoginPopup(1);
                    } else {
                        goToShop();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void startFunction() {
        AppLog.debug("startFunction");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    goToShop();
                } else {
                    if (couponModel.schemeRedPakage && shouldShowRedPacket()) {
                        showLoginPopup(1);
                    } else {
                        goToShop();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void startFunctionRebate() {
        AppLog.debug("startFunctionRebate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Full-screen prompt over the decor view. type 1 continues to the shop and type 2 continues to
     * sharing. The close button performs the original action without logging in. The other button
     * opens login for either type, and after login only onActivityResult's setup runs, not the
     * original action.
     */
    public void showLoginPopup(final int type) {
        View loginview = LayoutInflater.from(CouponsDetailActivity.this).inflate(R.layout.inmediatec_login, null, false);
        popupWindow = new PopupWindow(loginview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        loginview.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                if (type == 1) {//链接点击跳转
                    CouponsDetailActivity.this.goToShop();
                } else if (type == 2) {
                    CouponsDetailActivity.this.share();
                }
            }
        });
        loginview.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                if (type == 1) {//链接点击跳转
                    Intent intent = new Intent(CouponsDetailActivity.this, PhoneLoginActivity.class);
                    startActivityForResult(intent, 69);
                } else if (type == 2) {
                    Intent intent = new Intent(CouponsDetailActivity.this, PhoneLoginActivity.class);
                    startActivityForResult(intent, 69);
                }
            }
        });
    }

    /**
     * Opens the item's long URL if the model has one. Otherwise it builds the item page URL from
     * itemid, choosing JD when the loaded URL contains "type=jd". Setting isShowTaobaoUrl lets the
     * next onResume request the browse reward.
     */
    public void goToShop() {
        AppLog.info("whFFF", "toTaobao OR jd App");
        if (couponModel != null) {
            if (TextUtils.isEmpty(couponModel.getLongurl())) {
                if (!url.contains("type=jd")) {
                    JdOpener.openTaobao(this, "https://item.taobao.com/item.htm?id=" + couponModel.itemid);
                    syncTicket();
                } else {
                    JdOpener.openJd(this, "https://item.jd.com/" + couponModel.itemid + ".html");
                    syncTicket();
                }

            } else {
                if (!url.contains("type=jd")) {
                    JdOpener.openTaobao(this, couponModel.getLongurl());
                } else {
                    JdOpener.openJd(this, couponModel.getLongurl());
                }
                syncTicket();
            }
            isShowTaobaoUrl = true;

        }

    }

    /**
     * 向合作APP同步券的状态
     */
    public void syncTicket() {
        if ("com.shihui.ai".equals("com.partner.coupon")) {
            AppLog.debug("updateTicket");
            DuHuiSynTicketParams params = new DuHuiSynTicketParams("http://rebate.partner-app.example/index.php/api/br/index/index");
            params.accid = ConfigStore.getString("user_id", "");
            params.phoneid = DeviceIdHelper.getInstance(this).getUuid();
            params.nid = couponModel.nid;
            x.http().post(params, syncCallback);
        }
    }

    /**
     * For a logged-out user, it returns true whenever either reward flag is set, so the prompts
     * invite login. For a logged-in user, it returns true only if a flagged reward's (event,
     * pageNum, count, code) tuple is not yet held according to hasRedPacket. For example, formType
     * 2 with only shareRedPakage set returns true until hasRedPacket(7, pageNum, redNum, 701)
     * becomes true.
     */
    private boolean shouldShowRedPacket() {
        if (couponModel != null) {
            if (ConfigStore.getString("user_id", "").length() > 0) { //账号已登录

                if (formType == 1) {
                    if (couponModel.schemeRedPakage &&
                            !ApiHelper.hasRedPacket(8, couponModel.pageNum, 1, 804)) {
                        return true;
                    }
                    if (couponModel.shareRedPakage &&
                            !ApiHelper.hasRedPacket(7, couponModel.pageNum, 1, 705)) {
                        return true;
                    }
                } else if (formType == 2) {
                    if (couponModel.schemeRedPakage &&
                            !ApiHelper.hasRedPacket(8, couponModel.pageNum, couponModel.redNum, 801)) {
                        return true;
                    }
                    if (couponModel.shareRedPakage &&
                            !ApiHelper.hasRedPacket(7, couponModel.pageNum, couponModel.redNum, 701)) {
                        return true;
                    }
                } else if (formType == 3) {
                    if (couponModel.schemeRedPakage &&
                            !ApiHelper.hasRedPacket(8, couponModel.pageNum, couponModel.redNum, 805)) {
                        return true;
                    }
                }
            } else {
                if (couponModel.shareRedPakage || couponModel.schemeRedPakage) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A single callback instance shared by every syncTicket request. It only logs the outcome and
     * never changes any activity state.
     */
    private org.xutils.common.Callback.CommonCallback<CommonCodeResponse> syncCallback = new SimpleCallback<CommonCodeResponse>() {

        @Override
        public void onSuccess(CommonCodeResponse response) {
            handleSyncResult(response);
        }

        public void handleSyncResult(CommonCodeResponse response) {
            if (response.getCode() == 200) {
                AppLog.debug("合作APP 同步成功");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            AppLog.debug("合作APP 失败" + Log.getStackTraceString(ex));
        }
    };
}
