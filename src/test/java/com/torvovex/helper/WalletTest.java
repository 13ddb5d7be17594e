package com.torvovex.helper;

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
import com.torvovex.helper.activity.ActRedPackageActivity;
import com.torvovex.helper.activity.EventRedPackageDialogActivity;
import com.torvovex.helper.activity.OrderDetailNewActivity;
import com.torvovex.helper.activity.RedPackageDetailActivity;
import com.torvovex.helper.activity.RedPackageDialogActivity;
import com.torvovex.helper.activity.WithdrawalsActivity;
import com.torvovex.helper.utils.ConfigStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    private static final String API = "http://api.example/index.php/api/v3/";

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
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
        for (Intent i = shadowOf(wallet).getNextStartedActivity(); i != null; i = shadowOf(wallet).getNextStartedActivity()) {
            helper = i;
        }
        assertEquals(WalletHelperActivity.class.getName(), helper.getComponent().getClassName());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", helper.getStringExtra("QQkey"));
    }

    @Test
    public void withdrawalShowsInHistory() throws Exception {
        assertEquals(200, post("wx/appcash", "accid=10001&money=1").get("code").getAsInt());
        WithdrawalsActivity activity = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        settle(2000);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_withdraw)).getText().toString());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.person_list_refresh_lv)).getAdapter();
        assertEquals(1, ((HeaderViewListAdapter) rows).getWrappedAdapter().getCount());
    }

    @Test
    public void openedEnvelopeGoesToDetailAndActivityList() throws Exception {
        String code = post("red_envelope/getone", "accid=10001&type=1&event_code=7")
                .getAsJsonObject("data").get("envelope_code").getAsString();
        Intent intent = new Intent().putExtra("title", "惊喜红包").putExtra("type", 1).putExtra("envelope_code", code);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), EventRedPackageDialogActivity.class);
        EventRedPackageDialogActivity dialog = Robolectric.buildActivity(EventRedPackageDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.red_open).performClick();
        settle(2000);
        Intent detail = shadowOf(dialog).getNextStartedActivity();
        assertEquals(RedPackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1.88", detail.getStringExtra("cash"));
        ActRedPackageActivity list = Robolectric.buildActivity(ActRedPackageActivity.class).setup().get();
        settle(2000);
        assertEquals("1.88", ((TextView) list.findViewById(R.id.tv_withdraw)).getText().toString());
    }

    @Test
    public void importedOrderIsImporting() throws Exception {
        OrderDetailNewActivity activity = Robolectric.buildActivity(OrderDetailNewActivity.class).setup().get();
        activity.findViewById(R.id.tv_import_order).performClick();
        settle(500);
        ((EditText) activity.findViewById(R.id.import_order_input)).setText("1234567890123456");
        activity.findViewById(R.id.import_order_submit).performClick();
        settle(2000);
        assertEquals("导入成功", ((TextView) activity.findViewById(R.id.import_order_result)).getText().toString());
        JsonObject importing = post("user_center/getuserorder", "accid=10001&moneytype=10");
        assertEquals(1, importing.getAsJsonObject("data").get("count").getAsInt());
    }

    @Test
    public void unknownEnvelopeShowsExpired() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RedPackageDialogActivity.class)
                .putExtra("title", "红包").putExtra("type", 1).putExtra("envelope_code", "NONE");
        RedPackageDialogActivity dialog = Robolectric.buildActivity(RedPackageDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.red_open).performClick();
        settle(2000);
        assertEquals("抱歉，这个红包已经过期了", ShadowToast.getTextOfLatestToast());
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }
}
