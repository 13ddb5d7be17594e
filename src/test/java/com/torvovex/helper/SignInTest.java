package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.common.cliplib.util.AuthHelper;
import com.shihui.ai.R;
import com.torvovex.helper.activity.JdBeanTbCoinActivity;
import com.torvovex.helper.activity.JdLoginWebActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.WalletActivity;
import com.torvovex.helper.utils.ConfigStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import server.BackendServer;
import server.RoutesWallet;

/** Taobao and JD sign-ins from the coin-and-bean screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
// by name: the app's store keeps its Taobao sign-in flag from test to test, so taobaoRow..., which expects none, comes before the later cases that sign in
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    private static final AlibcLoginCallback IGNORE = new AlibcLoginCallback() {
        public void onSuccess(int code) {
        }

        public void onFailure(int code, String msg) {
        }
    };

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        ConfigStore.put("user_id", "10001");
        AlibcLogin.getInstance().logout(IGNORE);
    }

    @After
    public void tearDown() throws Exception {
        AlibcLogin.getInstance().logout(IGNORE);
        ConfigStore.put("user_id", "");
        BackendServer.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The page's script handing the html to the web view's bridge method. */
    static void dump(WebView web, String bridgeMethod, String html) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        Method m = bridge.getClass().getDeclaredMethod(bridgeMethod, String.class);
        m.setAccessible(true);
        m.invoke(bridge, html);
    }

    /** What the page's script hands the app: the served page, as the WebView would have it, given to its bridge. */
    static void pageLoaded(WebView web, String bridgeMethod) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // The sign-in's cookie is for the whole taobao.com domain, which Robolectric's cookie store looks up by that host.
        Document page = PagesTest.served(url, CookieManager.getInstance().getCookie("https://taobao.com"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Looping.settle(1500);
        dump(web, bridgeMethod, page.getElementsByTag("html").first().html());
    }

    @Test
    public void taobaoRowSignsInAndCollectsTheDaysCoinsOnce() throws Exception {
        JdBeanTbCoinActivity activity = Robolectric.buildActivity(JdBeanTbCoinActivity.class).setup().get();
        Looping.settle(2000);
        assertEquals("获取淘宝权限", text(activity, R.id.tbcoin_login_state));

        activity.findViewById(R.id.tbcoin_login_state).performClick();
        assertEquals("登录成功 ", ShadowToast.getTextOfLatestToast());
        assertEquals("淘宝已授权", text(activity, R.id.tbcoin_login_state));
        WebView coinPage = (WebView) field(field(activity, "authHelper"), "webView");
        assertEquals(AuthHelper.TB_MARKET_URL, shadowOf(coinPage).getLastLoadedUrl());
        pageLoaded(coinPage, "showTbSource");
        Looping.settle(2000);
        assertEquals("10", text(activity, R.id.tv_taobao_num));
        assertEquals("1 天", text(activity, R.id.tb_SignTimes));

        // Back the same day: still signed in, the page shows today's sign-in done, nothing is added.
        JdBeanTbCoinActivity again = Robolectric.buildActivity(JdBeanTbCoinActivity.class).setup().get();
        Looping.settle(2000);
        assertEquals("淘宝已授权", text(again, R.id.tbcoin_login_state));
        pageLoaded((WebView) field(field(again, "authHelper"), "webView"), "showTbSource");
        Looping.settle(2000);
        assertEquals("10", text(again, R.id.tv_taobao_num));
        assertEquals(AuthHelper.STATE.SIGN_BEFORE, AuthHelper.getLastState(false));
    }

    @Test
    public void taobaoSecondDumpOfTheCoinPageChangesNothing() throws Exception {
        JdBeanTbCoinActivity activity = Robolectric.buildActivity(JdBeanTbCoinActivity.class).setup().get();
        Looping.settle(2000);
        activity.findViewById(R.id.tbcoin_login_state).performClick();
        WebView coinPage = (WebView) field(field(activity, "authHelper"), "webView");
        pageLoaded(coinPage, "showTbSource");
        Looping.settle(2000);
        // a later dump of the page reaches the bridge after the first one's answer has let the hidden page go
        dump(coinPage, "showTbSource", PagesTest.served(AuthHelper.TB_MARKET_URL, CookieManager.getInstance().getCookie("https://taobao.com")).html());
        Looping.settle(2000);
        assertEquals("10", text(activity, R.id.tv_taobao_num));
        assertEquals(AuthHelper.STATE.SUCCEED, AuthHelper.getLastState(false));
    }

    /** Posts the login form as the browser would, not following the redirect; returns the connection. */
    private static HttpURLConnection submit(Document form, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(form.select("form").first().absUrl("action")).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        String body = "returnurl=" + URLEncoder.encode(form.select("input[name=returnurl]").val(), "UTF-8")
                + "&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void jdSignInThroughItsLoginPageLeavesJdSignedIn() throws Exception {
        JdBeanTbCoinActivity activity = Robolectric.buildActivity(JdBeanTbCoinActivity.class).setup().get();
        Looping.settle(2000);
        assertEquals("获取京东权限", text(activity, R.id.jdbean_login_state));
        activity.findViewById(R.id.jdbean_login_state).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        signInOnJdsPage(started);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("京东已授权", text(activity, R.id.jdbean_login_state));
        Looping.settle(3000);
        assertEquals("5", text(activity, R.id.tv_jingdong_num));
    }

    /** Signs in on JD's login page in the screen started, as a user would: a wrong password first, then the right one. */
    private static void signInOnJdsPage(Intent started) throws Exception {
        JdLoginWebActivity login = Robolectric.buildActivity(JdLoginWebActivity.class, started).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AuthHelper.JD_LOGIN_URL, shadowOf(web).getLastLoadedUrl());
        Document form = PagesTest.served(AuthHelper.JD_LOGIN_URL, null);

        // A wrong password shows the form again with the reason, and the screen keeps waiting.
        HttpURLConnection wrong = submit(form, "jd_xiaohui", "nope");
        assertEquals(200, wrong.getResponseCode());
        assertEquals("账号或密码不正确", Jsoup.parse(wrong.getInputStream(), "UTF-8", AuthHelper.JD_LOGIN_URL).select(".error").text());

        HttpURLConnection right = submit(form, "jd_xiaohui", "jd123456");
        assertEquals(302, right.getResponseCode());
        String landing = right.getHeaderField("Location");
        assertEquals(AuthHelper.JD_HOME_URL, landing);
        CookieManager.getInstance().setCookie(landing, right.getHeaderField("Set-Cookie"));
        shadowOf(web).getWebViewClient().onPageFinished(web, landing);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    // instrumented, the wallet's System.currentTimeMillis() reads the looper's clock
    @Config(instrumentedPackages = "com.torvovex.helper.activity")
    public void walletsTaobaoAndJdAuthorisationsSignInAndImportTheOrders() throws Exception {
        // the wallet opened from the me tab, whose order line shows the import's progress
        ShadowChoreographer.setPaused(true);
        // the clock past an import's 15 minutes from its zero, as a phone's is, so no import counts as running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        Looping.settle(300);
        TextView orderLine = main.findViewById(R.id.person_import_info);
        assertEquals("暂无新订单", orderLine.getText().toString());
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Looping.settle(2000);
        wallet.findViewById(R.id.auto_import_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_know).performClick();
        WebView orders = wallet.findViewById(R.id.auto_import_webview);
        assertEquals("https://h5.m.taobao.com/mlapp/olist.html", shadowOf(orders).getLastLoadedUrl());
        pageLoaded(orders, "showSource");
        Looping.settle(2000);
        assertEquals(4, importing("1"));
        assertTrue(orderLine.getText().toString(), orderLine.getText().toString().startsWith("正在导入淘宝订单 "));
        // a second tap and 导入订单 say it is importing, and the import goes on
        wallet.findViewById(R.id.auto_import_layout).performClick();
        assertEquals("正在导入淘宝订单", ShadowToast.getTextOfLatestToast());
        wallet.findViewById(R.id.tv_import_orders).performClick();
        assertEquals("正在导入订单", ShadowToast.getTextOfLatestToast());
        // the wallet opened again shows the import and keeps counting
        WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
        String line = text(again, R.id.tv_auto_import_orders);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Looping.settle(300);
        assertTrue(line, line.startsWith("正在导入淘宝订单 ") && !line.equals(text(again, R.id.tv_auto_import_orders)));
        assertEquals(4, importing("1"));

        wallet.findViewById(R.id.jd_auto_import_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_know).performClick();
        Intent started = shadowOf(wallet).getNextStartedActivityForResult().intent;
        signInOnJdsPage(started);
        shadowOf(wallet).receiveResult(started, Activity.RESULT_OK, null);
        Looping.settle(6000);
        assertEquals(2, importing("2"));

        // past the imports' 15 minutes on the looper's clock: the orders are reckoned and summed up
        for (int minute = 0; minute < 16; minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Looping.settle(300);
        }
        assertEquals("新导入6个有返利订单", text(wallet, R.id.auto_import_result_tv));
    }

    @Test
    public void walletsOrderPageWithoutOrdersSaysSoAndALaterDumpStillImports() throws Exception {
        // signed in to Taobao before, so a tap on 自动导入 starts the import at once
        AlibcLogin.getInstance().showLogin(IGNORE);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Looping.settle(2000);
        wallet.findViewById(R.id.auto_import_layout).performClick();
        WebView orders = wallet.findViewById(R.id.auto_import_webview);
        String url = shadowOf(orders).getLastLoadedUrl();
        String served = PagesTest.served(url, CookieManager.getInstance().getCookie("https://taobao.com")).html();
        shadowOf(orders).getWebViewClient().onPageFinished(orders, url);
        Looping.settle(1500);
        // the page dumped before it rendered, then three times (a dump and its two retries) with its order list still empty
        String emptyList = "<ul class=\"order-list\"></ul>";
        for (String page : new String[] {"<body></body>", emptyList, emptyList, emptyList}) {
            dumpOnBridgeThread(orders, page);
            Looping.settle(2500);
        }
        assertEquals("暂无新订单", text(wallet, R.id.auto_import_result_tv));
        synchronized (BackendServer.LOG) {
            assertTrue(BackendServer.LOG.stream().noneMatch(r -> r.path.endsWith("appaddorder")));
        }
        dumpOnBridgeThread(orders, served);
        Looping.settle(2000);
        assertEquals(4, importing("1"));
    }

    /** The order page's script handing the html to its bridge, on the bridge's own thread as a WebView calls it. */
    private static void dumpOnBridgeThread(WebView web, String html) throws Exception {
        FutureTask<Void> call = new FutureTask<>(() -> {
            dump(web, "showSource", html);
            return null;
        });
        new Thread(call, "JavaBridge").start();
        call.get();
    }

    /** How many of the signed-in user's orders of the platform (1 Taobao, 2 JD) wait as importing. */
    private static long importing(String plat) {
        return RoutesWallet.orders("10001").stream().filter(o -> o.get("moneytype").getAsInt() == 10
                && o.get("type").getAsString().equals(plat)).count();
    }
}
