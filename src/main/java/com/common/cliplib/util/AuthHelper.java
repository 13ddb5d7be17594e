/*
 * Checks whether the user is signed in to JD and Taobao, and whether today's sign-in reward was
 * collected, then stores the outcome as a STATE string under PREFS_NAME. JD status comes from the
 * Kepler SDK when the JD app is installed, or else from an HTTP call that sends the stored
 * jd_cookie. Taobao status is scraped: startAuth opens a market page in a hidden WebView,
 * PageLoadClient pushes the page markup to JsBridge, and JsBridge parses the text into a STATE and
 * a coin count. retryTask reloads the page on a two-second timer until a page finishes loading.
 * fetchJdOrders walks JD order pages and collects unique deal ids.
 */
package com.common.cliplib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.common.cliplib.network.http.GetJdOrderParams;
import com.common.cliplib.network.http.GetJdOrderResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.kepler.jd.Listener.ActionCallBck;
import com.kepler.jd.login.KeplerApiManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 账号授权相关操作
 */
public class AuthHelper {

    //用于授权判断的map
    public static final String PREFS_NAME = "auth_data";
    /**
     * These keys hold a STATE name written by toString(), which getLastState turns back into the
     * enum.
     */
    public static final String JD_LAST_STATE_KEY = "jd_last_state";
    public static final String TB_LAST_STATE_KEY = "tb_last_state";


    public static final String JD_LOGIN_URL = "https://plogin.m.jd.com/user/login.action?appid=100&returnurl=https://home.m.jd.com/myJd/newhome.action";
    /**
     * queryJdSign requests this address. A JSON "code" of 0 counts as signed in.
     */
    public static final String JD_SIGN_URL = "https://api.m.jd.com/client.action?functionId=signBeanStart&appid=ld";
    public static final String JD_HOME_URL = "https://home.m.jd.com/myJd/newhome.action";
    public static final String JD_ORDER_URL = "https://wqs.jd.com/order/orderlist_merge.shtml?tab=1";
    /**
     * startAuth loads this page into the hidden WebView and scrapes its text for the login prompt
     * and the coin count.
     */
    public static final String TB_MARKET_URL = "https://market.m.taobao.com/apps/market/tjb/index.html";

    /**
     * Results shared by the JD and Taobao checks. Only shown code writes these names to the store,
     * and getLastState maps any stored name it does not know to ERROR.
     */
    public enum STATE {
        SUCCEED,
        NOT_LOGIN,
        SIGN_BEFORE,
        LOGIN_LOSE,
        ERROR
    }

    public interface StateCallback {
        /**
         * jinbi is the coin count taken from the page, or 0 when none applies.
         */
        void onStateResult(STATE state, int jinbi);
    }

    public interface SignStateCallback {
        /**
         * For JD, jinbi is the signAward value and bonus is signTopReward.existAward. Each is 0
         * unless the state is SUCCEED from queryJdSign.
         */
        void onSignResult(STATE state, int jinbi, int bonus);

    }


    public interface OrdersCallback {
        /**
         * The list passed in is the same dealList instance that fetchJdOrders filled across all
         * pages.
         */
        void onOrdersFetched(List<String> orders);
    }


    /**
     * Hidden WebView owned by this helper. startAuth recreates it, and showTbSource destroys it
     * and sets it to null once a result is reported, which stops the retry and delayed-script
     * paths from acting on it.
     */
    private WebView webView;
    private StateCallback stateCallback;
    private Activity activity;
    /**
     * Set by PageLoadClient.onPageFinished and cleared by scheduleRetry. retryTask stops reloading
     * once it is true.
     */
    private boolean pageLoaded;
    private boolean autoClick;
    private int retryCount;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this helper. The
     * retries, the delayed scripts and the JsBridge results all run there.
     */
    private Handler handler = new Handler();


