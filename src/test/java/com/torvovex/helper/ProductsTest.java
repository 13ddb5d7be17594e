package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.BoutiquePriceListActivity;
import com.torvovex.helper.activity.CategoryDetailActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.activity.SearchWordActivity;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.fragment.sub.PriceRatioListFragment;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.PriceRatioListResponse;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.view.HorizontalListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Product, list and search screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void priceListShowsBrandsAndTheFirstBrandsProducts() throws Exception {
        BoutiquePriceListActivity activity = Robolectric.buildActivity(BoutiquePriceListActivity.class).setup().get();
        settle(3000);
        // The horizontal list holds the three brands.
        assertEquals(3, ((HorizontalListView) activity.findViewById(R.id.boutique_hor_list)).getAdapter().getCount());
        // The first fragment is the first brand's product list.
        PriceRatioListFragment first = (PriceRatioListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        List<PriceRatioListResponse.PriceRatioListModel> rows = items((ListView) first.getView().findViewById(R.id.person_list_refresh_lv));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).name.startsWith("华为"));
    }

    @Test
    public void todaysLowsListTheBiggestDropsAndATapOpensTheItemsPage() throws Exception {
        // Category 11 is opened with a title extra.
        Intent intent = new Intent().putExtra("cat", 11).putExtra("title", "新人最低");
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        settle(3000);
        ListView list = (ListView) activity.findViewById(R.id.coupon_list_refresh_lv);
        List<Pair<CouponModel, CouponModel>> rows = items(list);
        assertEquals(3, rows.size());
        assertEquals("纯棉T恤 男女同款", rows.get(0).first.getTitle());
        assertEquals("电动牙刷 声波充电式", rows.get(0).second.getTitle());
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // The tap lands on the second coupon of the first row.
        row.findViewById(R.id.coupon_list_item2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        CouponsDetailActivity page = Robolectric.buildActivity(CouponsDetailActivity.class, detail).setup().get();
        WebView web = (WebView) page.findViewById(R.id.coupons_detail_webview);
        // The detail screen loads the article URL for that coupon's item id, 560016.
        assertEquals("https://article.example/detail?id=560016", shadowOf(web).getLastLoadedUrl());
        // The empty view is hidden once the page is loaded.
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void todaysLowsScrolledToTheEndSayNoMoreAndStopAsking() throws Exception {
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, new Intent().putExtra("cat", 11)).setup().get();
        settle(3000);
        ListView list = (ListView) activity.findViewById(R.id.coupon_list_refresh_lv);
        // scrolled down to the footer as a finger does: the stand-in's six lows all came on page 1, so page 2 is empty
        for (int i = 0; i < 60 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            settle(100);
        }
        settle(3000);
        synchronized (BackendServer.LOG) {
            // Two getLowPrice requests: page 1 on opening and the empty page 2 at the footer. A
            // third would mean the list kept asking after the empty page.
            assertEquals(2, BackendServer.LOG.stream().filter(r -> "getLowPrice".equals(r.get("action"))).count());
        }
        assertEquals(3, items(list).size());
        // The last position is the footer, and its view now says there is no more data.
        assertEquals("没有更多数据啦", ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString());
    }

    @Test
    public void collectedArticleReadsBackAsCollectedUntilUncollected() throws Exception {
        // The collect and uncollect calls run under user 10001.
        ConfigStore.put("user_id", "10001");
        BuyArticleModel article = new BuyArticleModel();
        article.id = "77";
        article.name = "夏日好物清单";
        article.url = "https://article.example/detail?id=77";
        Intent intent = new Intent().putExtra(NecessaryBuyListDetailActivity.EXTRA_BUY_ARTICLE_MODEL, article);
        // each screen reads the article's state when it opens, so one tap toggles it
        for (String toast : new String[]{"文章收藏成功！", "文章取消收藏成功！", "文章收藏成功！"}) {
            // Each pass builds a new screen from the same intent, so the toasts alternate:
            // collected, uncollected, collected.
            Activity detail = Robolectric.buildActivity(NecessaryBuyListDetailActivity.class, intent).setup().get();
            settle(1500);
            detail.findViewById(R.id.img_collection).performClick();
            settle(1500);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void articlesCouponWithAnIdTooShortOpensNothing() throws Exception {
        BuyArticleModel article = new BuyArticleModel();
        article.id = "77";
        article.url = "https://article.example/detail?id=77";
        Intent intent = new Intent().putExtra(NecessaryBuyListDetailActivity.EXTRA_BUY_ARTICLE_MODEL, article);
        NecessaryBuyListDetailActivity detail = Robolectric.buildActivity(NecessaryBuyListDetailActivity.class, intent).setup().get();
        settle(1500);
        // the article page's script hands its coupons to the bridge: a nid of under four characters holds no item id
        detail.startFunction("{\"type\":\"coupon\",\"nid\":\"ab\"}");
        // No screen is started for the short nid.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // A ten-character nid with a price starts the coupon detail screen.
        detail.startFunction("{\"type\":\"coupon\",\"nid\":\"abcd560016\",\"price\":\"39.9\"}");
        assertEquals(CouponsDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRefusesAnEmptyWord() throws Exception {
        SearchWordActivity activity = Robolectric.buildActivity(SearchWordActivity.class).setup().get();
        EditText word = (EditText) activity.findViewById(R.id.search_et);
        word.setText("");
        // Fires the keyboard's search action on the empty word.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // No result fragment is added to the container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * The cast to BaseItemAdapter of T cannot be checked, so the type of the list returned is the
     * caller's choice.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter is unwrapped only when the list has headers or footers; otherwise it is used
        // as set.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A ClassCastException here means the list's adapter is not a BaseItemAdapter.
        return ((BaseItemAdapter<T>) adapter).getList();
    }
}
