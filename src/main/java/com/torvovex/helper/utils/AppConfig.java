package com.torvovex.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.torvovex.helper.network.http.LoginRes;

/**
 * App-wide settings: the application context, server addresses, the app id and channel, the
 * build switches, and the account steps run after a login.
 */
public class AppConfig {
    /** App id sent to the rebate servers. */
    public static final String APP_ID = "shihui";
    private static final String API_BASE_URL = "https://api.example/index.php/api/v3/";
    public static final String WITHDRAW_STATE_URL = API_BASE_URL + "withdraw/getstate";
    private static final String SHARE_BASE_URL = "https://article.example/invite";
    private static final String DETAIL_URL = "https://article.example/detail";
    private static final boolean XPOSED_SUPPORTED = true;
    private static final boolean EXCLUSIVE_STEWARD = true;

    private static Context appContext;

    /** Set once by the Application. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context get() {
        return appContext;
    }

    public static String getApiPrefix() {
        return APP_ID;
    }

    public static String getApiBaseUrl() {
        return API_BASE_URL;
    }

    public static String getShareBaseUrl() {
        return SHARE_BASE_URL;
    }

    public static String getDetailUrl() {
        return DETAIL_URL;
    }

    /** The STAT_CHANNEL meta-data of the manifest. */
    public static String getChannelId() {
        return appContext == null ? "yq001" : ApiHelper.getStatChannel(appContext);
    }

    public static String getChannel() {
        return getChannelId();
    }

    /** True when the installed build is debuggable. */
    public static boolean isDebugEnabled() {
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isReleaseBuild() {
        return !isDebugEnabled();
    }

    public static boolean isXposedSupported() {
        return XPOSED_SUPPORTED;
    }

    public static boolean isExclusiveStewardEnabled() {
        return EXCLUSIVE_STEWARD;
    }

    public static String buildImageUrl(String pic, String customSmall, String targetWidth, String targetHeight) {
        return ApiHelper.buildImageUrl(pic, customSmall, targetWidth, targetHeight);
    }

    /** Requests a task red packet and shows its notice. */
    public static void showTaskNotify(int type, int eventCode, String title, ApiHelper.ResultCallback callback,
                                      String toast, boolean showDialog) {
        ApiHelper.requestEventRedEnvelope(type, eventCode, title, callback, toast, showDialog);
    }

    /** Marks the red packets received before the login as the account's. */
    public static void refreshAccountState() {
        ApiHelper.changeMoneyStatus();
    }

    public static void saveLoginInfo(LoginRes res) {
        ApiHelper.saveBindAccountInfo(res);
    }

    /** Reloads the account's claimed red packets. */
    public static void syncUserData() {
        ApiHelper.syncAllRed();
    }
}
