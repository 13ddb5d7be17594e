package com.torvovex.helper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A system page where the app can be kept from being stopped in the background (auto start,
 * battery saving white lists of the phone makers).
 */
public class ProtectSetting {
    private static final String[][] PAGES = {
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    public final Intent intent;

    protected ProtectSetting(Intent intent) {
        this.intent = intent;
    }

    /** The pages this device has, in the order they are tried. */
    static List<Intent> findIntents(Context context) {
        List<Intent> found = new ArrayList<>();
        for (String[] page : PAGES) {
            Intent intent = new Intent().setComponent(new ComponentName(page[0], page[1]))
                    .putExtra("package_name", context.getPackageName())
                    .putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
            if (context.getPackageManager().resolveActivity(intent, 0) != null) found.add(intent);
        }
        if (found.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (context.getPackageManager().resolveActivity(intent, 0) != null) found.add(intent);
        }
        return found;
    }

    /** Opens the first page that starts, with a hint (if any) naming what the setting keeps working. */
    static boolean openFirst(Context context, List<Intent> intents, String hint) {
        for (Intent intent : intents) {
            try {
                context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (hint != null) Toast.makeText(context.getApplicationContext(), "为保证" + hint + "，请允许后台运行", Toast.LENGTH_LONG).show();
                return true;
            } catch (Exception e) {
                AppLog.warn("protect page failed: " + e);
            }
        }
        return false;
    }

    /** Returns the pages found, or an empty list when none could be opened. */
    public static List<ProtectSetting> open(Context context, String hint) {
        List<Intent> intents = findIntents(context);
        List<ProtectSetting> result = new ArrayList<>();
        if (openFirst(context, intents, hint)) {
            for (Intent intent : intents) result.add(new ProtectSetting(intent));
        }
        return result;
    }
}
