/*
 * Drives the wallet screens under Robolectric against BackendServer, which setUp starts and
 * tearDown stops around every test, with the stored user id set to 10001. Each test builds an
 * activity with Robolectric.buildActivity(...).setup() and calls settle so the screen's loading
 * has run. It then reads the screen's views, its started intents, toasts or adapter rows. The post
 * helper calls the same server directly over HTTP, both to seed data before a screen opens and to
 * check the server's answers. Some tests change the user id in ConfigStore mid-test to show that a
 * screen loads the data of whichever user is stored.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shihui.ai.R;
import android.support.v4.view.ViewPager;

import com.torvovex.helper.activity.ActRedPackageActivity;
import com.torvovex.helper.activity.ExclusiveStewardActivity;
import com.torvovex.helper.activity.RebeatListNewActivity;
import com.torvovex.helper.activity.RecordIncomeListNewActivity;
import com.torvovex.helper.activity.RedPackageHisListActivity;
import com.torvovex.helper.activity.ShareWelfareActivity;
import com.torvovex.helper.activity.WalletActivity;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.fragment.RebateListFragment;
import com.torvovex.helper.network.data.RebateListItemModel;
import com.torvovex.helper.network.http.RedPackageHisListRes;
import com.torvovex.helper.activity.EventRedPackageDialogActivity;
import com.torvovex.helper.activity.RedPackageDetailActivity;
import com.torvovex.helper.activity.RedPackageDialogActivity;
import com.torvovex.helper.activity.WithdrawalsActivity;
import com.torvovex.helper.utils.ConfigStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.torvovex.helper.activity.WalletActivity;
import com.torvovex.helper.activity.WalletHelperActivity;
import server.BackendServer;

/** Wallet screens against the backend stand-in, signed in as the login screen leaves it. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Base of every request post() sends; a path such as wx/appcash is appended as is, so the
     * trailing slash must stay.
     */
    private static final String API = "http://api.example/index.php/api/v3/";

    @Before
    public void setUp() throws Exception {
        // JUnit runs the @After method even when a test fails, so each start here is paired with a
        // stop.
        BackendServer.start();
        // Every test begins as user 10001; stewardIsTheUsersOwn and incomeRecordsAreTheUsersOwn
        // overwrite this id mid-test.
        ConfigStore.put("user_id", "10001");
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void contactHandsOnTheCustomerServiceLink() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        settle(2000);
        wallet.findViewById(R.id.tv_contact).performClick();
        Intent helper = null;
        // Drains every intent the wallet has started and keeps the last one, so intents started
        // during setup cannot hide the one the click fires.
        for (Intent i = shadowOf(wallet).getNextStartedActivity(); i != null; i = shadowOf(wallet).getNextStartedActivity()) {
            helper = i;
        }
        assertEquals(WalletHelperActivity.class.getName(), helper.getComponent().getClassName());
        // Checks the exact extra the helper screen is handed under the key QQkey, not just which
        // screen opened.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", helper.getStringExtra("QQkey"));
    }

    @Test
    public void withdrawalShowsInHistory() throws Exception {
        // Seeds one withdrawal of money=1 for account 10001 before the screen opens; the server
        // reports success as code 200 in its JSON.
        assertEquals(200, post("wx/appcash", "accid=10001&money=1").get("code").getAsInt());
        WithdrawalsActivity activity = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        settle(2000);
        // The withdrawn total reads 1.0, from the money=1 posted above.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_withdraw)).getText().toString());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.person_list_refresh_lv)).getAdapter();
        // HeaderViewListAdapter also counts header and footer views, so the test unwraps it to
        // count only data rows: one, for the single withdrawal.
        assertEquals(1, ((HeaderViewListAdapter) rows).getWrappedAdapter().getCount());
    }

    @Test
    public void openedEnvelopeGoesToDetailAndActivityList() throws Exception {
        // Opens an envelope of type 1 for event 7 on the server and keeps the envelope_code it
        // returns, so the dialog below asks about an envelope that exists.
        String code = post("red_envelope/getone", "accid=10001&type=1&event_code=7")
                .getAsJsonObject("data").get("envelope_code").getAsString();
        Intent intent = new Intent().putExtra("title", "惊喜红包").putExtra("type", 1).putExtra("envelope_code", code);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), EventRedPackageDialogActivity.class);
        EventRedPackageDialogActivity dialog = Robolectric.buildActivity(EventRedPackageDialogActivity.class, intent).setup().get();
        // The click makes the dialog query the envelope; after settle, its next started activity
        // should be the detail screen carrying the cash amount.
        dialog.findViewById(R.id.red_open).performClick();
        settle(2000);
        Intent detail = shadowOf(dialog).getNextStartedActivity();
        assertEquals(RedPackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1.88", detail.getStringExtra("cash"));
        ActRedPackageActivity list = Robolectric.buildActivity(ActRedPackageActivity.class).setup().get();
        settle(2000);
        // The activity envelope list must show the same 1.88 total that the detail screen was
        // handed.
        assertEquals("1.88", ((TextView) list.findViewById(R.id.tv_withdraw)).getText().toString());
    }

    @Test
    public void unknownEnvelopeShowsExpired() throws Exception {
        // The code NONE is not one the server issued, unlike the code fetched in the test above.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RedPackageDialogActivity.class)
                .putExtra("title", "红包").putExtra("type", 1).putExtra("envelope_code", "NONE");
        RedPackageDialogActivity dialog = Robolectric.buildActivity(RedPackageDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.red_open).performClick();
        settle(2000);
        // The unknown envelope is reported by a toast, not by a new screen; ShadowToast gives the
        // text of the most recent toast.
        assertEquals("抱歉，这个红包已经过期了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletOffersWithdrawalUntilTodaysAreUsed() throws Exception {
        // Read on a fresh wallet before any withdrawal is made today, as the starting label.
        assertEquals("立即提现", withdrawButton());
        // two withdrawals in a row through the popup of one wallet screen both reach the stand-in
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        settle(3000);
        // Two withdrawals of 0.5 from the same activity instance: each round opens the popup from
        // tv_immediate_cash, types the amount and confirms.
        for (int i = 0; i < 2; i++) {
            wallet.findViewById(R.id.tv_immediate_cash).performClick();
            // The latest popup is the one this round's click just showed, so each round types into
            // its own popup.
            android.view.View popup = shadowOf(wallet.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.et_cash)).setText("0.5");
            popup.findViewById(R.id.btn_sure).performClick();
            settle(2000);
            // Moves the main looper's clock three seconds ahead, so work the screen posted with a
            // delay of up to three seconds runs before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            settle(1000);
        }
        // BackendServer.LOG records each request; exactly two to wx/appcash proves that both
        // confirmations reached the server, not only the first.
        assertEquals(2, BackendServer.LOG.stream().filter(r -> r.path.endsWith("wx/appcash")).count());
        // A third withdrawal of 0.5 goes straight to the server; after it, a newly opened wallet
        // must show a different button label.
        post("wx/appcash", "accid=10001&money=0.5");
        assertEquals("今日已提", withdrawButton());
    }

    @Test
    public void stewardIsTheUsersOwn() throws Exception {
        // Each call reopens the steward screen, so switching the stored id to 10002 must change
        // the account it shows.
        assertEquals("微信号：WX_SERVICE_01", steward());
        ConfigStore.put("user_id", "10002");
        assertEquals("微信号：WX_SERVICE_02", steward());
        ConfigStore.put("user_id", "");
        // With an empty user id, the screen shows the refresh-failure string from resources
        // instead of any steward.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.ptrl_refresh_fail), steward());
    }

    @Test
    public void incomeRecordsAreTheUsersOwn() throws Exception {
        // tv_all holds the income total of the stored user: 3.45 for 10001 and 14.9 for 10002,
        // each read from a freshly built screen.
        assertEquals("3.45", income());
        ConfigStore.put("user_id", "10002");
        assertEquals("14.9", income());
    }

    @Test
    public void rebateListsWithdrawnAndNoRebateOrders() throws Exception {
        RebeatListNewActivity activity = Robolectric.buildActivity(RebeatListNewActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.select_view_pager)).setCurrentItem(3);
        settle(3000);
        assertEquals("保温杯 316不锈钢 500ml", ((RebateListItemModel) rows(activity, 5).get(0)).item);
        // The first rows of money types 5 and 6 are different orders, so each tab lists only its
        // own kind.
        assertEquals("蓝牙音箱 便携防水", ((RebateListItemModel) rows(activity, 6).get(0)).item);
    }

    @Test
    public void envelopeHistoryListsTheKindAsked() throws Exception {
        // These three posts seed the data that both history kinds and both counters are checked
        // against below.
        post("red_envelope/getone", "accid=10001&type=3&event_code=3000");
        post("user_center/getnewaccount", "accid=10001");
        post("red_envelope/sharecount", "accid=10001&type_name=1");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RedPackageHisListActivity.class).putExtra("type", 1);
        // The controller is kept, unlike in other tests, so this first screen can be paused and
        // resumed later.
        org.robolectric.android.controller.ActivityController<RedPackageHisListActivity> opened =
                Robolectric.buildActivity(RedPackageHisListActivity.class, intent).setup();
        RedPackageHisListActivity invites = opened.get();
        settle(2000);
        assertEquals("红包记录", Looping.toolbarTitle(invites));
        assertEquals(1, ((ListView) invites.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals("1", ((TextView) invites.findViewById(R.id.friend_count)).getText().toString());
        assertEquals("1", ((TextView) invites.findViewById(R.id.share_count)).getText().toString());
        // new Intent(intent) copies the first intent, so changing type to 2 leaves the first
        // screen's intent at type 1.
        RedPackageHisListActivity shares = Robolectric.buildActivity(RedPackageHisListActivity.class, new Intent(intent).putExtra("type", 2)).setup().get();
        settle(2000);
        RedPackageHisListRes.RedPackageHisModel row = (RedPackageHisListRes.RedPackageHisModel)
                ((ListView) shares.findViewById(R.id.list_view)).getAdapter().getItem(0);
        assertEquals("0.10", row.cash);
        // back on the first screen, it reloads its own kind: the invitation history and its counters
        opened.pause().resume();
        settle(2000);
        ListView list = invites.findViewById(R.id.list_view);
        // Its first row must be the invitation IV1, not the type 2 row loaded by the second
        // screen, so the reload used this screen's own type.
        assertEquals("IV1", ((RedPackageHisListRes.RedPackageHisModel) list.getAdapter().getItem(0)).code);
        // Both counters are joined into one string, so a single assertion checks that each still
        // reads 1 after the reload.
        assertEquals("1 1", ((TextView) invites.findViewById(R.id.friend_count)).getText() + " "
                + ((TextView) invites.findViewById(R.id.share_count)).getText());
    }

    @Test
    public void invitedFriendBringsAnEnvelope() throws Exception {
        Robolectric.buildActivity(ShareWelfareActivity.class).setup();
        settle(2000);
        // Started intents are read from the application's shadow and skipped until the envelope
        // dialog's intent turns up.
        Intent dialog = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (dialog != null && !EventRedPackageDialogActivity.class.getName().equals(dialog.getComponent().getClassName())) {
            dialog = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The dialog must carry IV1, the same code the invitation history lists.
        assertEquals("IV1", dialog.getStringExtra("envelope_code"));
    }

    private static String withdrawButton() throws Exception {
        // A new WalletActivity per call, so the label reflects the withdrawals made since the last
        // call.
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        settle(3000);
        return ((TextView) activity.findViewById(R.id.tv_immediate_cash)).getText().toString();
    }

    private static String steward() throws Exception {
        // Rebuilt per call, so the screen reads whatever user id ConfigStore holds at that moment.
        ExclusiveStewardActivity activity = Robolectric.buildActivity(ExclusiveStewardActivity.class).setup().get();
        settle(2000);
        return ((TextView) activity.findViewById(R.id.steward_weixin)).getText().toString();
    }

    private static String income() throws Exception {
        RecordIncomeListNewActivity activity = Robolectric.buildActivity(RecordIncomeListNewActivity.class).setup().get();
        settle(2000);
        return ((TextView) activity.findViewById(R.id.tv_all)).getText().toString();
    }

    /** The rows of the rebate list tab of that money type. */
    private static List<?> rows(RebeatListNewActivity activity, int moneyType) {
        // Searches the attached fragments for the RebateListFragment whose moneytype argument
        // matches, unwraps its header adapter and returns BaseItemAdapter's list, which callers
        // cast row by row.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RebateListFragment && f.getArguments().getInt("moneytype") == moneyType) {
                ListAdapter a = ((ListView) f.getView().findViewById(R.id.person_list_refresh_lv)).getAdapter();
                return ((BaseItemAdapter<?>) ((HeaderViewListAdapter) a).getWrappedAdapter()).getList();
            }
        }
        // Reached when no attached fragment has that money type, such as a tab whose page was
        // never created.
        throw new AssertionError("no tab " + moneyType);
    }

    private static JsonObject post(String path, String form) throws Exception {
        // Each call opens a new connection; setDoOutput(true) turns it into a POST with the form
        // as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body as one token; HTTP error statuses
        // make getInputStream throw, and an empty body makes next() throw, so either fails the
        // test.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The body must be a JSON object; callers read code or data from it.
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }
}
