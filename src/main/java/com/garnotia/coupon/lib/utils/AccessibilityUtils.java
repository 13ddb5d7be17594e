/*
 * Reads two secure settings, the global accessibility switch and then the colon-separated list of
 * enabled services. The app counts as enabled only when the switch is 1 and some entry belongs to
 * its package.
 */
package com.garnotia.coupon.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Whether this app's accessibility service is on, and the way to the settings that turn it on.
 */
public class AccessibilityUtils {
    public static boolean isAccessibilityServiceEnabled(Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            // A device that never stored the switch is treated as having it off.
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        for (String service : services.split(":")) {
            // Entries are "package/service" names; matching the package plus "/" stops a package
            // like com.a.app2 from matching com.a.app.
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public static void goToAccessibilitySetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // This flag is needed when the context is not an activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
