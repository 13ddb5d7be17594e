/*
 * Exposes ConfigStore through the content-provider interface, with the key encoded in the URI path
 * as /code/key. getType reads values, insert and update write the "value" entry, and delete
 * removes the key. query parses the path but returns null.
 */
package com.torvovex.helper.utils;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class ContentProvider extends android.content.ContentProvider {
    private static UriMatcher uriMatcher;

    static {
        // 0xFFFFFFFF is -1 as an int, which is UriMatcher.NO_MATCH. No URIs are added to the
        // matcher.
        uriMatcher = new UriMatcher(0xFFFFFFFF);
    }

    public ContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    @android.support.annotation.Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String[] vals = path.split("/");
        // path.split("/") yields an empty string at index 0 for the leading slash. A path with
        // fewer than two segments therefore throws ArrayIndexOutOfBoundsException.
        String scope = vals[1];
        String attr = vals[2];
        return null;
    }

    @Override
    @android.support.annotation.Nullable
    public String getType(Uri uri) {
        // A "/clean" path clears the store and returns "". "/contain/key" returns "true" or
        // "false". Any other first segment is passed as the code, so "/x/key" returns
        // getValueAsString("key", "x").
        String path = uri.getPath();
        String[] vals = path.split("/");
        String code = vals[1];
        String ret = "";
        if (code.equals("clean"))
        {
            ConfigStore.clear();
        } else {
            String attr = vals[2];
            if (code.equals("contain")) {
                ret += ConfigStore.contains(attr);
            } else {
                ret += ConfigStore.getValueAsString(attr, code);
            }
        }
        return ret;
    }

    @Override
    @android.support.annotation.Nullable
    public Uri insert(Uri uri, ContentValues values) {
        String path = uri.getPath();
        String[] vals = path.split("/");
        String scope = vals[1];
        String attr = vals[2];
        Object obj = values.get("value");
        // A missing or null value leaves the key untouched instead of storing null.
        if (obj != null) {
            ConfigStore.put(attr, obj);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getPath();
        String[] vals = path.split("/");
        String scope = vals[1];
        String attr = vals[2];
        if (ConfigStore.contains(attr)) {
            ConfigStore.remove(attr);
        }
        // Returns 0 whether or not the key was removed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same effect as insert. Reports 0 rows.
        insert(uri, values);
        return 0;
    }
}
