/*
 * Colours the status bar, or shows a drawable behind it, on Lollipop and later; on earlier
 * versions both methods return without change. Both paths go through prepare. prepare drops the
 * translucent flag and lets the window draw the bar background. From Marshmallow, prepare also
 * sets or clears the light-status-bar flag for dark icons. setStatusBar, applyStatusBar and
 * setColor just forward to setStatusBarColor, and setTransparentStatusBar forwards to
 * setStatusBarBackground.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a screen, or lays a drawable under it, with dark icons when asked.
 */
public class StatusBarUtils {
    /**
     * Finds the background view added by an earlier call, so repeated calls reuse one view instead
     * of stacking new ones.
     */
    private static final String BAR_TAG = "status_bar_background";

    /** Fills the status bar with the colour resource. */
    public static void setStatusBarColor(Activity activity, ViewGroup decorView, boolean darkIcons, int colorRes) {
        // Window.setStatusBarColor exists only from API 21, hence the early return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = prepare(activity, darkIcons);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setStatusBar(Activity activity, ViewGroup decorView, boolean darkIcons, int colorRes) {
        setStatusBarColor(activity, decorView, darkIcons, colorRes);
    }

    public static void applyStatusBar(Activity activity, ViewGroup decorView, boolean darkIcons, int colorRes) {
        setStatusBarColor(activity, decorView, darkIcons, colorRes);
    }

    public static void setColor(Activity activity, ViewGroup decorView, boolean darkIcons, int colorRes) {
        setStatusBarColor(activity, decorView, darkIcons, colorRes);
    }

    /** Makes the bar transparent and shows the drawable or colour resource through it. */
    public static void setStatusBarBackground(Activity activity, ViewGroup decorView, boolean darkIcons, int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = prepare(activity, darkIcons);
        // The bar itself is made transparent so the view placed under it shows through.
        window.setStatusBarColor(Color.TRANSPARENT);
        View bar = decorView.findViewWithTag(BAR_TAG);
        if (bar == null) {
            bar = new View(activity);
            bar.setTag(BAR_TAG);
            // FrameLayout params with no gravity put the view at the top of the decor view, as
            // tall as the status bar.
            decorView.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight(activity)));
        }
        bar.setBackgroundResource(resId);
    }

    public static void setTransparentStatusBar(Activity activity, ViewGroup decorView, boolean darkIcons, int resId) {
        setStatusBarBackground(activity, decorView, darkIcons, resId);
    }

    private static Window prepare(Activity activity, boolean darkIcons) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS would override the colour with a system scrim.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; any other visibility flags already set are
            // kept.
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        return window;
    }

    private static int statusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name. If the resource is not
        // found, the result is 0 and the added view has no height.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
