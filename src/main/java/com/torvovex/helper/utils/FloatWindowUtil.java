package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The float-window permission on systems before Android 6, where each phone maker keeps it on a
 * page of its own.
 */
public class FloatWindowUtil {

    /** Whether the system lets this app draw over other apps. */
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.canDrawOverlays(context);
        return ApiHelper.checkOpAllowed(context, ApiHelper.SYSTEM_ALERT_WINDOW_OP);
    }

    /** Opens the maker's permission page; false when none could be started. */
    public static boolean openFloatPermission(Context context) {
        for (Intent intent : permissionIntents(context)) {
            try {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (Exception e) {
                AppLog.debug("float permission page failed: " + e);
            }
        }
        return false;
    }

    /** As openFloatPermission, the result coming back to the activity under requestCode. */
    public static boolean requestOverlayPermission(Context context, Activity activity, int requestCode) {
        for (Intent intent : permissionIntents(context)) {
            try {
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (Exception e) {
                AppLog.debug("float permission page failed: " + e);
            }
        }
        return false;
    }

    private static Intent[] permissionIntents(Context context) {
        String pkg = context.getPackageName();
        return new Intent[]{
                new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg),
                new Intent().setClassName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"),
                new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", pkg),
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)),
        };
    }
}
