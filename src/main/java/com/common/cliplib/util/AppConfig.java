package com.common.cliplib.util;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Settings and shared objects of the clip library: app context, Gson, api base and tip-window mode.
 */
public class AppConfig {
    public static final String BASE_URL = "https://api.example/index.php/api/v3/";
    /** Set while a lookup runs; the float window ignores taps meanwhile. */
    public static boolean isBusy;
    private static final Gson GSON = new Gson();
    private static PageRoute pageRoute;

    /** The application context, set by the app at start. */
    public static Context getContext() {
        return com.torvovex.helper.utils.AppConfig.get();
    }

    public static Gson getGson() {
        return GSON;
    }

    /** The tip shows as a floating window when the app may draw over other apps. */
    public static boolean isOverlayMode() {
        Context context = getContext();
        return android.os.Build.VERSION.SDK_INT < 23
                || (context != null && android.provider.Settings.canDrawOverlays(context));
    }

    /** The detail page the tip window opens for a goods model. */
    public static PageRoute getPageRoute() {
        if (pageRoute == null) {
            try {
                pageRoute = new PageRoute(Class.forName("com.torvovex.helper.activity.SingleProductDetailActivity"));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return pageRoute;
    }

    public static class PageRoute {
        public final Class<?> pageClass;

        PageRoute(Class<?> pageClass) {
            this.pageClass = pageClass;
        }
    }
}
