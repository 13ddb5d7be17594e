/*
 * Static helpers for Android connectivity checks, telephony and app info, and URL encoding, plus
 * shared server address constants. The helpers read ConnectivityManager, TelephonyManager,
 * WifiManager and PackageManager on each call and keep no state. Several map raw NetworkInfo type
 * codes onto the NetType and NetWorkType enums below. Most swallow their exceptions and return a
 * fixed fallback value.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class NetWork {
    public static final String EMPTY = "";
    public static final String UPDATE_URL = "http://update.example/api.php/update/zt";
    public static final String API_URL = "http://api.example/api.php";
    public static final String OPEN_API_URL = "http://open.example/api.php";
    public static final String PRICE_RADIO_PATH = "window/getPriceRadio";

    /**
     * Gives -1 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        String packageName = context.getPackageName();
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi != null ? pi.versionCode : -1;
    }

    /**
     * Returns an empty string when encoding throws, for example when str is null.
     */
    public static String encodeUtf8(String str) {
        String encodeStr = "";

        try {
            encodeStr = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            ;
        }

        return encodeStr;
    }

    /**
     * Gives null when the telephony call throws, for example when the permission is missing. It
     * also gives null when the ID is shorter than 15 characters, equals one of the two listed
     * 15-digit values, or is the text "null".
     */
    public static String getDeviceId2(Context context) {
        String deviceId = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (deviceId != null && (deviceId.length() < 15 || deviceId.equals("004999010640000") || deviceId.equals("000000000000000") || deviceId.equals("null"))) {
                deviceId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    public static String getMacAddress2(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo netInfo = getConnectivityManager(context).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Returns true at the first network that is connected or connecting, among all networks and
     * not only the active one.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        boolean isConnected = false;
        NetworkInfo[] networkInfos = getConnectivityManager(context).getAllNetworkInfo();
        if (null != networkInfos) {
            NetworkInfo[] infos = networkInfos;
            int count = networkInfos.length;

            for (int index = 0; index < count; ++index) {
                NetworkInfo networkInfo = infos[index];
                if (networkInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }

        return isConnected;
    }

    /**
     * Returns None when no network is active. Type 0 maps to Mobile, 1 to Wifi, and any other type
     * to Other.
     */
    public static NetWork.NetType getNetType(Context context) {
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        NetWork.NetType netType = NetWork.NetType.None;
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case 0:
                    netType = NetWork.NetType.Mobile;
                    break;
                case 1:
                    netType = NetWork.NetType.Wifi;
                    break;
                default:
                    netType = NetWork.NetType.Other;
            }
        }

        return netType;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo netInfo = getConnectivityManager(context).getActiveNetworkInfo();
        return netInfo != null && netInfo.getType() == 1 && netInfo.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo netInfo = getConnectivityManager(context).getActiveNetworkInfo();
        return netInfo != null && netInfo.getType() == 0 && netInfo.isConnected();
    }

    /**
     * Unlike isNetworkConnected, this checks isAvailable on the active network, and it returns
     * false for a null context instead of throwing.
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            if (networkinfo != null) {
                return networkinfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Only the first network entry of type 1 is checked. If there is none, the result is false.
     */
    public static boolean isWifiAvailable(Context context) {
        boolean isAvailable = false;
        NetworkInfo[] networkInfos = getConnectivityManager(context).getAllNetworkInfo();
        if (null != networkInfos) {
            NetworkInfo[] infos = networkInfos;
            int count = networkInfos.length;

            for (int index = 0; index < count; ++index) {
                NetworkInfo networkInfo = infos[index];
                if (networkInfo.getType() == 1) {
                    return networkInfo.isAvailable();
                }
            }
        }

        return isAvailable;
    }

    /**
     * Same scan as isWifiAvailable, for the first entry of type 0.
     */
    public static boolean isMobileAvailable(Context context) {
        boolean isAvailable = false;
        NetworkInfo[] networkInfos = getConnectivityManager(context).getAllNetworkInfo();
        if (null != networkInfos) {
            NetworkInfo[] infos = networkInfos;
            int count = networkInfos.length;

            for (int index = 0; index < count; ++index) {
                NetworkInfo networkInfo = infos[index];
                if (networkInfo.getType() == 0) {
                    return networkInfo.isAvailable();
                }
            }
        }

        return isAvailable;
    }

    /**
     * ConnectivityManager.getMobileDataEnabled is called by reflection because it is not public
     * API. If the lookup or the call fails, the result stays true.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean isMobileDataEnabled = true;

        try {
            Class connectivityClass = ConnectivityManager.class;
            Method mobileDataEnabledMethod = connectivityClass.getDeclaredMethod("getMobileDataEnabled");
            mobileDataEnabledMethod.setAccessible(true);
            isMobileDataEnabled = ((Boolean) mobileDataEnabledMethod.invoke(getConnectivityManager(context))).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMobileDataEnabled;
    }

    public static int getActiveNetworkType(Context context) {
        int type = -1;
        NetworkInfo activeNetworkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            type = activeNetworkInfo.getType();
        }

        return type;
    }

    public static int getNetworkType2(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager.getNetworkType();
    }

    /**
     * Active types 0 and 4 are refined by the telephony network code into 2G, 3G or 4G groups.
     * Codes outside the listed ones give UnKnown.
     */
    public static NetWork.NetWorkType getNetWorkType(Context context) {
        NetWork.NetWorkType netWorkType = NetWork.NetWorkType.UnKnown;
        switch (getActiveNetworkType(context)) {
            case 0:
            case 4:
                int networkType = getTelephonyManager(context).getNetworkType();
                switch (networkType) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        netWorkType = NetWork.NetWorkType.Net2G;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        netWorkType = NetWork.NetWorkType.Net3G;
                        break;
                    case 13:
                        netWorkType = NetWork.NetWorkType.Net4G;
                        break;
                    default:
                        netWorkType = NetWork.NetWorkType.UnKnown;
                }

                return netWorkType;
            case 1:
                // No break here: Wifi falls through to the shared return, while types 2 and 3, and
                // any other type, return UnKnown.
                netWorkType = NetWork.NetWorkType.Wifi;
            case 2:
            case 3:
            default:
                return netWorkType;
        }
    }

    public static String getChannel(Context context) {
        String channel = "yq001";

        try {
            // "yq001" is kept only if this throws. A bundle without CLIP_CHANNEL yields null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("CLIP_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * Uses the one-argument URLDecoder.decode. Returns an empty string if decoding throws, for
     * example on a malformed "%" escape.
     */
    public static String decodeUtf8(String str) {
        String encodeStr = "";

        try {
            encodeStr = URLDecoder.decode(str);
        } catch (Exception e) {
            ;
        }

        return encodeStr;
    }

    /**
     * value holds -1 for unknown, 1 for Wifi, and the generation number for the mobile entries.
     */
    public static enum NetWorkType {
        UnKnown(-1),
        Wifi(1),
        Net2G(2),
        Net3G(3),
        Net4G(4);

        public int value;

        private NetWorkType(int value) {
            this.value = value;
        }
    }

    /**
     * The values are distinct powers of two: 1, 2, 4 and 8.
     */
    public static enum NetType {
        None(1),
        Mobile(2),
        Wifi(4),
        Other(8);

        public int value;

        private NetType(int value) {
            this.value = value;
        }
    }
}
