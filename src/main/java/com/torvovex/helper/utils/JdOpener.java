/*
 * Opens links. openJd goes straight to the in-app browser when asked; otherwise it hands the URL
 * to the JD trade SDK's web view service and falls back to the browser if that call throws. open
 * and openUrl forward to openJd, and openTaobao forwards to PlatformOpener.
 */
package com.torvovex.helper.utils;

import android.app.Activity;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.torvovex.helper.activity.BrowserActivity;

/**
 * Opens JD links through the JD trade SDK, and Taobao links in the Taobao app.
 */
public class JdOpener {
    /**
     * Passed as the last argument of the SDK's page call.
     */
    private static final int TIMEOUT_SECONDS = 15;

    public static void openJd(Activity activity, String url) {
        openJd(activity, url, false);
    }

    /** With inBrowser the link opens in the in-app browser instead. */
    public static void openJd(Activity activity, String url, boolean inBrowser) {
        if (inBrowser) {
            BrowserActivity.start(activity, url, "");
            return;
        }
        // Throwable is caught, not just Exception, so errors thrown from inside the SDK also end
        // in the browser fallback.
        try {
            KeplerApiManager.getWebViewService().openJDUrlPage(url, new KeplerAttachParameter(), activity, null,
                    TIMEOUT_SECONDS);
        } catch (Throwable e) {
            AppLog.warn("open jd failed: " + e);
            BrowserActivity.start(activity, url, "");
        }
    }

    public static void open(Activity activity, String url) {
        openJd(activity, url, false);
    }

    public static void open(Activity activity, String url, boolean inBrowser) {
        openJd(activity, url, inBrowser);
    }

    public static void openUrl(Activity activity, String url, boolean inBrowser) {
        openJd(activity, url, inBrowser);
    }

    public static void openTaobao(Activity activity, String url) {
        PlatformOpener.openTaobao(activity, url);
    }
}
