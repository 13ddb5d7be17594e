/*
 * Checks phone sign-in, registration, profile editing, avatar selection and the new-user dialogs
 * against BackendServer, which records each request in LOG. signIn drives the sign-in screen end
 * to end, typing the code that RoutesAccount.codes() holds for the phone. signedIn writes the
 * stored user fields directly when a test only needs a signed-in user. last and the LOG loops show
 * which actions the app sent, so a test can assert that a request was made or never made. setUp
 * clears the stored user and one per-user flag, because ConfigStore values outlive a test.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.BrowserRpTipDialogActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.NewUserFreeActivity;
import com.torvovex.helper.activity.NewUserRpByShareActivity;
import com.torvovex.helper.activity.NewbieToLoginDialogActivity;
import com.torvovex.helper.activity.PhoneLoginActivity;
import com.torvovex.helper.activity.UpdateUserNameActivity;
import com.torvovex.helper.activity.UserIconOrSexSelectActivity;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ServerDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import server.BackendServer;
import server.Request;
import server.RoutesAccount;

/** The sign-in and account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A phone the server already knows: signing in with it logs in as user 10001 without a
     * registration step.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // ConfigStore keeps the first test's context, so its preferences outlive a test
        ConfigStore.put("user_id", "");
        // This flag's key carries user id 10001, the same id that signedIn writes.
        ConfigStore.put("have_show_newuser_redp_10001", false);
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void phoneLoginRequestsCodeThenSignsIn() throws Exception {
        PhoneLoginActivity a = signIn(PHONE, null);
        assertEquals("手机号登录", Looping.toolbarTitle(a));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("10001 小慧 " + PHONE, ConfigStore.getString("user_id", "") + " " + ConfigStore.getString("account_name", "")
                + " " + ConfigStore.getString("account_phone", ""));
        // The screen finishes only after a delay, so another settle comes before isFinishing is
        // checked.
        settle(600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneLoginOfANewPhoneRegistersItFirst() throws Exception {
        signIn("13700000003", null);
        // The latest userReg request shows that an unknown phone is registered by phone before the
        // sign-in.
        Request reg = last("userReg");
        assertEquals("phone 13700000003", reg.get("regtype") + " " + reg.get("phone"));
        // The new account gets the next id, 10003, and a name built from the number's last four
        // digits.
        assertEquals("10003 用户0003", ConfigStore.getString("user_id", "") + " " + ConfigStore.getString("account_name", ""));

        // registered today: the function tab's 新手福利 card opens the new-user page
        ApiHelper.shouldShowFriendPacket = true; // a fresh process's value; an earlier test's invitation clears it
        ShadowChoreographer.setPaused(true); // the banner's scrolling would run the clock on forever
        ServerDataLoader.loadAllAds(RuntimeEnvironment.getApplication()); // as the launch screen does
        settle(1500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        // The banner's first child is its pager of cards. Measuring it at an exact 1080 by 600
        // makes the pager create its page views, so they can be searched.
        ViewPager cards = (ViewPager) ((ViewGroup) main.findViewById(R.id.vp_banner)).getChildAt(0);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Cards are matched by their text, not their position, and every card that matches is
            // clicked.
            if ("百元好货免费拿，多款爆品随心选".equals(((TextView) cards.getChildAt(i).findViewById(R.id.text1)).getText().toString())) {
                cards.getChildAt(i).performClick();
            }
        }
        assertEquals(NewUserFreeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneLoginWithAWrongCodeSignsNobodyIn() throws Exception {
        signIn(PHONE, "000000");
        assertEquals("手机登录失败，验证码错误", ShadowToast.getTextOfLatestToast());
        // After the wrong code no user id is stored.
        assertEquals("", ConfigStore.getString("user_id", ""));
    }

    @Test
    public void phoneLoginWithEmptyPhoneSendsNothing() throws Exception {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        a.findViewById(R.id.get_verify_bt).performClick();
        settle(500);
        // null means no sendCaptcha request reached the server for an empty phone.
        assertNull(last("sendCaptcha"));
        // The sign-in button stays unclickable, because no code was requested.
        assertFalse(a.findViewById(R.id.bind_phone_number_bt).isClickable());
    }

    @Test
    public void updateUserNameRefusesEmptyName() throws Exception {
        signedIn();
        UpdateUserNameActivity a = Robolectric.buildActivity(UpdateUserNameActivity.class).setup().get();
        // The name field is left empty before saving.
        a.findViewById(R.id.save_bt).performClick();
        settle(300);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // No userEdit request is sent for the empty name.
        assertNull(last("userEdit"));
    }

    @Test
    public void iconPickedFromAlbumIsCropped() throws Exception {
        // isIcon set to true gives the avatar choices, where the second item picks from the album.
        Activity a = Robolectric.buildActivity(UserIconOrSexSelectActivity.class, new Intent().putExtra("isIcon", true)).setup().get();
        assertEquals("从相册选择", ((TextView) a.findViewById(R.id.item_two)).getText().toString());
        a.findViewById(R.id.item_two).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a content URI as the album result makes the screen start the crop for a
        // result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        // An OK result from the crop finishes the screen.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void iconTakenWithCameraIsCropped() throws Exception {
        Activity a = Robolectric.buildActivity(UserIconOrSexSelectActivity.class, new Intent().putExtra("isIcon", true)).setup().get();
        a.findViewById(R.id.item_one).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a content URI, and the crop must then receive that same
        // URI.
        assertEquals("content", photo.getScheme());
        // The result data is null because the photo is written to the output URI.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        assertEquals(photo, crop.intent.getData());
    }

    @Test
    public void newbieDialogShowsNewUserAmountAfterLogin() throws Exception {
        Activity a = Robolectric.buildActivity(NewbieToLoginDialogActivity.class).setup().get();
        a.findViewById(R.id.login_bt).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        // The stored user fields are written before the OK result arrives, which the dialog then
        // acts on.
        signedIn();
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        settle(1500);
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(NewUserRpByShareActivity.class.getName(), shown.getComponent().getClassName());
        Activity rp = Robolectric.buildActivity(NewUserRpByShareActivity.class, shown).setup().get();
        // The amount screen shows the server's new-user amount with two decimals.
        assertEquals("0.50", ((TextView) rp.findViewById(R.id.red_price)).getText().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void browserTipAsksForTheAmountOncePerUser() throws Exception {
        signedIn();
        // Runs the dialog twice as the same user: only the first run must start the amount screen,
        // and both runs must finish the dialog.
        for (int i = 0; i < 2; i++) {
            Activity a = Robolectric.buildActivity(BrowserRpTipDialogActivity.class).setup().get();
            a.findViewById(R.id.login_bt).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
            settle(1500);
            Intent shown = shadowOf(a).getNextStartedActivity();
            assertEquals(i == 0, shown != null);
            assertTrue(a.isFinishing());
        }
        int asked = 0;
        for (Request r : BackendServer.LOG) {
            // getrandnum calls are counted by path across both runs; exactly one means the second
            // run did not ask again.
            asked += r.path.endsWith("/getrandnum") ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    /** Asks for a code on the sign-in screen, types it (or the given wrong one) and signs in. */
    private static PhoneLoginActivity signIn(String phone, String wrongCode) throws Exception {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_number_edit)).setText(phone);
        a.findViewById(R.id.get_verify_bt).performClick();
        settle(1500);
        // The button text changes only after the code request succeeds, and the steps below depend
        // on that request.
        assertTrue(((TextView) a.findViewById(R.id.get_verify_bt)).getText().toString().startsWith("重新获取"));
        ((EditText) a.findViewById(R.id.verify_edit)).setText(wrongCode != null ? wrongCode : RoutesAccount.codes().get(phone));
        a.findViewById(R.id.bind_phone_number_bt).performClick();
        settle(3000);
        return a;
    }

    private static void signedIn() {
        // Uses id 10001, the same user that PHONE signs in as; no request is sent.
        ConfigStore.put("user_id", "10001");
        ConfigStore.put("account_type", 3);
        ConfigStore.put("account_name", "小慧");
    }

    /** The stand-in's latest call with this api.php action, or null. */
    private static Request last(String action) {
        // found is overwritten on each match, so the latest request in log order wins, and it
        // stays null when nothing matches.
        Request found = null;
        synchronized (BackendServer.LOG) {
            for (Request r : BackendServer.LOG) {
                if (action.equals(r.get("action"))) {
                    found = r;
                }
            }
        }
        return found;
    }
}
