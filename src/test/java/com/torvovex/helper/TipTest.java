/*
 * Tests the clipboard watcher's floating tip window against a BackendServer. setUp starts the
 * server, initialises the xutils library with the application, grants the overlay permission and
 * clears TipViewController's static instance, so each test builds a new controller. Only then does
 * it start ClipboardService. Each test copies text, then polls with Looping.settleUntil until the
 * window shows the expected hint, and reads server requests from BackendServer.LOG. floatView
 * takes the last view added through the window manager, and hintText and boutique read texts from
 * it. openedInfoCard follows the icon tap into ShortcutV2Activity, and chartEnd reads the price
 * history drawn there.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.cliplib.R;
import com.common.cliplib.service.ClipboardService;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.TipViewController;
import com.torvovex.helper.activity.ShortcutV2Activity;
import com.torvovex.helper.adapter.ShortcutCardAdapter;
import com.torvovex.helper.view.HisChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import server.BackendServer;
import server.Request;

/** Copying a product link while the clipboard watcher runs shows its coupon in the floating tip window. */
@RunWith(RobolectricTestRunner.class)
public class TipTest {
    private Application app;
    private ServiceController<ClipboardService> service;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The xutils library is set up with the application before the service that may use it
        // starts.
        x.Ext.init(app);
        // Without this, the controller has no permission to add its window; the last test turns it
        // off again.
        ShadowSettings.setCanDrawOverlays(true);
        Field instance = TipViewController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Sets the private static mInstance to null, so a controller built in an earlier test is
        // not reused.
        instance.set(null, null);
        // startCommand(0, 1) passes no flags and start id 1, as a first start.
        service = Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the server stops.
        service.destroy();
        BackendServer.stop();
    }

    @Test
    public void copiedProductLinkShowsItsCouponInTheTipWindow() throws Exception {
        // The copied text wraps the link in a bracketed title and a trailing phrase.
        ClipboardUtil.copy(app, "【无线蓝牙耳机 降噪运动款】https://item.shop.example/560011 点击链接直接打开");

        // settleUntil keeps advancing the looper until the hint reads the coupon text.
        Looping.settleUntil(() -> "找到 ¥50 券！进入领券页！".equals(hintText()));
        TextView hint = floatView().findViewById(R.id.hint_tv);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(TipViewController.IconType.favor, TipViewController.getInstance().getIconType());
        // The first convert request carries only the URL, cut out of the text around it.
        Request call = convertCalls().get(0);
        assertEquals("https://item.shop.example/560011", call.get("coupon"));
        // Below the hint the price comparison for the product's title slides in.
        Looping.settleUntil(() -> boutique().contains("这个宝贝淘宝最便宜，仅售¥149"));
        // the tip's prices keep at most two decimals and the zero of a price below one yuan
        assertEquals("0.42", CouponUtils.formatPrice("0.42"));
        // "0.50" becomes "0.5": the trailing zero is dropped, and the leading zero of a price
        // below one is kept.
        assertEquals("0.5", CouponUtils.formatPrice("0.50"));
        assertEquals(View.VISIBLE, floatView().findViewById(R.id.boutique_hint_ly).getVisibility());
        // With auto-open on (the default) the coupon link opens in the shop app.
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The intent is aimed at the shop app's package.
        assertEquals("com.taobao.taobao", opened.getPackage());
        // The coupon page URL carries the same item id as the copied link.
        assertTrue(opened.getDataString().startsWith("https://coupon.shop.example/edetail?itemId=560011"));
        // A tap on the icon opens the panel: its price history ends on the price after the coupon and the rebate.
        View card = openedInfoCard();
        // Compared within 0.001, since the chart holds floats.
        assertEquals(143.79f, chartEnd(card), 0.001f);
        // the card's coupon button opens the coupon's page
        card.findViewById(com.shihui.ai.R.id.sc_info_get_coupon).performClick();
        // PagesTest.served looks up the page behind the opened URL; its title must match the title
        // in the copied text.
        assertEquals("无线蓝牙耳机 降噪运动款", PagesTest.served(shadowOf(app).getNextStartedActivity().getDataString(), null).title());
    }

    @Test
    public void copiedLinkWithoutCouponShowsTheNoCouponHint() throws Exception {
        // after a JD item the stand-in knows, once its tip folds back, an unknown link shows nothing of that item
        ClipboardUtil.copy(app, "【坚果礼盒 每日坚果30包】https://item.jd.com/560015.html");
        // Waits in turn for the first item's coupon, its price line and its fold-back, so the
        // second copy starts from a settled window.
        Looping.settleUntil(() -> "找到 ¥40 券！进入领券页！".equals(hintText()));
        Looping.settleUntil(() -> boutique().contains("仅售¥99"));
        Looping.settleUntil(() -> floatView().findViewById(R.id.boutique_hint_ly).getVisibility() == View.GONE);
        ClipboardUtil.copy(app, "https://item.shop.example/8888888");

        // A link the server has no coupon for gets the no-coupon hint.
        Looping.settleUntil(() -> "暂时无券，展开悬浮窗有更多商品情报".equals(hintText()));
        assertEquals(TipViewController.IconType.not_coupon, TipViewController.getInstance().getIconType());
        // Only one convert request is logged across both copies.
        assertEquals(1, convertCalls().size());
        // Another 1500 ms shows that the first item's price does not come back later.
        Looping.settle(1500);
        assertFalse(boutique().contains("¥99"));
    }

    @Test
    public void copiedJdLinkShowsItsJdCoupon() throws Exception {
        ClipboardUtil.copy(app, "【纯棉T恤 男女同款】https://item.jd.com/560013.html");

        Looping.settleUntil(() -> "找到 ¥20 券！进入领券页！".equals(hintText()));
        assertEquals(TipViewController.IconType.favor, TipViewController.getInstance().getIconType());
        // the panel's price history ends on ¥39 after the coupon, less the rebate
        assertEquals(37.63f, chartEnd(openedInfoCard()), 0.001f);
    }

    @Test
    public void helloPanelShowsTheGoodsOfTheShoppingAppInFront() throws Exception {
        ClipboardUtil.copy(app, "https://item.shop.example/999999");
        Looping.settleUntil(() -> "暂时无券，展开悬浮窗有更多商品情报".equals(hintText()));
        // Sets the component to another shopping app's package with an empty second value, then
        // shows the window again.
        TipViewController.getInstance().setComponent("com.jingdong.app.mall", "");
        TipViewController.getInstance().showHintFloatView();
        // The window fills its item rows for that app; the first two names are checked.
        Looping.settleUntil(() -> "棉语".equals(((TextView) floatView().findViewById(R.id.item_one_tv)).getText().toString()));
        assertEquals("果仁铺子", ((TextView) floatView().findViewById(R.id.item_two_tv)).getText().toString());
    }

    @Test
    public void copiedTextWithoutLinkAsksNothingAndKeepsLoading() throws Exception {
        ClipboardUtil.copy(app, "今天天气不错");

        // The window appears even for text with no link.
        Looping.settleUntil(() -> floatView() != null);
        // Twenty rounds of 100 ms looper time make 2 s in all, and each round sleeps 20 ms of real
        // time so background work can run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // No convert request is made when the text holds no link.
        assertTrue(convertCalls().isEmpty());
        assertEquals(TipViewController.IconType.loading_coupon, TipViewController.getInstance().getIconType());
        assertFalse("找到 ¥50 券！进入领券页！".equals(hintText()));
    }

    @Test
    public void withoutOverlayPermissionALinkWhoseLookupKeepsFailingEndsQuietly() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // Every convert request now gets a response with state false.
        Looping.answer("api.example", "/index.php/api/v3/coupon/convert", r -> server.Router.json("state", false, "msg", "fail"));
        ClipboardUtil.copy(app, "【无线蓝牙耳机 降噪运动款】https://item.shop.example/560011 点击链接直接打开");

        // six lookups a second apart, then the app gives up without a window to show it in
        Looping.settleUntil(() -> convertCalls().size() == 6);
        // A further 2 s shows that no seventh lookup follows.
        Looping.settle(2000);
        assertEquals(6, convertCalls().size());
        // No window was ever added.
        assertTrue(floatView() == null);
    }

    /** The view the controller added through the window manager, or null. */
    private View floatView() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's shadow window manager lists each view added to it.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The newest view is last; null when none was added.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** Taps the tip's icon; the coupon card of the panel it opens, as the panel's list draws it. */
    private View openedInfoCard() throws Exception {
        floatView().findViewById(R.id.float_image_rl).performClick();
        // peekNextStartedActivity waits without removing the intent, which is taken on the next
        // line.
        Looping.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Frames are paused again before the panel is built, so its drawing moves only with the
        // looper.
        ShadowChoreographer.setPaused(true);
        ShortcutV2Activity panel = Robolectric.buildActivity(ShortcutV2Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // 6 s lets the panel load its cards.
        Looping.settle(6000);
        ListView cards = panel.findViewById(com.shihui.ai.R.id.shortcut_lv);
        // The list has header views, so its adapter is a wrapper; the card adapter is taken out of
        // it.
        ShortcutCardAdapter adapter = (ShortcutCardAdapter) ((HeaderViewListAdapter) cards.getAdapter()).getWrappedAdapter();
        int info = 0;
        // Finds the first info card; if there is none, get throws once the index passes the end.
        while (adapter.getList().get(info).type != ShortcutCardAdapter.TYPE_INFO) {
            info++;
        }
        // With no view to reuse, getView builds the card's row afresh.
        return adapter.getView(info, null, cards);
    }

    /** The last point of the card's price history chart. */
    private static float chartEnd(View card) throws Exception {
        Field score = HisChartView.class.getDeclaredField("score");
        score.setAccessible(true);
        // Reads the chart's private float array of points; an empty array makes the next line
        // throw.
        float[] points = (float[]) score.get(card.findViewById(com.shihui.ai.R.id.sc_info_good_his_price_view));
        return points[points.length - 1];
    }

    private String boutique() {
        return ((TextView) floatView().findViewById(R.id.boutique_tv_one)).getText().toString();
    }

    private String hintText() {
        View view = floatView();
        // Returns null while no window exists, so settleUntil can poll before the window appears.
        return view == null ? null : ((TextView) view.findViewById(R.id.hint_tv)).getText().toString();
    }

    private static List<Request> convertCalls() {
        List<Request> calls = new java.util.ArrayList<>();
        // Copies under the log's lock, so requests logged during the loop do not disturb it.
        synchronized (BackendServer.LOG) {
            for (Request r : BackendServer.LOG) {
                // Matches by path suffix, whatever host the request went to.
                if (r.path.endsWith("coupon/convert")) {
                    calls.add(r);
                }
            }
        }
        return calls;
    }
}
