/*
 * Opens a product link either in a shop's own app or in the app's browser screen. Each of the four
 * shop openers passes a fixed package name to openInApp. openInApp first asks the package manager
 * whether that package is installed, then sends an ACTION_VIEW intent pinned to that package. When
 * the package is missing or the start throws, the link goes to BrowserActivity with an empty title
 * instead. openLink and openWeb both go straight to the browser.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torvovex.helper.activity.BrowserActivity;

/**
 * Opens a product link in the shop's own app when it is installed, else in the in-app browser.
 */
public class PlatformOpener {
    public static final String TAOBAO = "com.taobao.taobao";
    public static final String TMALL = "com.tmall.wireless";
    public static final String SUNING = "com.suning.mobile.ebuy";
    public static final String NETEASE = "com.netease.yanxuan";

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, so
     * catching it is the "not installed" answer. Flags 0 asks for no extra details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openTaobao(Activity activity, String link) {
        openInApp(activity, TAOBAO, link);
    }

    public static void openTmall(Activity activity, String link) {
        openInApp(activity, TMALL, link);
    }

    public static void openSuning(Activity activity, String link) {
        openInApp(activity, SUNING, link);
    }

    public static void openNetease(Activity activity, String link) {
        openInApp(activity, NETEASE, link);
    }

    /** The in-app browser with the given title. */
    public static void openLink(Activity activity, String link, String title) {
        BrowserActivity.start(activity, link, title);
    }

    public static void openWeb(Activity activity, String url, String title) {
        BrowserActivity.start(activity, url, title);
    }

    static void openInApp(Activity activity, String packageName, String link) {
        if (isAppInstalled(activity, packageName)) {
            try {
                // setPackage limits the view intent to that one app, so no other app can take the
                // link. The return skips the browser fallback.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(packageName));
                return;
            } catch (Exception e) {
                // If starting fails, for example because no activity in the package handles the
                // link, the warning is logged and control falls through to the browser.
                AppLog.warn("open " + packageName + " failed: " + e);
            }
        }
        openLink(activity, link, "");
    }
}
