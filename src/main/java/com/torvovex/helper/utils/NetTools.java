/*
 * Reads connectivity and package meta-data. activeInfo fetches the active network from the
 * connectivity service, and isConnected and getNetType classify it. metaData loads this package's
 * manifest meta-data bundle, which the typed getters read with defaults; the other methods just
 * forward.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Network state and package information.
 */
public class NetTools {
    public enum NET_TYPE {TYPE_NONE, TYPE_WIFI, TYPE_MOBILE, TYPE_OTHER}

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static NET_TYPE getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is present but not connected counts as TYPE_NONE, the same as no network.
        if (info == null || !info.isConnected()) return NET_TYPE.TYPE_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NET_TYPE.TYPE_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return NET_TYPE.TYPE_MOBILE;
        // Any other connectivity type, such as ethernet or bluetooth, falls to TYPE_OTHER.
        return NET_TYPE.TYPE_OTHER;
    }

    public static NET_TYPE getNetworkType(Context context) {
        return getNetType(context);
    }

    public static String getVersionName(Context context) {
        return ApiHelper.getVersionName(context);
    }

    private static Bundle metaData(Context context) {
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // This can still be null when the manifest declares no meta-data, so both getters
            // check for null.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getMetaDataInt(Context context, String key) {
        Bundle data = metaData(context);
        // Both a missing bundle and a missing key give 0, so a stored 0 cannot be told apart from
        // an absent entry.
        return data == null ? 0 : data.getInt(key);
    }

    public static String getMetaDataString(Context context, String key) {
        Bundle data = metaData(context);
        // Bundle.getString returns null for a key whose value is not a string, such as a numeric
        // meta-data value.
        return data == null ? null : data.getString(key);
    }
}