    /**
     * Reloads the page while no page has finished loading. It allows at most three reloads per
     * scheduleRetry. Trace: scheduleRetry resets the count to 0; at 2 s the count becomes 1 and
     * the page reloads, at 4 s it becomes 2, at 6 s it becomes 3, and at 8 s the task stops
     * without posting itself again.
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (!pageLoaded && retryCount < 3) {
                retryCount++;
                if (webView != null) {
                    openTaobaoPage();
                    handler.postDelayed(retryTask, 2000);
                }
            }
        }
    };


    public AuthHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The result is always delivered on the main thread. On the Kepler path the SUCCEED or failure
     * result carries zero counts, because Kepler reports only the login state.
     */
    public static void checkJdLogin(final Context context, final SignStateCallback callback) {

        if (!AppUtils.isAppInstalled(context, "com.jingdong.app.mall")) {
            //京东APP没有安装时,通过接口查询签到情况
            queryJdSign(context, callback);
            return;
        }


        // Kepler may call back on any thread, so both branches post to the main Looper before they
        // touch the store or the caller.
        KeplerApiManager.getWebViewService().checkLoginState(new ActionCallBck() {
            @Override
            public boolean onDateCall(int i, String s) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AuthStore.put(PREFS_NAME, "jd_login", true);
                        callback.onSignResult(AuthHelper.STATE.SUCCEED, 0, 0);
                        AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, AuthHelper.STATE.SUCCEED.toString());


                    }
                });

                return false;
            }

            @Override
            public boolean onErrCall(int i, String s) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // logoutJd runs before the jd_login check. It leaves jd_login untouched,
                        // so an earlier login still reports LOGIN_LOSE instead of NOT_LOGIN.
                        AuthHelper.logoutJd(context);
                        if (AuthStore.getBoolean(PREFS_NAME, "jd_login", false)) {
                            callback.onSignResult(AuthHelper.STATE.LOGIN_LOSE, 0, 0);
                            AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, AuthHelper.STATE.LOGIN_LOSE.toString());

                        } else {

                            callback.onSignResult(AuthHelper.STATE.NOT_LOGIN, 0, 0);
                            AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, AuthHelper.STATE.NOT_LOGIN.toString());

                        }


                    }
                });


                return false;
            }
        });


    }

    /**
     * A null callback makes this do nothing, and no request is sent. Network failures report ERROR
     * without storing a last state. Every other outcome stores one.
     */
    public static void queryJdSign(final Context context, final SignStateCallback callback) {
        if (callback != null) {

            RequestParams params = new RequestParams(JD_SIGN_URL);

            CookieManager cookieManager = CookieManager.getInstance();
            // setUseCookie(false) keeps xUtils from attaching its own cookie store, so only the
            // jd_cookie header built below goes with the request.
            params.setUseCookie(false);
            String loadCookie = AuthStore.getString(PREFS_NAME, "jd_cookie", null);
            if (!TextUtils.isEmpty(loadCookie)) {
                params.addHeader("Cookie", loadCookie);
            }

            x.http().get(params, new SimpleCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleResponse(result);
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callback.onSignResult(AuthHelper.STATE.ERROR, 0, 0);
                }


                public void handleResponse(String response) {
                    try {
                        JSONObject res = new JSONObject(response);
                        // A missing code is read as -1 and takes the logged-out branch below.
                        // Example:
                        // {"code":0,"data":{"status":1,"signShowBean":{"signAward":5,"signTopReward":{"existAward":2}}}}
                        // reports SUCCEED, 5, 2. With "status":2, or with no signShowBean, the
                        // same body reports SIGN_BEFORE.
                        if (res.optInt("code", -1) == 0) {
                            AuthStore.put(PREFS_NAME, "jd_login", true);
                            JSONObject data = res.optJSONObject("data");
                            if (data != null) {
                                JSONObject signShowBean = data.optJSONObject("signShowBean");

                                int status = data.optInt("status", 0);

                                if (signShowBean != null && status != 2) {
                                    int signAward = signShowBean.optInt("signAward");

                                    int bonus = 0;
                                    JSONObject signTopReward = signShowBean.optJSONObject("signTopReward");
                                    if (signTopReward != null) {
                                        bonus = signTopReward.optInt("existAward");
                                    }

                                    callback.onSignResult(STATE.SUCCEED, signAward, bonus);
                                    AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, STATE.SUCCEED.toString());

                                } else {
                                    //未签到
                                    callback.onSignResult(STATE.SIGN_BEFORE, 0, 0);
                                    AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, STATE.SIGN_BEFORE.toString());

                                }

                            } else {
                                //未签到
                                callback.onSignResult(STATE.SIGN_BEFORE, 0, 0);
                                AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, STATE.SIGN_BEFORE.toString());

                            }

                        } else {
                            logoutJd(context);

                            if (AuthStore.getBoolean(PREFS_NAME, "jd_login", false)) {
                                callback.onSignResult(AuthHelper.STATE.LOGIN_LOSE, 0, 0);
                                AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, AuthHelper.STATE.LOGIN_LOSE.toString());

                            } else {

                                callback.onSignResult(AuthHelper.STATE.NOT_LOGIN, 0, 0);
                                AuthStore.put(PREFS_NAME, JD_LAST_STATE_KEY, AuthHelper.STATE.NOT_LOGIN.toString());

                            }

                        }


                    } catch (Exception e) {

                        // Also reached when the body is not valid JSON.
                        callback.onSignResult(AuthHelper.STATE.ERROR, 0, 0);

                    }
                }

            });


        }

    }


    /**
     * Synchronized so that two calls cannot both replace webView at once. Each call destroys the
     * previous WebView, so only the newest request stays live. The autoClick value stored here is
     * the one openTaobaoPage passes to PageLoadClient, including on retries.
     */
    public synchronized void startAuth(StateCallback stateCallback, boolean autoClick) {
        this.stateCallback = stateCallback;
        this.autoClick = autoClick;


        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(activity);
        webView.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The bridge must be registered before the page loads, because the script injected in
        // onPageFinished calls window.local_obj.showTbSource.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");

        openTaobaoPage();

        scheduleRetry();
    }

    public void startAuthDefault(StateCallback stateCallback) {
        startAuth(stateCallback, true);
    }


    /**
     * Loads TB_MARKET_URL through Alibc as an H5 page inside the existing webView, with this
     * class's clients attached. The trade success and failure callbacks are deliberately empty;
     * the outcome is read only through JsBridge.
     */
    private void openTaobaoPage() {

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
        AlibcPage alibcPage = new AlibcPage(TB_MARKET_URL);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);

        AlibcTrade.show(
                activity,
                webView,
                new PageLoadClient(true, autoClick),
                new SilentChromeClient(),
                alibcPage,
                showParams, alibcTaokeParams,
                null,
                new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                }
        );

    }




    /**
     * checkOnFinish decides whether a finished load marks the page loaded and starts the scrape.
     * clickLastChild adds the scripted click.
     */
    private class PageLoadClient extends WebViewClient {

        private boolean checkOnFinish;
        private boolean clickLastChild;

        public PageLoadClient(boolean checkOnFinish, boolean clickLastChild) {
            super();
            this.checkOnFinish = checkOnFinish;
            this.clickLastChild = clickLastChild;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells WebView the host handled the URL, so links and redirects inside
            // the page do not navigate away from the market page.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ClipLogUtil.log("aaaaa" + "加载Url : authhelper ", url);

            if (checkOnFinish) {
                pageLoaded = true;
                // The markup is read one second after the load finishes, so content added by page
                // scripts in that second is included. The webView null check skips this when a
                // result was already reported.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            //把页面源码交给 local_obj.showTbSource
                            webView.loadUrl("javascript:window.local_obj.showTbSource(document.getElementsByTagName('html')[0].innerHTML);");
                            if (clickLastChild) {
                                // Clicks the element at this fixed path under the body's last
                                // child. If the page layout changes, the path finds nothing and
                                // the script fails inside the page only.
                                webView.loadUrl("javascript:document.body.lastChild.childNodes[2].childNodes[1].childNodes[0].childNodes[0].click();");
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    private final class JsBridge {

        @JavascriptInterface
        public void showJdSource(String source) {
            ClipLogUtil.log("aaaaa", "showJdSource: " + source.length());


        }

        @JavascriptInterface
        public void showTbSource(String source) {
            ClipLogUtil.log("aaaaa", "showTbSource: " + source.length());
            // Spaces are removed so the keyword checks and the regex below match text that the
            // page splits across elements.
            final String text = Jsoup.parse(source).text().replace(" ", "");

            ClipLogUtil.log("aaaaa", text);

            // Text that is only this word means the content has not rendered yet. The retry cycle
            // starts again instead of reporting.
            if ("淘金币".equals(text)) {
                //页面还没加载完,重新检查
                scheduleRetry();
            } else {
                if (NetWork.isNetworkAvailable(activity) && !TextUtils.isEmpty(text)) {
                    if (stateCallback != null && webView != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.destroy();
                                }
                                webView = null;
                                // && binds tighter than ||, so the user counts as logged out when
                                // the text has both "请先登录" and "立即登录", or both "免费注册" and "登录".
                                if (text.contains("请先登录") && text.contains("立即登录") || text.contains("免费注册") && text.contains("登录")) {
                                    boolean tbLogin = AuthStore.getBoolean(PREFS_NAME, "tb_login", false);
                                    ClipLogUtil.log("aaaaa", "showTbSource " + "tbLogin " + tbLogin);

                                    if (tbLogin) {
                                        stateCallback.onStateResult(STATE.LOGIN_LOSE, 0);
                                        AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.LOGIN_LOSE.toString());

                                    } else {
                                        stateCallback.onStateResult(STATE.NOT_LOGIN, 0);
                                        AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.NOT_LOGIN.toString());

                                    }
                                } else {
                                    AuthStore.put(PREFS_NAME, "tb_login", true);
                                    // In the regex, "+" makes "到" repeat, so the plus sign from
                                    // the page lands in group 1. Example: "…每日签到领金币签到+15购物…"
                                    // captures "+15", matchCoin returns 15, and the result is
                                    // SUCCEED. A count of 0 is reported as SIGN_BEFORE.
                                    int jinbiCount = matchCoin(text, "每日签到领金币签到+(.*?)购物");
                                    ClipLogUtil.log("aaaaa", "showTbSource " + "todayCoin: " + jinbiCount);

                                    if (jinbiCount == 0) {
                                        stateCallback.onStateResult(STATE.SIGN_BEFORE, jinbiCount);
                                        AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.SIGN_BEFORE.toString());


                                    } else {
                                        stateCallback.onStateResult(STATE.SUCCEED, jinbiCount);
                                        AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.SUCCEED.toString());


                                    }

                                }

                            }
                        });
                    }
                }
            }
        }

        /**
         * When the regex matches more than once, the last match's group 1 is kept. The "+" signs
         * are stripped before AppUtils.toInt runs. Empty text, or an exception during matching or
         * parsing, leaves the result at 0.
         */
        private int matchCoin(String text, String regex) {
            int totalCoin = 0;
            if (!TextUtils.isEmpty(text)) {
                String num = "";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(text);
                try {
                    while (matcher.find()) {
                        num = matcher.group(1);
                    }
                    ClipLogUtil.log("aaaaa", "num : " + num);
                    if (num != null) {
                        totalCoin = AppUtils.toInt(num.replace("+", ""));
                    }

                } catch (Exception e) {

                }
            }
            return totalCoin;
        }
    }

    /**
     * Each override only delegates to WebChromeClient, so alerts, prompts, progress and titles
     * keep default behaviour. The class exists to hand AlibcTrade.show a chrome client.
     */
    private static class SilentChromeClient extends WebChromeClient {
        public SilentChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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
     * Resets the counters and posts retryTask two seconds later. The first check happens at 2 s,
     * not at once.
     */
    private void scheduleRetry() {
        pageLoaded = false;
        retryCount = 0;
        handler.postDelayed(retryTask, 2000);
    }



    /**
     * Reads the last stored result for JD (true) or Taobao (false). Nothing stored yet counts as
     * NOT_LOGIN, and a stored name that matches none of the four listed states gives ERROR.
     */
    public static STATE getLastState(boolean isJd) {
        String key = isJd ? JD_LAST_STATE_KEY : TB_LAST_STATE_KEY;
        String state = AuthStore.getString(PREFS_NAME, key, STATE.NOT_LOGIN.toString());
        if (state.equals(STATE.SUCCEED.toString())) {
            return STATE.SUCCEED;
        } else if (state.equals(STATE.NOT_LOGIN.toString())) {
            return STATE.NOT_LOGIN;
        } else if (state.equals(STATE.SIGN_BEFORE.toString())) {
            return STATE.SIGN_BEFORE;
        } else if (state.equals(STATE.LOGIN_LOSE.toString())) {
            return STATE.LOGIN_LOSE;
        }


        return STATE.ERROR;

    }

    /**
     * Fetches one order page, adds deal ids not yet in dealList, and then either reports or
     * fetches the next page. A null dealList does nothing. Errors, a nonzero ret_code and a null
     * deal_list end the walk with no callback. Example: a page with 10 deals, 3 of them already
     * known, schedules the next page. A page with every deal known, or with an empty deal list (0
     * == 0), calls onOrdersFetched.
     */
    public static void fetchJdOrders(final int start_page, final int last_page, final List<String> dealList, final OrdersCallback callback) {
        if (dealList != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            final GetJdOrderParams params = new GetJdOrderParams();
            params.start_page = start_page;
            params.last_page = last_page;
            params.setUseCookie(false);


            String loadCookie = AuthStore.getString(PREFS_NAME, "jd_cookie", null);
            if (!TextUtils.isEmpty(loadCookie)) {
                params.addHeader("Cookie", loadCookie);
                // The Referer header is added only together with the cookie, so anonymous requests
                // send neither.
                params.addHeader("Referer", JD_ORDER_URL);
            }


            // The reply is JSONP wrapped in this callback name, so the name has to be known to
            // unwrap the JSON.
            final String callbackName = params.getCallBack();

            x.http().get(params, new SimpleCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleResponse(result);

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }


                public void handleResponse(String res) {

                    // The reply must be longer than the name plus "(" and ")", or it is ignored.
                    // Example: name "cb" with reply "cb({…})" gives substring(3, length-1), which
                    // is "{…}".
                    int removeStringLength = callbackName.length() + 2;

                    if (!TextUtils.isEmpty(res)) {
                        res = res.trim();
                        if (!TextUtils.isEmpty(res) && res.length() > removeStringLength) {


                            try {
                                //去掉 JSONP 回调函数名和括号
                                String json = res.substring(callbackName.length() + 1, res.length() - 1);
                                final GetJdOrderResponse response = AppConfig.getGson().fromJson(json, GetJdOrderResponse.class);

                                ClipLogUtil.log("getJdOrdersResult : " + response.toString());


                                if (response != null) {
                                    if (response.ret_code == 0) {
                                        List<GetJdOrderResponse.JdOrderDealModel> models = response.deal_list;
                                        if (models != null) {
                                            int deal_list_size = models.size();
                                            int save_deal_number = 0;
                                            for (GetJdOrderResponse.JdOrderDealModel model : models) {
                                                if (!dealList.contains(model.deal_id)) {
                                                    dealList.add(model.deal_id);
                                                } else {
                                                    save_deal_number = save_deal_number + 1;
                                                }
                                            }

                                            if (save_deal_number == deal_list_size) {
                                                if (callback != null) {
                                                    callback.onOrdersFetched(dealList);
                                                }
                                            } else {
                                                // Sleeping on a separate thread keeps the main
                                                // thread free. The next request is then posted back
                                                // to the main Looper, two seconds after this reply.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            Thread.sleep(2000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }

                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Paging continues from the server's current_page,
                                                                // not from the start_page that was sent, and keeps
                                                                // the server's last_page.
                                                                fetchJdOrders(response.current_page + 1, response.last_page, dealList, callback);
                                                            }
                                                        });

                                                    }
                                                }).start();


                                            }


                                        }
                                    }

                                }


                            } catch (Throwable e) {

                                ClipLogUtil.log("getJdOrdersResult :" + Log.getStackTraceString(e));
                            }

                        }
                    }


                }
            });

        }

    }

    /**
     * The stored cookie is overwritten with the placeholder rather than removed. jd_login is left
     * set so callers can report LOGIN_LOSE.
     */
    public static void logoutJd(Context context) {
        // Kepler's authorisation is cancelled first, then CookieSyncManager.sync flushes WebView
        // cookies to storage.
        KeplerApiManager.getWebViewService().cancelAuth(context);

        CookieManager cookieManager = CookieManager.getInstance();
        AuthStore.put(PREFS_NAME, "jd_cookie", "jd_empty_cookie");
        CookieSyncManager.createInstance(context).sync();
    }

    /**
     * Runs synchronously and always records a Taobao state. The ERROR starting value is replaced
     * on every path. A live Alibc session gives SUCCEED, a past login without a session gives
     * LOGIN_LOSE, and anything else gives NOT_LOGIN.
     */
    public static STATE checkTbLogin() {
        STATE state = STATE.ERROR;
        AlibcLogin alibcLogin = AlibcLogin.getInstance();

        if (alibcLogin.isLogin()) {
            AuthStore.put(PREFS_NAME, "tb_login", true);
            AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.SUCCEED.toString());
            state = STATE.SUCCEED;
        } else {
            boolean tbLogin = AuthStore.getBoolean(PREFS_NAME, "tb_login", false);
            if (tbLogin) {
                AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.LOGIN_LOSE.toString());
                state = STATE.LOGIN_LOSE;
            } else {
                AuthStore.put(PREFS_NAME, TB_LAST_STATE_KEY, STATE.NOT_LOGIN.toString());
                state = STATE.NOT_LOGIN;
            }
        }

        return state;
    }

    /**
     * Asks Alibc directly and stores nothing, unlike checkTbLogin.
     */
    public static boolean isTbLoggedIn() {
        return AlibcLogin.getInstance().isLogin();

    }
}
