/*
 * Static pass-through to the app's ConfigStore that keeps no state of its own. Each overload
 * without a file argument calls the plain ConfigStore method. Each overload with one calls the
 * matching InFile method, passing the file, the key and the value or default in that order.
 */
package com.common.cliplib.util;

import com.torvovex.helper.utils.ConfigStore;

/**
 * The clip library's key-value store: the app's ConfigStore, with a file name as optional first argument.
 */
public class AuthStore {
    public static <T> void put(String key, T value) {
        ConfigStore.put(key, value);
    }

    public static <T> void put(String file, String key, T value) {
        ConfigStore.putInFile(file, key, value);
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return ConfigStore.getBoolean(key, defVal);
    }

    public static boolean getBoolean(String file, String key, boolean defVal) {
        return ConfigStore.getBooleanInFile(file, key, defVal);
    }

    public static String getString(String key, String defVal) {
        return ConfigStore.getString(key, defVal);
    }

    public static String getString(String file, String key, String defVal) {
        return ConfigStore.getStringInFile(file, key, defVal);
    }

    /**
     * Longs can be read only from the default store here, because there is no file overload.
     */
    public static long getLong(String key, long defVal) {
        return ConfigStore.getLong(key, defVal);
    }
}
