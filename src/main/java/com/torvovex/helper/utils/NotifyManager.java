/*
 * Singleton over the application context that posts one ongoing notification under NOTIFY_ID.
 * showNotification builds its text from the copy_open setting and the accessibility service state.
 * Each tap target is a broadcast named ACTION_PREFIX plus an action name, addressed to this
 * package. refresh reposts it when notify_open allows, and cancelNotification removes it.
 */
package com.torvovex.helper.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.shihui.ai.R;

/**
 * The ongoing notification that shows which helper functions are on and switches them on.
 */
public class NotifyManager {
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "helper";
    private static final String ACTION_PREFIX = "com.shihui.ai.brocast.helper.";
    private static NotifyManager instance;
    private final Context context;
    private final NotificationManager manager;

    private NotifyManager(Context context) {
        // Holding the application context lets the singleton outlive the activity that first asked
        // for it.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotifyManager getInstance(Context context) {
        // Only the first caller's context is used and later arguments are ignored; synchronized
        // stops two threads from each creating an instance.
        if (instance == null) instance = new NotifyManager(context);
        return instance;
    }

    public void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8 on; creating the same channel id on every call leaves
            // the existing channel in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // copy_open and, in refresh, notify_open count as on when nothing has been stored.
        boolean copyOpen = ConfigStore.getBoolean("copy_open", true);
        boolean accessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(context);
        String text = "复制识别" + (copyOpen ? "已开启" : "未开启") + " · 辅助功能" + (accessOpen ? "已开启" : "未开启");
        // Falls back to a system icon when the application has none, since a notification needs a
        // small icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(action("CLIP_OPEN"))
                .addAction(0, "辅助功能", action("ACCESS_OPEN"))
                .addAction(0, "悬浮窗", action("FLOAT_OPEN"))
                .addAction(0, "关闭", action("NOTIFY_CANCEL"));
        // Reusing NOTIFY_ID replaces the earlier notification rather than adding a second one.
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** Redraws the notification with the current states, if it is allowed to show. */
    public void refresh() {
        if (ConfigStore.getBoolean("notify_open", true)) showNotification();
    }

    public void cancelNotification() {
        manager.cancel(NOTIFY_ID);
    }

    private PendingIntent action(String name) {
        // setPackage restricts the broadcast to receivers inside this app.
        Intent intent = new Intent(ACTION_PREFIX + name).setPackage(context.getPackageName());
        // FLAG_IMMUTABLE is only added from Android 6, the first version that has it;
        // FLAG_UPDATE_CURRENT updates a matching PendingIntent in place.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The action name's hash serves as the request code, so each action name gets its own
        // code.
        return PendingIntent.getBroadcast(context, name.hashCode(), intent, flags);
    }
}
