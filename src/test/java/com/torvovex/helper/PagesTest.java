package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.common.cliplib.util.ClipboardUtil;
import com.shihui.ai.R;
import com.torvovex.helper.activity.BoutiquePriceDetailActivity;
import com.torvovex.helper.activity.BoutiquePriceListActivity;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.MakeMoneySecretActivity;
import com.torvovex.helper.activity.NewUserFreeActivity;
import com.torvovex.helper.activity.WalletHelperActivity;
import com.torvovex.helper.network.data.CouponModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import server.BackendServer;

/** The pages the screens open and the pictures they show, served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    @Before
    public void setUp() throws Exception {
        Looping.warmDecoder();
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    /** The page at url as a WebView would get it through the proxy, with the given cookie. */
    static Document served(String url, String cookie) throws Exception {
        // A null cookie sends no Cookie header; any other value is sent as given.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The URL is the assertion's message, so a failed status names the page; any answer other
        // than 200 fails here, before any parsing.
        assertEquals(url, 200, c.getResponseCode());
        // The URL is the base URI, so relative links in the parsed page resolve against it.
        return Jsoup.parse(c.getInputStream(), "UTF-8", url);
    }

    /** The URL the screen's (first) WebView was told to load. */
    static String loaded(View root) {
        // A WebView answers with its shadow's last loaded URL, which is null if nothing was
        // loaded; the parent then goes on to its next child.
        if (root instanceof WebView) {
            return shadowOf((WebView) root).getLastLoadedUrl();
        }
        // Depth first, in child order: the first non-null URL wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            String url = loaded(((ViewGroup) root).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        // Null when no WebView in the tree has loaded anything; callers pass the result straight
        // to served, so such a screen fails the test there.
        return null;
    }

    private static String title(Activity screen) throws Exception {
        // The page is fetched without a cookie.
        return served(loaded(screen.getWindow().getDecorView()), null).title();
    }

    @Test
    public void pagesTheScreensOpenLoad() throws Exception {
        assertEquals("钱包小帮手", title(Robolectric.buildActivity(WalletHelperActivity.class).setup().get()));
        assertEquals("新人免单", title(Robolectric.buildActivity(NewUserFreeActivity.class).setup().get()));

        CouponModel coupon = new CouponModel();
        coupon.itemid = "560012";
        coupon.setTitle("保温杯 316不锈钢 500ml");
        coupon.setPrice(69f);
        // KEY_FROM is set to true for this detail screen; the coupon carries an item id, title and
        // price, but no long URL.
        Intent intent = new Intent().putExtra(CouponsDetailActivity.KEY_COUPON_MODEL, (android.os.Parcelable) coupon)
                .putExtra(CouponsDetailActivity.KEY_FROM, true);
        CouponsDetailActivity detail = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        // Only the prefix is fixed: the detail page is a data= URL on the article host, not the
        // item's own address.
        assertTrue(loaded(detail.getWindow().getDecorView()).startsWith("https://article.example/detail?data="));
        assertEquals("保温杯 316不锈钢 500ml", title(detail));

        // A money secret opens its page; a secret the data lacks gets the stand-in's not-found page.
        MakeMoneySecretActivity secrets = Robolectric.buildActivity(MakeMoneySecretActivity.class).setup().get();
        // Three seconds let the secrets list's answer arrive before its rows are read.
        Looping.settle(3000);
        ListView list = secrets.findViewById(R.id.person_list_refresh_lv);
        // headers + 1 is the second data row. getView builds a fresh row whose click starts the
        // browser screen, and the shadow records the intent rather than launching it.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        Intent opened = shadowOf(secrets).getNextStartedActivity();
        // The recorded intent is replayed by hand into the BrowserActivity it names.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, opened).setup().get();
        assertEquals("https://help.app.example/secret/2", loaded(page.getWindow().getDecorView()));
        assertEquals("分享好物赚红包", title(page));
        // This page is fetched directly, because no row leads to it.
        assertEquals("页面不存在", served("https://help.app.example/secret/9", null).title());
    }

    @Test
    public void tappingTheWechatNumberCopiesIt() throws Exception {
        NewUserFreeActivity activity = Robolectric.buildActivity(NewUserFreeActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.wechat_name);
        Spanned shown = (Spanned) text.getText();
        // The wechat_name text must carry exactly one clickable span, and it must cover exactly
        // the shown number.
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("service_wx01", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());

        // The span is called as a tap would call it. The settle runs any posted work before the
        // clipboard and the latest toast are read.
        links[0].onClick(text);
        Looping.settle(200);
        assertEquals("service_wx01", ClipboardUtil.getText(activity).toString());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceListShowsProductPicturesAndOpensProductPages() throws Exception {
        BoutiquePriceListActivity activity = Robolectric.buildActivity(BoutiquePriceListActivity.class).setup().get();
        Looping.settle(3000);
        // The products sit in the list of the activity's first fragment.
        ListView list = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.person_list_refresh_lv);
        // The list has no layout of its own in the test, and a ListView without layout has no
        // children. Measuring it 1080 wide, with a height spec of 0 (UNSPECIFIED), creates real
        // row views, and only then do their pictures start loading.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 3000);
        // A second settle lets the picture loads that the new rows started finish.
        Looping.settle(3000);
        Drawable picture = ((ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.product_img_view)).getDrawable();
        // A crossfade wraps the picture in a TransitionDrawable: layer 0 is what was shown before,
        // layer 1 is the incoming picture.
        if (picture instanceof TransitionDrawable) {
            picture = ((TransitionDrawable) picture).getDrawable(1);
        }
        // Glide's own drawable holds a decoded picture; the placeholder and error picture are resources.
        assertTrue(String.valueOf(picture), picture instanceof GlideDrawable);

        // The first data row is tapped with its view and its header-counted position, as the
        // list's own tap does.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        // The recorded intent opens the price-detail screen, whose WebView URL and served title
        // are then checked.
        Activity page = Robolectric.buildActivity(BoutiquePriceDetailActivity.class, opened).setup().get();
        assertEquals("https://item.shop.example/p/2101", loaded(page.getWindow().getDecorView()));
        assertEquals("华为 Mate 60 12+512G", title(page));
    }
}
