/*
 * Offers typed get, put, contains, remove and clear calls on app settings; each has a local
 * SharedPreferences branch and a ContentResolver branch. Since getPreferences returns null, the
 * resolver branch is the one that runs. Writes send a ContentValues with one "value" column to
 * update, on a URI whose path is a type segment followed by the key. Reads take the text that
 * getType returns for the same kind of URI and parse it. A reply of null, or the literal text
 * "null", counts as missing and yields the caller's default.
 */
package com.torvovex.helper.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.Set;

public class SharedPrefsBridge {
    /**
     * Set once at class load and never fetched again. If it is null, each method that reaches the
     * resolver throws NullPointerException at getContentResolver.
     */
    private static Context appContext = GsonUtils.getContext();

    /**
     * Sends the value to the provider through update, using the boolean type segment followed by
     * key. The returned row count is ignored, so a write the provider rejects goes unnoticed. Like
     * the other puts it is synchronized, which only orders calls made inside this process.
     */
    public static synchronized void putBoolean(String key, Boolean value) {
        SharedPreferences preferences = getPreferences(key);

        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            // The key is added as the last path segment exactly as given.
            Uri uri = Uri.parse("content://com.shihui.ai/boolean/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Uses the same protocol as putBoolean with the string type segment; a null value is sent as a
     * null column.
     */
    public static synchronized void putString(String key, String value) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/string/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Uses the same protocol with the int type segment; the boxed value lets a null reach the
     * provider.
     */
    public static synchronized void putInt(String key, Integer value) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/int/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Uses the same protocol with the long type segment.
     */
    public static synchronized void putLong(String key, Long value) {
        SharedPreferences preferences = getPreferences(key);

        if (preferences == null) {

            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/long/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Uses the same protocol with the float type segment.
     */
    public static synchronized void putFloat(String key, Float value) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/float/" + key);
            ContentValues values = new ContentValues();
            values.put("value", value);
            resolver.update(uri, values, null, null);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * Here getType is used to carry the stored value itself rather than a MIME type. A reply of
     * "abc" returns "abc", while null or "null" returns defVal, so a value that is literally the
     * text null cannot be told apart from a missing one.
     */
    public static String getString(String key, String defVal) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/string/" + key);
            String value = resolver.getType(uri);

            return ((value == null) || (value.equals("null"))) ? defVal
                : value;
        }

        return preferences.getString(key, defVal);
    }

    /**
     * Parses the reply with Integer.parseInt, so "42" gives 42. A reply that is not a decimal int
     * throws NumberFormatException instead of falling back to defVal.
     */
    public static int getInt(String key, int defVal) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/int/" + key);
            String value = resolver.getType(uri);

            return ((value == null) || (value.equals("null"))) ? defVal
                : Integer.parseInt(value);
        }

        return preferences.getInt(key, defVal);
    }

    /**
     * Parses the reply with Float.parseFloat, so "1.5" gives 1.5f. Text that cannot be parsed
     * throws NumberFormatException rather than returning defVal.
     */
    public static float getFloat(String key, float defVal) {
        SharedPreferences preferences = getPreferences(key);

        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/float/" + key);
            String value = resolver.getType(uri);

            return ((value == null) || (value.equals("null"))) ? defVal
                : Float.parseFloat(value);
        }

        return preferences.getFloat(key, defVal);
    }

    /**
     * Boolean.parseBoolean never throws. "TRUE" gives true, and any other text that is not null
     * gives false rather than defVal.
     */
    public static boolean getBoolean(String key, boolean defVal) {
        SharedPreferences preferences = getPreferences(key);

        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/boolean/" + key);
            String value = resolver.getType(uri);

            return ((value == null) || (value.equals("null"))) ? defVal
                : Boolean.parseBoolean(value);
        }

        return preferences.getBoolean(key, defVal);
    }

    /**
     * Parses the reply with Long.parseLong, so "1700" gives 1700L. A reply that is not a decimal
     * long throws NumberFormatException.
     */
    public static long getLong(String key, long defVal) {
        SharedPreferences preferences = getPreferences(key);

        if (preferences == null) {

            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/long/" + key);
            String value = resolver.getType(uri);

            return ((value == null) || (value.equals("null"))) ? defVal
                : Long.parseLong(value);
        }


        return preferences.getLong(key, defVal);
    }

    /**
     * Has no provider branch, so while getPreferences returns null this always gives back
     * defValue.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            return defValue;
        }
        return preferences.getStringSet(key, defValue);
    }

    /**
     * Asks the provider through the contain path. The result is true only when the reply parses as
     * true, so null, "null" or any other text means the key is absent.
     */
    public static boolean contains(String key) {
        SharedPreferences preferences = getPreferences(key);
        boolean result;

        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/contain/" + key);
            String value = resolver.getType(uri);

            result = !((value == null) || (value.equals("null"))) && Boolean
                .parseBoolean(value);
        } else {
            result = preferences.contains(key);
        }

        return result;
    }

    /**
     * Asks the provider to delete the entry for key; the count of deleted rows is ignored.
     */
    public static void remove(String key) {
        SharedPreferences preferences = getPreferences(key);
        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/long/" + key);
            resolver.delete(uri, null, null);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Sends getType on the clean path and throws the reply away, since making the request is what
     * asks the provider to clear.
     */
    public static void clear() {
        SharedPreferences preferences = getPreferences(null);

        if (preferences == null) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri = Uri.parse("content://com.shihui.ai/clean");
            resolver.getType(uri);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    // Always null, so every access goes through the content provider.
    private static SharedPreferences getPreferences(String key) {
        return null;
    }
}
