/*
 * Robolectric tests drive the share screens against a local backend server that each test starts
 * in setUp and stops in tearDown. Each test clicks through an activity, waits on the main looper
 * through Looping until a condition holds, then checks toasts, started intents, popups, saved
 * pictures or the server's request log. BackendServer.LOG lets tests count the requests a tap
 * made, so they can tell a credited share from one that credited nothing. Two helpers are shared:
 * waitForStart drains started intents until one of a given activity shows up, and
 * assertDarkWordsOnLight checks a saved share picture.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.shihui.ai.R;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.EventRedPackageDialogActivity;
import com.torvovex.helper.activity.NewUserRpByShareActivity;
import com.torvovex.helper.activity.RedPackageDialogActivity;
import com.torvovex.helper.activity.SHWelfareActivity;
import com.torvovex.helper.activity.ShareWelfareActivity;
import com.torvovex.helper.activity.ShareGoodsActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import server.BackendServer;

/** Sharing a product as a picture with its QR code, and the welfare task list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        // The decoder is warmed before the server starts or any activity is built.
        Looping.warmDecoder();
        BackendServer.start();
        // xUtils is initialised with Robolectric's application before any screen can use it.
        x.Ext.init(RuntimeEnvironment.getApplication());
        // An empty user id leaves every test signed out unless it puts its own id.
        ConfigStore.put("user_id", "");
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped after each test, pairing the start in setUp, so the next test
        // starts it again.
        BackendServer.stop();
    }

    @Test
    public void productPictureWithQrCodeIsSavedAndReadable() throws Exception {
        // The test later compares the decoded QR text with h5, so h5 is the value the picture's
        // code has to carry.
        CouponModel coupon = new CouponModel();
        coupon.itemid = "560011";
        coupon.h5 = "https://item.shop.example/560011";
        coupon.setTitle("无线蓝牙耳机 降噪运动款");
        coupon.setOldprice(199f);
        coupon.setPrice(149f);
        coupon.setCouponcount(50f);
        coupon.setCommission("12.5");
        // The cast picks the Parcelable overload of putExtra; the screen reads the coupon under
        // the key "CouponModel".
        ShareGoodsActivity activity = Robolectric.buildActivity(ShareGoodsActivity.class,
                new Intent().putExtra("CouponModel", (android.os.Parcelable) coupon)).setup().get();
        activity.findViewById(R.id.share_pic_btn).performClick();
        activity.findViewById(R.id.share_save).performClick();
        // Save is clicked again on each poll until the latest toast is the save-success text, so a
        // click made before the picture was ready does not fail the test.
        Looping.settleUntil(() -> {
            activity.findViewById(R.id.share_save).performClick();
            return "图片保存成功".equals(ShadowToast.getTextOfLatestToast());
        });

        // The saved picture, read back from the media store as a gallery would.
        Bitmap card;
        // Only _ID is projected; the first row is taken as the saved picture, and
        // try-with-resources closes the cursor.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            // Fails here if nothing was written to the media store.
            assertTrue(row.moveToFirst());
            card = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0))));
        }
        assertNotNull(card);
        // getPixels fills a row-major ARGB array with stride equal to the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[card.getWidth() * card.getHeight()];
        card.getPixels(pixels, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        // ZXing thresholds the pixels with HybridBinarizer; decode throws if no QR code is found,
        // which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(card.getWidth(), card.getHeight(), pixels)))).getText();
        assertEquals(coupon.h5, read);
    }

    @Test
    public void welfareTaskListShowsTheProgramsAndAsksToLogInBeforeSharing() throws Exception {
        SHWelfareActivity activity = Robolectric.buildActivity(SHWelfareActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listview);
        // The adapter count includes the list's header and footer views, so this waits until
        // exactly three tasks have come back from the server.
        Looping.settleUntil(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.measure(0, 0);
        // Measuring and laying out gives rows a real width: 360dp at xxhdpi (3x) is 1080 px.
        list.layout(0, 0, 1080, 4000);
        // Position getHeaderViewsCount() is the first task row; a null convertView makes the
        // adapter build a fresh row.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("分享视频", ((TextView) row.findViewById(R.id.small_program_play_num_tv)).getText().toString());
        // a task not yet shared says what sharing it gives
        assertEquals("分享可得￥0.5", ((TextView) row.findViewById(R.id.tv_share_price)).getText().toString());

        // The page's share picture: dark words on a light ground.
        activity.findViewById(R.id.img_share).performClick();
        assertDarkWordsOnLight(new java.io.File(activity.getExternalCacheDir(), "share_welfare.jpg"));
        // the winners' ticker goes through the stand-in's ten names
        android.widget.TextSwitcher ticker = activity.findViewById(R.id.text_switcher);
        // Both children of the TextSwitcher are read each round, since it swaps between two
        // TextViews.
        java.util.Set<String> shown = new java.util.HashSet<>();
        // 140 rounds of 500 ms is 70 s on the looper's clock, long enough for the ticker to go
        // through every name.
        for (int i = 0; i < 140; i++) {
            shown.add(((TextView) ticker.getChildAt(0)).getText().toString());
            shown.add(((TextView) ticker.getChildAt(1)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        // A child that has not been given a name yet shows empty text, which must not count as a
        // name.
        shown.remove("");
        assertEquals(10, shown.size());

        // Not signed in: sharing a task opens the login prompt instead of the share board.
        row.findViewById(R.id.share_friend).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The popup is fetched again so the check is on the latest one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("主人，请先登录哦~", ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void welfareTickerGoesRoundFewerThanTenWinnersBeforeAndAfterAResume() throws Exception {
        // Only the RandomName route is overridden: it answers with the first three winners of the
        // fixture, so the ticker has fewer names than it shows at once.
        Looping.answer("api.example", "/index.php/api/v3/consult/RandomName", r -> server.Router.json("code", 200, "msg", "ok",
                "data", server.Data.list("share.json", "winners").subList(0, 3)));
        org.robolectric.android.controller.ActivityController<SHWelfareActivity> screen = Robolectric.buildActivity(SHWelfareActivity.class).setup();
        android.widget.TextSwitcher ticker = screen.get().findViewById(R.id.text_switcher);
        // Waits until the switcher holds its two text views before reading them.
        Looping.settleUntil(() -> ticker.getChildCount() == 2);
        // 30 s of the ticker going round its three names, then the screen comes back and loads them again
        java.util.Set<String> shown = new java.util.HashSet<>();
        // 80 rounds of 500 ms is 40 s; at round 60, 30 s in, the screen is paused and resumed.
        for (int i = 0; i < 80; i++) {
            if (i == 60) {
                screen.pause().resume();
                // A second RandomName request in the log shows the resume loaded the names again
                // before the ticker is read on.
                Looping.settleUntil(() -> BackendServer.LOG.stream().filter(r -> r.path.endsWith("RandomName")).count() == 2);
            }
            shown.add(((TextView) ticker.getChildAt(0)).getText().toString());
            shown.add(((TextView) ticker.getChildAt(1)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        shown.remove("");
        // Three distinct names across both loads means nothing outside the three was shown.
        assertEquals(3, shown.size());
    }

    /** The saved share picture, once there, shows dark words on a light ground. */
    private static void assertDarkWordsOnLight(java.io.File file) throws Exception {
        Looping.settleUntil(file::exists);
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // The last pixel is the bottom-right corner: a red channel above 200 there stands for the
        // light ground, and any pixel below 100 stands for dark words; only the red channel is
        // checked.
        assertTrue(Color.red(pixels[pixels.length - 1]) > 200 && java.util.Arrays.stream(pixels).anyMatch(p -> Color.red(p) < 100));
    }

    @Test
    public void sharingFromTheWelfarePageCreditsTheShareAndOpensAShareEnvelope() throws Exception {
        ConfigStore.put("user_id", "10002"); // a user with no invited friend, so no invitation envelope opens first
        ShareWelfareActivity activity = Robolectric.buildActivity(ShareWelfareActivity.class).setup().get();
        activity.findViewById(R.id.welfare_share).performClick();
        // The toast is read right after the click, so it is shown synchronously.
        assertEquals("微信好友分享成功", ShadowToast.getTextOfLatestToast());
        Intent envelope = waitForStart(EventRedPackageDialogActivity.class);
        assertEquals("分享成功\n获得1个现金红包", envelope.getStringExtra("title"));
        assertEquals(3000, envelope.getIntExtra("event_code", 0));

        // A second share is counted, but today's share envelope was already given.
        activity.findViewById(R.id.img_share).performClick();
        // Two sharecount_new requests in the log show the second share was counted; the extra 1500
        // ms gives any envelope time to start.
        Looping.settleUntil(() -> BackendServer.LOG.stream().filter(r -> r.path.endsWith("sharecount_new")).count() == 2);
        Looping.settle(1500);
        // Every started intent is drained; none of them may be a share envelope.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(EventRedPackageDialogActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void signedInSharingAWelfareTaskCreditsItsEnvelope() throws Exception {
        ConfigStore.put("user_id", "10001");
        org.robolectric.android.controller.ActivityController<SHWelfareActivity> screen = Robolectric.buildActivity(SHWelfareActivity.class).setup();
        final ListView list = screen.get().findViewById(R.id.listview);
        Looping.settleUntil(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.share_friend).performClick();
        Intent credited = waitForStart(NewUserRpByShareActivity.class);
        // && binds tighter than ||, so this counts getone requests whose event_code is 10001 plus
        // every getcash request: two in all.
        assertEquals(2, BackendServer.LOG.stream().filter(r -> r.path.endsWith("getone") && "10001".equals(r.params.get("event_code"))
                || r.path.endsWith("getcash")).count());
        assertEquals("0.50", credited.getStringExtra("price"));
        // back on the list, the task's row shows its friends share done; sharing it again credits nothing more
        screen.pause().resume();
        Looping.settleUntil(() -> "分享好友得￥0.3".equals(((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_share_price)).getText().toString()));
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.share_friend).performClick();
        // After the second getone request and a further 1500 ms, getcash must still have been
        // requested only once.
        Looping.settleUntil(() -> BackendServer.LOG.stream().filter(r -> r.path.endsWith("getone")).count() == 2);
        Looping.settle(1500);
        assertEquals(1, BackendServer.LOG.stream().filter(r -> r.path.endsWith("getcash")).count());
        // a small program's share picture: dark words on a light ground
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.share_friend).performClick();
        // Row getHeaderViewsCount() + 1 is the second task, whose share picture is written as
        // share_program.jpg.
        assertDarkWordsOnLight(new java.io.File(screen.get().getExternalCacheDir(), "share_program.jpg"));
    }

    @Test
    public void sharingACouponWithItsEnvelopeToMomentsCountsTheShareAndOpensTheEnvelope() throws Exception {
        ConfigStore.put("user_id", "10001");
        CouponModel coupon = new CouponModel();
        coupon.itemid = "560011";
        coupon.h5 = "https://item.shop.example/560011";
        coupon.setTitle("无线蓝牙耳机 降噪运动款");
        // shareRedPakage set on the coupon is what makes the share open an envelope.
        coupon.shareRedPakage = true;
        Intent intent = new Intent().putExtra(CouponsDetailActivity.KEY_COUPON_MODEL, (android.os.Parcelable) coupon)
                .putExtra(CouponsDetailActivity.KEY_FORM_TYPE, 1);
        CouponsDetailActivity activity = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.img_share).performClick();
        // The moments-share toast is shown synchronously on the click.
        assertEquals("朋友圈分享成功", ShadowToast.getTextOfLatestToast());
        Intent envelope = waitForStart(RedPackageDialogActivity.class);
        assertEquals("感谢您的分享，明天记得再来", envelope.getStringExtra("title"));
        // The envelope is started with type 3.
        assertEquals(3, envelope.getIntExtra("type", 0));
    }

    /** The next started activity of the class, skipping others started before it. */
    private static Intent waitForStart(Class<?> activity) throws Exception {
        // A one-element array lets the lambda store the match, since it can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        Looping.settleUntil(() -> {
            // Non-matching intents are consumed and dropped; draining stops at the first match, so
            // intents started after it stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = activity.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            // Returning true ends the wait; until then each poll drains whatever has been started
            // since the last one.
            return found[0] != null;
        });
        return found[0];
    }
}
