package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.shihui.ai.R;

/**
 * Opens the system page where the app may be allowed to start by itself.
 */
public class AppUtils {
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Opens the maker's auto-start page, or the app's details page where there is none, then
     * reports back. With showHint a toast tells the user what to allow.
     */
    public static void checkStartup(Activity activity, FinishCallback callback, boolean showHint) {
        String hint = showHint ? activity.getString(R.string.app_name) + " 的正常找券" : null;
        if (!ProtectSetting.openFirst(activity, ProtectSetting.findIntents(activity), hint)) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception e) {
                AppLog.warn("app settings failed: " + e);
            }
        }
        if (callback != null) callback.onFinish();
    }
}
