package com.torvovex.helper.utils;

/**
 * Typed preference access by key; a two-name read takes the value from the named file.
 */
public class PrefUtils {
    public static void put(String key, Object value) {
        ConfigStore.put(key, value);
    }

    public static long getLong(String key, long defVal) {
        return ConfigStore.getLong(key, defVal);
    }

    public static long getLong(String fileName, String key, long defVal) {
        return ConfigStore.getLongInFile(fileName, key, defVal);
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return ConfigStore.getBoolean(key, defVal);
    }
}
