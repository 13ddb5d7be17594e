/*
 * Keeps ints in a private preferences file of its own, so its keys cannot clash with other stores;
 * a read returns defVal until that key has been saved.
 */
package com.common.cliplib.util;

import android.content.Context;

/**
 * The float window's saved position, one int per key.
 */
public class PositionPrefs {
    private static final String FILE = "float_view_position";

    public static void savePosition(Context context, String key, int value) {
        // apply returns before the value reaches disk.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getPosition(Context context, String key, int defVal) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, defVal);
    }
}
