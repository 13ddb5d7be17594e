/*
 * Hosts FunctionFragment alone in a bare AppCompatActivity and checks its list against
 * BackendServer's data: the banner header, the info-stream rows with a banner ad mixed in, and the
 * path from a stream card to its detail page, the browser and the browsing history. setUp clears
 * the app-wide consult list and its stored copy, so a test that doesn't load the ads gets the
 * no-banner placeholder. Tests that want the banner call ServerDataLoader.loadAllAds and settle
 * before host builds the fragment. Rows are read from the wrapped adapter behind the list's header
 * adapter.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.cliplib.network.data.MainInfoStreamModel;
import com.google.gson.JsonArray;
import com.shihui.ai.R;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.CouponsHistoryListActivity;
import com.torvovex.helper.activity.SingleProductDetailActivity;
import com.torvovex.helper.fragment.sub.FunctionFragment;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ServerDataLoader;
import com.torvovex.helper.view.BannerView;


import org.robolectric.shadows.ShadowChoreographer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.Data;

/** The main screen's first tab: the consult banner and the info stream from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTabTest {

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        BackendServer.start();
        // Both the static list and the stored copy are cleared, since either one could carry
        // consults over from an earlier test.
        TorvoVexApp.consultList = null;
        ConfigStore.put("consult", "");
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void showsBannerAndStreamFromStandIn() throws Exception {
        ServerDataLoader.loadAllAds(RuntimeEnvironment.getApplication());
        settle(1500);
        // Read before the fragment is built; the number of page dots must equal it.
        int consults = TorvoVexApp.consultList.size();
        View root = host();
        settle(3000);

        BannerView banner = (BannerView) header(root).findViewById(R.id.vp_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((android.support.v4.view.PagerAdapter) banner.adapter).getCount() > 1);
        // the page dots lie over the banner, one a consult
        View dots = banner.getChildAt(banner.getChildCount() - 1);
        assertTrue(dots instanceof LinearLayout);
        // The dot layout's first child holds one view per consult.
        assertEquals(consults, ((ViewGroup) ((ViewGroup) dots).getChildAt(0)).getChildCount());

        HeaderViewListAdapter list = (HeaderViewListAdapter) ((ListView) root.findViewById(R.id.fragment_func_pull_listview)).getAdapter();
        // Eleven rows in all, and the first is the server's first card.
        assertEquals(11, list.getWrappedAdapter().getCount());
        assertEquals("夏季冰丝凉席三件套 可折叠", ((MainInfoStreamModel) list.getWrappedAdapter().getItem(0)).title);
        // one of the stand-in's banner ads goes in as the tenth row
        MainInfoStreamModel ad = (MainInfoStreamModel) list.getWrappedAdapter().getItem(9);
        assertEquals("banner", ad.type);
        assertTrue(ad.pic, ad.pic.startsWith("https://img.shop.example/ad/50"));
    }

    @Test
    public void aFirstPageOfFewerThanNineCardsShowsWithTheBannerAdLast() throws Exception {
        // Removing from the end of the array in place leaves five cards in the data the server
        // answers from, so the first page has fewer than nine.
        JsonArray cards = Data.get().value("stream_cards").getAsJsonArray();
        while (cards.size() > 5) {
            cards.remove(cards.size() - 1);
        }
        ServerDataLoader.loadAllAds(RuntimeEnvironment.getApplication());
        settle(1500);
        View root = host();
        settle(3000);
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) root.findViewById(R.id.fragment_func_pull_listview)).getAdapter()).getWrappedAdapter();
        // Five cards plus the banner ad, which goes last at index 5.
        assertEquals(6, rows.getCount());
        assertEquals("banner", ((MainInfoStreamModel) rows.getItem(5)).type);
    }

    @Test
    public void aStreamCardOpensItsItemsPage() throws Exception {
        // Signed in, so viewing the item adds it to the browsing history checked at the end.
        ConfigStore.put("user_id", "10001");
        View root = host();
        settle(3000);
        ListView list = (ListView) root.findViewById(R.id.fragment_func_pull_listview);
        ListAdapter cards = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // a card without the red packet the app marks at random (one with it asks a new user to sign in first)
        int position = 1;
        // Starts at 1, so row 0 is never picked, and steps past every card that has the red-packet
        // flag.
        while (((MainInfoStreamModel) cards.getItem(position)).schemeRedPakage) {
            position++;
        }
        MainInfoStreamModel model = (MainInfoStreamModel) cards.getItem(position);
        // Clicking the built row view runs its listener, which starts the detail page; the intent
        // it started then builds that activity.
        cards.getView(position, null, list).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SingleProductDetailActivity page = Robolectric.buildActivity(SingleProductDetailActivity.class, opened).setup().get();
        WebView web = (WebView) page.findViewById(R.id.detail_webview);
        // The detail page loads a URL made from the card's id.
        assertEquals("https://article.example/detail?id=" + model.id + "&pkg=dh", shadowOf(web).getLastLoadedUrl());
        // 去购买 opens the item in the in-app browser (no shopping app is installed)
        page.findViewById(R.id.go_to_taobao).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        // PagesTest.served resolves the browser URL to a page, and that page's title must be the
        // card's title.
        assertEquals(model.title, PagesTest.served(buy.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL), null).title());
        // the page's 领券 opens the link it names; a page reached through a link to another host opens none
        String coupon = "{\"shop_name\":\"淘宝\",\"link\":\"" + buy.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL) + "\"}";
        page.startFunEcommercePlatform(coupon);
        // The first call, made before any link to another host, opens the browser with the same
        // link.
        assertEquals(buy.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL), shadowOf(page).getNextStartedActivity().getStringExtra(BrowserActivity.EXTRA_REQUEST_URL));
        // The web client is told about a load of a link on another host, and after that the same
        // call opens nothing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/manual");
        page.startFunEcommercePlatform(coupon);
        assertNull(shadowOf(page).getNextStartedActivity());
        // signed in, the viewed item's 好物 row in the browsing history shows its price line
        ListView history = Looping.openList(new Intent(RuntimeEnvironment.getApplication(), CouponsHistoryListActivity.class));
        View row = ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getView(0, null, history);
        // The row's price line must be the card's text field.
        assertEquals("好物 " + model.text, ((TextView) row.findViewById(R.id.type_tv)).getText() + " " + ((TextView) row.findViewById(R.id.price_tv)).getText());
    }

    @Test
    public void withoutConsultsShowsPlaceholder() throws Exception {
        // No ads were loaded, so the consult list set up in setUp stays empty.
        View header = header(host());
        assertEquals(View.VISIBLE, header.findViewById(R.id.view_nobanner).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.vp_banner).getVisibility());
    }

    private static View host() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FunctionFragment fragment = FunctionFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists on return; rows filled from
        // the network still need a settle afterwards.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The list header that holds the banner (after the pull-to-refresh header). */
    private static View header(View root) {
        ListView list = (ListView) root.findViewById(R.id.fragment_func_pull_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Headers take the first positions of a HeaderViewListAdapter, so only indexes below
        // getHeadersCount are scanned, and getView returns the header view itself.
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            View header = adapter.getView(i, null, list);
            if (header.findViewById(R.id.vp_banner) != null) {
                return header;
            }
        }
        // Fails the test when no header holds the banner view.
        throw new AssertionError("no banner header");
    }
}
