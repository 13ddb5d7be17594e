/*
 * Robolectric tests that send the app's notification actions as broadcasts and check the results:
 * which screen or settings page opens, which stored flags change, and how many notifications are
 * posted. A second group checks that the permission page's four rows read the live overlay,
 * notification, protect and accessibility state. receive is the shared path: it broadcasts, runs
 * the main looper for three seconds and reports what was started. setUp clears two singletons so
 * each test starts without state from an earlier one.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.cliplib.util.TipViewController;
import com.shihui.ai.R;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.NotifyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Notification actions received by ActionReciver, and the permission page's rows. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {
    /**
     * Prefix shared by every action; tests append a suffix such as ACCESS_OPEN to form the full
     * action string.
     */
    private static final String ACTION = "com.shihui.ai.brocast.helper.";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The static instances are nulled by reflection so that getInstance builds new objects for
        // this test's Application instead of reusing a previous test's notification or window
        // state.
        ReflectionHelpers.setStaticField(NotifyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TipViewController.class, "mInstance", null);
    }

    /**
     * Sets the package so only the app's own receivers get the broadcast, then idles three seconds
     * so that posted and delayed work also runs before anything is checked.
     */
    private String receive(String action) {
        app.sendBroadcast(new Intent(ACTION + action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Returns the class name for an explicit intent, the action for an implicit one such as a
        // settings screen, and null when nothing was started.
        return started == null ? null : started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    /**
     * Counts the notifications currently posted, so a cancel shows up as a drop in the number.
     */
    private int shown() {
        return shadowOf(notifications).getAllNotifications().size();
    }

    @Test
    public void accessOpenGuidesToAccessibilitySettings() {
        // With no auto-open flag, ACCESS_OPEN goes to the system accessibility settings, stores
        // access_open as true and posts one notification.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, receive("ACCESS_OPEN"));
        assertTrue(ConfigStore.getBoolean("access_open", false));
        assertEquals(1, shown());
        // no accessibility service runs, and the notification says so
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras
                .getCharSequence(android.app.Notification.EXTRA_TEXT).toString().endsWith("辅助功能未开启"));
    }

    @Test
    public void accessOpenWithMainAutoOpenOpensMain() {
        // The stored is_main_auto_open flag sends the same action to MainActivity instead of
        // settings.
        ConfigStore.put("is_main_auto_open", true);
        assertEquals(MainActivity.class.getName(), receive("ACCESS_OPEN"));
    }

    @Test
    public void clipOpenOpensMainAndShowsNotification() {
        assertEquals(MainActivity.class.getName(), receive("CLIP_OPEN"));
        assertEquals(1, shown());
    }

    @Test
    public void clipOpenWhenOffOnlySwitchesItOn() {
        // When copy_open is stored false, CLIP_OPEN starts nothing and only turns the flag on.
        ConfigStore.put("copy_open", false);
        assertNull(receive("CLIP_OPEN"));
        assertTrue(ConfigStore.getBoolean("copy_open", false));
    }

    @Test
    public void floatOpenWithOverlayOpensPermissionPage() {
        // Whether overlays may be drawn decides the target: allowed opens the app's permission
        // page, and denied (next test) opens the system overlay settings and posts a notification.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(OpenPermissionActivity.class.getName(), receive("FLOAT_OPEN"));
    }

    @Test
    public void floatOpenWithoutOverlayOpensOverlaySettingsThenNotifies() {
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, receive("FLOAT_OPEN"));
        assertEquals(1, shown());
    }

    @Test
    public void notifyRunShowsAndNotifyCancelRemoves() {
        // Both actions act on the same notification manager: one posts and the other removes, so
        // the count goes from 1 back to 0.
        receive("NOTIFY_RUN");
        assertEquals(1, shown());
        receive("NOTIFY_CANCEL");
        assertEquals(0, shown());
    }

    @Test
    public void notifyRunWhenNotificationsOffShowsNothing() {
        ConfigStore.put("notify_open", false);
        receive("NOTIFY_RUN");
        assertEquals(0, shown());
    }

    @Test
    public void showFloatOpenShowsTheTipWindowAndCloseTurnsItTransparent() {
        // Overlays must be allowed for the tip window to be added. Exactly one view reaches the
        // window manager, and closing switches the icon to trans rather than removing that view.
        ShadowSettings.setCanDrawOverlays(true);
        receive("SHOW_FLOAT_OPEN");
        assertTrue(TipViewController.getInstance().isFloat());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        receive("SHOW_FLOAT_CLOSE");
        assertEquals(TipViewController.IconType.trans, TipViewController.getInstance().getIconType());
    }

    /**
     * Reads the four row labels in a fixed order: float, notify, protect, access.
     */
    private String[] rows(OpenPermissionActivity page) {
        int[] ids = {R.id.permiss_float_open_btn, R.id.permiss_notify_open_btn, R.id.permiss_protect_open_btn, R.id.permiss_access_open_btn};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) page.findViewById(ids[i])).getText().toString();
        return texts;
    }

    @Test
    public void permissionPageRowsReadCurrentState() {
        // Everything off makes every row show the first label. The second activity is built fresh
        // after all four are turned on, because the rows are read when the page is set up.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(notifications).setNotificationsEnabled(false);
        OpenPermissionActivity page = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        assertEquals("开启,开启,开启,开启", String.join(",", rows(page)));

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(notifications).setNotificationsEnabled(true);
        ConfigStore.put("protect_open", true);
        // Accessibility counts as on only with the global switch set and the app's service listed
        // in the enabled services, written in package/.class short form.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.AccessService");
        page = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        assertEquals("已启用,已启用,已启用,已启用", String.join(",", rows(page)));
    }

    @Test
    public void storedFloatFailureCountsAsEnabled() {
        ShadowSettings.setCanDrawOverlays(false);
        // A stored float_open_fail flag makes the float row read as enabled even though overlay
        // drawing is denied.
        ConfigStore.put("float_open_fail", true);
        OpenPermissionActivity page = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        assertEquals("已启用", rows(page)[0]);
    }
}
