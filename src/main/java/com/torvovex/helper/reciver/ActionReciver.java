/*
 * Turns broadcast actions into steps that enable the app's features: opening the main screen,
 * sending the user to accessibility or overlay settings, showing or cancelling the notification,
 * or switching the floating tip view. onReceive first collapses the status bar panel through
 * reflection, then dispatches on the action string. Boolean flags in ConfigStore (xposed_first,
 * is_main_auto_open, copy_open, notify_open, float_open_fail, access_open) steer the branches and
 * are updated as steps succeed or fail. Branches that change state send a REFRESH_UI broadcast
 * afterwards.
 */
package com.torvovex.helper.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.common.cliplib.util.TipViewController;
import com.shihui.ai.R;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppInitializer;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.FloatWindowUtil;
import com.torvovex.helper.utils.NotifyManager;

import java.lang.reflect.Method;
import java.util.Map;

public class ActionReciver extends BroadcastReceiver {
    NotifyManager notifyManager;

    /**
     * True only when debug mode is on, the Xposed framework is installed and XposedEnable reports
     * enabled. All three must hold.
     */
    public boolean isXposedActive() {
        return AppConfig.isDebugEnabled() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
    }


    /**
     * Strictly greater than M, so API 23 itself returns false and only API 24 and up pass.
     */
    private boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Pushes the xposed and auto-open flags for this package to ConfigUtil. The callback ignores
     * the config it receives back.
     */
    private void updateXposedConfig(Context context, boolean xposed_open, boolean auto_open) {
        String packageName = context.getPackageName();
        ConfigUtil.update(context, packageName, xposed_open, auto_open, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> config) {

            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        collapseStatusBar(context);
        // If is_main_auto_open is set, this branch only opens MainActivity. Otherwise, when
        // xposed_first is set and Xposed is active, it records xposed_open and syncs the config on
        // API 24 and up. In every other case it takes the accessibility route.
        if ("com.shihui.ai.brocast.helper.ACCESS_OPEN".equals(strAction)) {
            boolean xposedFirst = ConfigStore.getBoolean("xposed_first", false);
            boolean isMainAutoOpen = ConfigStore.getBoolean("is_main_auto_open", false);
            boolean isOpenAccess = AccessibilityUtils.isAccessibilityServiceEnabled(context);
            if (isMainAutoOpen) {
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);
            } else {
                if (xposedFirst) {
                    if (isXposedActive()) {
                        ConfigStore.put("xposed_open", true);
                        if (isAboveMarshmallow()) {
                            updateXposedConfig(context, true, ConfigStore.getBoolean("auto_open", true));
                        }
                    } else {
                        // Clearing xposed_first makes the next ACCESS_OPEN go straight to the
                        // accessibility branch, even if Xposed becomes active later.
                        ConfigStore.put("xposed_first", false);
                        if (!isOpenAccess) {
                            // Either guides the user to accessibility settings or, if the service
                            // is already on, only records access_open.
                            guideAccessibility(context);
                        } else {
                            ConfigStore.put("access_open", true);
                        }
                    }
                } else {
                    if (!isOpenAccess) {
                        guideAccessibility(context);
                    } else {
                        ConfigStore.put("access_open", true);
                    }
                }
            }
            // Sent in every ACCESS_OPEN case, including the auto-open one.
            sendRefreshBroadcast(context);
        } else if ("com.shihui.ai.brocast.helper.CLIP_OPEN".equals(strAction)) {
            // When copy_open is true (the default), the main screen is opened. Otherwise the flag
            // is turned on without opening anything. In both cases the notification is then shown
            // if notify_open allows it.
            if (ConfigStore.getBoolean("copy_open", true)) {
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);
            } else {
                ConfigStore.put("copy_open", true);
            }
            if (ConfigStore.getBoolean("notify_open", true)) {
                NotifyManager.getInstance(context).showNotification();
            }
            sendRefreshBroadcast(context);
        } else if ("com.shihui.ai.brocast.helper.FLOAT_OPEN".equals(strAction)) {
            // If overlays are already allowed, or an earlier attempt to open the settings failed,
            // the in-app OpenPermissionActivity is shown instead of the system settings.
            if (canDrawOverlay(context) || ConfigStore.getBoolean("float_open_fail", false)) {
                Intent mIntent = new Intent(context, OpenPermissionActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);
            } else {
                // On API 23 and up, the system overlay settings page for this package is opened.
                // If starting it throws, float_open_fail is set, so the next FLOAT_OPEN goes to
                // OpenPermissionActivity instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent2);
                        // The notification is shown again 2000 ms later on the main thread, after
                        // the settings screen has been started.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ConfigStore.getBoolean("notify_open", true)) {
                                    NotifyManager.getInstance(context).showNotification();
                                }
                            }
                        }, 2000);
                    } catch (Throwable e) {
                        ConfigStore.put("float_open_fail", true);
                        Toast.makeText(context.getApplicationContext(), R.string.open_setting_failed_diy, Toast.LENGTH_LONG).show();
                        sendRefreshBroadcast(context);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (!FloatWindowUtil.openFloatPermission(context)) {
                        ConfigStore.put("float_open_fail", true);
                        Toast.makeText(context.getApplicationContext(), R.string.open_setting_failed_diy, Toast.LENGTH_LONG).show();
                        sendRefreshBroadcast(context);
                    }
                } else {
                    // Below API 18 no settings screen is tried. The fail flag is set and a toast
                    // is shown.
                    ConfigStore.put("float_open_fail", true);
                    Toast.makeText(context.getApplicationContext(), "请到系统设置应用中允许开启悬浮窗权限！", Toast.LENGTH_LONG).show();
                    sendRefreshBroadcast(context);
                }
            }
        } else if ("com.shihui.ai.brocast.helper.NOTIFY_RUN".equals(strAction)) {
            if (ConfigStore.getBoolean("notify_open", true)) {
                NotifyManager.getInstance(context).showNotification();
            }
        } else if ("com.shihui.ai.brocast.helper.NOTIFY_CANCEL".equals(strAction)) {
            NotifyManager.getInstance(context).cancelNotification();
        } else if ("com.shihui.ai.brocast.helper.SHOW_FLOAT_OPEN".equals(strAction)) {
            TipViewController.getInstance().showNormalHideFloatView();
        } else if ("com.shihui.ai.brocast.helper.SHOW_FLOAT_CLOSE".equals(strAction)) {
            TipViewController.getInstance().showTransFloatView();
        }
    }

    /**
     * Opens accessibility settings and shows a toast naming the app, but only when the service is
     * off. access_open is set to true in both cases, and the notification is shown if notify_open
     * (default true) allows.
     */
    public void guideAccessibility(Context context) {
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
            AccessibilityUtils.goToAccessibilitySetting(context);

            String hintPrefix = "";
            // Adds an extra location phrase to the toast only when AppInitializer asks for it.
            // Otherwise the prefix stays empty.
            if (AppInitializer.needsAccessibilityHint()) {
                hintPrefix = "在「无障碍」中";
            }
            Toast.makeText(context.getApplicationContext(), "请" + hintPrefix + "打开 「" + context.getResources().getString(R.string.app_name) + "」" + " 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
        }
        ConfigStore.put("access_open", true);
        if (ConfigStore.getBoolean("notify_open", true)) {
            NotifyManager.getInstance(context).showNotification();
        }
    }

    /**
     * A plain broadcast with no extras, so every receiver registered for this action gets it.
     */
    private void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.android.action.REFRESH_UI");
        context.sendBroadcast(intent);
    }

    /**
     * Calls the "statusbar" system service by reflection: collapse on API 16 and below,
     * collapsePanels on later versions. Any exception from the lookup or the invoke is only
     * printed, so onReceive still goes on to handle the action.
     */
    public void collapseStatusBar(Context context) {
        Method collapse;
        try {
            Object service = context.getSystemService("statusbar");
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = service.getClass().getMethod("collapse");
            } else {
                collapse = service.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 23 and up asks Settings.canDrawOverlays, and API 18 to 22 asks ApiHelper.checkOpAllowed
     * with op code 24. Below 18 the result stays true, so those devices always go to
     * OpenPermissionActivity.
     */
    private boolean canDrawOverlay(Context context) {
        boolean canDrawOverlays = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            canDrawOverlays = ApiHelper.checkOpAllowed(context, 24);
        }
        return canDrawOverlays;
    }
}
