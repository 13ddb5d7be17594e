package com.torvovex.helper.utils;

import android.app.Activity;

import com.shihui.ai.R;

/**
 * Opens the system page where the app may be allowed to start by itself.
 */
public class AppUtils {
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Opens the maker's auto-start page where the device has one, then reports back.
     * With showHint a toast tells the user what to allow.
     */
    public static void checkStartup(Activity activity, FinishCallback callback, boolean showHint) {
        String hint = showHint ? activity.getString(R.string.app_name) + " 的正常找券" : null;
        ProtectSetting.openFirst(activity, ProtectSetting.findIntents(activity), hint);
        if (callback != null) callback.onFinish();
    }
}
