package com.torvovex.helper.utils;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The shared Gson instance and the application context it is handed out with.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Null until the Application has started.
     */
    public static Context getContext() {
        return AppConfig.get();
    }

    public static Context getAppContext() {
        return AppConfig.get();
    }
}
