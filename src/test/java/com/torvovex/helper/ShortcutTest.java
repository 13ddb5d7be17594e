/*
 * Robolectric tests drive ShortcutV2Activity, the panel that holds two lists: shortcut_lv, whose
 * ShortcutCardAdapter sits inside a HeaderViewListAdapter, and shortcut_speech_lv, whose
 * SpeechCardAdapter holds the conversation. A local backend server is started before and stopped
 * after each test. Tests open the panel, often with a coupon and the package of the app it came
 * from, let the looper run for fixed times through settle, and pick cards out of the adapters by
 * their integer type. Cards are drawn with getView on the adapter itself, and pages a card opens
 * are checked by building the started intent into its activity and reading the page's title
 * through PagesTest.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.EventManager;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.shihui.ai.R;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.CouponsHistoryListActivity;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.activity.ShortcutV2Activity;
import com.torvovex.helper.activity.SingleProductDetailActivity;
import com.torvovex.helper.adapter.ShortcutCardAdapter;
import com.torvovex.helper.adapter.SpeechCardAdapter;
import com.torvovex.helper.network.data.ShortcutCardModel;
import com.torvovex.helper.network.data.CouponHistoryModel;
import com.torvovex.helper.network.data.SpeechCardModel;
import com.torvovex.helper.network.http.HisPriceResponse;
import com.google.gson.Gson;
import com.torvovex.helper.utils.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import server.BackendServer;

/** The shortcut panel: the voice assistant's lists and a spoken query. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started server, stopped again in tearDown.
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void firstSpeechPressLoadsTheGuideQuestions() throws Exception {
        // With the first-speech flag set, a press on the speech button loads the guide questions
        // instead of listening.
        ConfigStore.put("isBaiduSpeekFirst", true);
        ShortcutV2Activity panel = Robolectric.buildActivity(ShortcutV2Activity.class).setup().get();
        panel.findViewById(R.id.shortcut_speech).performClick();
        settle(4000);
        // Type 2 is the guide card, whose tagCardList holds the three questions.
        SpeechCardModel guide = last(panel, 2);
        assertEquals(3, guide.tagCardList.size());
        assertEquals("蓝牙耳机哪款好", guide.tagCardList.get(0).name);
    }

    @Test
    public void spokenQueryBecomesTheAssistantsCards() throws Exception {
        ConfigStore.put("isBaiduSpeekFirst", false);
        // The text speech recognition is to produce is set before the panel is built.
        EventManager.setRecognizedText("我想买蓝牙耳机、蓝牙音箱、电动牙刷和保温杯");
        ShadowChoreographer.setPaused(true);
        ShortcutV2Activity panel = Robolectric.buildActivity(ShortcutV2Activity.class).setup().get();
        panel.findViewById(R.id.shortcut_speech).performClick();
        settle(8000);
        // The type 0 card holds the spoken words in its jsonObject field.
        assertEquals("我想买蓝牙耳机、蓝牙音箱、电动牙刷和保温杯", last(panel, 0).jsonObject);
        // The type 4 card's coupons are in cardList.second; the first is the earphone coupon from
        // the server's answer.
        assertEquals("无线蓝牙耳机 降噪运动款", last(panel, 4).cardList.second.get(0).title);
        // the spacer card the conversation starts with carries no words
        ListView speech = (ListView) panel.findViewById(R.id.shortcut_speech_lv);
        List<SpeechCardModel> cards = ((SpeechCardAdapter) speech.getAdapter()).getList();
        // Positions come from indexOf on the adapter's list, which renders the type 5 spacer card.
        assertTrue(Start.texts(speech.getAdapter().getView(cards.indexOf(last(panel, 5)), null, speech)).isEmpty());
        // 查看更多 shows the fourth card, and then no more
        speech.getAdapter().getView(cards.indexOf(last(panel, 4)), null, speech).findViewById(R.id.msg_from_coupon_list_more_btn).performClick();
        // The card is drawn again after the more button, since the view drawn before the click
        // does not show the change.
        View rest = speech.getAdapter().getView(cards.indexOf(last(panel, 4)), null, speech);
        assertEquals(View.GONE, rest.findViewById(R.id.msg_coupon_list_more_lay).getVisibility());
        // its card opens the item's page, and 去购买 there opens the item
        ((AdapterView<?>) rest.findViewById(R.id.msg_from_coupon_hl)).performItemClick(null, 0, 0);
        // The started intent is built into the detail activity so the page it loads can be read.
        Activity page = Robolectric.buildActivity(SingleProductDetailActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
        assertEquals("保温杯 316不锈钢 500ml", PagesTest.served(PagesTest.loaded(page.getWindow().getDecorView()), null).title());
        page.findViewById(R.id.go_to_taobao).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        // The buy button hands the page's address to the browser as EXTRA_REQUEST_URL; that
        // address must serve the same item.
        assertEquals("保温杯 316不锈钢 500ml", PagesTest.served(buy.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL), null).title());
    }

    @Test
    public void platformAnswerBecomesThatPlatformsCard() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShortcutV2Activity panel = Robolectric.buildActivity(ShortcutV2Activity.class).setup().get();
        settle(5000);
        // describe gives type, platform and first brand, so this is a type 1 card.
        assertEquals("1 淘宝 声宝数码", describe(lastCard(panel)));
        // the card shows its category and its brands' pictures, and a brand tap opens that brand's page
        View card = view(panel, lastCard(panel));
        assertTrue(Start.texts(card).contains("数码好价"));
        AdapterView<?> brands = (AdapterView<?>) card.findViewById(R.id.sc_worth_buying_brand);
        ImageView picture = brands.getChildAt(0).findViewById(R.id.brand_pic);
        // The brand picture is shown as a background, with no drawable set.
        assertTrue(picture.getDrawable() == null && picture.getBackground() != null);
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        Intent brand = shadowOf(panel).getNextStartedActivity();
        assertEquals(SingleProductDetailActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("声宝数码,耳机音箱低至5折", ((MainInfoStreamModel) brand.getSerializableExtra("MainInfoStreamModel")).title);
        assertEquals("声宝数码", pageTitle(brand));
        // a category tap opens that category's page
        ((ViewGroup) card.findViewById(R.id.sc_worth_buying_category)).getChildAt(0).performClick();
        assertEquals("数码好价", pageTitle(shadowOf(panel).getNextStartedActivity()));
        // the 京东 card added below it shows its category too
        panel.findViewById(R.id.ac_sc_second).performClick();
        settle(4000);
        assertTrue(Start.texts(view(panel, lastCard(panel))).contains("家电换新"));
    }

    @Test
    public void platformAnswerThatCannotBeDecryptedLeavesARetryCard() throws Exception {
        // A fresh 1024-bit RSA pair is generated; its X.509-encoded public key is put base64 in
        // backend.key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // the app reads its key from here; the stand-in seals with another one
        System.setProperty("backend.key", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        ShortcutV2Activity panel = Robolectric.buildActivity(ShortcutV2Activity.class).setup().get();
        settle(5000);
        // Type 9 is the card left when the answer could not be decrypted.
        assertEquals(9, lastCard(panel).type);
    }

    private static ShortcutCardModel lastCard(ShortcutV2Activity panel) {
        ListView cards = (ListView) panel.findViewById(R.id.shortcut_lv);
        // The ListView's adapter wraps the card adapter to add headers, so the list is read from
        // the wrapped one.
        List<ShortcutCardModel> list = ((ShortcutCardAdapter) ((HeaderViewListAdapter) cards.getAdapter()).getWrappedAdapter()).getList();
        // Throws on an empty list, since size() - 1 is then -1.
        return list.get(list.size() - 1);
    }

    /** The card's type, platform and first brand's name. */
    private static String describe(ShortcutCardModel card) throws Exception {
        // getJSONArray throws JSONException if the card has no brand array.
        JSONObject data = new JSONObject(card.jsonObject);
        JSONObject brand = data.getJSONArray("brand").getJSONObject(0);
        // The brand name falls back to the brand's title, and to an empty string if it has
        // neither.
        return card.type + " " + data.getString("plat") + " " + brand.optString("brand_name", brand.optString("title"));
    }

    @Test
    public void couponCardShowsThePriceHistoryAndWhereItIsCheapest() throws Exception {
        ShortcutV2Activity panel = openWith("560011", "无线蓝牙耳机 降噪运动款", "com.taobao.taobao");
        // The type 4 card keeps the price history as JSON text, read back here with Gson.
        HisPriceResponse history = new Gson().fromJson(card(panel, 4).jsonHistoryPrice, HisPriceResponse.class);
        assertEquals(4, history.data.history.size());
        // A delta of 0 demands exactly 149.
        assertEquals(149f, history.data.lowerPrice, 0f);
        // Type 6 is the comparison card naming the cheapest platform.
        assertTrue(text(panel, 6, R.id.tv_good_parity_title).contains("这个宝贝淘宝最便宜，仅售￥149"));
        // a tap on the comparison opens the item's page
        view(panel, card(panel, 6)).performClick();
        assertEquals("无线蓝牙耳机 降噪运动款", pageTitle(shadowOf(panel).getNextStartedActivity()));
        // the loaded card shows its title and no waiting or retry words
        Set<String> shown = Start.texts(view(panel, card(panel, 4)));
        assertTrue(shown.contains("无线蓝牙耳机 降噪运动款"));
        // Neither waiting nor retry text may still be showing once the card has loaded.
        assertFalse(shown.contains("请稍候…") || shown.contains("重新加载"));
    }

    @Test
    public void unknownCouponGetsTheEmptyPageCardOfTheAppItCameFrom() throws Exception {
        ConfigStore.put("user_id", "10001");
        // Item 123456 is unknown, and the jingdong package picks the empty-page card of that app.
        ShortcutV2Activity panel = openWith("123456", "没有这件商品", "com.jingdong.app.mall");
        // Type 8 is the app's must-buy list card.
        assertEquals("京东居家必买清单", text(panel, 8, R.id.text_title));
        // the coupon card says it has no history, without a chart or its labels
        View info = view(panel, card(panel, 4));
        Set<String> shown = Start.texts(info);
        assertTrue(shown.toString(), shown.contains("暂无历史记录") && !shown.contains("最低价") && !shown.contains("折扣"));
        // The chart's parent is hidden, so the chart and its labels go with it.
        assertEquals(View.GONE, ((View) info.findViewById(R.id.sc_info_good_his_price_view).getParent()).getVisibility());
        // the card opens the list's page, and the browsing history still lists after it
        ShortcutCardAdapter adapter = adapter(panel);
        // Positions from the wrapped adapter's list are used with that adapter directly, so list
        // headers are not counted.
        adapter.getView(adapter.getList().indexOf(card(panel, 8)), null, (ListView) panel.findViewById(R.id.shortcut_lv)).performClick();
        Activity list = Robolectric.buildActivity(NecessaryBuyListDetailActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
        assertEquals("京东居家必买清单", PagesTest.served(PagesTest.loaded(list.getWindow().getDecorView()), null).title());
        // The panel is given time after the click before the history screen is built.
        settle(1500);
        Activity history = Robolectric.buildActivity(CouponsHistoryListActivity.class).setup().get();
        settle(2000);
        ListView rows = (ListView) history.findViewById(R.id.person_list_refresh_lv);
        // The first row after the headers must be the list just opened.
        assertEquals("京东居家必买清单", ((CouponHistoryModel) rows.getAdapter().getItem(rows.getHeaderViewsCount())).name);
    }

    /** The panel opened over a shopping app with a coupon found there. */
    private static ShortcutV2Activity openWith(String itemId, String title, String pkg) throws Exception {
        Coupon coupon = new Coupon();
        coupon.setItemId(itemId);
        coupon.setTitle(title);
        // The coupon and the package of the app it was found in are what the panel is opened with.
        Intent intent = new Intent().putExtra("coupon", coupon).putExtra("mlastpkg", pkg);
        // The choreographer is paused before the panel is built.
        ShadowChoreographer.setPaused(true);
        ShortcutV2Activity panel = Robolectric.buildActivity(ShortcutV2Activity.class, intent).setup().get();
        // 6000 ms lets every card the panel requests come back before the test reads them.
        settle(6000);
        return panel;
    }

    /** The title of the page that the detail screen the intent starts loads. */
    private static String pageTitle(Intent intent) throws Exception {
        Activity page = Robolectric.buildActivity(SingleProductDetailActivity.class, intent).setup().get();
        // The title is read from the page the detail screen loads.
        return PagesTest.served(PagesTest.loaded(page.getWindow().getDecorView()), null).title();
    }

    private static ShortcutCardModel card(ShortcutV2Activity panel, int type) {
        // A linear scan returns the first card of the type, in list order.
        for (ShortcutCardModel m : adapter(panel).getList()) {
            if (m.type == type) {
                return m;
            }
        }
        // An AssertionError names the missing type instead of returning null.
        throw new AssertionError("no card of type " + type);
    }

    /** A text of the first card of the type, as the list draws it. */
    private static String text(ShortcutV2Activity panel, int type, int id) {
        // The view found must be a TextView, or the cast fails.
        return ((TextView) view(panel, card(panel, type)).findViewById(id)).getText().toString();
    }

    /** The card as the list draws it. */
    private static View view(ShortcutV2Activity panel, ShortcutCardModel card) {
        ShortcutCardAdapter adapter = adapter(panel);
        // A null convertView makes the adapter build a new view for the card.
        return adapter.getView(adapter.getList().indexOf(card), null, (ListView) panel.findViewById(R.id.shortcut_lv));
    }

    private static ShortcutCardAdapter adapter(ShortcutV2Activity panel) {
        ListView cards = (ListView) panel.findViewById(R.id.shortcut_lv);
        // The card adapter is unwrapped from the header wrapper the ListView holds.
        return (ShortcutCardAdapter) ((HeaderViewListAdapter) cards.getAdapter()).getWrappedAdapter();
    }

    /** The last speech card of the given type. */
    private static SpeechCardModel last(ShortcutV2Activity panel, int type) {
        List<SpeechCardModel> cards = ((SpeechCardAdapter) ((ListView) panel.findViewById(R.id.shortcut_speech_lv)).getAdapter()).getList();
        // The scan runs from the end, so the newest card of the type is returned.
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (cards.get(i).type == type) {
                return cards.get(i);
            }
        }
        // The message carries the card count to show how far the conversation got.
        throw new AssertionError("no speech card of type " + type + " in " + cards.size());
    }
}
