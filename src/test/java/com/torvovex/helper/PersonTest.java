package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.shihui.ai.R;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.CouponsHistoryListActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.MakeMoneySecretActivity;
import com.torvovex.helper.activity.OrderDetailNewActivity;
import com.torvovex.helper.activity.PhoneLoginActivity;
import com.torvovex.helper.activity.RecordIncomeListNewActivity;
import com.torvovex.helper.activity.SubscribeProListActivity;
import com.torvovex.helper.activity.UpdateUserNameActivity;
import com.torvovex.helper.activity.UserIconOrSexSelectActivity;
import com.torvovex.helper.activity.WalletActivity;
import com.torvovex.helper.network.data.CouponHistoryModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.MakeMoneySecretModel;
import com.torvovex.helper.network.data.SubscribeGoodsModel;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.RoutesAccount;
import server.RoutesProducts;
import server.Router;

import java.util.List;

/** The 我的 tab and the screens it opens, signed in through the phone sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
    /**
     * Set by meTab and replaced on each call. click reads started intents from it, and tearDown
     * destroys the one held last.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Frames are paused before any screen is built, so every screen in the test runs under the
        // same choreographer mode.
        ShadowChoreographer.setPaused(true);
        BackendServer.start();
        // An empty id is the signed-out state. It is cleared so that the wait on a non-empty id
        // below can end only once this sign-in has stored one.
        ConfigStore.put("user_id", "");
        // signed in through the phone sign-in with the code the stand-in sent
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number_edit)).setText("13800000001");
        login.findViewById(R.id.get_verify_bt).performClick();
        // the code typed once it came and a second has passed on the looper's clock, as the buttons' listener drops a tap within a second of the last
        long asked = SystemClock.elapsedRealtime();
        // settleUntil fails the setup if this does not hold within 30 s.
        Looping.settleUntil(() -> RoutesAccount.codes().containsKey("13800000001") && SystemClock.elapsedRealtime() - asked >= 1000);
        ((EditText) login.findViewById(R.id.verify_edit)).setText(RoutesAccount.codes().get("13800000001"));
        // Submits the number and the received code.
        login.findViewById(R.id.bind_phone_number_bt).performClick();
        // waits until the sign-in's answer has come and the app has stored the user's id
        Looping.settleUntil(() -> !ConfigStore.getString("user_id", "").isEmpty());
        // A further second of looper time passes after the id is stored, before any test builds
        // the main screen.
        Looping.settle(1000);
    }

    @After
    public void tearDown() throws Exception {
        main.destroy();
        BackendServer.stop();
    }

    @Test
    public void headerShowsTheAccountAndKeepsANewNameAndSex() throws Exception {
        View tab = meTab();
        assertEquals("小慧", text(tab, R.id.person_name));
        assertEquals("13800000001", text(tab, R.id.person_account));
        assertEquals("女", text(tab, R.id.person_sex));
        Intent rename = click(tab, R.id.person_name, UpdateUserNameActivity.class);
        assertEquals("小慧", rename.getStringExtra("name"));
        // The icon opens the selector with isIcon true, and the sex row opens it with isIcon
        // false. Each check's default is the opposite value, so an intent missing the extra fails.
        assertTrue(click(tab, R.id.person_icon, UserIconOrSexSelectActivity.class).getBooleanExtra("isIcon", false));
        Intent sex = click(tab, R.id.person_sex, UserIconOrSexSelectActivity.class);
        assertEquals(false, sex.getBooleanExtra("isIcon", true));
        // The rename intent taken from the tab is replayed, so the screen starts with the name the
        // tab passed in.
        Activity name = Robolectric.buildActivity(UpdateUserNameActivity.class, rename).setup().get();
        ((EditText) name.findViewById(R.id.name_edit_tv)).setText("慧慧");
        name.findViewById(R.id.save_bt).performClick();
        // Lets the save's answer arrive and its toast show.
        Looping.settle(1500);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isFinishing());
        Activity male = Robolectric.buildActivity(UserIconOrSexSelectActivity.class, sex).setup().get();
        // item_one is the 男 choice, the opposite of the current 女.
        assertEquals("男", text(male.getWindow().getDecorView(), R.id.item_one));
        male.findViewById(R.id.item_one).performClick();
        Looping.settle(1500);
        assertEquals("性别修改成功", ShadowToast.getTextOfLatestToast());
        // The tab shows the changed name and sex only once the main screen is paused and resumed.
        main.pause().resume();
        assertEquals("慧慧", text(tab, R.id.person_name));
        assertEquals("男", text(tab, R.id.person_sex));
    }

    @Test
    public void ordersShowTheUsersOrdersWithTotalsAndImportAnOrderNumber() throws Exception {
        Intent intent = click(meTab(), R.id.person_import_info, OrderDetailNewActivity.class);
        // The orders screen gets its title from this extra.
        assertEquals("订单明细", intent.getStringExtra(OrderDetailNewActivity.TITLE_EXTRA_KEY));
        OrderDetailNewActivity orders = Robolectric.buildActivity(OrderDetailNewActivity.class, intent).setup().get();
        Looping.settle(2000);
        // the user's four orders in the stand-in: one with rebate, one settled (3.45), one invalid, one without rebate
        assertEquals("3.45", text(orders.getWindow().getDecorView(), R.id.tv_withdraw));
        assertEquals("4", text(orders.getWindow().getDecorView(), R.id.tv_all));
        // Before the import, tab 1 lists one order and tab 0 none. A tab whose list has no adapter
        // yet also counts as 0.
        assertEquals(1, rows(orders, 1));
        assertEquals(0, rows(orders, 0));

        orders.findViewById(R.id.tv_import_order).performClick();
        Looping.settle(300);
        ((EditText) orders.findViewById(R.id.import_order_input)).setText("12");
        orders.findViewById(R.id.import_order_submit).performClick();
        Looping.settle(1500);
        assertEquals("该订单暂时无法导入", text(orders.getWindow().getDecorView(), R.id.import_order_result));
        ((EditText) orders.findViewById(R.id.import_order_input)).setText("2026121700001234");
        orders.findViewById(R.id.import_order_submit).performClick();
        Looping.settle(1500);
        assertEquals("导入成功", text(orders.getWindow().getDecorView(), R.id.import_order_result));

        // A new screen loads the orders again. Tab 0 is selected without animation so that its
        // fragment is created and loads its list.
        OrderDetailNewActivity again = Robolectric.buildActivity(OrderDetailNewActivity.class, intent).setup().get();
        ((ViewPager) again.findViewById(R.id.select_view_pager)).setCurrentItem(0, false);
        Looping.settle(2000);
        // The total goes from 4 to 5 with the imported order, which is the one row tab 0 now
        // shows.
        assertEquals("5", text(again.getWindow().getDecorView(), R.id.tv_all));
        assertEquals(1, rows(again, 0));
        // the imported order shows the date of its import
        ListView imported = list(again, 0);
        View row = imported.getAdapter().getView(imported.getHeaderViewsCount(), null, imported);
        // LocalDate.toString gives yyyy-MM-dd, so the row's time must begin with today in that
        // form.
        assertTrue(text(row, R.id.tv_time).startsWith(java.time.LocalDate.now().toString()));
    }

    @Test
    public void rowsOpenTheUsersScreensAndSignedOutLeadToSignIn() throws Exception {
        View tab = meTab();
        // These two rows are checked only for the screen they start.
        click(tab, R.id.person_wallet, WalletActivity.class);
        click(tab, R.id.person_income, RecordIncomeListNewActivity.class);
        // two coupons viewed and the first subscribed, so the history and the subscriptions have rows
        CouponsDetailActivity detail = detail("560011", "无线蓝牙耳机 降噪运动款");
        // The second view makes the cup the newest entry in the history.
        detail("560012", "保温杯 316不锈钢 500ml");
        // The subscribe button on the first coupon's screen, 560011, is tapped once.
        detail.findViewById(R.id.btn_subscribe).performClick();
        Looping.settle(1500);
        // openList replays the intent, settles, and returns the list.
        ListView history = Looping.openList(click(tab, R.id.person_history, CouponsHistoryListActivity.class));
        assertEquals(2, rows(history));
        // The newest view comes first: the cup, then the earphones.
        assertEquals("保温杯 316不锈钢 500ml 无线蓝牙耳机 降噪运动款", ((CouponHistoryModel) history.getItemAtPosition(history.getHeaderViewsCount())).name
                + " " + ((CouponHistoryModel) history.getItemAtPosition(history.getHeaderViewsCount() + 1)).name);
        // the newest row shows the item's rebate (a tenth of 69 as commission, the user's 35 % of it) and opens its detail
        View row = firstRow(history);
        // the row shows its coupon's picture alone, no boxes of the other platforms' layouts
        assertEquals("[content_img]", Start.images(row).toString());
        // The expected text is the app's own rebate_price format applied to 2.42, so the rounding
        // is the resource's own.
        assertEquals(detail.getString(R.string.rebate_price, 2.42f), text(row, R.id.rebate_price));
        row.performClick();
        // page replays the intent the row started and returns the served title of its detail page.
        assertEquals("保温杯 316不锈钢 500ml", page(shadowOf((Activity) history.getContext()).getNextStartedActivity()));
        assertEquals("浏览历史", Looping.toolbarTitle((Activity) history.getContext()));
        ListView subscribed = Looping.openList(click(tab, R.id.person_subscribe, SubscribeProListActivity.class));
        assertEquals(1, rows(subscribed));
        SubscribeGoodsModel goods = (SubscribeGoodsModel) subscribed.getItemAtPosition(subscribed.getHeaderViewsCount());
        assertEquals("560011 无线蓝牙耳机 降噪运动款", goods.itemid + " " + goods.name);
        firstRow(subscribed).performClick();
        Intent opened = shadowOf((Activity) subscribed.getContext()).getNextStartedActivity();
        // A delta of 0 requires the subscription's rebate to reach the detail intent exactly as
        // 5.21f.
        assertEquals(5.21f, ((CouponModel) opened.getParcelableExtra(CouponsDetailActivity.KEY_COUPON_MODEL)).rebate_price, 0f);
        assertEquals("无线蓝牙耳机 降噪运动款", page(opened));
        assertEquals("订阅好券", Looping.toolbarTitle((Activity) subscribed.getContext()));
        // unsubscribed, the subscriptions are empty
        detail.findViewById(R.id.btn_subscribe).performClick();
        Looping.settle(1500);
        subscribed = Looping.openList(click(tab, R.id.person_subscribe, SubscribeProListActivity.class));
        // With no subscriptions, the list screen shows the no-data text in wait_textview.
        assertEquals(detail.getString(R.string.new_no_data_found), text(((Activity) subscribed.getContext()).getWindow().getDecorView(), R.id.wait_textview));
        ListView secrets = Looping.openList(click(tab, R.id.person_secret, MakeMoneySecretActivity.class));
        assertEquals(3, rows(secrets));
        assertEquals("领券再下单，省下一半", ((MakeMoneySecretModel.MakeMoneySecretItem) secrets.getItemAtPosition(secrets.getHeaderViewsCount())).name);
        assertEquals("躺赚秘籍", Looping.toolbarTitle((Activity) secrets.getContext()));

        // Clearing the id and resuming the main screen puts the tab into its signed-out state.
        ConfigStore.put("user_id", "");
        main.pause().resume();
        assertEquals("点击登录", text(tab, R.id.person_name));
        // Signed out, both the wallet row and the header start PhoneLoginActivity instead of their
        // own screens.
        click(tab, R.id.person_wallet, PhoneLoginActivity.class);
        click(tab, R.id.person_header, PhoneLoginActivity.class);
    }

    @Test
    public void historyAfterAFailedRefreshScrollsOnToPageTwo() throws Exception {
        // 21 items viewed: a page of 20 and one more
        String user = ConfigStore.getString("user_id", "");
        // The 21 items are added to the list that RoutesProducts.of returns for this user, with
        // item ids 570000 to 570020; the history screen is expected to read its pages from this
        // list.
        List<JsonObject> viewed = RoutesProducts.of("history", user);
        for (int i = 0; i < 21; i++) {
            viewed.add(Router.json("itemid", 570000 + i, "name", "看过的商品 " + i, "image", "https://img.shop.example/" + i + ".jpg", "type", 0));
        }
        ListView history = Looping.openList(click(meTab(), R.id.person_history, CouponsHistoryListActivity.class));
        // Page 1 holds 20 of the 21 items.
        assertEquals(20, rows(history));
        // pulled down while the stand-in is away, the refresh fails; back again, the list brought to its last row,
        // which loads more only once the refresh's spinner is done, appends page 2
        BackendServer.stop();
        ((PullToRefreshListView) history).refresh();
        Looping.settle(3000);
        BackendServer.start();
        // After the restart, the same 21 items are put back through of(...) before the scroll asks
        // for page 2.
        RoutesProducts.of("history", user).addAll(viewed);
        // Selecting near the end of the list, footer included in the count, brings its last row
        // into view, which starts the load of more.
        history.setSelection(history.getCount() - 2);
        Looping.settle(2000);
        assertEquals(21, rows(history));
        // Position headers + 20 is the 21st item, the one added with i = 20.
        assertEquals("看过的商品 20", ((CouponHistoryModel) history.getItemAtPosition(history.getHeaderViewsCount() + 20)).name);
    }

    private View meTab() throws Exception {
        // Each call builds a new main screen and replaces main. Index 3 is the fourth tab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationBar) main.get().findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        Looping.settle(300);
        Fragment host = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The tab's view is the fragment in sub_content, nested in the fragment that fills
        // main_content.
        return host.getChildFragmentManager().findFragmentById(R.id.sub_content).getView();
    }

    private Intent click(View root, int id, Class<?> screen) {
        // The next started intent is taken from main's shadow and consumed, so each call sees only
        // the intent its own click started.
        root.findViewById(id).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // If the click starts nothing, next is null and this line throws.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int rows(ListView list) {
        // A ListView wraps its adapter in a HeaderViewListAdapter only when it has headers or
        // footers, so this cast requires one. The count is of data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list's first row as it shows. */
    private static View firstRow(ListView list) {
        // Position 0 of the wrapped adapter is the first data row, with no header offset. A fresh
        // view is built on each call.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
    }

    /** Opens a coupon's detail as a tap on it does. */
    private static CouponsDetailActivity detail(String itemId, String title) throws Exception {
        CouponModel coupon = new CouponModel();
        coupon.itemid = itemId;
        coupon.setTitle(title);
        // The long URL is set from the item id; no price is set.
        coupon.setLongurl("https://item.shop.example/" + itemId);
        Intent intent = new Intent().putExtra(CouponsDetailActivity.KEY_COUPON_MODEL, (android.os.Parcelable) coupon);
        CouponsDetailActivity activity = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        Looping.settle(1500);
        return activity;
    }

    /** The title of the page the coupon detail screen of this intent loads. */
    private static String page(Intent detail) throws Exception {
        CouponsDetailActivity page = Robolectric.buildActivity(CouponsDetailActivity.class, detail).setup().get();
        // The detail WebView is found by id, and its last loaded URL is fetched without a cookie.
        return PagesTest.served(shadowOf((WebView) page.findViewById(R.id.coupons_detail_webview)).getLastLoadedUrl(), null).title();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows that the orders page's tab at the position shows. */
    private static int rows(OrderDetailNewActivity orders, int position) {
        ListView list = list(orders, position);
        // A tab whose list has not yet got an adapter counts as 0 rows.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list of the orders page's tab at the position. */
    private static ListView list(OrderDetailNewActivity orders, int position) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments, so this finds a tab only once the pager has created it.
        Fragment tab = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.select_view_pager + ":" + position);
        return (ListView) tab.getView().findViewById(R.id.person_list_refresh_lv);
    }
}
