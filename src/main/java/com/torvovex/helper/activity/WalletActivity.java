/*
 * Shows the wallet balances from the server, falling back to a per-user cached JSON copy, runs
 * withdrawals through an amount popup, and imports the user's orders from Taobao (platform id 1)
 * and JD (id 2). A run is marked by a start stamp in the per-user order file: isImporting and
 * getImportPercent read it, an 8-second tick and the minute broadcast turn it into progress, and
 * writing 0 ends the run. Taobao ids are scraped from a WebView order page through the local_obj
 * bridge, and JD ids arrive by callback. commitOrders posts them, checkOrders polls past 60
 * percent, and requestOrderCount tallies the results.
 */
package com.torvovex.helper.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.AuthHelper;
import com.common.cliplib.util.AuthStore;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.FontUtils;
import com.torvovex.helper.utils.GsonUtils;
import com.common.cliplib.util.NetWork;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.login.KeplerApiManager;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.data.AppUserModel;
import com.torvovex.helper.network.http.AppGetUserResponse;
import com.torvovex.helper.network.http.AppUserParams;
import com.torvovex.helper.network.http.AppWithdrawalsParams;
import com.torvovex.helper.network.http.CheckOrderParams;
import com.torvovex.helper.network.http.CheckOrderResponse;
import com.torvovex.helper.network.http.CommitAllOrderParams;
import com.torvovex.helper.network.http.CommitAllOrderResponse;
import com.torvovex.helper.network.http.CustomerRes;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.network.http.GetRebateOrderCountParams;
import com.torvovex.helper.network.http.GetRebateOrderCountRes;
import com.torvovex.helper.network.http.ManualImportResponse;
import com.torvovex.helper.network.http.UpLoderParams;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DensityUtils;
import com.torvovex.helper.utils.JdAutoImporter;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.OrderAutoImporter;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.TipPopupUtils;
import com.torvovex.helper.view.ConfirmDialog;
import com.torvovex.helper.view.ImportOrderDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.x;

