/*
 * Drives the main activity's chat tab and category tab under Robolectric against BackendServer,
 * which setUp starts and tearDown stops for each test. openTab builds a new MainActivity, selects
 * a bottom-bar tab and returns the fragment in the main fragment's sub_content container. send
 * types into the chat box and taps send. Every step that waits on the server is followed by a
 * Looping.settle call. items unwraps a list's header adapter, and assertions read the
 * BaseItemAdapter's backing list directly instead of the drawn rows; because ConfigStore values
 * outlive a test, tests reset the keys they depend on.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.shihui.ai.R;
import com.torvovex.helper.activity.EChoicenessActiveActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.fragment.sub.CategorySelectFragment;
import com.torvovex.helper.fragment.sub.CouponListFragment;
import com.torvovex.helper.fragment.sub.LiveCouponFragment;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.LiveCouponModel;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ServerDataLoader;

import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowChoreographer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** The chat tab and the category tab of the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndCategoryTabTest {
    /**
     * Holds the activity built by the latest openTab call; each call overwrites it, and tearDown
     * leaves the activity alive for the reason its comment gives.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Paused so that repeating frame callbacks, such as a scrolling banner, can't keep the
        // clock running while settle waits.
        ShadowChoreographer.setPaused(true);
        // The app's network calls reach this server; tearDown stops it, so each test gets its own
        // run.
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // not destroyed: the next test's main screen shows this one's function tab again (a
        // static field of MainTabFragment), and its pictures load with this activity
        BackendServer.stop();
        // Signs the user out again, because the chat test signs in and ConfigStore values carry
        // over into the next test.
        ConfigStore.put("user_id", "");
    }

    @Test
    public void chatAnswersAMessageWithMatchingCoupons() throws Exception {
        ServerDataLoader.loadAllAds(RuntimeEnvironment.getApplication()); // as the launch screen does
        settle(1500);
        // Bottom-bar position 1 is the chat tab; its root view holds the input box, the send
        // button and the message list.
        View chat = openTab(1).getView();
        send(chat, "耳机");
        List<LiveCouponModel> messages = items((ListView) chat.findViewById(R.id.live_coupon_refresh_lv));
        // indexOfContent searches from the end, so this is the latest message with exactly that
        // text, and replies must come after it.
        int sent = indexOfContent(messages, "耳机");
        assertTrue(sent >= 0);
        boolean listed = false;
        int at = -1;
        // Only messages after the sent one are scanned. For each message of type 201, the last one
        // found decides listed and at, and every coupon it carries must have the query in its
        // title.
        for (LiveCouponModel msg : messages.subList(sent + 1, messages.size())) {
            if (msg.getMsgtype() == 201) {
                listed = !msg.coupons.isEmpty();
                at = messages.indexOf(msg);
                for (CouponModel coupon : msg.coupons) {
                    assertTrue(coupon.getTitle(), coupon.getTitle().contains("耳机"));
                }
            }
        }
        assertTrue(listed);
        // the list is as tall as its cards, so each card's last row, its two-decimal rebate, shows
        ListView list = (ListView) chat.findViewById(R.id.live_coupon_refresh_lv);
        // Adapter positions count header views, so the header count is added to turn the message
        // index into a list position. The row is built outside the list and measured at an exact
        // 1080 pixels wide with unbounded height, then laid out, so its children have real sizes
        // to check.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + at, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // The first child of the horizontal coupon strip is the first coupon card.
        ViewGroup card = (ViewGroup) ((ViewGroup) row.findViewById(R.id.msg_from_coupon_hl)).getChildAt(0);
        TextView rebate = (TextView) card.findViewById(R.id.coupon_item_rebate_price);
        // The pattern requires exactly two digits after the point, so a rebate of 4.2 must show as
        // 4.20.
        assertTrue(rebate.getText().toString(), rebate.getText().toString().matches("返\\d+\\.\\d\\d元"));
        // A zero height, or a bottom below the card's height, means the rebate line is cut off.
        assertTrue(rebate.getHeight() > 0 && rebate.getBottom() <= card.getHeight());

        // signed in, the code words of the lists the tab asked for on opening get their replies
        ConfigStore.put("user_id", "10001");
        send(chat, "耳机节");
        messages = items(list);
        // The reply to a matched code word is the message right after the user's own one.
        assertEquals("猜对暗号啦！耳机节好券送给主人~", messages.get(indexOfContent(messages, "耳机节") + 1).getContent());
        send(chat, "好运来");
        messages = items(list);
        // The last two messages are read, so this code word's reply pair must be the final
        // messages in the list.
        assertEquals("暗号红包 天天有惊喜", messages.get(messages.size() - 2).getContent());
        assertEquals("怎么分享口令？", messages.get(messages.size() - 1).getContent());
    }

    @Test
    public void helpMeFindACouponShowsACouponAndItsPriceLine() throws Exception {
        View chat = openTab(1).getView();
        // The quick button asks for a coupon without typed text. The longer settle leaves room for
        // the reply and for the item-price request the test checks below.
        chat.findViewById(R.id.live_coupon_quan_btn).performClick();
        settle(4000);
        List<LiveCouponModel> messages = items((ListView) chat.findViewById(R.id.live_coupon_refresh_lv));
        int lines = 0;
        for (LiveCouponModel msg : messages) {
            // Counts the messages whose content starts with the price-line prefix; messages with
            // null content are skipped.
            lines += msg.getContent() != null && msg.getContent().startsWith("这东东【") ? 1 : 0;
        }
        assertTrue(lines >= 1);
        // the price after coupon is below the history low, and the line says so
        assertTrue(indexOfContent(messages, "这东东【券后￥143.75，低于历史最低￥149.0】") >= 0);
        boolean asked = false;
        // The log is read under its own lock, as LoginTest's last does, so appends on the server
        // side can't interleave with the loop.
        synchronized (BackendServer.LOG) {
            for (server.Request r : BackendServer.LOG) {
                // Only an itemPrice request whose id starts with 5000 counts, and |= keeps the
                // flag once it is set.
                asked |= "itemPrice".equals(r.get("action")) && r.get("id").startsWith("5000");
            }
        }
        assertTrue(asked);
    }

    @Test
    public void chatRefusesAnEmptyMessage() throws Exception {
        View chat = openTab(1).getView();
        ListView list = (ListView) chat.findViewById(R.id.live_coupon_refresh_lv);
        // A fresh chat may have no adapter yet, and items would then throw, so the count is taken
        // as zero.
        int before = list.getAdapter() == null ? 0 : items(list).size();
        // Whitespace alone counts as empty: a toast appears and the message count stays the same.
        send(chat, "  ");
        assertEquals("请输入您的想法", ShadowToast.getTextOfLatestToast());
        assertEquals(before, list.getAdapter() == null ? 0 : items(list).size());
    }

    @Test
    public void categoryTabListsItsCategoriesAndTheirCoupons() throws Exception {
        // as on a fresh install: no categories or recommended coupons stored by an earlier test
        ConfigStore.put("CategroryResponse", "");
        ConfigStore.put("CouponResponse", "");
        // Bottom-bar position 2 is the category tab.
        CategorySelectFragment select = (CategorySelectFragment) openTab(2);
        settle(2000);
        ViewPager pager = (ViewPager) select.getView().findViewById(R.id.select_view_pager);
        // The first page comes first, followed by the categories the server sent, in its order.
        assertEquals("推荐 女装 数码", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(1);
        settle(3000);
        // Index 1 of the child manager's fragments is taken as the second page, so the child
        // manager must list page fragments in page order.
        CouponListFragment women = (CouponListFragment) select.getChildFragmentManager().getFragments().get(1);
        // Each row holds a pair of coupons, first and second, and both titles are checked.
        List<Pair<CouponModel, CouponModel>> rows = items(women.getRefreshListView());
        assertEquals("连衣裙 夏季碎花 针织开衫 宽松", rows.get(0).first.getTitle() + " " + rows.get(0).second.getTitle());
        assertTrue(rows.get(0).first.rebate_price > 0);
        // the row shows its rebates with two decimals and no unset low-price labels
        ListView list = women.getRefreshListView();
        // The row at the header count is the first data row; Start.texts collects every text it
        // shows.
        Set<String> shown = Start.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertTrue(shown.toString(), shown.contains("连衣裙 夏季碎花") && shown.contains("返4.20元"));
        assertFalse(shown.contains("最低价"));
        // the category's labels after the app's own 全部
        assertEquals(3, ((AdapterView<?>) women.getView().findViewById(R.id.grid_view_tag)).getAdapter().getCount());

        // the 推荐 page's banners: 品牌闪购 lists the coupons of its label, 京东优选 the JD coupons
        pager.setCurrentItem(0);
        settle(2000);
        // Index 0 of the child fragments is the first page.
        CouponListFragment recommend = (CouponListFragment) select.getChildFragmentManager().getFragments().get(0);
        assertEquals("头戴式耳机 无线折叠", bannerList(recommend, 1).get(0).first.getTitle());
        rows = bannerList(recommend, 2);
        assertEquals("纯棉T恤 男女同款 坚果礼盒 每日坚果30包", rows.get(0).first.getTitle() + " " + rows.get(0).second.getTitle());
        assertEquals(1, rows.get(0).first.plat);
        // its first cell, 品牌精选 once the ads are there, lists the flagship stores' coupons, asking for page 1 once
        ServerDataLoader.loadAllAds(RuntimeEnvironment.getApplication()); // as the launch screen does
        settle(2000);
        ListView strip = recommend.getRefreshListView();
        // The banner strip is row 0 of the wrapped adapter, rebuilt with getView, and the brand
        // grid sits inside it.
        AdapterView<?> grid = (AdapterView<?>) ((HeaderViewListAdapter) strip.getAdapter()).getWrappedAdapter().getView(0, null, strip)
                .findViewById(R.id.grid_view_brand);
        // each cell shows its own pictures alone: the ad in the first, two banners in the next
        assertEquals("[eleven_img] [banner_img1, banner_img2]", Start.images(grid.getAdapter().getView(0, null, grid)) + " " + Start.images(grid.getAdapter().getView(1, null, grid)));
        // A null view with position and id 0 runs the grid's item listener for the first cell.
        grid.performItemClick(null, 0, 0);
        // The activity the tap started is opened through Looping.openList, and its coupon pairs
        // are read.
        rows = items(Looping.openList(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "chooseCoupon"));
        assertEquals("无线蓝牙耳机 降噪运动款 蓝牙音箱 便携防水", rows.get(0).first.getTitle() + " " + rows.get(0).second.getTitle());
    }

    @Test
    public void categoriesTheServerAddsToTheStoredOnesGetTheirPages() throws Exception {
        // a list stored at an earlier run, with one category fewer than the stand-in's
        ConfigStore.put("CategroryResponse", "{\"data\":[{\"catID\":\"1\",\"catName\":\"女装\"}],\"success\":true}");
        CategorySelectFragment select = (CategorySelectFragment) openTab(2);
        settle(2000);
        ViewPager pager = (ViewPager) select.getView().findViewById(R.id.select_view_pager);
        // There are three pages, not two, so the category the server has beyond the one stored
        // gets its own page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("推荐 女装 数码", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
    }

    /** Taps the banner at the position of the page's banner strip; the coupons of the screen it opens. */
    private static List<Pair<CouponModel, CouponModel>> bannerList(CouponListFragment page, int position) throws Exception {
        ListView list = page.getRefreshListView();
        // The strip is rebuilt from row 0 of the wrapped adapter, as in the category test.
        View strip = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        ((AdapterView<?>) strip.findViewById(R.id.grid_view_brand)).performItemClick(null, position, position);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Earlier taps may have queued other started intents, so they are skipped until one for
        // EChoicenessActiveActivity. If none is queued, getNextStartedActivity returns null and
        // the loop throws a NullPointerException.
        while (!EChoicenessActiveActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The screen is built from the found intent, and the coupon list fragment in its container
        // is read after the settle.
        EChoicenessActiveActivity screen = Robolectric.buildActivity(EChoicenessActiveActivity.class, opened).setup().get();
        settle(2000);
        return items(((CouponListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)).getRefreshListView());
    }

    private Fragment openTab(int position) throws Exception {
        // Builds a new activity on every call and replaces controller. Selecting a tab swaps the
        // main fragment's child, which is looked up in sub_content after the settle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        settle(2000);
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return main.getChildFragmentManager().findFragmentById(R.id.sub_content);
    }

    private static void send(View chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.live_coupon_edit)).setText(text);
        chat.findViewById(R.id.live_coupon_send).performClick();
        // The settle gives the server's reply time to reach the list before callers read it.
        settle(3000);
    }

    private static int indexOfContent(List<LiveCouponModel> messages, String content) {
        // Walks backwards so the latest match wins, and returns -1 when there is none. Null
        // contents never match, because equals is called on the query.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (content.equals(messages.get(i).getContent())) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView list) {
        // A null adapter fails the instanceof check, the cast then yields null and getList throws;
        // the empty-message test checks for a null adapter first for this reason.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // The cast is unchecked, so a wrong T at the call site fails only when an element is used.
        return ((BaseItemAdapter<T>) adapter).getList();
    }
}
