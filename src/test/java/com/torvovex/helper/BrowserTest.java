/*
 * Robolectric tests of BrowserActivity, ScrollWebView and AiBrowserActivity, run against the local
 * BackendServer started and stopped around each test. Shadow WebViews show which URL was loaded,
 * the history and the WebViewClient's decision whether to take over a link. For AiBrowser, item
 * links become coupon screens whose pages are fetched through PagesTest and checked for title and
 * price. Looping.settle waits for the asynchronous conversion before the started activity is read.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.AiBrowserActivity;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.view.ScrollWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

import server.BackendServer;

/** The browser screens open the URL of their intent, step back through history and close. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    /** What a WebView would show as the title of the page at url, fetched through the proxy. */
    private static String servedTitle(String url) throws Exception {
        // Jsoup parses the fetched HTML with url as base and returns its title element, so the
        // test's title extra matches the page the server returns.
        return Jsoup.parse(new URL(url).openStream(), "UTF-8", url).title();
    }

    @Test
    public void browserActivityLoadsItsUrlAndBacksThroughHistory() throws Exception {
        String url = "http://h5.guide.example/kefu/order.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_REQUEST_URL, url).putExtra(BrowserActivity.EXTRA_TITLE, servedTitle(url));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.browser_layout_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The toolbar shows the title passed in the intent.
        assertEquals("订单须知", Looping.toolbarTitle(activity));

        // With two entries, the first back press calls goBack and keeps the screen open; the
        // second finds no earlier entry and finishes the activity.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://www.example.com/manual");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserActivityToolbarNavigationCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_REQUEST_URL, "http://www.example.com/manual");
        Activity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the Toolbar, so clicking each
        // ImageButton reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollWebViewReportsWhereItIsScrolled() {
        ScrollWebView web = new ScrollWebView(RuntimeEnvironment.getApplication());
        final StringBuilder seen = new StringBuilder();
        web.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            public void onScrolledToBottom(int l, int t, int oldl, int oldt) { seen.append("bottom "); }
            public void onScrolledToTop(int l, int t, int oldl, int oldt) { seen.append("top "); }
            public void onScrolledMiddle(int l, int t, int oldl, int oldt) { seen.append("middle "); }
        });
        // Each scrollTo fires one scroll report: 40 lands between top and bottom, and 0 gives the
        // case the comment below explains.
        web.scrollTo(0, 40);
        web.scrollTo(0, 0);
        // Without rendering the page has no height, so at the top it fits the view: bottom comes first.
        assertEquals("middle bottom ", seen.toString());
    }

    @Test
    public void aiBrowserLoadsItsUrlAndCloseAllReturnsToIt() {
        String url = "https://ms.m.jd.com/seckill/seckillList";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBrowserActivity.class)
                .putExtra(AiBrowserActivity.EXTRA_REQUEST_URL, url).putExtra(AiBrowserActivity.EXTRA_TITLE, "京东秒杀")
                .putExtra(AiBrowserActivity.EXTRA_TYPE, 5);
        AiBrowserActivity activity = Robolectric.buildActivity(AiBrowserActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.browser_layout_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("京东秒杀", ((TextView) activity.findViewById(R.id.browser_title)).getText().toString());

        View close = activity.findViewById(R.id.img_closeAll);
        // False means the WebView loads the link itself; leaving the start page makes the
        // close-all button visible.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wqs.jd.com/portal/wx/tuan/pingouv3.shtml"));
        assertEquals(View.VISIBLE, close.getVisibility());
        web.loadUrl("https://wqs.jd.com/portal/wx/tuan/pingouv3.shtml");
        // Close-all reloads the original URL and hides itself. The history clear runs after a
        // delay, which is why the looper is idled for a second before checking it.
        close.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, close.getVisibility());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        // The back image finishes the screen directly.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aiBrowserOpensATaobaoItemAsItsCouponWhoseBuyButtonLoadsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBrowserActivity.class)
                .putExtra(AiBrowserActivity.EXTRA_REQUEST_URL, "https://jupage.taobao.com/wow/tttj/act/homepage").putExtra(AiBrowserActivity.EXTRA_TYPE, 1);
        AiBrowserActivity activity = Robolectric.buildActivity(AiBrowserActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.browser_layout_webview);
        // an item of the page is converted to its coupon, shown at the item's price after the coupon
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://detail.m.tmall.com/item.htm?id=560011"));
        Looping.settle(3000);
        Activity detail = Robolectric.buildActivity(CouponsDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // loaded finds the URL the detail screen's WebView loaded, and served fetches that page so
        // its title and price can be checked.
        Document page = PagesTest.served(PagesTest.loaded(detail.getWindow().getDecorView()), null);
        assertEquals("无线蓝牙耳机 降噪运动款", page.title());
        assertTrue(page.text(), page.text().contains("¥149"));
        detail.findViewById(R.id.go_to_taobao).performClick();
        ShadowLooper.idleMainLooper();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        // The buy button opens BrowserActivity at the coupon's long URL, which serves the same
        // item page.
        assertEquals(((CouponModel) detail.getIntent().getParcelableExtra(CouponsDetailActivity.KEY_COUPON_MODEL)).getLongurl(), buy.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
        assertEquals("无线蓝牙耳机 降噪运动款", PagesTest.served(buy.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL), null).title());
    }

    @Test
    public void aiBrowserNeverLoadsAppSchemesOrTheDownloadPage() throws Exception {
        String url = "http://m.jd.com";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBrowserActivity.class)
                .putExtra(AiBrowserActivity.EXTRA_REQUEST_URL, url).putExtra(AiBrowserActivity.EXTRA_TYPE, 3);
        ActivityController<AiBrowserActivity> controller = Robolectric.buildActivity(AiBrowserActivity.class, intent).setup();
        AiBrowserActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.browser_layout_webview);
        // App schemes and the download page are both taken over and never loaded, so the last
        // loaded URL stays the start URL and close-all stays hidden.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openapp.jdmobile://virtual?params=1"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.jd.com/active/download/download.html"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.img_closeAll).getVisibility());
        // a JD item opens as its coupon, shown at its price after the coupon
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.m.jd.com/product/560013.html"));
        Looping.settle(3000);
        Activity detail = Robolectric.buildActivity(CouponsDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Document page = PagesTest.served(PagesTest.loaded(detail.getWindow().getDecorView()), null);
        assertTrue(page.text(), page.text().contains("¥39.0"));
        // left while an item converts, the screen closes its loading popup and opens nothing
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.m.jd.com/product/560013.html"));
        // The newest popup is the loading indicator shown while the item converts. Destroying the
        // screen must dismiss it, and once the conversion would have finished, no activity is
        // started.
        PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(loading.isShowing());
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        Looping.settle(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