/**
 * Implements View.OnClickListener itself: initViews registers most tappable views with this, and
 * onClick dispatches on view id. Platform ids are plain ints throughout, 1 for the Taobao side and
 * 2 for the JD side, and any other value falls through every platId branch.
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Per-user preference file for the cached wallet response; the user id is read when the
     * activity object is constructed, so the file name is fixed for the life of this instance.
     */
    public String walletFileName = ConfigStore.getString("user_id","")+"_user_wallet_file";
    /**
     * Static so the static isImporting can reach it; it is null until onCreate calls
     * initOrderFileName. Import stamps, committed-order lists and service times all live in this
     * per-user file.
     */
    public static String orderFileName;
    public String walletInfoKey = "user_wallet_info";
    /**
     * Prefix, followed by the user id, of the preference holding the first order id of the last
     * successful Taobao commit; showSource stops paging once a page contains that id. The JD key
     * below is written only when the commit came from an automatic import.
     */
    public static final String LAST_AUTO_IMPORT_TIME_PREFIX = "last_auto_import_time_";
    public static final String LAST_JD_AUTO_IMPORT_TIME_PREFIX = "last_jd_auto_import_time_";
    /**
     * Set when a commit fails while offline and the other platform has no commit in flight;
     * onCreate reads it to reopen the network-failure popup 500 ms after launch, and both buttons
     * of that popup clear it.
     */
    private static final String AUTO_IMPORT_FAIL_BY_NET_KEY = "auto_import_fail_by_net";
    public static final String IS_OPEN_WALLET_KEY = "is_open_wallet";
    public static final String DEFAULT_SERVICE_CODE = "WX_SERVICE_01";
    /**
     * Length of one import run, 15*60*1000 = 900000 ms; getImportPercent maps the time since the
     * start stamp onto 1..99 over this window and reports 100 after it.
     */
    public static final long AUTO_IMPORT_INTERVAL_MS = 15*60*1000L;
    /**
     * Preference strings that collect user ids, appended when an import starts with isRemember
     * true (the consent path); one key for each platform.
     */
    public static final String TAOBAO_AUTO_IMPORT_LIST_KEY = "open_auto_import_list";
    public static final String JD_AUTO_IMPORT_LIST_KEY = "jd_open_auto_import_list";
    /**
     * Order-file keys holding the JSON array of ids posted by the last successful commit;
     * checkOrders reads them back through loadImportedOrders.
     */
    public static final String TAOBAO_IMPORT_ORDERS_KEY = "order_import_orders";
    public static final String JD_IMPORT_ORDERS_KEY = "jd_order_import_orders";
    /**
     * Preference keys for running float totals of rebate and withdrawable money over finished
     * imports, one pair per platform; requestOrderCount adds each response's amounts to them.
     */
    public static final String IMPORT_FINISH_REBATE_MONEY_KEY = "import_finish_rebate_money";
    public static final String IMPORT_FINISH_WITHDRAW_MONEY_KEY = "import_finish_withdraw_money";
    public static final String IMPORT_FINISH_REBATE_JD_MONEY_KEY = "import_finish_rebate_jd_money";
    public static final String IMPORT_FINISH_WITHDRAW_JD_MONEY_KEY = "import_finish_withdraw_jd_money";
    public static final String IMPORT_FINISH_REBATE_LIST_KEY = "import_finish_rebate_list";
    public static final String IMPORT_FINISH_WITHDRAW_LIST_KEY = "import_finish_withdraw_list";
    public static final String IMPORT_FINISH_REBATE_JD_LIST_KEY = "import_finish_rebate_jd_list";
    public static final String IMPORT_FINISH_WITHDRAW_JD_LIST_KEY = "import_finish_withdraw_jd_list";
    /**
     * Request code for the rebate list screen opened from line_rebate; on return onActivityResult
     * clears a shown no-new-order text and, on RESULT_OK, starts a Taobao import.
     */
    public static int REQUEST_REBATE_LIST = 1115;
    /**
     * Order-file keys for each platform's import start time in epoch milliseconds; any nonzero
     * value means isImporting reports true for that platform.
     */
    public static final String TAOBAO_IMPORT_TIME_KEY = "order_import_time";
    public static final String JD_IMPORT_TIME_KEY = "jd_order_import_time";
    /**
     * Order-file keys for the server mtime saved after a commit that succeeded while both imported
     * counts for that platform were still zero.
     */
    public static final String TAOBAO_SERVICE_TIME_KEY = "order_service_time";
    public static final String JD_SERVICE_TIME_KEY = "jd_order_service_time";
    private TextView rebateMoneyView;
    private TextView actAmountView;
    private TextView waitWithdrawView;
    private TextView waitWithdrawErrorView;
    private TextView contactView;
    private LinearLayout rebateLine;
    private LinearLayout actLine;
    private LinearLayout withdrawLine;
    private TextView immediateCashView;
    private TextView importOrdersView;
    private TextView taobaoImportStatusView;
    private TextView jdImportStatusView;
    private TextView outlineView;
    private LinearLayout outlineLine;
    private ImportOrderDialog importDialogFragment;
    private TextView netErrorTextView;
    private LinearLayout netErrorView;
    private RelativeLayout waitLayout;
    private RelativeLayout autoImportLayout;
    private RelativeLayout jdAutoImportLayout;
    private TextView noticePresentationView;
    private TextView addRobotView;
    private TextView taobaoAuthAgainView;
    private TextView jdAuthAgainView;
    private WebView autoImportWebView;
    private ProgressBar taobaoProgressBar;
    private ProgressBar jdProgressBar;
    private TextView autoImportResultView;
    private PopupWindow cashRulePopup;
    private TextView withdrawMoneyView;
    private TextView firstCashTipView;
    private AppUserModel userModel;
    private PopupWindow cashInputPopup;
    private PopupWindow teachPopup = null;
    private TextView cashPromptView;
    private EditText cashEditText;
    private ConfirmDialog confirmDialog;
    /**
     * The tick currently scheduled for each platform. startTaobaoTick and startJdTick cancel the
     * old one before replacing it; the stop methods remove it from mainHandler and null the field.
     */
    private Runnable taobaoTickRunnable;
    private Runnable jdTickRunnable;
    /**
     * Latest login state per platform. It is null until checkAuthState runs, and a null state
     * matches none of the branches in the auto-import click handlers, so a tap then does nothing.
     */
    private AuthHelper.STATE taobaoAuthState;
    private AuthHelper.STATE jdAuthState;
    /**
     * Bound to the thread that builds the activity, the main thread; the JavaScript bridge, the JD
     * login listener and the delayed steps all post through it so view updates run there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Copied to the clipboard by WechatCopyLinkSpan and inserted into rule texts; holds
     * DEFAULT_SERVICE_CODE until showUserInfo copies weixinnamber from the server.
     */
    private String weixinNumber = DEFAULT_SERVICE_CODE;
    private String wxName = "";
    /**
     * Comes from the QQkey intent extra, or from fetchCustomerService when that extra is empty;
     * openQQ parses it as a URI and WalletHelperActivity receives it under the same extra name.
     */
    private String customerQQ;
    /**
     * uploadManualOrder reads this field rather than taking the id as an argument, so callers set
     * it right before the call.
     */
    public String importOrderId = "";//订单号
    private boolean withdrawSubmitting = false;
    /**
     * Set by loginJd and cleared when onActivityResult receives request code 100; while it is set,
     * onResume leaves the auth state alone so the login result decides the JD state.
     */
    private boolean jdLoggingIn = false;//是否在登录京东授权中
    /**
     * Carried across the JD login activity so startJdImport receives the isRemember value chosen
     * when login began.
     */
    private boolean jdRememberAuth;
    /**
     * Reset by startTaobaoImport and set by OrderPageWebViewClient.onPageFinished;
     * orderPollRunnable refetches the order page every 10 s until it becomes true.
     */
    private boolean taobaoPageLoaded = false;
    private boolean jdPageLoaded = false;
    /**
     * Copied from user_cashed_money in showUserInfo and shown as the amount field's hint.
     */
    private float withdrawableMoney = 0.0f;//可提现金额
    /**
     * 监听每分钟的系统时间广播
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        // Only the Taobao progress is refreshed here; the JD progress moves only on its own
        // 8-second tick.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                AppLog.debug("ACTION_TIME_TICK  showImportPercent");
                refreshTaobaoProgress();
            }
        }
    };
    /**
     * Ids gathered in the current run. fetchTaobaoOrders and fetchJdOrders clear them first;
     * Taobao ids build up across paged HTML dumps, and loadImportedOrders falls back to these
     * lists when no committed list is stored.
     */
    private List<String> taobaoOrderList = new ArrayList<>();
    private List<String> jdOrderList = new ArrayList<>();

    /**
     * Refetches the Taobao order page every 10 s as long as no page has finished loading; once
     * taobaoPageLoaded is true the run returns without reposting, which ends the chain.
     */
    Runnable orderPollRunnable = new Runnable() {
        @Override
        public void run() {
            if(!taobaoPageLoaded){
                fetchTaobaoOrders();
                mainHandler.postDelayed(orderPollRunnable, 10000L);
            }
        }
    };

    /**
     * True while a commit for that platform is in flight; showSource drops page dumps while Taobao
     * is committing, and the commit error path checks the other platform's flag before showing the
     * offline popup.
     */
    private boolean taobaoCommitting = false;
    private boolean jdCommitting = false;

    /**
     * CSS selector for the order page's load-more control, clicked through the page's jQuery by
     * loadNextOrderPage.
     */
    public static String ORDER_MORE_SELECTOR = "section.order-cont.btomshow div.order-more";
    /**
     * Counts consecutive page dumps that added no new ids; showSource allows two such reloads
     * before it commits what it has, and resets the count whenever it pages forward or commits.
     */
    private int pageRetryCount = 0;
    private int extraRetryCount = 0;

    /**
     * Runs on every return to the screen. The result line is touched only when neither platform is
     * importing: with 2 rebate and 3 withdrawable orders it reads 新导入2个有返利订单, with 0 and 3 it
     * shows the withdrawable text, and with 0 and 0 it hides unless it already shows the
     * no-new-order message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Counts are summed over both platforms; true selects the rebate list and false the
        // withdrawable list saved by requestOrderCount.
        int rebateSize = OrderAutoImporter.countImportedOrders(1, true) +
                OrderAutoImporter.countImportedOrders(2, true);
        int withDrawSize = OrderAutoImporter.countImportedOrders(1, false) +
                OrderAutoImporter.countImportedOrders(2, false);
        AppLog.debug("WalletActivity  onResume " + rebateSize + "   " + withDrawSize);
        initWalletData();//初始钱包数据
        if(!jdLoggingIn){
            checkAuthState();//检查授权状态
        }

        // getImportPercent returns 100 both for a finished run and when no stamp is stored, so
        // only a run younger than 15 minutes is refreshed here, which also restores its progress
        // bar after the activity was recreated.
        if (100 != getImportPercent(1)) {
            refreshTaobaoProgress();
        }

        if (100 != getImportPercent(2)) {
            refreshJdProgress();
        }

        // An in-progress status text starts with 正在; this class uses that prefix as its marker for
        // a running import, also checked by the click handlers, so ticks restart only for runs the
        // screen shows as running.
        if (taobaoImportStatusView.getText().toString().startsWith("正在")) {
            startTaobaoTick();
        }

        if (jdImportStatusView.getText().toString().startsWith("正在")) {
            AppLog.debug("WalletActivity onResume startJdTickTimeF");
            startJdTick();
        }

        if (isNoPlatformImporting()) {
            if ((rebateSize) != 0) {
                autoImportResultView.setVisibility(View.VISIBLE);
                String noticeStr = "新导入" + rebateSize + "个有返利订单";
                autoImportResultView.setText(noticeStr);
            } else if ((withDrawSize) != 0) {
                autoImportResultView.setVisibility(View.VISIBLE);
                String noticeStr = "新导入" + withDrawSize + "个可提现订单";
                autoImportResultView.setText(noticeStr);
            } else {
                if (!autoImportResultView.getText().toString().equals(getResources().getString(R.string.no_new_order_info))) {
                    autoImportResultView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets up the screen once. The per-user order file name is set before the views exist, since
     * isImporting and every stamp read depend on it; the can_withdraw_again flag for this user is
     * reset on each creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        wxName = getResources().getString(R.string.custom_name) + "助理";
        ConfigStore.put("can_withdraw_again" + ConfigStore.getString("user_id", ""), false);
        initOrderFileName();
        StatusBarUtils.setStatusBarBackground(this, (ViewGroup) getWindow().getDecorView(), true, R.drawable.wallet_bg);//设置状态栏背景
        initViews();//初始化视图
        // A commit that failed offline in an earlier session leaves this flag set; the popup is
        // posted 500 ms later rather than shown directly from onCreate.
        boolean can = ConfigStore.getBoolean(AUTO_IMPORT_FAIL_BY_NET_KEY, false);
        if (can) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNetFailPopup();
                }
            }, 500);
        }
    }
    /**
     * 钱包数据
     */
    private void initWalletData() {
        // Starts three independent steps: the cached wallet is drawn 500 ms later, the server
        // fetch starts now, and the clipboard is inspected 500 ms later. The cached copy is drawn
        // on its own timer as well as on fetch failure.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCachedUser();
            }
        }, 500);

        //获取上次接口返回的系统出错  syserror
        if (ConfigStore.getBoolean("syserror", false)) {
            showOutlineText("服务器开小差了，技术GGMM正在玩命抢修，稍后再试……", true);//显示提示文字
            setWithdrawButton(false, "暂不可提");
            // An empty amount makes requestWithdraw a probe: its success handler takes the
            // empty-money branch, clears syserror and hides the outline bar, while another failure
            // sets syserror again.
            requestWithdraw("");
        }
        fetchUserInfo();//获取用户钱包信息

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String clipText = ClipboardUtil.getText(WalletActivity.this).toString();
                // A clipboard text of 15 to 19 characters that Long.parseLong accepts is offered
                // as an order id; for example a 17-digit number qualifies, while a 19-digit number
                // above Long.MAX_VALUE fails isNumeric and is ignored.
                if(!TextUtils.isEmpty(clipText) && isNumeric(clipText) && (15<=clipText.length())&&(clipText.length()<=19)){
                    showConfirmOrderDialog(clipText);
                }
            }
        }, 500);
    }
    /**
     * 获取上次接口返回的钱包信息
     */
    private void loadCachedUser() {
        // Redraws the screen from the last response stored by fetchUserInfo; an empty cache, or
        // JSON that Gson turns into null, leaves the screen as it is.
        String cache = ConfigStore.getStringInFile(walletFileName, walletInfoKey, "");//获取本地保存的json串
        AppLog.info("whinitUserSp", "user_wallet_info:" + cache);
        if (!TextUtils.isEmpty(cache)) {
            AppGetUserResponse response = new Gson().fromJson(cache, AppGetUserResponse.class);//转化为对象
            if (response != null) showUserInfo(response);//显示钱包信息
        }
    }

    /**
     * 获取用户钱包信息
     */
    private void fetchUserInfo() {
        // Posts the device and account identifiers to the user endpoint. A code-200 response is
        // cached in walletFileName and drawn; any other code, or a transport error, falls back to
        // the cache, and only with no cache at all is the network error view shown. The wait
        // layout is hidden in every outcome.
        AppUserParams params = new AppUserParams(ApiHelper.GET_USER_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.uuid = DeviceIdHelper.getInstance(this).getUuid();
        params.accid = ConfigStore.getString("user_id","");
        params.registration_id = JPushInterface.getRegistrationID(this);
        x.http().post(params, new SimpleCallback<AppGetUserResponse>(){
            @Override
            public void onSuccess(AppGetUserResponse result) {
                handleUserInfo(result);
            }
            public void handleUserInfo(AppGetUserResponse response) {
                waitLayout.setVisibility(View.GONE);//加载状态
                if (response != null) {
                    AppLog.debug("wh###", "获取用户信息：" + new Gson().toJson(response));
                    if(response.getCode()==200){
                        ConfigStore.putInFile(walletFileName, walletInfoKey, new Gson().toJson(response));//保存钱包信息到本地
                        showUserInfo(response);
                    }else{
                        //服务器返回失败时从本地缓存获取
                        if (!TextUtils.isEmpty(ConfigStore.getStringInFile(walletFileName, walletInfoKey, ""))) {
                            loadCachedUser();
                        } else {
                            netErrorView.setVisibility(View.VISIBLE);//提示网络错误
                        }
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                waitLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(ConfigStore.getStringInFile(walletFileName, walletInfoKey, ""))) {
                    loadCachedUser();
                } else {
                    netErrorView.setVisibility(View.VISIBLE);
                }
                super.onError(ex, isOnCallback);
            }
        });
    }
    /**
     * 显示用户信息
     */
    private void showUserInfo(AppGetUserResponse response) {
        // Draws every balance with the bundled number font, formatted through
        // wallet_price_formatter. A negative user_cashed_money hides the amount and shows the
        // error row instead. The button is set from the balance first, and exception_state and
        // lastpay may then override it with 暂不可提, so these two steps must keep this order.
        netErrorView.setVisibility(View.GONE);
        userModel = response.data;
        Typeface fontFace = FontUtils.getTypeface(this, "fonts/WeChatNum.ttf");

        rebateMoneyView.setTypeface(fontFace);//返利红包
        rebateMoneyView.setText(String.format(getString(R.string.wallet_price_formatter), userModel.rebate_money_sum));

        actAmountView.setTypeface(fontFace);//活动红包额
        actAmountView.setText(String.format(getString(R.string.wallet_price_formatter), userModel.party_money_sum));

        waitWithdrawView.setTypeface(fontFace);
        if (userModel.user_cashed_money >= 0.0f) {//可提现金额不小于0
            waitWithdrawErrorView.setVisibility(View.GONE);//错误
            waitWithdrawView.setVisibility(View.VISIBLE);
            waitWithdrawView.setText(String.format(getString(R.string.wallet_price_formatter), userModel.user_cashed_money));//可提现金额
        } else {
            waitWithdrawErrorView.setVisibility(View.VISIBLE);//显示这一行
            waitWithdrawView.setVisibility(View.GONE);//可提现
        }

        withdrawMoneyView.setTypeface(fontFace);//显示提现额
        withdrawMoneyView.setText(String.format(getString(R.string.wallet_price_formatter), userModel.user_get_money));

        weixinNumber = userModel.weixinnamber;
        wxName = userModel.wxname;

        withdrawableMoney = userModel.user_cashed_money;//可提现金额


        if(userModel.bindweixinis ==1){
            //绑定微信号成功弹出框消失
            dismissCashRulePopup();
        }
        updateWithdrawButton();//更新提现按钮的状态

        // exception_state 3 always disables withdrawal; lastpay 1 chooses the payment-error text
        // and shows the teaching popup once, guarded by the weixinError flag that a later
        // successful withdrawal clears.
        if (userModel.exception_state == 3) {
            if (userModel.lastpay == 1) {
                //微信支付异常
                showOutlineText("微信支付异常，暂时不能提现……", true);//显示提示
                setWithdrawButton(false, "暂不可提");
                //若已弹出提示，则不再弹出
                boolean weixin = ConfigStore.getBoolean("weixinError", false);
                if(!weixin){
                    showTeachPopup(5,"微信支付异常，提现未成功");
                    ConfigStore.put("weixinError", true);
                }
            } else {
                showOutlineText("服务器开小差了，技术GGMM正在玩命抢修，稍后再试……", true);
                setWithdrawButton(false, "暂不可提");
            }
        } else {
            // Outside state 3, lastpay 1 blocks withdrawal only while frozon_state is 0. The
            // winxinErrorShow flag keeps the popup to one showing while the condition lasts and is
            // reset as soon as the condition is false, so the popup returns the next time it
            // becomes true.
            if (userModel.lastpay == 1&&userModel.frozon_state==0) {
                showOutlineText("微信支付异常，暂时不能提现……", true);
                setWithdrawButton(false, "暂不可提");
                //若已弹出提示，则不再弹出
                boolean winxinError = ConfigStore.getBoolean("winxinErrorShow",false);
                if(!winxinError){
                    showTeachPopup(5,"微信支付异常，提现未成功");
                }
                ConfigStore.put("winxinErrorShow", true);
            }else{
                ConfigStore.put("winxinErrorShow", false);
            }
        }
    }
    /**
     * 更新提现按钮状态
     */
    private void updateWithdrawButton() {
        // Only one combination enables the button: a remaining count above 0, a positive balance
        // and frozon_state 0. For example recorded_number 0 gives 今日已提 whatever the balance, and a
        // balance of 0.0 with count 2 gives 暂不可提. The label is also the state, since onClick acts
        // only when it reads 立即提现.
        if (0 < userModel.recorded_number) {//recorded_number:今日剩余可提现次数
            if (userModel.user_cashed_money > 0.0F) {
                if (0 == userModel.frozon_state) {//1提现中   0没有提现
                    setWithdrawButton(true, "立即提现");
                } else if (1 == userModel.frozon_state) {
                    setWithdrawButton(false, "提现中");
                } else {
                    setWithdrawButton(false, "暂不可提");
                }
            } else {
                setWithdrawButton(false, "暂不可提");
            }
        } else {
            setWithdrawButton(false, "今日已提");
        }
    }

    /**
     * 显示顶部提示文字
     */
    private void showOutlineText(String text, boolean a) {
        // Shows the top notice; the second argument only decides whether the contact entry
        // addRobotView appears beside it, and every caller in this class passes true.
        outlineView.setText(text);
        outlineLine.setVisibility(View.VISIBLE);
        outlineView.setVisibility(View.VISIBLE);
        addRobotView.setVisibility(a ? View.VISIBLE : View.GONE);
    }
    /**
     * 设置按钮的状态
     */
    private void setWithdrawButton(boolean enabled, String label) {
        // Only the label and text colour change; the view stays clickable, and onClick tells an
        // enabled button by its label text.
        immediateCashView.setText(label);
        if (enabled) {
            immediateCashView.setBackgroundResource(R.drawable.withdraw_bg_selector);
            immediateCashView.setTextColor(getResources().getColor(R.color.color_ff5548));
        } else {
            immediateCashView.setBackgroundResource(R.drawable.withdraw_bg_selector);
            immediateCashView.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Binds views, enables JavaScript on the hidden import WebView and registers the
        // OrderPageParser bridge as local_obj, the name the injected javascript: URLs call. The
        // bridge is added here, before any fetchTaobaoOrders call loads the order page into that
        // WebView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ImageView imageView = (ImageView) findViewById(R.id.img_back);//返回键
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletActivity.this.finish();
            }
        });

        autoImportResultView = (TextView) findViewById(R.id.auto_import_result_tv);
        taobaoAuthAgainView = (TextView) findViewById(R.id.again_auth_tv);
        jdAuthAgainView = (TextView) findViewById(R.id.jd_again_auth_tv);
        noticePresentationView = (TextView) findViewById(R.id.tv_notice_presentation);
        rebateMoneyView = (TextView) findViewById(R.id.tv_rebate_redpkg);
        actAmountView = (TextView) findViewById(R.id.tv_act_amount);
        waitWithdrawView = (TextView) findViewById(R.id.tv_wait_withdraw);
        waitWithdrawErrorView = (TextView) findViewById(R.id.tv_wait_withdrawerror);
        contactView = (TextView) findViewById(R.id.tv_contact);
        rebateLine = (LinearLayout) findViewById(R.id.line_rebate);
        actLine = (LinearLayout) findViewById(R.id.line_act);
        withdrawLine = (LinearLayout) findViewById(R.id.line_withdraw);
        immediateCashView = (TextView) findViewById(R.id.tv_immediate_cash);
        importOrdersView = (TextView) findViewById(R.id.tv_import_orders);
        taobaoImportStatusView = (TextView) findViewById(R.id.tv_auto_import_orders);
        jdImportStatusView = (TextView) findViewById(R.id.jd_tv_auto_import_orders);
        autoImportLayout = (RelativeLayout) findViewById(R.id.auto_import_layout);
        jdAutoImportLayout = (RelativeLayout) findViewById(R.id.jd_auto_import_layout);
        taobaoProgressBar = (ProgressBar) findViewById(R.id.progress);
        jdProgressBar = (ProgressBar) findViewById(R.id.jd_progress);
        outlineLine = (LinearLayout) findViewById(R.id.line_outline);
        outlineView = (TextView) findViewById(R.id.tv_outline);
        netErrorView = (LinearLayout) findViewById(R.id.net_error_view);
        netErrorTextView = (TextView) findViewById(R.id.tv_neterror);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        addRobotView = (TextView) findViewById(R.id.tv_add_roboot);
        withdrawMoneyView = (TextView) findViewById(R.id.tv_withdraw_money);
        autoImportWebView = (WebView) findViewById(R.id.auto_import_webview);
        autoImportWebView.getSettings().setJavaScriptEnabled(true);
        autoImportWebView.addJavascriptInterface(new OrderPageParser(), "local_obj");

        addRobotView.setOnClickListener(this);
        noticePresentationView.setOnClickListener(this);
        outlineView.setSelected(true);
        netErrorTextView.setOnClickListener(this);
        importOrdersView.setOnClickListener(this);
        autoImportLayout.setOnClickListener(this);
        immediateCashView.setOnClickListener(this);
        withdrawLine.setOnClickListener(this);
        contactView.setOnClickListener(this);
        rebateLine.setOnClickListener(this);
        actLine.setOnClickListener(this);
        jdAutoImportLayout.setOnClickListener(this);

        //获取客服QQ
        customerQQ = getIntent().getStringExtra("QQkey");
        if (TextUtils.isEmpty(customerQQ)) {
            fetchCustomerService();
        }
    }
    /**
     * 获取客服QQ
     */
    private void fetchCustomerService() {
        // Posts the getKefu action; only a successful response replaces customerQQ, and errors
        // leave it as it was, so openQQ then falls back to the qq_group string if it is still
        // empty.
        EncryptCommonParams params = new EncryptCommonParams("http://api.rebate-service.example/api.php");
        params.setAction("getKefu");
        x.http().post(params, new SimpleCallback<CustomerRes>(){
            @Override
            public void onSuccess(CustomerRes result) {
                handleCustomer(result);
            }
            public void handleCustomer(CustomerRes response) {
                if (response != null) {
                    AppLog.debug("wh###", "获取客服：" + new Gson().toJson(response));
                    if(response.isSuccess()){
                        customerQQ = response.kefu;
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * True whenever Long.parseLong accepts the text, so a leading sign passes too and any value
     * outside the long range fails.
     */
    private boolean isNumeric(String str){
        boolean flag =true;
        try{
            Long.parseLong(str);
        }catch (NumberFormatException e1){
            flag = false;
        }
        return flag;
    }

    /**
     * Dispatch for the views registered in initViews. Entries that need wallet data do nothing
     * until showUserInfo has set userModel; both auto-import layouts log the same analytics event
     * before their own handlers run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_neterror:
                netErrorView.setVisibility(View.GONE);
                // Retry from the network error view: the wait layout returns and the whole wallet
                // load runs again, cached draw and clipboard check included.
                waitLayout.setVisibility(View.VISIBLE);
                initWalletData();
                break;
            case R.id.line_withdraw:
                if (userModel != null) {
                    Intent intent1 = new Intent(this,WithdrawalsActivity.class);
                    intent1.putExtra("user_get_money", userModel.user_get_money);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_notice_presentation:
                showTeachPopup(1, "提现须知");
                break;
            case R.id.tv_add_roboot:
                boolean open = openQQ(customerQQ);
                if (!open) {
                    TipPopupUtils.showTip(v, "未安装手Q或安装的版本不支持");
                }
                break;
            case R.id.tv_immediate_cash:
                //可提现
                if (immediateCashView.getText().toString().equals("立即提现")) {
                    if (userModel != null) {
                        if (userModel.recorded_number > 0) {
                            if (userModel.frozon_state == 0) {
                                if(userModel.bindweixinis == 1){
                                    showCashRulePopup("添加管家，开启提现功能");
                                }else if(userModel.bindsmallprogram == 0){
                                    showCashRulePopup("绑定小程序，开启提现功能");
                                }else{
                                    showCashInputPopup();//进入提现认证
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.line_rebate:
                if (userModel != null) {
                    Intent intent = new Intent(this, RebeatListNewActivity.class);
                    intent.putExtra(RebeatListNewActivity.EXTRA_CASHED_MONEY_SUM, userModel.rebate_cashed_money_sum);
                    intent.putExtra(RebeatListNewActivity.EXTRA_MONEY_SUM, userModel.rebate_money_sum);
                    intent.putExtra("title","返利红包");
                    // Opened for a result so that a RESULT_OK return can start a Taobao import
                    // from onActivityResult.
                    startActivityForResult(intent,REQUEST_REBATE_LIST);
                }
                break;
            case R.id.line_act:
                if (userModel != null) {
                    Intent intent = new Intent(this,ActRedPackageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.auto_import_layout:
                MobclickAgent.onEvent(this, "order_auto_click");
                onAutoImportClick();
                break;
            case R.id.jd_auto_import_layout:
                MobclickAgent.onEvent(this, "order_auto_click");
                onJdAutoImportClick();
                break;
            case R.id.tv_import_orders:
                MobclickAgent.onEvent(this, "order_hand_click");
                // A manual import is refused while the Taobao status text shows a run in progress.
                if(taobaoImportStatusView.getText().toString().startsWith("正在")){
                    Toast.makeText(getApplicationContext(), "正在导入订单", Toast.LENGTH_LONG).show();
                }else{
                    showImportOrderDialog();
                }
                break;
            case R.id.tv_contact: {
                Intent intent = new Intent(this, WalletHelperActivity.class);
                intent.putExtra("QQkey", customerQQ);
                startActivity(intent);
                break;
            }
        }
    }
    /**
     * 检查授权状态
     */
    private void checkAuthState() {
        // Applies the stored Taobao state, then overwrites it with checkTbLogin's synchronous
        // answer; the JD state arrives later through the callback, so jdAuthState keeps its
        // previous value, or null, until then.
        updateAuthState(1, AuthHelper.getLastState(false));//从本地获取授权状态 1.淘宝 2.京东
        //检查京东授权状态
        AuthHelper.checkJdLogin(this, new AuthHelper.SignStateCallback() {
            @Override
            public void onSignResult(AuthHelper.STATE jdState, int bean,int isVipUser) {
                AppLog.info("aaaaa", "getJdTbLoginState:jdState : " + jdState + " ; bean : " + bean);
                updateAuthState(2, jdState);
            }
        });
        //检查淘宝授权状态
        updateAuthState(1, AuthHelper.checkTbLogin());
    }

    /**
     * Records the state for platId 1 or 2 and shows that platform's re-auth hint only for
     * LOGIN_LOSE. The hint matters beyond display: refreshTaobaoProgress and refreshJdProgress
     * clear a run's stamp and stop whenever the hint is shown.
     */
    private void updateAuthState(int platId, AuthHelper.STATE state) {
        if (platId == 1) {
            taobaoAuthState = state;
            if (AuthHelper.STATE.LOGIN_LOSE == taobaoAuthState) {
                taobaoAuthAgainView.setVisibility(View.VISIBLE);
            } else {
                taobaoAuthAgainView.setVisibility(View.GONE);
            }
        } else if (platId == 2) {
            jdAuthState = state;
            if (AuthHelper.STATE.LOGIN_LOSE == jdAuthState) {
                jdAuthAgainView.setVisibility(View.VISIBLE);
            } else {
                jdAuthAgainView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks in order: the background importer's flag, a run shown on screen, then the auth state.
     * LOGIN_LOSE logs in again without remembering, NOT_LOGIN opens the consent popup whose button
     * logs in with remembering, and SUCCEED or SIGN_BEFORE starts an import at once; any other
     * state, including null, is ignored.
     */
    private void onAutoImportClick() {
        if (OrderAutoImporter.importing) {
            Toast.makeText(getApplicationContext(), "正在后台自动导入淘宝订单", Toast.LENGTH_LONG).show();
        } else if(taobaoImportStatusView.getText().toString().startsWith("正在")) {
            Toast.makeText(getApplicationContext(), "正在导入淘宝订单", Toast.LENGTH_LONG).show();
        } else if (AuthHelper.STATE.LOGIN_LOSE == taobaoAuthState) {
            loginTaobao(false);
        } else if (AuthHelper.STATE.NOT_LOGIN == taobaoAuthState) {
            showTaobaoAuthPopup(true);//授权弹框
        } else if (AuthHelper.STATE.SUCCEED == taobaoAuthState || AuthHelper.STATE.SIGN_BEFORE == taobaoAuthState) {
            startTaobaoImport(false);
        }
    }

    /**
     * JD counterpart of onAutoImportClick, checked against JdAutoImporter and jdAuthState;
     * NOT_LOGIN opens the same consent popup with isTaobao false.
     */
    private void onJdAutoImportClick() {
        if (JdAutoImporter.importing) {
            Toast.makeText(getApplicationContext(), "正在后台自动导入京东订单", Toast.LENGTH_LONG).show();
        } else if(jdImportStatusView.getText().toString().startsWith("正在")) {
            Toast.makeText(getApplicationContext(), "正在导入京东订单", Toast.LENGTH_LONG).show();
        } else if (AuthHelper.STATE.LOGIN_LOSE == jdAuthState) {
            loginJd(false);
        } else if (AuthHelper.STATE.NOT_LOGIN == jdAuthState) {
            showTaobaoAuthPopup(false);
        } else if (AuthHelper.STATE.SUCCEED == jdAuthState || AuthHelper.STATE.SIGN_BEFORE == jdAuthState) {
            startJdImport(false);
        }
    }
    /**
     * 授权弹框
     */
    private void showTaobaoAuthPopup(final boolean isTaobao) {
        // Full-screen consent popup shared by both platforms; isTaobao picks the description line
        // and which login the confirm button starts, always with isRemember true. The popup is
        // dismissed after the login call is made.
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.pop_first_auth_auto_import, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView desc0 = (TextView) contentView.findViewById(R.id.desc0);
        ((TextView) contentView.findViewById(R.id.title)).setText("请授权" + getResources().getString(R.string.app_name) + "为您自动导入订单");
        if (isTaobao) {
            desc0.setText("同意淘宝授权，立即为您自动导入订单");
        } else {
            desc0.setText("同意京东授权，立即为您自动导入订单");
        }
        ((TextView) contentView.findViewById(R.id.desc)).setText(getResources().getString(R.string.app_name) + "不会读取您的其他账户信息");
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTaobao) {
                    loginTaobao(true);
                } else {
                    loginJd(true);
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Both buttons clear AUTO_IMPORT_FAIL_BY_NET_KEY so the popup is not shown again on the next
     * launch; the confirm button also retries through onAutoImportClick, which is the Taobao path
     * whichever platform failed.
     */
    private void showNetFailPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.pop_auto_import_failure_net, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigStore.put(AUTO_IMPORT_FAIL_BY_NET_KEY, false);
                onAutoImportClick();
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigStore.put(AUTO_IMPORT_FAIL_BY_NET_KEY, false);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Opens the SDK login. On success the state becomes SUCCEED, is stored as tb_last_state in the
     * auth_data store, and an import starts with the caller's isRemember. On failure a connected
     * device gets a toast, and an offline one gets the no-network popup with code 1, whose button
     * calls loginTaobao again.
     */
    public void loginTaobao(final boolean isRemember) {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult) {
                taobaoAuthAgainView.setVisibility(View.GONE);
                taobaoAuthState = AuthHelper.STATE.SUCCEED;
                AuthStore.put("auth_data", "tb_last_state", taobaoAuthState.toString());
                startTaobaoImport(isRemember);
            }

            @Override
            public void onFailure(int code, String msg) {
                AppLog.debug("淘宝授权失败");
                if (NetTools.isConnected(WalletActivity.this)) {
                    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG).show();
                } else {
                    showPop(2,1);
                }
            }
        });
    }

    /**
     * Records that a JD login is pending, then either runs the SDK login first when the JD app
     * package is installed or goes straight to JdLoginWebActivity; both paths end in that activity
     * started for request code 100, which onActivityResult handles. The listener callbacks post to
     * mainHandler before touching the UI.
     */
    public void loginJd(boolean isRemember) {
        jdLoggingIn = true;
        jdRememberAuth = isRemember;
        boolean jdPackageAccessible = AppUtils.isAppInstalled(this, "com.jingdong.app.mall");
        boolean isTargetApp = "com.shihui.ai".equals("com.shihui.ai");
        if (jdPackageAccessible && isTargetApp) {
            KeplerApiManager.getWebViewService().login(this, new LoginListener() {
                @Override
                public void authSuccess(Object o) {
                    AppLog.debug("京东授权成功 " + o);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(new Intent(WalletActivity.this, JdLoginWebActivity.class), 100);
                        }
                    });
                }

                @Override
                public void authFailed(int i) {
                    AppLog.debug("京东授权失败 " + i + ":authFailed");
                    if (NetTools.isConnected(WalletActivity.this)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "京东授权失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        showPop(2,2);
                    }
                }
            });
        } else {
            startActivityForResult(new Intent(this, JdLoginWebActivity.class), 100);
        }
    }

    /**
     * Builds the per-user order file name into the static field so the static isImporting can read
     * it.
     */
    private void initOrderFileName() {
        orderFileName = ConfigStore.getString("user_id", "") + "_order_file";
    }

    /**
     * The start stamp is written before startTaobaoTick, whose first run happens immediately: with
     * the stamp still 0 getImportPercent would return 100 and refreshTaobaoProgress would end the
     * run at once. The page fetch follows, and orderPollRunnable is queued 10 s out to repeat it
     * until a page finishes loading.
     */
    private void startTaobaoImport(boolean isRemember) {
        taobaoPageLoaded = false;
        ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, System.currentTimeMillis());
        startTaobaoTick();
        fetchTaobaoOrders();
        if (isRemember) {
            // The user id is appended directly after whatever the stored string already holds.
            String ids = ConfigStore.getString(TAOBAO_AUTO_IMPORT_LIST_KEY, "");
            ids += ConfigStore.getString("user_id", "");
            ConfigStore.put(TAOBAO_AUTO_IMPORT_LIST_KEY, ids);
        }
        mainHandler.postDelayed(orderPollRunnable, 10000L);
    }

    /**
     * Same order as startTaobaoImport: stamp, tick, fetch. No poll is queued because JD ids come
     * from a callback rather than a page load.
     */
    private void startJdImport(boolean isRemember) {
        jdPageLoaded = false;
        ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, System.currentTimeMillis());
        AppLog.debug("WalletActivity normalJdBatchImport");
        startJdTick();
        fetchJdOrders();
        if (isRemember) {
            String ids = ConfigStore.getString(JD_AUTO_IMPORT_LIST_KEY, "");
            ids += ConfigStore.getString("user_id", "");
            ConfigStore.put(JD_AUTO_IMPORT_LIST_KEY, ids);
        }
    }

    /**
     * Maps time since the stamp onto 1..99 over AUTO_IMPORT_INTERVAL_MS, then 100. For 450000 ms
     * elapsed: 450000 / 900000 * 99 + 1 = 50.5, cast down to 50; right after the stamp it gives 1.
     * A stamp of 0 makes the elapsed time equal the current epoch time, so a platform with no run
     * reports 100.
     */
    private int getImportPercent(int platId) {
        long importTime = 0L;
        if (platId == 1) {
            importTime = ConfigStore.getLongInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
        } else if (platId == 2) {
            importTime = ConfigStore.getLongInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
        }
        float totalTime = AUTO_IMPORT_INTERVAL_MS;
        float elapseTime = System.currentTimeMillis() - importTime;
        int percent;
        if (elapseTime < totalTime) {
            percent = (int) (elapseTime / totalTime * 99 + 1);
        } else {
            percent = 100;
        }
        return percent;
    }

    /**
     * Called by the 8-second tick, the minute broadcast and onResume. A visible re-auth hint ends
     * the run by clearing the stamp. Otherwise the bar, the status text and the broadcast show the
     * percent; at 100 the run ends and the counts are requested, and from 61 upward, once about
     * 9.1 minutes have passed, each call asks checkOrders whether the server has finished.
     */
    private void refreshTaobaoProgress() {
        if (taobaoAuthAgainView.isShown()) {
            ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
            return;
        }
        int percent = getImportPercent(1);
        taobaoProgressBar.setVisibility(View.VISIBLE);
        taobaoImportStatusView.setText(String.format(getString(R.string.order_import_percent), percent + "%"));
        taobaoProgressBar.setProgress(percent);
        notifyImportStatus(String.format(getString(R.string.order_import_percent), percent + "%"));
        if (percent == 100) {
            ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
            taobaoProgressBar.setVisibility(View.GONE);
            taobaoImportStatusView.setText("自动淘宝导入订单");
            notifyImportStatus("");
            stopTaobaoTick();
            requestOrderCount(1);
        } else if (percent > 60) {
            checkOrders(1);
        }
    }

    /**
     * JD counterpart of refreshTaobaoProgress, using JD_IMPORT_TIME_KEY, jdAuthAgainView and
     * jd_order_import_percent.
     */
    private void refreshJdProgress() {
        if (jdAuthAgainView.isShown()) {
            ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
            return;
        }
        int percent = getImportPercent(2);
        jdProgressBar.setVisibility(View.VISIBLE);
        jdImportStatusView.setText(String.format(getString(R.string.jd_order_import_percent), percent + "%"));
        jdProgressBar.setProgress(percent);
        notifyImportStatus(String.format(getString(R.string.jd_order_import_percent), percent + "%"));
        if (percent == 100) {
            ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
            jdProgressBar.setVisibility(View.GONE);
            jdImportStatusView.setText("自动京东导入订单");
            notifyImportStatus("");
            stopJdTick();
            requestOrderCount(2);
        } else if (percent > 60) {
            checkOrders(2);
        }
    }

    /**
     * Prefers the JSON list stored by the last successful commit; a missing or empty stored list
     * falls back to the in-memory list of the current run. Returns null only for a platId other
     * than 1 or 2.
     */
    private List<String> loadImportedOrders(int platId) {
        List<String> orders = null;
        String idsString = "";
        if (platId == 1) {
            idsString = ConfigStore.getStringInFile(orderFileName, TAOBAO_IMPORT_ORDERS_KEY, "");
        } else if (platId == 2) {
            idsString = ConfigStore.getStringInFile(orderFileName, JD_IMPORT_ORDERS_KEY, "");
        }
        if (!TextUtils.isEmpty(idsString)) {
            orders = GsonUtils.getGson().fromJson(idsString, new TypeToken<List<String>>() {
            }.getType());
            if (orders != null && orders.size() > 0) {
                return orders;
            }
        }
        if (platId == 1) {
            return taobaoOrderList;
        }else if (platId == 2) {
            return jdOrderList;
        }
        return null;
    }

    /**
     * Broadcasts REFRESH_IMPORT_TAG with the text for other screens. A non-empty text is always
     * sent, while the empty text that clears the tag is sent only when neither platform is
     * importing, so one platform finishing does not wipe the status while the other still runs.
     */
    public void notifyImportStatus(String importStatus) {
        if (importStatus.equals("")) {
            AppLog.debug("notifyFragImportStatus isNoPlatIsImport " + isNoPlatformImporting());
            if (isNoPlatformImporting()) {
                Intent intent = new Intent("com.android.action.REFRESH_IMPORT_TAG");
                intent.putExtra("import_info", importStatus);
                sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent("com.android.action.REFRESH_IMPORT_TAG");
            intent.putExtra("import_info", importStatus);
            sendBroadcast(intent);
        }
    }

    /**
     * Reads only the persisted stamps, so it agrees with isImporting wherever that is called.
     */
    private boolean isNoPlatformImporting() {
        return !isImporting(1) && !isImporting(2);
    }

    /**
     * Asks the server about the ids in the stored list for the platform; nothing is sent when that
     * list is empty. The run counts as finished when no returned order has an empty or -1
     * moneytype, an empty returned list included, and then the stamp is cleared, the tick stopped
     * and requestOrderCount called. Errors are ignored and the next tick asks again.
     */
    private void checkOrders(final int type) {
        List<String> orders = loadImportedOrders(type);
        if (orders == null || orders.size() == 0)
            return;
        CheckOrderParams params = new CheckOrderParams(ApiHelper.CHECK_ORDER_URL);
        params.orderid = orders;
        params.appid = ApiHelper.appId;
        params.type = "" + type;
        params.accid = ConfigStore.getString("user_id", "");
        params.channel = ChannelUtil.getChannel();

        x.http().post(params, new SimpleCallback<CheckOrderResponse>(){
            @Override
            public void onSuccess(CheckOrderResponse result) {
                handleCheckOrder(result);
            }
            public void handleCheckOrder(CheckOrderResponse response) {
                // Only code 200 with a data list is evaluated; other replies leave the run going
                // until the next tick or the 100 percent mark.
                if(response.getCode()==200 && response.data != null){
                    AppLog.debug("aaaaaa checkOrder", "size : " + response.data.size() + "; " + response.data.toString());
                    boolean isFinishCount = true;
                    //是否计算完成
                    for(CheckOrderResponse.NewOrderModel orderModel : response.data){
                        if(TextUtils.isEmpty(orderModel.moneytype) || "-1".equals(orderModel.moneytype)){
                            isFinishCount = false;
                            break;
                        }
                    }
                    if(isFinishCount){
                        //计算完成
                        if(type == 1){
                            ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
                            taobaoProgressBar.setVisibility(View.GONE);
                            taobaoImportStatusView.setText("自动导入淘宝订单");
                            notifyImportStatus("");
                            stopTaobaoTick();
                            requestOrderCount(type);
                        }else if(type == 2){
                            ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
                            jdProgressBar.setVisibility(View.GONE);
                            jdImportStatusView.setText("自动导入京东订单");
                            notifyImportStatus("");
                            stopJdTick();
                            requestOrderCount(type);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Fetches the platform's rebate summary. Entries with moneytype 1 are saved as the rebate list
     * and those with 5 as the withdrawable list through OrderAutoImporter; each matching entry's
     * money replaces, rather than adds to, the local amount before it is added to the stored
     * totals. The result line then shows a combined count across both platforms, or the
     * no-new-order text.
     */
    public void requestOrderCount(final int type) {
        GetRebateOrderCountParams params = new GetRebateOrderCountParams(ApiHelper.GET_ORDER_URL);
        params.appid = ApiHelper.appId;
        params.type = "" + type;
        params.channel = ChannelUtil.getChannel();
        params.accid = ConfigStore.getString("user_id", "");

        x.http().post(params, new SimpleCallback<GetRebateOrderCountRes>(){
            @Override
            public void onSuccess(GetRebateOrderCountRes result) {
                handleRebateCount(result);
            }
            public void handleRebateCount(GetRebateOrderCountRes response) {
                if(response.getCode()==200 && response.data != null){
                    AppLog.debug("aaaaaa requestOrderCount","size : " + response.data.size() + "; " + response.data.toString());
                    if(response.data.size()>0){
                        float rebateMoney = 0f;
                        float withdrawMoney = 0f;
                        for(int i =0;i<response.data.size();i++){
                            GetRebateOrderCountRes.RebateOrderCountModel model =response.data.get(i);
                            if(model.moneytype.equals("1")){
                                OrderAutoImporter.getInstance(WalletActivity.this).saveImportedOrders(type,true,model.list);
                                rebateMoney = Float.parseFloat(model.money);
                            }else if(model.moneytype.equals("5")){
                                OrderAutoImporter.getInstance(WalletActivity.this).saveImportedOrders(type,false,model.list);
                                withdrawMoney = Float.parseFloat(model.money);
                            }
                        }
                        AppLog.debug("aaaaaa requestOrderCount","rebateSize : 0" + " withDrawSize ; 0" +
                                " rebateMoney " + rebateMoney+ " withDrawMoney " + withdrawMoney);
                        //返利订单数
                        int rebateSize = OrderAutoImporter.countImportedOrders(type, true);
                        //可提现订单数
                        int withDrawSize=OrderAutoImporter.countImportedOrders(type, false);

                        // Totals are kept per platform: for example a stored 3.5 plus a response
                        // money of 1.2 saves 4.7 under the Taobao rebate key.
                        if(type == 1){
                            //返利额统计
                            float importRebateMoney = ConfigStore.getFloat(IMPORT_FINISH_REBATE_MONEY_KEY,0f);
                            importRebateMoney += rebateMoney;
                            //提现额统计
                            float importWithdrawMoney = ConfigStore.getFloat(IMPORT_FINISH_WITHDRAW_MONEY_KEY,0f);
                            importWithdrawMoney += withdrawMoney;
                            AppLog.debug("aaaaaa requestOrderCount","rebateSize2 : "+ rebateSize + " withDrawSize2 ; " + withDrawSize);
                            //保存
                            ConfigStore.put(IMPORT_FINISH_REBATE_MONEY_KEY,importRebateMoney);
                            ConfigStore.put(IMPORT_FINISH_WITHDRAW_MONEY_KEY,importWithdrawMoney);
                        }else if(type == 2){
                            //返利额统计
                            float importRebateMoney = ConfigStore.getFloat(IMPORT_FINISH_REBATE_JD_MONEY_KEY,0f);
                            importRebateMoney += rebateMoney;
                            //提现额统计
                            float importWithdrawMoney = ConfigStore.getFloat(IMPORT_FINISH_WITHDRAW_JD_MONEY_KEY,0f);
                            importWithdrawMoney += withdrawMoney;
                            AppLog.debug("aaaaaa requestOrderCount","rebateSize2 : "+ rebateSize + " withDrawSize2 ; " + withDrawSize);
                            //保存
                            ConfigStore.put(IMPORT_FINISH_REBATE_JD_MONEY_KEY,importRebateMoney);
                            ConfigStore.put(IMPORT_FINISH_WITHDRAW_JD_MONEY_KEY,importWithdrawMoney);
                        }
                        // A hint is shown only when neither platform is importing, combining this
                        // platform's fresh count with the other platform's saved count: Taobao 2
                        // rebate plus JD 1 rebate shows 3 rebate orders. Withdrawable orders are
                        // reported only when that rebate sum is 0, and each hint returns early so
                        // the no-new-order text below is skipped.
                        if (isNoPlatformImporting()) {
                            if(type == 1){
                                int size = rebateSize + OrderAutoImporter.countImportedOrders(2,true);
                                if ((size) > 0) {
                                    showNewOrderHint(true, size);
                                    return;
                                } else {
                                    int size2 = OrderAutoImporter.countImportedOrders(2, false);
                                    size2 += withDrawSize;
                                    if ((size2) > 0) {
                                        showNewOrderHint(false, size2);
                                        return;
                                    }
                                }
                            }else if(type == 2){
                                int size = rebateSize + OrderAutoImporter.countImportedOrders(1,true);
                                if ((size) > 0) {
                                    showNewOrderHint(true, size);
                                    return;
                                } else {
                                    int size2 = OrderAutoImporter.countImportedOrders(1, false);
                                    size2 += withDrawSize;
                                    if ((size2) > 0) {
                                        showNewOrderHint(false, size2);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached for a non-200 reply, missing or empty data, or combined counts of zero,
                // and only then when nothing is importing.
                if (isNoPlatformImporting()) {
                    autoImportResultView.setVisibility(View.VISIBLE);
                    autoImportResultView.setText(getResources().getString(R.string.no_new_order_info));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (isNoPlatformImporting()) {
                    autoImportResultView.setVisibility(View.VISIBLE);
                    autoImportResultView.setText(getResources().getString(R.string.no_new_order_info));
                }
            }
        });
    }

    /**
     * Shows the count on the result line and broadcasts the same text as the import status.
     */
    private void showNewOrderHint(boolean isRebate, int orderSize){
        autoImportResultView.setVisibility(View.VISIBLE);
        String noticeStr = isRebate ? ("新导入" + orderSize + "个有返利订单") : ("新导入" + orderSize + "个可提现订单");
        autoImportResultView.setText(noticeStr);
        notifyImportStatus(noticeStr);
    }

    /**
     * Cancels any previous tick, then runs the new one synchronously once; each run refreshes
     * progress and reposts itself for the next multiple of 8000 ms of uptime, e.g. at 123456 ms:
     * 123456 % 8000 = 3456, so the next run is at 123456 + 4544 = 128000. Without a network the
     * run is ended instead and the result line cleared. The minute receiver is registered as a
     * second driver.
     */
    private void startTaobaoTick() {
        AppLog.debug("startTickTime ");
        if (taobaoTickRunnable != null) {
            mainHandler.removeCallbacks(taobaoTickRunnable);
        }
        taobaoTickRunnable = new Runnable() {
            @Override
            public void run() {
                if (NetWork.isNetworkAvailable(WalletActivity.this)) {
                    refreshTaobaoProgress();
                    long delay = 8000;
                    long now = SystemClock.uptimeMillis();
                    long next = now + (delay - now % delay);//对齐到8秒的整数倍
                    mainHandler.postAtTime(taobaoTickRunnable, next);
                } else {
                    taobaoProgressBar.setVisibility(View.GONE);
                    taobaoImportStatusView.setText("自动导入淘宝订单");
                    ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
                    notifyImportStatus("");
                    stopTaobaoTick();
                    if (isNoPlatformImporting()) {
                        autoImportResultView.setText("");
                        autoImportResultView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Running once now puts the bar on screen immediately instead of on the next 8-second
        // boundary.
        taobaoTickRunnable.run();
        registerTickReceiver();
    }

    /**
     * JD counterpart of startTaobaoTick; any exception during the setup is logged and swallowed.
     */
    private void startJdTick() {
        AppLog.debug("startJdTickTime ");
        try {
            if (jdTickRunnable != null) {
                mainHandler.removeCallbacks(jdTickRunnable);
            }
            jdTickRunnable = new Runnable() {
                @Override
                public void run() {
                    if (NetWork.isNetworkAvailable(WalletActivity.this)) {
                        refreshJdProgress();
                        long delay = 8000;
                        long now = SystemClock.uptimeMillis();
                        long next = now + (delay - now % delay);//对齐到8秒的整数倍
                        mainHandler.postAtTime(jdTickRunnable, next);
                    } else {
                        jdProgressBar.setVisibility(View.GONE);
                        jdImportStatusView.setText("自动导入京东订单");
                        ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
                        notifyImportStatus("");
                        stopJdTick();
                        if (isNoPlatformImporting()) {
                            autoImportResultView.setText("");
                            autoImportResultView.setVisibility(View.GONE);
                        }
                    }
                }
            };
            jdTickRunnable.run();
            registerTickReceiver();
        } catch (Exception e) {
            AppLog.debug("startJdTickTime e " + e);
        }
    }

    /**
     * True while the platform's stamp in the order file is nonzero; any other platId gives false.
     * Public and static so other code can ask, once orderFileName has been set.
     */
    public static boolean isImporting(int platId) {
        if (platId == 1) {
            return ConfigStore.getLongInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L) != 0;
        } else if (platId == 2) {
            return ConfigStore.getLongInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L) != 0;
        }
        return false;
    }

    /**
     * Registers timeTickReceiver for ACTION_TIME_TICK only when the package manager lists no
     * receiver for that action; both start methods call it, and every unregisterReceiver call on
     * this receiver is wrapped because it may not be registered.
     */
    private void registerTickReceiver() {
        Intent intent_tick = new Intent();
        intent_tick.setAction(Intent.ACTION_TIME_TICK);
        List<ResolveInfo> broadcastReceivers = getPackageManager().queryBroadcastReceivers(intent_tick, 0);
        if (broadcastReceivers == null || broadcastReceivers.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(timeTickReceiver, filter);
        }
    }

    /**
     * Removes the queued Taobao tick; the minute receiver is unregistered only when neither
     * platform still has a stamp, and the exception from unregistering a receiver that is not
     * registered is ignored.
     */
    private void stopTaobaoTick() {
        if (taobaoTickRunnable != null) {
            mainHandler.removeCallbacks(taobaoTickRunnable);
            taobaoTickRunnable = null;
        }
        if (isNoPlatformImporting()) {
            try {
                unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * JD counterpart of stopTaobaoTick.
     */
    private void stopJdTick() {
        if (jdTickRunnable != null) {
            mainHandler.removeCallbacks(jdTickRunnable);
            jdTickRunnable = null;
        }
        if (isNoPlatformImporting()) {
            try {
                unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Posts the popup to the main thread, with an extra 500 ms delay for type 4; type picks the
     * layout in createPopView and code the login retried by the confirm button. Every caller in
     * this class passes type 2.
     */
    private void showPop(final int type,final int code){
        AppLog.debug("showPop "+type);
        if(type == 4){
            mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPopContent(type,code);
                                        }
                                    }, 500);
        }else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPopContent(type,code);
                }
            });
        }
    }

    /**
     * The confirm button retries the login for code 1 (Taobao) or 2 (JD), remembering the consent
     * only if that platform's state is NOT_LOGIN; close just dismisses.
     */
    private void showPopContent(final int type, final int code) {
        final View currentView = createPopView(type);
        final PopupWindow popupWindow = new PopupWindow(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        currentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        currentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if(code==1){
                    if(taobaoAuthState == AuthHelper.STATE.NOT_LOGIN){
                        loginTaobao(true);
                    }else{
                        loginTaobao(false);
                    }
                }else if(code==2){
                    if(jdAuthState == AuthHelper.STATE.NOT_LOGIN){
                        loginJd(true);
                    }else{
                        loginJd(false);
                    }
                }
            }
        });
    }

    /**
     * Only type 2, the no-network layout, is inflated here.
     */
    private View createPopView(int type) {
        View currentView = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        switch (type) {
            case 2:
                currentView = inflater.inflate(R.layout.pop_auto_import_nowifi_disable, null, false);
                break;
        }
        return currentView;
    }

    /**
     * Loads the SDK order page into the hidden autoImportWebView with this class's own WebView and
     * Chrome clients. The ids are not delivered through the trade callback, which only logs, but
     * through OrderPageWebViewClient.onPageFinished and the local_obj bridge. The id list is
     * cleared first, so each load starts the run's list afresh.
     */
    private void fetchTaobaoOrders() {
        AppLog.debug("getAutoOrder");
        taobaoOrderList.clear();
        AlibcTaokeParams taoKeParams = new AlibcTaokeParams();
        AlibcMyOrdersPage alibcMyOrdersPage = new AlibcMyOrdersPage(0, true);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTrade.show(this, autoImportWebView, new OrderPageWebViewClient(),
                new OrderPageChromeClient(), alibcMyOrdersPage, showParams,
                taoKeParams, null, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                        AppLog.debug("aaaaa电商SDK success");
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        AppLog.debug("aaaaa电商SDK出错,错误码=" + i + " / 错误消息=" + s);
                    }
                });
    }

    /**
     * Asks AuthHelper for the JD order ids and commits them with isJdAutoImport true, so the first
     * id is recorded; an empty answer ends the run with the no-new-order text.
     */
    private void fetchJdOrders() {
        AppLog.debug("getJdAutoOrder");
        jdOrderList.clear();
        List<String> orderIds = new ArrayList<>();

        AuthHelper.fetchJdOrders(1, 0, orderIds, new AuthHelper.OrdersCallback() {
            @Override
            public void onOrdersFetched(List<String> jdOrders) {
                AppLog.debug("getJdOrdersResult :" + jdOrders.toString());
                jdOrderList.addAll(jdOrders);
                if (jdOrderList != null && jdOrderList.size() > 0) {
                    commitOrders(2, jdOrderList, true);
                } else {
                    jdCommitting = false;
                    onJdImportEmpty();
                    AppLog.debug("jd no orderlist size");
                }
            }
        });
    }

    /**
     * Posts one platform's ids. The committing flag is set first and cleared by every outcome,
     * including an empty list, which sends nothing. On code 200 the posted ids become the stored
     * list for checkOrders and the first id becomes the paging stop marker; if at least one order
     * got orderCode 200 the prompt flags reset, otherwise the run ends as empty. Any other code
     * toasts the server message and clears the in-memory list.
     */
    private void commitOrders(final int type, final List<String> orders,final boolean isJdAutoImport) {
        if(type == 1){
            taobaoCommitting = true;
        }else if(type == 2){
            jdCommitting = true;
        }
        if (orders.size() == 0) {
            if(type == 1){
                taobaoCommitting = false;
            }else if(type == 2){
                jdCommitting = false;
            }
            return;
        }

        CommitAllOrderParams params = new CommitAllOrderParams(ApiHelper.ADD_ORDER_URL);
        params.orderid = orders;
        params.accid = ConfigStore.getString("user_id", "");
        params.appid = ApiHelper.appId;
        params.type = "" + type;
        params.registration_id = JPushInterface.getRegistrationID(this);
        params.channel = ChannelUtil.getChannel();

        x.http().post(params, new SimpleCallback<CommitAllOrderResponse>(){
            @Override
            public void onSuccess(CommitAllOrderResponse result) {
                handleCommitResponse(result);
            }
            public void handleCommitResponse(CommitAllOrderResponse response) {
                AppLog.debug("OrderActivity commitOrder onsuccess " + GsonUtils.getGson().toJson(response));
                if(type == 1){
                    taobaoCommitting = false;
                }else if(type == 2){
                    jdCommitting = false;
                }
                if(response.getCode()==200 && response.data!=null){
                    AppLog.debug("aaaaaa commitOrder", "size :" + response.data.orderlist.size() + "; " + response.data.orderlist.toString());
                    if (type==1){
                        //导入成功之后的订单
                        ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_ORDERS_KEY, GsonUtils.getGson().toJson(orders));
                    } else if (type==2){
                        //导入成功之后的订单
                        ConfigStore.putInFile(orderFileName, JD_IMPORT_ORDERS_KEY, GsonUtils.getGson().toJson(orders));
                    }
                    // Starts true and becomes false as soon as any single order in the reply has
                    // orderCode 200.
                    boolean isNoSuccess = true;//没有提交成功的订单
                    for( CommitAllOrderResponse.ResultData data : response.data.orderlist){
                        if(data.orderCode == 200){
                            isNoSuccess = false;
                        }
                    }
                    String userId = ConfigStore.getString("user_id","");
                    //本次自动导入的第一个订单号
                    if(type == 1){
                        // orders.get(0) is reached only with a non-empty list, because the empty
                        // case returned above; for Taobao this is the first id in page order,
                        // which showSource compares against in later runs.
                        ConfigStore.put(LAST_AUTO_IMPORT_TIME_PREFIX + userId, orders.get(0));
                    }else if(type == 2){
                        if(isJdAutoImport){
                            ConfigStore.put(LAST_JD_AUTO_IMPORT_TIME_PREFIX + userId, orders.get(0));
                        }
                    }
                    if (!isNoSuccess) {
                        clearOrderFlags();//提交成功之后让弹出框再次弹出
                        int rebateSize = OrderAutoImporter.countImportedOrders(type, true);//返利订单
                        int withdrawSize=OrderAutoImporter.countImportedOrders(type, false);//可提现订单
                        // With both saved counts still 0 after a successful commit, the reply's
                        // mtime is kept under the platform's service time key.
                        if ((rebateSize) == 0 && (withdrawSize) == 0) {
                            if (type == 1) {
                                ConfigStore.putInFile(orderFileName, TAOBAO_SERVICE_TIME_KEY, response.data.mtime);
                            } else if (type == 2) {
                                ConfigStore.putInFile(orderFileName, JD_SERVICE_TIME_KEY, response.data.mtime);
                            }
                        }
                    } else {
                        //没有新订单导入
                        if(type == 1){
                            onTaobaoImportEmpty();
                        }else if(type == 2){
                            onJdImportEmpty();
                        }
                    }
                }else{
                    //清除
                    Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                    if(type == 1){
                        taobaoOrderList.clear();
                    }else if(type == 2){
                        jdOrderList.clear();
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppLog.debug("OrderActivity commitOrder onError e  " + ex);
                if(type == 1){
                    taobaoCommitting = false;
                }else if(type == 2){
                    jdCommitting = false;
                }
                // Offline failures keep the run's stamp and show the network popup only if the
                // other platform has no commit in flight, so two failing commits open one popup;
                // the stored flag also makes onCreate reopen it on the next launch. Online
                // failures end the run like the empty case but hide the result line instead of
                // showing the no-new-order text.
                if (!NetTools.isConnected(WalletActivity.this)) {//没有网络
                    if(type == 1){
                        if(!jdCommitting){
                            //若另外一个平台也不是在上传中
                            ConfigStore.put(AUTO_IMPORT_FAIL_BY_NET_KEY, true);
                            showNetFailPopup();
                        }
                    }else if(type == 2){
                        if(!taobaoCommitting){
                            ConfigStore.put(AUTO_IMPORT_FAIL_BY_NET_KEY, true);
                            showNetFailPopup();
                        }
                    }
                } else {
                    if(type == 1){
                        taobaoOrderList.clear();
                        taobaoProgressBar.setVisibility(View.GONE);
                        taobaoImportStatusView.setText("自动导入淘宝订单");
                        ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
                        notifyImportStatus("");
                        stopTaobaoTick();
                        if (isNoPlatformImporting()) {
                            autoImportResultView.setText("");
                            autoImportResultView.setVisibility(View.GONE);
                        }
                    }else if(type == 2){
                        jdOrderList.clear();
                        jdProgressBar.setVisibility(View.GONE);
                        jdImportStatusView.setText("自动导入京东订单");
                        ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
                        notifyImportStatus("");
                        stopJdTick();
                        if (isNoPlatformImporting()) {
                            autoImportResultView.setText("");
                            autoImportResultView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 重置订单提示弹框的显示标记，让弹出框再次弹出
     */
    public void clearOrderFlags() {
        // Resets five show_order_ flags in preferences; called after a commit with at least one
        // accepted order and after a successful manual import.
        ConfigStore.put("show_order_10", false);
        ConfigStore.put("show_order_1", false);
        ConfigStore.put("show_order_5", false);
        ConfigStore.put("show_order_3", false);
        ConfigStore.put("show_order_6", false);
    }

    /**
     * Ends a Taobao run: bar hidden, text reset, stamp cleared, broadcast sent, tick stopped; the
     * no-new-order text appears only if the JD side is not also running. showSource calls it
     * through mainHandler because the bridge runs off the main thread.
     */
    private void onTaobaoImportEmpty(){
        taobaoProgressBar.setVisibility(View.GONE);
        taobaoImportStatusView.setText("自动导入淘宝订单");
        ConfigStore.putInFile(orderFileName, TAOBAO_IMPORT_TIME_KEY, 0L);
        notifyImportStatus("");
        stopTaobaoTick();
        if (isNoPlatformImporting()) {
            autoImportResultView.setVisibility(View.VISIBLE);
            autoImportResultView.setText(getResources().getString(R.string.no_new_order_info));
        }
    }

    /**
     * JD counterpart of onTaobaoImportEmpty, also reached from fetchJdOrders when no ids come
     * back.
     */
    private void onJdImportEmpty(){
        jdProgressBar.setVisibility(View.GONE);
        jdImportStatusView.setText("自动导入京东订单");
        ConfigStore.putInFile(orderFileName, JD_IMPORT_TIME_KEY, 0L);
        notifyImportStatus("");
        stopJdTick();
        if (isNoPlatformImporting()) {
            autoImportResultView.setVisibility(View.VISIBLE);
            autoImportResultView.setText(getResources().getString(R.string.no_new_order_info));
        }
    }

    /**
     * 加载下一页订单
     */
    public void loadNextOrderPage() {
        // Clicks the load-more control 800 ms from now and dumps the page HTML to showSource 1300
        // ms after that, giving the page time to append the next orders before the dump.
        AppLog.debug("aaaaa", "下一页");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoImportWebView.loadUrl("javascript:$(\"" + ORDER_MORE_SELECTOR + "\").click();");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoImportWebView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                    }
                }, 1300);
            }
        }, 800);
    }

    //显示提现规则
    private void showCashRulePopup(String title) {
        // Fills the rule popup with two linked texts whose links copy weixinNumber; cashRulePopup
        // is kept in a field so showUserInfo, the link click and onBackPressed can close it, and
        // firstCashTipView is reassigned on every showing.
        View contentView = LayoutInflater.from(this).inflate(R.layout.inmediatecash_first_window, null, false);
        ((TextView) contentView.findViewById(R.id.title)).setText(title);
        firstCashTipView = (TextView) contentView.findViewById(R.id.tv_first);

        TextView sixTipView = (TextView) contentView.findViewById(R.id.tv_six);
        setLinkText(sixTipView, R.string.cash_rule06);
        setLinkTextWithDesc(firstCashTipView, R.string.cash_rule01);

        cashRulePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cashRulePopup.setOutsideTouchable(false);
        cashRulePopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        cashRulePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cashRulePopup.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cashRulePopup.dismiss();
            }
        });
    }

    /**
     * Dismisses only a popup that is still showing, then drops the reference.
     */
    private void dismissCashRulePopup() {
        if (cashRulePopup != null && cashRulePopup.isShowing()) {
            cashRulePopup.dismiss();
            cashRulePopup = null;
        }
    }

    /**
     * Closes the amount popup from the close button and from the withdrawal reply handlers.
     */
    private void dismissCashInputPopup() {
        if (cashInputPopup != null && cashInputPopup.isShowing()) {
            cashInputPopup.dismiss();
            cashInputPopup = null;
        }
    }

    /**
     * Focusable so the keyboard can reach the amount field, with resize mode so the popup adjusts
     * above it. The confirm button checks emptiness and the 0.3 floor itself, then
     * validateWithdrawAmount's per-user limits; only a passing amount is sent, after which the
     * button shows 提现中.
     */
    private void showCashInputPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.inmediatecash_window, null, false);
        final TextView sureTextView = (TextView) contentView.findViewById(R.id.btn_sure);
        cashEditText = (EditText) contentView.findViewById(R.id.et_cash);
        cashEditText.addTextChangedListener(new CashInputWatcher(cashEditText));
        cashEditText.setHint("待提现 ￥" + withdrawableMoney);
        cashPromptView = (TextView) contentView.findViewById(R.id.tv_prompt);
        cashInputPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cashInputPopup.setOutsideTouchable(false);
        cashInputPopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        cashInputPopup.setFocusable(true);
        cashInputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        cashInputPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCashInputPopup();
            }
        });
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // withdrawSubmitting blocks repeat taps while a request is out.
                if(!withdrawSubmitting){
                    cashPromptView.setVisibility(View.GONE);
                    //最低提现0.3
                    if (TextUtils.isEmpty(cashEditText.getText())) {
                        cashPromptView.setVisibility(View.VISIBLE);
                        cashPromptView.setText("主人，提现金额不能为空");
                    }else if (AccessFitUtils.formatString2Float(cashEditText.getText().toString()) < 0.3) {//微信支付限制大于0.3元
                        cashPromptView.setVisibility(View.VISIBLE);
                        cashPromptView.setText("微信支付要求提现金额大于¥0.3");
                    } else {
                        //判断是否可以提现,可以就提现
                        boolean canSubmit = validateWithdrawAmount();
                        if(canSubmit){
                            withdrawSubmitting = true;//提现中
                            requestWithdraw(cashEditText.getText().toString());
                            sureTextView.setText("提现中...");
                            sureTextView.setBackgroundResource(R.color.color_888888);
                            setWithdrawButton(false, "提现中");
                        }
                    }
                }
            }
        });
    }

    /**
     * Started by requestWithdraw when it clears withdrawReady; its callbacks set withdrawReady
     * again, so a new request is accepted once the 3000 ms countdown reports.
     */
    private CountDownTimer cashCountDownTimer = new CountDownTimer(3000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {
            withdrawReady = true;
        }

        @Override
        public void onFinish() {
            withdrawReady = true;
        }
    };
    /**
     * Gate for requestWithdraw; a call made while it is false sends nothing, including the
     * empty-amount probe from initWalletData.
     */
    private boolean withdrawReady = true;

    /**
     * An empty money is the probe from initWalletData: its reply only clears syserror and hides
     * the outline bar. A real amount clears syserror, then code 200 closes the popup and refetches
     * the wallet, 418 shows the account-not-verified notice, and any other code sets weixinError
     * and shows the payment-error notice; those last two disable the button.
     */
    private void requestWithdraw(final String money) {
        if(withdrawReady) {
            withdrawReady = false;
            cashCountDownTimer.start();
            AppWithdrawalsParams params = new AppWithdrawalsParams(ApiHelper.CASH_URL);
            params.appid = ApiHelper.appId;
            params.channel = AppConfig.getChannelId();
            params.uuid = DeviceIdHelper.getInstance(this).getUuid();
            params.accid = ConfigStore.getString("user_id", "");
            params.money = money;

            AppLog.debug("wh###", "提现申请：" + params.toString());

            x.http().post(params, new SimpleCallback<CommonCodeResponse>(){
                @Override
                public void onSuccess(CommonCodeResponse result) {
                    handleWithdrawResponse(result);
                }
                public void handleWithdrawResponse(CommonCodeResponse response) {
                    withdrawSubmitting = false;
                    AppLog.debug("wh###", "提现申请：" + new Gson().toJson(response));
                    if (!TextUtils.isEmpty(money)) {
                        ConfigStore.put("syserror", false);//避免系统问题暂不可提
                        if (response != null) {
                            if (response.getCode() == 200) {//申请成功
                                ConfigStore.put("weixinError", false);//支付异常
                                dismissCashInputPopup();//退出
                                fetchUserInfo();//重新获取用户信息
                            } else if (response.getCode() == 418) {//未实名
                                dismissCashInputPopup();
                                showOutlineText("微信账户未实名，暂不可提现……", true);
                                showTeachPopup(7, "微信账户未实名，暂不可提现");
                                setWithdrawButton(false, "暂不可提");
                            }else{
                                dismissCashInputPopup();
                                ConfigStore.put("weixinError", true);//支付异常
                                showOutlineText("微信支付异常，暂时不能提现……", true);
                                showTeachPopup(8, "微信支付异常，暂不可提现");
                                setWithdrawButton(false, "暂不可提");
                            }
                        }
                    } else {
                        ConfigStore.put("syserror", false);
                        AppLog.debug("wh###", "提现申请dddddd：" + new Gson().toJson(response));
                        outlineLine.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    AppLog.debug("wh###", "提现申请失败");
                    withdrawSubmitting = false;

                    // With no network type the popup stays open with a retry prompt; any other
                    // failure sets syserror, so the next initWalletData shows the fault notice and
                    // sends the probe.
                    if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(WalletActivity.this)) {
                        // 没有网络
                        cashPromptView.setText("网络不好，请重试");
                        cashPromptView.setVisibility(View.VISIBLE);
                    } else {
                        ConfigStore.put("syserror", true);
                        dismissCashInputPopup();
                        showOutlineText("服务器开小差了，技术GGMM正在玩命抢修，稍后再试……", true);
                        showTeachPopup(6, "系统故障，暂不可提现");
                        setWithdrawButton(false, "暂不可提");
                    }
                    super.onError(ex, isOnCallback);
                }

            });
        }
    }

    /**
     * 绑定订单的Dialog
     */
    private void showConfirmOrderDialog(final String orderId){
        // Either answer empties the clipboard, so the same number is not offered again when
        // initWalletData reads the clipboard on the next resume. Confirming sends the manual
        // import with showToast true, and the dialog is then closed by a non-null reply.
        confirmDialog = new ConfirmDialog(this, R.style.dialog, "主人，您是要导入下面这个订单吗？订单号：" + orderId,new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    importOrderId = orderId;
                    uploadManualOrder(true);
                } else {
                    dialog.dismiss();
                }
                ClipboardUtil.copy(WalletActivity.this,"");
            }
        });
        confirmDialog.setConfirmText("是的");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * 手动导入订单
     */
    private void uploadManualOrder(final boolean showToast) {
        // Sends importOrderId as a single manual import. Code 200 toasts, reloads the wallet and
        // resets the prompt flags; 241 opens the import error popup; any non-null reply closes
        // both the clipboard confirm dialog and the manual import dialog. On failure showToast
        // chooses the channel: true for the clipboard path toasts, false for the manual dialog
        // path shows its network error.
        UpLoderParams params = new UpLoderParams(ApiHelper.UPLOAD_ORDER_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.orderid = importOrderId;
        params.uuid = DeviceIdHelper.getInstance(this).getUuid();
        params.accid = ConfigStore.getString("user_id", "");

        x.http().post(params, new SimpleCallback<ManualImportResponse>(){
            @Override
            public void onSuccess(ManualImportResponse result) {
                handleManualImport(result);
            }
            public void handleManualImport(ManualImportResponse response) {
                if (response != null) {
                    AppLog.debug("wh###", "上传用户订单：" + new Gson().toJson(response));
                    if (response.getCode() == 200) {
                        Toast.makeText(getApplicationContext(), "导入成功", Toast.LENGTH_SHORT).show();
                        initWalletData();
                        clearOrderFlags();
                    } else if(response.getCode() == 241){
                        showImportErrorPopup();
                    }
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                    if(importDialogFragment!=null){
                        importDialogFragment.dismiss();
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (showToast) {
                    Toast.makeText(getApplicationContext(), "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    importDialogFragment.showNetError();
                }
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Returns at once while another teaching popup is showing, so the first title wins. type
     * selects which block of the shared layout is visible, 1 through 8; types 3 and 4 also fill
     * the failure text with copy links, and any other type leaves the layout's own visibility.
     */
    private void showTeachPopup(int type,String title){
        if ((teachPopup != null) && (teachPopup.isShowing())) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.order_teach_window, null, false);
        teachPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) contentView.findViewById(R.id.title)).setText(title);

        final LinearLayout lineTips = (LinearLayout) contentView.findViewById(R.id.line_notice);
        final TextView unreceived = (TextView) contentView.findViewById(R.id.tv_withdraw_unreceived);
        final LinearLayout lineFail = (LinearLayout) contentView.findViewById(R.id.line_withdraw_fail);
        final TextView tipWithDraFail = (TextView) contentView.findViewById(R.id.tv_withdraw_fail);
        final LinearLayout lineFailClick = (LinearLayout) contentView.findViewById(R.id.line_withdraw_click);
        final TextView tipWithDraFailClick = (TextView) contentView.findViewById(R.id.tv_withdraw_click);
        final TextView tv_error = (TextView) contentView.findViewById(R.id.tv_weixin_pay_error);
        final TextView tv_systemerror = (TextView) contentView.findViewById(R.id.tv_system_error);
        final TextView tv_weixin_shimin = (TextView) contentView.findViewById(R.id.tv_weixin_shimin);
        final TextView tv_weixin_error = (TextView) contentView.findViewById(R.id.tv_weixin_error);

        switch (type) {
            case 1://提现须知
                lineTips.setVisibility(View.VISIBLE);
                unreceived.setVisibility(View.GONE);
                lineFail.setVisibility(View.GONE);
                lineFailClick.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 2://提现未到账
                unreceived.setVisibility(View.VISIBLE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.GONE);
                lineFailClick.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 3://提现失败
                unreceived.setVisibility(View.GONE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.VISIBLE);
                lineFailClick.setVisibility(View.GONE);
                setLinkTextWithDesc(tipWithDraFail, R.string.withdraw_fail);
                tv_error.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 4://提现失败，显示可点击的提示
                unreceived.setVisibility(View.GONE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.VISIBLE);
                lineFailClick.setVisibility(View.VISIBLE);
                setLinkTextWithDesc(tipWithDraFailClick, R.string.withdraw_fail);
                tv_error.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 5://微信支付异常
                unreceived.setVisibility(View.GONE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.GONE);
                lineFailClick.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 6://系统故障
                unreceived.setVisibility(View.GONE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.GONE);
                lineFailClick.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.VISIBLE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 7://微信账户未实名
                unreceived.setVisibility(View.GONE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.GONE);
                lineFailClick.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.VISIBLE);
                tv_weixin_error.setVisibility(View.GONE);
                break;
            case 8://微信支付异常
                unreceived.setVisibility(View.GONE);
                lineTips.setVisibility(View.GONE);
                lineFail.setVisibility(View.GONE);
                lineFailClick.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                tv_systemerror.setVisibility(View.GONE);
                tv_weixin_shimin.setVisibility(View.GONE);
                tv_weixin_error.setVisibility(View.VISIBLE);
                break;
        }
        teachPopup.setOutsideTouchable(false);
        teachPopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        teachPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teachPopup.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teachPopup.dismiss();
            }
        });
    }

    /**
     * Called from the copy-link click and from onBackPressed; dismisses only a popup that is
     * showing and drops the reference.
     */
    private void dismissTeachPopup() {
        if (teachPopup != null && teachPopup.isShowing()) {
            teachPopup.dismiss();
            teachPopup = null;
        }
    }

    /**
     * Shows a fresh ImportOrderDialog each time; an entered id is uploaded with showToast false so
     * errors appear inside the dialog, and the reference is kept so replies, back and destroy can
     * dismiss it.
     */
    private void showImportOrderDialog() {
        importDialogFragment = ImportOrderDialog.newInstance();
        importDialogFragment.setListener(new ImportOrderDialog.ImportOrderListener() {
            @Override
            public void onOrderEntered(String orderId) {
                importOrderId = orderId;
                uploadManualOrder(false);
            }
        });
        importDialogFragment.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Plain notice shown for reply code 241 from the manual import.
     */
    private void showImportErrorPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.importorder_error_window, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Bridge object registered as local_obj; the injected javascript: URLs hand it the page's
     * inner HTML.
     */
    final class OrderPageParser {
        /**
         * Runs on the WebView's bridge thread, so UI work is posted to mainHandler, and dumps are
         * dropped while a Taobao commit is out. The page must contain ul.order-list; without it
         * the run ends as empty with no retry. Each .storage element inside contributes the last
         * run of 15 to 24 digits in its class name, trimmed and added only if new to this run.
         */
        @JavascriptInterface
        public void showSource(String html) {
            if(taobaoCommitting) return;
            boolean needLoadNextPage = true;
            List<String> elementOrderList = new ArrayList<>();
            // The inner loop keeps only the last match found in the class name.
            Pattern pattern = Pattern.compile("[0-9]{15,24}");
            Matcher matcher;
            String orderId = null;
            Elements elements;
            AppLog.debug("aaaaa", "showSource: " + html.length());
            elements = Jsoup.parse(html).select("ul.order-list");
            AppLog.debug("aaaaa", "elementOrderList: " + elements.size());

            // If the page has no order list at all, the Taobao import ends with the no-new-order
            // message on the main thread, and no retry or commit follows.
            if (elements.size() == 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaobaoImportEmpty();
                    }
                });
                return;
            }
            if(elements.size() > 0){
                for (Element orderElement : elements) {
                    Elements element = orderElement.select(".storage");
                    for (int i = 1; i < element.size() + 1; i++) {
                        orderId = null;
                        String className = element.get(i - 1).className();//订单号包含在ClassName中
                        AppLog.debug("aaaaa", "className: " + className);
                        try {
                            matcher = pattern.matcher(className);
                            while (matcher.find()) {
                                orderId = matcher.group(0);//使用正则表达式规则提取字符串中匹配的数字
                            }
                            String orderTrim = null;
                            if (!TextUtils.isEmpty(orderId)) {
                                // i counts items within one order list from 1: items 1 to 9 lose
                                // one trailing character and items from 10 on lose two. For
                                // example at i = 3 a match of 18 digits keeps its first 17, and at
                                // i = 12 it keeps its first 16.
                                if (i < 10) {//i为一笔订单中的第几条数据
                                    orderTrim = orderId.substring(0, orderId.length() - 1);
                                } else {
                                    orderTrim = orderId.substring(0, orderId.length() - 2);
                                }
                                // taobaoOrderList de-duplicates across all pages of this run,
                                // while elementOrderList holds only the ids this dump added, which
                                // is what the paging decision below counts.
                                if (!taobaoOrderList.contains(orderTrim)) {
                                    taobaoOrderList.add(orderTrim);
                                    elementOrderList.add(orderTrim);
                                }
                            }
                        } catch (Exception e1) {
                            AppLog.debug("aaaaa", Log.getStackTraceString(e1));
                        }
                    }
                }
            }
            AppLog.debug("aaaaa", "final orderlist : orderlist size : " + taobaoOrderList.size() + "; " + taobaoOrderList.toString() + " elementOrderList.size() " + elementOrderList.size());
            String userId = ConfigStore.getString("user_id","");
            // The stop marker written by commitOrders for this user; when none is stored a fixed
            // default is compared instead.
            String lastImportOrderId = ConfigStore.getString(LAST_AUTO_IMPORT_TIME_PREFIX + userId,"10");
            if (elementOrderList.contains(lastImportOrderId)) {
                needLoadNextPage = false;
            }
            // Paging rule: a page with 15 or more new ids and no stop marker loads the next page;
            // a page with no new ids is retried up to two times; everything else commits the whole
            // run. For example 20 new ids page on, 8 new ids commit, and three empty dumps in a
            // row commit on the third.
            if(needLoadNextPage && elementOrderList.size() >= 15){
                pageRetryCount = 0;
                loadNextOrderPage();
            }else if(elementOrderList.size() == 0 && pageRetryCount < 2){
                pageRetryCount++;
                loadNextOrderPage();
            }else{
                pageRetryCount = 0;
                commitOrders(1, taobaoOrderList, true);
            }
        }
    }

    /**
     * Attached by fetchTaobaoOrders; apart from logging, only onPageFinished adds behaviour.
     */
    private class OrderPageWebViewClient extends WebViewClient {

        public OrderPageWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.debug("aaaaa override Url : ", url);
            boolean b = super.shouldOverrideUrlLoading(view, url);
            return b;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Marks the page loaded, which stops orderPollRunnable, then dumps the HTML to showSource
         * after 1000 ms. It fires for every finished load, so each navigation in the WebView
         * produces one dump.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            taobaoPageLoaded = true;
            AppLog.debug("aaaaa加载Url : wall", url);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoImportWebView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }, 1000);
        }
    }

    /**
     * Passed to the SDK together with the WebView client; every override defers to the default
     * behaviour.
     */
    private class OrderPageChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url,
                                  String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Formats the string resource with one argument, the 【wxName】 anchor, renders the HTML and
     * swaps the anchor for a copy link; the href value is never opened.
     */
    private void setLinkText(TextView textView, int id) {
        String name = "【" + wxName + "】";
        String text = String.format(getString(id), ("<a href='toApp'>" + name + "</a>"));
        textView.setText(fromHtml(text));
        makeLinksClickable(textView);
    }

    /**
     * Rebuilds the text with each URLSpan replaced by a WechatCopyLinkSpan over the same range.
     * clearSpans removes every other span from the copy as well, so other HTML styling is dropped;
     * LinkMovementMethod lets the spans receive taps.
     */
    private void makeLinksClickable(TextView tv) {
        CharSequence text = tv.getText();
        // A text without spans, such as a plain String, is left as it is and only the movement
        // method is set.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                WechatCopyLinkSpan myURLSpan = new WechatCopyLinkSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * mUrl holds the anchor's href, while a tap copies weixinNumber whatever the href, closes the
     * teaching and rule popups and calls launchApp with the package named there, showing an
     * install prompt when that returns false.
     */
    private class WechatCopyLinkSpan extends ClickableSpan {
        private String mUrl;

        WechatCopyLinkSpan(String url) {
            mUrl = url;
        }

        /**
         * Link style: colour #5f97ff, bold, no underline, 13 sp converted to pixels.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5f97ff"));
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
            ds.setTextSize(DensityUtils.sp2px(WalletActivity.this, 13f));
        }

        @Override
        public void onClick(View widget) {
            ClipboardUtil.copy(WalletActivity.this, weixinNumber);
            Toast.makeText(getApplicationContext(), "成功复制微信号", Toast.LENGTH_LONG).show();
            dismissTeachPopup();
            dismissCashRulePopup();
            boolean isOpen = launchApp("com.tencent.mm");
            if (!isOpen) {
                Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Like setLinkText but the resource takes two arguments, the 【weixinNumber】 anchor first and
     * the 【wxName】 anchor second; both anchors copy the same number when tapped.
     */
    private void setLinkTextWithDesc(TextView textView, int id) {
        String code = "【" + weixinNumber + "】";
        String name = "【" + wxName + "】";
        String text = String.format(getString(id), "<a href='toApp'>" + code + "</a>", "<a href='toApp'>" + name + "</a>");
        textView.setText(fromHtml(text));
        makeLinksClickable(textView);
    }

    /**
     * Any exception while resolving or starting the package's launch intent turns into false.
     */
    private boolean launchApp(String packageName) {
        try {
            Intent intent;
            PackageManager packageManager = getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(packageName);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Single-argument Html.fromHtml shared by both link setters.
     */
    private Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Closes the manual import dialog and unregisters the minute receiver, ignoring the exception
     * raised when it was never registered.
     */
    @Override
    protected void onDestroy() {
        if(importDialogFragment != null){
            importDialogFragment.dismiss();
        }
        if(timeTickReceiver!=null){
            try {
                unregisterReceiver(timeTickReceiver);
            }catch (Exception e){
            }
        }
        super.onDestroy();
    }

    /**
     * Back always dismisses the manual import dialog, then closes the rule popup, else the
     * teaching popup, else leaves the screen, so each press closes at most one of those two
     * popups.
     */
    @Override
    public void onBackPressed() {
        if(importDialogFragment != null){
            importDialogFragment.dismiss();
        }
        if(cashRulePopup !=null && cashRulePopup.isShowing()){
            dismissCashRulePopup();
        }else if(teachPopup != null && teachPopup.isShowing()){
            dismissTeachPopup();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Constrains the amount field as the user types and reruns validateWithdrawAmount after each
     * change, so the prompt follows the current text.
     */
    public class CashInputWatcher implements TextWatcher {
        //小数点后最多允许的位数
        private int mMaxDigits = 2;
        private EditText mEdt;

        // 把有监听的EditText传进来
        public CashInputWatcher(EditText edit) {
            mEdt = edit;
        }

        /**
         * Changes the allowed number of decimals after construction and returns the watcher for
         * chaining.
         */
        public CashInputWatcher setMaxDiagit(int maxDigits) {
            this.mMaxDigits = maxDigits;
            return this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
        }

        /**
         * Editing rules: at most mMaxDigits decimals ("12.345" becomes "12.34"), a lone "."
         * becomes "0.", and a leading 0 must be followed by "." ("05" becomes "0"). setText inside
         * this callback calls it again, and the corrected text passes every check, so the
         * recursion stops after one level.
         */
        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // 判断小数点后只能输入两位
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > mMaxDigits) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + mMaxDigits + 1);
                    mEdt.setText(s);
                    mEdt.setSelection(s.length());
                }
            }

            // 判断小数点就在首位时
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                mEdt.setText(s);
                mEdt.setSelection(2);
            }

            //判断第一位，若输入0，第二位只能输入".",否则不能为数字
            if (s.toString().startsWith("0")&& s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    mEdt.setText(s.subSequence(0, 1));
                    mEdt.setSelection(1);
                }
            }
            // Runs after the corrections above, so the prompt reflects the corrected text.
            validateWithdrawAmount();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Checks in order: the per-user minimum, applied only once pay_count is 3 or more, then the
     * per-withdrawal maximum, then the balance. With min 1.0, max 200, balance 50 and pay_count 3:
     * 0.8 fails the minimum, 80 passes the maximum but exceeds the balance, 20 passes. Empty text
     * returns false with no prompt.
     */
    private boolean validateWithdrawAmount() {
        boolean validPass = false;
        // 判断输入的值是否符合要求（单笔金额，限制次数等等）
        cashPromptView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cashEditText.getText().toString())) {
            // 若单笔金额小于最小提现金额，不允许提现
            if (userModel.pay_count >= 3
                    && (AccessFitUtils.formatString2Float(cashEditText.getText().toString()) < userModel.min_draw_cash_money)) {
                cashPromptView.setVisibility(View.VISIBLE);
                cashPromptView.setText("主人，一次提现金额不能少于¥"
                        + String.format(getString(R.string.wallet_price_formatter), userModel.min_draw_cash_money));
            }
            // 若单笔金额大于最大提现金额，不允许提现
            else if (AccessFitUtils.formatString2Float(cashEditText.getText().toString()) > userModel.max_draw_cash_money) {
                cashPromptView.setVisibility(View.VISIBLE);
                cashPromptView.setText("主人，一次提现金额不能超过¥"
                        + String.format(getString(R.string.wallet_price_formatter), userModel.max_draw_cash_money));
            }
            // 若输入的金额大于可以提现金额
            else if (AccessFitUtils.formatString2Float(cashEditText.getText().toString()) > userModel.user_cashed_money) {//可提现金额
                cashPromptView.setVisibility(View.VISIBLE);
                cashPromptView.setText("主人，提现金额不能超过¥"
                        + String.format(getString(R.string.wallet_price_formatter), userModel.user_cashed_money));
            }
            else {
                validPass = true;
            }
        }
        return validPass;
    }

    /**
     * Handles the rebate list return and the JD login result, request code 100. A JD success waits
     * 1000 ms, then marks and stores the state as jd_last_state and starts the import with the
     * consent choice kept in jdRememberAuth. A failure logs the JD session out, then toasts when
     * online or shows the no-network popup with code 2, whose button retries loginJd.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REBATE_LIST) {
            if (autoImportResultView.getText().toString().equals(getResources().getString(R.string.no_new_order_info))) {
                autoImportResultView.setText("");
                autoImportResultView.setVisibility(View.GONE);
            }
            notifyImportStatus("");
            //立即导入订单
            if (resultCode == RESULT_OK) {
                onAutoImportClick();
            }
        } else if (requestCode == 100) {
            jdLoggingIn = false;
            if (resultCode == RESULT_OK) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jdAuthAgainView.setVisibility(View.GONE);
                        jdAuthState = AuthHelper.STATE.SUCCEED;
                        //保存本地
                        AuthStore.put("auth_data", "jd_last_state", jdAuthState.toString());
                        startJdImport(jdRememberAuth);
                        jdAuthAgainView.setVisibility(View.GONE);
                    }
                }, 1000);
            } else {
                AuthHelper.logoutJd(this);
                if (NetTools.isConnected(this)) {
                    Toast.makeText(getApplicationContext(), "京东授权失败", Toast.LENGTH_LONG).show();
                } else {
                    showPop(2,2);
                }
            }
        }
    }
    /**
     * Falls back to the qq_group string when no customer URI is known; false means starting the
     * activity threw, which onClick reports with a tip.
     */
    private boolean openQQ(String QQkey) {
        AppLog.debug("wh$$$", "QQkey：" + QQkey);
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(QQkey)) {
            intent.setData(Uri.parse(QQkey));
        } else {
            intent.setData(Uri.parse(getString(R.string.qq_group)));
        }
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
