/*
 * Collects static helpers for a shopping and coupon client. It holds endpoint URL constants built
 * from AppConfig's base URL, overlay-permission checks and settings launches, and intent builders
 * that open other apps from parsed URI strings. It also decodes cached JSON lists into model
 * objects, computes price-history ranges and price states, and posts red-envelope requests through
 * xUtils. The red-envelope methods share ConfigStore state: user_id, account_type and account pick
 * the account fields sent, and new_hand_<eventCode> flags suppress newbie requests. syncAllRed
 * empties the local RedPacketDao table before refilling it from the server, and hasRedPacket reads
 * that table. Network results arrive in callbacks that start dialog activities from the
 * application context, and the image helpers wrap Glide requests.
 */
package com.torvovex.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.SimpleTarget;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.common.cliplib.network.http.RedEnvelopeParams;
import com.common.cliplib.network.http.RedEnvelopeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.NetWork;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.EventRedPackageDialogActivity;
import com.torvovex.helper.activity.NewUserRpByShareActivity;
import com.torvovex.helper.activity.NewbieToLoginDialogActivity;
import com.torvovex.helper.activity.RedPackageDialogActivity;
import com.torvovex.helper.db.RedPacketDao;
import com.torvovex.helper.db.RedPacketInfo;
import com.torvovex.helper.fragment.MainTabFragment;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.BuyArticleItemModel;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.ConsultModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.GoodPriceModel;
import com.torvovex.helper.network.http.AddCoinAndJDParams;
import com.torvovex.helper.network.http.ChangeMoneyStatusParams;
import com.torvovex.helper.network.http.CouponLogParams;
import com.torvovex.helper.network.http.FriendsRedPacketParams;
import com.torvovex.helper.network.http.FriendsRedPacketResponse;
import com.torvovex.helper.network.http.GetAllRedParams;
import com.torvovex.helper.network.http.GetAllRedResponse;
import com.torvovex.helper.network.http.GetRandNumParams;
import com.torvovex.helper.network.http.GetRandNumRes;
import com.torvovex.helper.network.http.LoginRes;
import com.torvovex.helper.network.http.ShareCountParams;
import com.torvovex.helper.network.http.ShareCountResponse;
import com.torvovex.helper.view.CenteredDrawableSpan;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * Every member is static, so the only mutable shared state is the shouldShowFriendPacket flag and
 * the per-thread date format holder.
 */
public class ApiHelper {

    /**
     * Read once when the class is initialised, then copied into the appid field of each request
     * params object that this class builds.
     */
    public static final String appId = AppConfig.getApiPrefix();

    /**
     * The relative endpoint constants below are formed by plain concatenation with this value, so
     * it must end with the separator that their suffixes assume. It is declared before them
     * because Java runs static initialisers in textual order; a later position would make them
     * concatenate null.
     */
    public static final String apiServerUrl = AppConfig.getApiBaseUrl();

    /**
     * Prefix only: saveBindAccountInfo and getBoundAccountName append the user_id value, so each
     * account keeps its own stored name pair.
     */
    public static final String BIND_ACCOUNT_INFO_KEY = "bind_account_info";
    /**
     * Relative endpoints under apiServerUrl. syncAllRed posts its claimed-envelope query to
     * ALL_RED_URL.
     */
    public static final String ALL_RED_URL = apiServerUrl + "red_envelope/getallred";
    public static final String RANDOM_NAME_URL = apiServerUrl + "consult/RandomName";
    public static final String KEYWORD_LIST_URL = apiServerUrl + "red_envelope/getkeywordlist_new";
    public static final String SLIDE_INDEX_URL = apiServerUrl + "slide/index";
    public static final String TBSYMBOL_URL = apiServerUrl + "Tbsymbol/index";
    //领取红包
    public static final String RED_ENVELOPE_ONE_URL = apiServerUrl + "red_envelope/getone";
    public static final String RED_ENVELOPE_CASH_URL = apiServerUrl + "red_envelope/getcash";
    /**
     * changeMoneyStatus posts the current user's ids here.
     */
    public static final String CHANGE_MONEY_STATUS_URL = apiServerUrl + "account/changemoneystatus";
    public static final String SHARE_COUNT_URL = apiServerUrl + "red_envelope/sharecount";

    /**
     * checkShareCount posts to this endpoint, not to SHARE_COUNT_URL.
     */
    public static final String SHARE_COUNT_NEW_URL = apiServerUrl + "red_envelope/sharecount_new";
    //获取app图片广告
    public static final String AD_IMG_URL = apiServerUrl + "advertisement/getimg";
    //获取app设备型号logo
    public static final String PHONE_LOGO_URL = apiServerUrl + "goods/phonelogo";
    //根据品牌获取分类
    public static final String BY_BRAND_URL = apiServerUrl + "goods/getbybrandid";

    public static final String CHECK_ORDER_URL = apiServerUrl + "account/checkorder";

    public static final String ADD_ORDER_URL = apiServerUrl + "account/appaddorder";

    public static final String GET_ORDER_URL = apiServerUrl + "account/getorder";

    public static final String NEW_PRODUCT_URL = apiServerUrl + "goods/getnewproduct";

    /**
     * Resolves to the same path as GET_ORDER_URL.
     */
    public static final String GET_ORDER_ALT_URL = apiServerUrl + "account/getorder";

    /**
     * addCoinAndJdReward posts its sign record to this endpoint.
     */
    public static final String SIGN_ADD_URL = apiServerUrl + "sign/add";

    public static final String SIGN_NUM_URL = apiServerUrl + "sign/getsignnum";

    public static final String SIGN_LISTS_URL = apiServerUrl + "sign/getsignlists";

    public static final String USER_ORDER_URL = apiServerUrl + "user_center/getuserorder";

    public static final String ORDER_COUNT_URL = apiServerUrl + "user_center/getordercount";

    public static final String LABEL_URL = apiServerUrl + "goods/label";

    /**
     * fetchNewUserRedPacket asks this endpoint for the new-user amount.
     */
    public static final String RAND_NUM_URL = apiServerUrl + "user_center/getrandnum";

    public static final String RED_LISTS_URL = apiServerUrl + "user_center/getredlists";

    /**
     * fetchFriendsRedPacket polls this endpoint for an invitation reward.
     */
    public static final String NEW_ACCOUNT_URL = apiServerUrl + "user_center/getnewaccount";

    public static final String COUPON_HISTORY_URL = apiServerUrl + "coupon_history/index";

    public static final String COUPON_HISTORY_ADD_URL = apiServerUrl + "coupon_history/add";

    public static final String CARD_RECOMMEND_URL = apiServerUrl + "Card/recommend";

    public static final String KEYWORD_INDEX_URL = apiServerUrl + "Keyword/index";

    public static final String KEYWORD_LISTS_URL = apiServerUrl + "Keyword/lists";

    public static final String INDEX_DATA_BY_PLAT_URL = apiServerUrl + "window/getIndexDataByPlat";

    //获取 返利咨询
    public static final String CONSULT_URL = apiServerUrl + "consult/getConsult";

    public static final String PROGRAM_URL = apiServerUrl + "program/getProgram";

    public static final String RANDOM_DATA_URL = apiServerUrl + "window/getRandomData";

    //窗口语音助手
    public static final String VOICE_HELP_URL = apiServerUrl + "Window/voiceHelp";

    //选择指引
    public static final String SELECT_GUIDE_URL = apiServerUrl + "Window/selectGuide";

    public static final String GUIDE_URL = apiServerUrl + "window/getGuide";

    public static final String ONLINE_CARD_URL = apiServerUrl + "OnlineCard/index";

    /**
     * The absolute URLs from here on do not depend on apiServerUrl, so changing the configured
     * base leaves them as they are.
     */
    public static final String PRICE_API_URL = "http://open.pricehub.example/api.php/index/Index/getprice";
    public static final String FLZS_API_URL = "http://rebate.pricehub.example/index.php/api/br/index/index";
    //公众号文章地址
    public static final String WECHAT_ARTICLE_URL = "https://mp.weixin.qq.com/s/rOtfrrgrtZoCd1bMEJkivA";
    public static final String UPDATE_JUMP_URL = "http://www.jumpsite.example/api.php/update/urljump";
    public static final String SEARCH_API_URL = "http://open.pricehub.example/api.php/index/index/search";
    public static final String PROMO_CATS_URL = "http://open.pricehub.example/api.php/index/Promo/cats";
    public static final String PROMO_INDEX_URL = "http://open.pricehub.example/api.php/index/Promo/index";

    //AI机器人
    public static final String AI_MSG_URL = "http://ai.pricehub.example/api.php/ai/msg";

    public static final String MOBILE_API_URL = "http://m.dealapp.example/api.php";
    /**
     * Holds the same string as MOBILE_API_URL.
     */
    public static final String MOBILE_API_URL_ALT = "http://m.dealapp.example/api.php";

    public static final String APK_PKG_URL = "http://svc.pricehub.example/api.php/User/getApkPkg";

    public static final String SCH_URL = "https://mg.pricehub.example/index.php/wxapp/Goods/sch";

    public static final String RANDOM_DATA_API_URL = "https://mg.pricehub.example/index.php/wxapp/data/random";
    public static final String CONFIG_INFO_URL = "http://svc.pricehub.example/api.php/Config/info";

    public static final String PRICE_RADIO_URL = apiServerUrl + "window/getPriceRadio";
    //获取一张广告图
    public static final String AD_ONE_URL = apiServerUrl + "advertisement/getone";

    public static final String CHECK_BIND_URL = apiServerUrl + "account/appcheckisbind";
    //获取根据用户授权信息
    public static final String GET_USER_URL = apiServerUrl + "user_center/appgetuser";
    public static final String UPLOAD_ORDER_URL = apiServerUrl + "Account/appuploadOrder";
    //获取返利信息
    public static final String USER_REBATE_LIST_URL = apiServerUrl + "user_center/appuserrebatelist";
    //获取红包列表
    public static final String RED_ENVELOPE_LIST_URL = apiServerUrl + "red_envelope/getlist";
    //获取红包提现列表
    public static final String USER_PAY_LIST_URL = apiServerUrl + "user_center/appuserpaylist";

    //提现到微信
    public static final String CASH_URL = apiServerUrl + "wx/appcash";

    public static final String WELCOME_MSG_URL = "http://www.welcomesite.example/api/welmsg";

    /**
     * Reads the STAT_CHANNEL entry from this app's manifest meta-data. Any exception, including a
     * NullPointerException when the application has no meta-data bundle, falls back to the fixed
     * channel string. A bundle that exists but lacks the key returns null instead, because
     * Bundle.getString yields null for a missing key.
     */
    public static String getStatChannel(Context context) {
        String channel;
        try {
            channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("STAT_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
            channel = "yq001";
        }
        return channel;
    }

    //判断是否具有打开悬浮窗的系统权限
    public static boolean hasOverlayPermission(Context context) {
        // Three API tiers apply. From M onward Settings answers directly, and from JELLY_BEAN_MR2
        // up to M the app-op is queried by reflection. Older releases report true here, while
        // hasOverlayPermissionStrict reports false for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return checkOpAllowed(context, SYSTEM_ALERT_WINDOW_OP);
        } else {
            return true;
        }
    }

    /**
     * Identical to hasOverlayPermission except below JELLY_BEAN_MR2, where it returns false.
     * Callers that need a verified grant therefore treat those releases as not permitted.
     */
    public static boolean hasOverlayPermissionStrict(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return checkOpAllowed(context, SYSTEM_ALERT_WINDOW_OP);
        } else {
            return false;
        }
    }

    /**
     * Invokes AppOpsManager.checkOp(int, int, String) through reflection with the calling UID and
     * this package, and returns true only when the returned mode equals MODE_ALLOWED. Outside a
     * binder transaction Binder.getCallingUid returns this process's own UID. Any failure (method
     * lookup, invocation, or a result that isn't an Integer) is caught and logged, and the method
     * then returns false.
     */
    @SuppressLint("NewApi")
    public static boolean checkOpAllowed(Context context, int opId) {
        boolean result = false;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class<?> appOpsManagerClz = AppOpsManager.class;

            Method checkOp = appOpsManagerClz.getDeclaredMethod("checkOp", new Class[] {int.class, int.class,
                    String.class });

            Object mode = checkOp.invoke(appOpsManager,opId,Binder.getCallingUid(),
                    context.getPackageName());
            // The op is evaluated once here just for the debug line and again below for the
            // returned value, so each check makes two calls.
            AppLog.debug("checkop 1 " + (((Integer) mode).intValue() == AppOpsManager.MODE_ALLOWED));
            result = ((Integer) checkOp.invoke(appOpsManager, opId, Binder.getCallingUid(),
                    context.getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            AppLog.debug("checkop e " + e);
        }
        return result;
    }

    /**
     * Op id passed to checkOpAllowed by both overlay checks on releases between JELLY_BEAN_MR2 and
     * M.
     */
    public static final int SYSTEM_ALERT_WINDOW_OP = 24;


    /**
     * Returns true in two cases: on M and later when the settings screen starts, or below M when
     * FloatWindowUtil already reports the permission (nothing is launched then). Every false path
     * shows a tip anchored on v and sets float_open_fail in ConfigStore. On M and later, true only
     * means startActivity returned; the user's choice in settings is not known to this method.
     */
    @SuppressLint("NewApi")
    public static boolean openOverlaySettings(View v) {
        boolean suc = true;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 提示用户 请到系统设置应用中允许开启悬浮窗权限！
                TipPopupUtils.showTip(v, "请到系统设置应用中允许开启悬浮窗权限！");
                ConfigStore.put("float_open_fail", true);
                suc = false;
            } else if(!FloatWindowUtil.hasOverlayPermission(v.getContext())) {
                TipPopupUtils.showTip(v, R.string.open_setting_failed_diy);
                ConfigStore.put("float_open_fail", true);
                suc = false;
            }
        } else {
            try {
                // The package: URI makes the overlay settings screen open on this app's own entry,
                // not on the list of all apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + v.getContext().getPackageName()));
                v.getContext().startActivity(intent);

            } catch (Throwable e) {
                TipPopupUtils.showTip(v, R.string.open_setting_failed_diy);
                ConfigStore.put("float_open_fail", true);
                suc = false;
            }
        }
        return suc;
    }

    /**
     * Toast-based variant. On M and later it starts the settings screen with
     * startActivityForResult, passing the resultCode argument as the request code, so the caller's
     * onActivityResult sees that code. Between JELLY_BEAN_MR2 and M it delegates to
     * FloatWindowUtil.requestOverlayPermission with the same code, and a false return there counts
     * as failure. Each failure toasts and sets float_open_fail.
     */
    public static boolean openOverlaySettingsForResult(View v, Activity context, int resultCode) {
        boolean suc = true;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 提示用户 请到系统设置应用中允许开启悬浮窗权限！
                Toast.makeText(context.getApplicationContext(), "请到系统设置应用中允许开启悬浮窗权限！", Toast.LENGTH_SHORT).show();
                ConfigStore.put("float_open_fail", true);
                suc = false;
            } else if(!FloatWindowUtil.requestOverlayPermission(v.getContext(), context, resultCode)) {
                // Uses the application context for the toast so it still shows if the activity is
                // finishing.
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.open_setting_failed_diy), Toast.LENGTH_SHORT).show();
                ConfigStore.put("float_open_fail", true);
                suc = false;
            } else {
                AppLog.debug("float utils normal 1");
            }
        } else {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, resultCode);
            } catch (Throwable e) {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.open_setting_failed_diy), Toast.LENGTH_SHORT).show();
                ConfigStore.put("float_open_fail", true);
                suc = false;
            }
        }
        return suc;
    }

    /**
     * Falls back to the string 1 only when the package lookup throws. A package whose versionName
     * is unset still returns null from here.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "1";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the lookup throws; otherwise the int versionCode field from PackageInfo.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * itemId is a full intent URI string, not a bare id. Intent.parseUri rebuilds the Intent from
     * it, any selector is dropped, and setClassName then forces a fixed package and browser
     * activity, replacing whatever component the URI named. Returns false for an empty string, a
     * malformed URI, or when startActivity throws, for example when that package is not installed.
     */
    public static boolean openTaobao(Context context, String itemId) {
        try {

            if (!TextUtils.isEmpty(itemId)) {
                Intent intent = Intent.parseUri(itemId, Intent.URI_INTENT_SCHEME);

                clearSelector(intent);
                intent.setClassName(
                        "com.taobao.taobao",
                        "com.taobao.browser.BrowserActivity");
                // NEW_TASK lets callers pass a non-Activity context, such as the application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Same flow as openTaobao: parse, drop the selector, pin an explicit package and class, then
     * launch, with false on any exception.
     */
    public static boolean openJd(Context context, String itemId) {
        try {

            if (!TextUtils.isEmpty(itemId)) {
                Intent intent = Intent.parseUri(itemId, Intent.URI_INTENT_SCHEME);

                clearSelector(intent);
                intent.setClassName(
                        "com.jingdong.app.mall",
                        "com.taobao.browser.BrowserActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Unlike openTaobao, no class is set. restrictToBrowsable removes the component and selector
     * and requires CATEGORY_BROWSABLE, and setPackage then limits resolution to one package. Only
     * that package's browsable activities matching the parsed action and data can receive the
     * intent.
     */
    public static boolean openTmall(Context context, String itemId) {
        try {

            if (!TextUtils.isEmpty(itemId)) {
                Intent intent = Intent.parseUri(itemId, Intent.URI_INTENT_SCHEME);

                restrictToBrowsable(intent);
                intent.setPackage("com.tmall.wireless");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Generic form of openTmall with no package restriction. Any browsable activity matching the
     * parsed action and data may handle the intent, and false comes back for empty input or any
     * exception.
     */
    public static boolean openUri(Context context, String itemId) {
        try {

            if (!TextUtils.isEmpty(itemId)) {
                Intent intent = Intent.parseUri(itemId, Intent.URI_INTENT_SCHEME);

                restrictToBrowsable(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * setSelector is only called from ICE_CREAM_SANDWICH_MR1 onward; older releases leave the
     * intent unchanged. Clearing it stops a selector carried in a parsed URI from being used to
     * resolve the target instead of the main intent.
     */
    private static void clearSelector(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
    }

    /**
     * All three steps work together. The category limits matches to activities declaring
     * BROWSABLE, and clearing the component and selector stops the parsed URI from naming an
     * explicit target, which would be delivered without any category filter.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        clearSelector(intent);
    }

    /**
     * Queries every MAIN/LAUNCHER activity and keeps the first one whose package matches. It
     * returns an explicit intent for that activity, or null when the package has no launcher
     * entry. The NEW_TASK and RESET_TASK_IF_NEEDED flags set on the query intent stay on the
     * returned intent, so it can be started from a non-Activity context.
     */
    private static Intent buildLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0x01);

        String className = null;
        // Linear scan over all launcher activities; if one package exposes several, the first in
        // the returned list wins.
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo ri = apps.get(i);
            if (ri.activityInfo.packageName.equals(packageName)) {
                className = ri.activityInfo.name;
                break;
            }
        }

        if (TextUtils.isEmpty(className)) {
            return null;
        }

        resolveIntent.setComponent(new ComponentName(packageName, className));
        return resolveIntent;
    }

    /**
     * 通过 Package Name 获取应用 Context
     *
     * @param context     Current Context
     * @param packageName Target App Package Name
     * @return Null on Error
     */
    private static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        // The app's own package reuses the given context, so createPackageContext is never called
        // for it.
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {
            // Create a context of another application
            try {
                // CONTEXT_INCLUDE_CODE together with CONTEXT_IGNORE_SECURITY allows loading the
                // other package's code into this process. Any failure, such as the package not
                // being installed, is printed and null is returned.
                pkgContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE |
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * Starts the explicit launcher intent from buildLaunchIntent. Returns false when the package
     * has no launcher activity or when startActivity throws; the Throwable is swallowed without
     * logging.
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean isLaunched = false;
        Intent intent = buildLaunchIntent(context, packageName);
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
                isLaunched = true;
            } catch (Throwable e) {
            }
        }
        return isLaunched;
    }

    /**
     * Relies on PackageManager.getLaunchIntentForPackage instead of the manual scan in
     * buildLaunchIntent. Any exception from the lookup or the start is swallowed and reported as
     * false.
     */
    public static boolean launchPackage(Context context, String packageName) {
        boolean isLaunched = false;
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            isLaunched = true;
        } catch (Exception e) {

        }

        return isLaunched;
    }

    /**
     * Decodes the JSON coupon list cached under the coupon_cache and choiceness_cache pair and
     * keeps at most count items. Empty storage or unparsable JSON returns null, not an empty list.
     * Example: with 12 cached items, count 5 returns items 0 to 4, and count 20 returns all 12.
     */
    public static List<CouponModel> getCachedCoupons(int count) {
        String ss = ConfigStore.getStringInFile("coupon_cache", "choiceness_cache", "");
        List<CouponModel> couponModels = null;
        if (!TextUtils.isEmpty(ss)) {
            try {
                couponModels = GsonUtils.getGson().fromJson(ss, new TypeToken<List<CouponModel>>() {
                }.getType());
                if (couponModels != null && couponModels.size() > count) {
                    // subList returns a view backed by the decoded list, not a copy. A negative
                    // count makes it throw; the catch then leaves the full decoded list as the
                    // result.
                    couponModels = couponModels.subList(0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return couponModels;
    }

    /**
     * Same cache decoding as getCachedCoupons, without trimming or filtering. Returns null when
     * storage is empty or the JSON fails to parse.
     */
    public static List<BuyArticleModel> getBuyArticles() {
        String ss = ConfigStore.getStringInFile("buyarticle_tag", "get_buyarticle_content", "");
        List<BuyArticleModel> buyArticleModels = null;
        if (!TextUtils.isEmpty(ss)) {
            try {
                buyArticleModels = GsonUtils.getGson().fromJson(ss, new TypeToken<List<BuyArticleModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buyArticleModels;
    }
    /**
     * Decodes the cached info stream and drops null elements, which JSON nulls inside the array
     * produce. Example: a decoded list of a, null, b comes back as a, b in that order. An empty
     * decoded list is returned as is, and empty storage or bad JSON returns null.
     */
    public static List<MainInfoStreamModel> getMainInfoStreams() {
        String ss = ConfigStore.getStringInFile("main_info_stream", "get_maininfostream_content", "");
        List<MainInfoStreamModel> buyArticleModels = null;
        if (!TextUtils.isEmpty(ss)) {
            try {
                buyArticleModels = GsonUtils.getGson().fromJson(ss, new TypeToken<List<MainInfoStreamModel>>() {
                }.getType());
                if (buyArticleModels != null && buyArticleModels.size() > 0) {
                    List<MainInfoStreamModel> temp = new ArrayList<>();
                    for (int i = 0; i < buyArticleModels.size(); i++) {
                        if (buyArticleModels.get(i) != null) {
                            temp.add(buyArticleModels.get(i));
                        }
                    }
                    // The original list is emptied before the reference moves to the filtered
                    // copy, so the caller always receives the new ArrayList.
                    buyArticleModels.clear();
                    buyArticleModels = temp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buyArticleModels;
    }

    /**
     * Reads ad_five through ConfigStore.getString rather than the named-file lookup used above.
     * Returns null on empty or unparsable data.
     */
    public static List<AdModel> getAdFive() {
        String ss = ConfigStore.getString("ad_five", "");
        List<AdModel> data = null;
        if (!TextUtils.isEmpty(ss)) {
            try {
                data = GsonUtils.getGson().fromJson(ss, new TypeToken<List<AdModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Same pattern for the consult key: null unless the stored JSON decodes into a list.
     */
    public static List<ConsultModel> getConsults() {
        String ss = ConfigStore.getString("consult", "");
        List<ConsultModel> data = null;
        if (!TextUtils.isEmpty(ss)) {
            try {
                data = GsonUtils.getGson().fromJson(ss, new TypeToken<List<ConsultModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Here itemId is the search keyword, not an intent URI. It is UTF-8 encoded and placed into
     * one of two fixed search deep-link templates chosen by isSn, and the result is launched with
     * the same browsable restriction as openUri. Returns false for an empty keyword or any
     * exception from parsing or starting.
     */
    public static boolean openSearchApp(Context context, boolean isSn, String itemId) {
        try {

            if (!TextUtils.isEmpty(itemId)) {
                String sn = "suning://m.suning.com/index?adTypeCode=1023&adId=" + NetWork.encodeUtf8(itemId) + "&wap_source=wap-app&wap_medium=sousuo";
                String jd = "openapp.jdmobile://virtual?params={\"sourceValue\":\"JSHOP_SOURCE_VALUE\",\"des\":\"productList\",\"keyWord\":\"+"
                        + NetWork.encodeUtf8(itemId) + "\",\"from\":\"search\",\"category\":\"jump\",\"sourceType\":\"JSHOP_SOURCE_TYPE\"}";
                String url = isSn ? sn : jd;
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                restrictToBrowsable(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Targets the system Settings per-app notification screen by explicit class name and passes
     * the package name and uid as extras. If that class is absent on the device, or the start
     * fails for any other reason, the Throwable is caught and a failure tip is shown on v.
     */
    @SuppressLint("NewApi")
    public static void openNotificationSettings(Context context, View v) {
        try {
            Intent intent = new Intent();

            intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(intent);
        } catch (Throwable e) {
            TipPopupUtils.showTip(v, R.string.open_setting_failed_diy);
        }
    }

    /**
     * Collects the package name of each entry getInstalledPackages(0) returns, with system
     * packages included. On newer releases package visibility rules can limit what that call
     * reports.
     */
    public static List<String> getInstalledPackageNames(Context context) {
        PackageManager packageManager = context.getPackageManager();

        List<String> packages = new ArrayList<>();

        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            int flags = packageInfo.applicationInfo.flags;

            packages.add(packageInfo.applicationInfo.packageName);
        }

        return packages;
    }

    /**
     * SimpleDateFormat is not thread-safe, so getDateFormat lazily gives each thread its own
     * instance, kept for that thread's lifetime.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<>();

    /**
     * Uses the yyyy-MM-dd pattern with Locale.CHINA. The same object comes back on every call from
     * one thread, so callers must not change its pattern or time zone.
     */
    public static SimpleDateFormat getDateFormat() {
        if (dateFormatHolder.get() == null) {
            dateFormatHolder.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return dateFormatHolder.get();
    }

    /**
     * Maps a buy-article item to a CouponModel. price must hold a float, because Float.parseFloat
     * throws on null or non-numeric text. Only the last setCouponcount call below decides the
     * stored coupon amount.
     */
    public static CouponModel fromBuyArticle(BuyArticleItemModel myModel) {
        CouponModel couponModel = new CouponModel();
        couponModel.h5 = myModel.h5;
        couponModel.setPrice(Float.parseFloat(myModel.price));
        couponModel.setTitle(myModel.title);
        couponModel.setPic(myModel.pic);
        couponModel.itemid = myModel.id;
        couponModel.setLongurl(myModel.url);
        couponModel.last_price = myModel.last_price;
        couponModel.history_price = myModel.history_price;
        couponModel.m = myModel.m;
        couponModel.rebate_price = myModel.rebate_price;
        if (!TextUtils.isEmpty(myModel.couponprice)) {
            couponModel.setCouponcount(Float.parseFloat(myModel.couponprice));
        }
        if(myModel.priceOld != null && myModel.priceOld.length() > 0) {
            // The amount is the difference between the old and current price, computed in
            // hundredths. Example: priceOld 59.9 and price 39.9 give (5990 minus 3990) / 100,
            // about 20.0 in float arithmetic.
            couponModel.setCouponcount((AccessFitUtils.formatString2Float(myModel.priceOld)*100-AccessFitUtils.formatString2Float(myModel.price)*100)/100);
        } else {
            couponModel.setCouponcount(AccessFitUtils.formatString2Float(myModel.couponprice));
        }
        return couponModel;
    }
    /**
     * Stream-item counterpart of fromBuyArticle. An empty price leaves the model's default price
     * instead of throwing, the id comes from nid, and the final coupon amount is the
     * formatString2Float value of couponprice with no old-price calculation.
     */
    public static CouponModel fromStreamItem(MainInfoStreamModel.ItemBean myModel) {
        CouponModel couponModel = new CouponModel();
        couponModel.h5 = myModel.h5;
        if (!TextUtils.isEmpty(myModel.price)) {
            couponModel.setPrice(Float.parseFloat(myModel.price));
        }
        couponModel.setTitle(myModel.title);
        couponModel.setPic(myModel.pic);
        couponModel.itemid = myModel.nid;
        couponModel.setLongurl(myModel.url);
        couponModel.last_price = myModel.last_price;
        couponModel.history_price = myModel.history_price;
        couponModel.m = myModel.m;
        couponModel.rebate_price = myModel.rebate_price;
        if (!TextUtils.isEmpty(myModel.couponprice)) {
            couponModel.setCouponcount(Float.parseFloat(myModel.couponprice));
        }
        couponModel.setCouponcount(AccessFitUtils.formatString2Float(myModel.couponprice));
        return couponModel;
    }

    /**
     * True when url has the host of baseUrl, case ignored. Returns false when either URL is empty
     * or url has no host. The web screens use it so that pages reached through links to other
     * hosts get no bridge calls.
     */
    public static boolean isSameHost(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // A scheme-less string like example.com/path parses with a null host, so it never matches.
        // A baseUrl without a host also fails, because equalsIgnoreCase(null) is false.
        return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    /**
     * Rewrites a product image URL into a resized variant, returning an empty string for an empty
     * pic. targetHeight and the size token from CouponUtils.extractImageSize must be non-null,
     * since both are dereferenced.
     */
    public static String buildImageUrl(String pic, String customSmall, String targetWidth,
                                        String targetHeight) {
        AppLog.info("wh***", "image:" + pic);
        if (TextUtils.isEmpty(pic))
            return "";
        String smallSize = CouponUtils.extractImageSize(pic);
        String picURL = pic;
        picURL = CouponUtils.ensureHttpPrefix(picURL);

        // The pattern is a regex: a size token of 400 matches 400x followed by digits, while a
        // token of 0 matches only the literal 0x0. Example: with token 400 and customSmall
        // 200x200, a path ending _400x400.jpg becomes _200x200.jpg.
        picURL = picURL.replaceAll("0".equals(smallSize) ? "0x0" : smallSize + "x[0-9]+", customSmall);
        // URLs whose size token is 0 and that pass this host-marker check get the customSmall
        // suffix appended instead, because they carry no size pair to replace.
        if (smallSize.equals("0") && picURL.contains("alicdn") && !picURL.contains("gw")) {
            picURL += "_" + customSmall + ".jpg";
        }
        if (targetHeight.length() > 0) {
            // String.replace swaps every occurrence of file anywhere in the URL, not just one path
            // segment. Mode 1 in the query takes both width and height, and mode 0 takes only
            // width and scales proportionally.
            picURL = picURL.replace("file", "picgz") + "?imageView2/1/w/" + targetWidth + "/h/" + targetHeight;
        } else {
            //按比例缩放，不裁剪
            picURL = picURL.replace("file", "picgz") + "?imageView2/0/w/" + targetWidth;
        }
        AppLog.info("wh***", "picURL:" + picURL);
        return picURL;
    }

    /**
     * Breaks text into 15-character chunks joined by newlines. Example: a 32-character string
     * gives size 2, so the chunks are 0 to 15, 15 to 30 and 30 to 32, three lines. Empty input
     * returns an empty string. Lengths count UTF-16 units, so a surrogate pair can be split across
     * lines.
     */
    public static String insertLineBreaks(String stringResult) {
        int size = stringResult.length() / 15;
        String str = "";
        for (int i = 0; i <= size; i++) {
            String sub = stringResult.substring(i * 15, stringResult.length() < i * 15 + 15 ? stringResult.length() : i * 15 + 15);
            if (str.length() > 0)
                sub = str + "\n" + sub;
            str = sub;
        }
        return str;
    }

    /**
     * Returns {min, max}. getLowerPrice and getCurrentPrice are used only when history is empty.
     * Otherwise both start at the first entry's money whatever its age, and later entries widen
     * the range only when their timestamp lies within time of now. Example: money 100, 80, 130
     * where only the 130 entry is outside the window gives {80, 100}.
     */
    public static float[] getPriceRange(GoodPriceModel priceModel, long time) {
        List<GoodPriceModel.HisPrice> pictureModel = priceModel.history;
        float min = priceModel.getLowerPrice();
        float max = priceModel.getCurrentPrice();
        if (pictureModel.size() != 0) {
            max = pictureModel.get(0).getMoney();
            min = max;
            for (int i = 1; i < pictureModel.size(); i++) {
                int price = pictureModel.get(i).getMoney();
                long t = pictureModel.get(i).getTime();
                if (max < price) {
                    // The window test subtracts t from System.currentTimeMillis directly, so
                    // history times must be in milliseconds. abs also lets future-dated entries
                    // inside the window count.
                    if (Math.abs(System.currentTimeMillis() - t) <= time) {
                        max = price;
                    }
                }
                if (min > price) {
                    if (Math.abs(System.currentTimeMillis() - t) <= time) {
                        min = price;
                    }
                }
            }
        }
        float[] ret = new float[2];
        ret[0] = min;
        ret[1] = max;
        return ret;
    }
    /**
     * Range over the full history, with no time window and no coupon adjustment.
     */
    public static float[] getPriceRange(GoodPriceModel priceModel) {
        return getPriceRangeWithCoupon(priceModel, null);
    }
    /**
     * Computes min and max over the whole history, then may lower ret[0] to a net price after
     * coupon deductions; ret[1] is never adjusted. Example: discountprice 50, ulanprice 5 and a
     * computed commission of 2.3 give 42.7. With a history minimum of 45 the result is {42.7,
     * max}; with a minimum of 40 it stays {40, max}.
     */
    public static float[] getPriceRangeWithCoupon(GoodPriceModel priceModel, Coupon couponInfo) {
        List<GoodPriceModel.HisPrice> pictureModel = priceModel.history;
        float min = priceModel.getLowerPrice();
        float max = priceModel.getCurrentPrice();
        if (pictureModel.size() != 0) {
            max = pictureModel.get(0).getMoney();
            min = max;
            for (int i = 1; i < pictureModel.size(); i++) {
                int price = pictureModel.get(i).getMoney();
                if (max < price) {
                    max = price;
                }
                if (min > price) {
                    min = price;
                }
            }
        }
        float[] ret = new float[2];
        ret[0] = min;
        ret[1] = max;

        //券后价和tk比找最小的
        if(couponInfo != null && (!TextUtils.isEmpty(couponInfo.ulanprice) || !TextUtils.isEmpty(couponInfo.commission))) {
            float priceAfterCoupon = AccessFitUtils.formatString2Float(couponInfo.discountprice);
            AppLog.debug("testPrice11:"+priceAfterCoupon);
            if(!TextUtils.isEmpty(couponInfo.ulanprice)) {
                priceAfterCoupon -= AccessFitUtils.formatString2Float(couponInfo.ulanprice);
                AppLog.debug("testPrice22:"+priceAfterCoupon);
            }
            if(!TextUtils.isEmpty(couponInfo.commission)) {
                float temp = CouponUtils.calculateCommission(Float.parseFloat(couponInfo.commission));
                // A computed commission under one cent is charged as 0.01, so a present commission
                // lowers the price by at least that much.
                priceAfterCoupon -= temp < 0.01f ? 0.01F : temp;
                AppLog.debug("testPrice33:"+priceAfterCoupon);
            }
            if(min <= priceAfterCoupon) {
                ret[0] = min;
            } else {
                ret[0] = priceAfterCoupon;
            }
        }
        return ret;
    }

    /**
     * Returns price minus couponPrice minus commission. The commission gets the same 0.01 floor as
     * getPriceRangeWithCoupon and is 0 when absent. Example: price 99, coupon 20 and a computed
     * commission of 3.456 give 75.544.
     */
    public static float calculateNetPrice(float price, String commission, String couponPrice) {
        float commissionF = 0;
        if(!TextUtils.isEmpty(commission)) {
            commissionF = CouponUtils.calculateCommission(AppUtils.toFloat(commission));
            commissionF = commissionF < 0.01f ? 0.01F : commissionF;
        }
        return price - AppUtils.toFloat(couponPrice) - commissionF;
    }
    /**
     * Classifies price against {min, max}: 1 at or above max, 2 strictly between, 3 equal to min,
     * 4 below min. Checks run in that order, so with min and max both 10 a price of 10 yields 1,
     * not 3. The final else catches NaN, for which every comparison is false.
     */
    public static int getPriceState(float price, float[] minmax) {
        if (price >= minmax[1]) {
            return 1;
        } else if (minmax[0] < price && price < minmax[1]) {
            return 2;
        } else if (price == minmax[0]) {
            return 3;
        } else if (price < minmax[0]) {
            return 4;
        } else
            return 2;
    }

    /**
     * Forwards with typeName and num 0, an empty subtitle, page 0, area 1 and an empty xcx_id.
     */
    public static void requestEventRedEnvelope(int type, int eventCode, String title, ResultCallback resultCallback, String couponInfo, boolean showDialog) {
        requestEventRedEnvelope(type, eventCode, 0, 0, title, "", 0, resultCallback, couponInfo, showDialog, 1, "");
    }

    /**
     * Always shows the dialog and passes empty coupon info; num is 0.
     */
    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, String title, String subtitle, int page, ResultCallback resultCallback, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, 0, title, subtitle, page, resultCallback, "", true, area, "");
    }

    /**
     * No callback, and subtitle is passed as null, so the dialog receives a null subtitle if it
     * opens.
     */
    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, String title, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, 0, title, null, 0, null, "", true, area, "");
    }

    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, String title, int page, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, 0, title, null, page, null, "", true, area, "");
    }

    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, String title, String subtitle, int page, ResultCallback resultCallback, String couponInfo, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, 0, title, subtitle, page, resultCallback, couponInfo, true, area, "");
    }

    /**
     * The only overload that forwards an xcx_id. Title and subtitle are empty strings and area is
     * 0.
     */
    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, ResultCallback resultCallback, boolean showDialog, String xcx_id) {
        requestEventRedEnvelope(type, eventCode, typeName, 0, "", "", 0, resultCallback, "", showDialog, 0, xcx_id);
    }

    /**
     * Forwards num, with no callback, page 0 and the dialog shown.
     */
    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, int num, String title, String subtitle, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, num, title, subtitle, 0, null, "", true, area, "");
    }

    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, int num, String title, String subtitle, String couponInfo, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, num, title, subtitle, 0, null, couponInfo, true, area, "");
    }

    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, String title, String subtitle, int page, ResultCallback resultCallback, String couponInfo, boolean showDialog, int area) {
        requestEventRedEnvelope(type, eventCode, typeName, 0, title, subtitle, page, resultCallback, couponInfo, showDialog, area, "");
    }

    /**
     * Posts a claim to RED_ENVELOPE_ONE_URL. Type 1 counts as a newbie envelope: once
     * new_hand_<eventCode> is true in ConfigStore it returns at once, with no request and no
     * callback. eventCode, typeName and num go out as event_code, type_name and num.
     */
    public static void requestEventRedEnvelope(int type, int eventCode, int typeName, int num, String title, String subtitle, int page, ResultCallback resultCallback, String couponInfo, boolean showDialog, int area, String xcx_id) {
        boolean isNewHand = type == 1;
        AppLog.debug("EventRedPackageDialogActivity getEventRedEnvelope isNewHand " + isNewHand+" two  "+ConfigStore.getBoolean("new_hand_" + eventCode, false)+" event_code  "+eventCode);
        if (isNewHand && ConfigStore.getBoolean("new_hand_" + eventCode, false)) {
            return;
        }
        RedEnvelopeParams redEnvelopeParams = new RedEnvelopeParams(RED_ENVELOPE_ONE_URL);
        redEnvelopeParams.appid = appId;
        redEnvelopeParams.channel = AppConfig.getChannelId();
        redEnvelopeParams.type = type;
        redEnvelopeParams.page = page;
        redEnvelopeParams.area = area;
        redEnvelopeParams.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
        redEnvelopeParams.xcx_id = xcx_id;
        AppLog.info("whHHH", "获取红包参数：" + type + ",type_name:" + typeName + ",page:" + page + ",area:" + area);
        // Account fields are added only for a stored user_id. account_type 1 sends the stored
        // account as wxopenid and 2 sends it as tbopenid; any other type sends neither.
        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            redEnvelopeParams.accid = ConfigStore.getString("user_id", "");
            switch (ConfigStore.getInt("account_type", 0)) {
                case 1:
                    redEnvelopeParams.wxopenid = ConfigStore.getString("account", "");
                    break;
                case 2:
                    redEnvelopeParams.tbopenid = ConfigStore.getString("account", "");
                    break;
                default:
                    break;
            }
        }
        redEnvelopeParams.event_code = eventCode;
        redEnvelopeParams.type_name = typeName;
        redEnvelopeParams.num = num;
        // The post is asynchronous and this method returns before any result. The anonymous
        // callback overrides only onSuccess, so failures get SimpleCallback's own onError
        // handling.
        x.http().post(redEnvelopeParams, new SimpleCallback<RedEnvelopeResponse>() {
            @Override
            public void onSuccess(RedEnvelopeResponse result) {
                handleRedEnvelope(result);
            }

            // For every non-null response, resultCallback first receives the numeric code; on 200
            // with data it then also receives envelope_code through the String overload, so
            // implementers must expect both calls in that order. The event dialog starts from the
            // application context only when showDialog is set and data is present.
            public void handleRedEnvelope(RedEnvelopeResponse response) {
                if (response != null) {
                    AppLog.info("whHHH", "获取红包" + new Gson().toJson(response));
                    int code = response.getCode();
                    AppLog.debug("redEnvelope", "code = " + code + " event_code " + eventCode);
                    if (resultCallback != null) {
                        resultCallback.onResult(code);
                    }
                    if (code == 200) {
                        if (showDialog && response.data != null) {
                            EventRedPackageDialogActivity.start(GsonUtils.getAppContext(), title, subtitle, type, response.data.envelope_code, couponInfo, eventCode);
                        }
                        if (resultCallback != null && response.data != null) {
                            resultCallback.onResult(response.data.envelope_code);
                        }
                        // Analytics events by envelope kind. Type 9 always logs, types 8 and 7 log
                        // only for the typeName values listed, and other types log nothing.
                        if(type == 9) {
                            MobclickAgent.onEvent(GsonUtils.getAppContext(), "inviteredbag_view");
                        } else if (type == 8) {
                            if(typeName == 803) {
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "viewredbag_view", "parity");
                            } else if(typeName == 804 || typeName == 801) {
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "viewredbag_view", "detail");
                            } else if(typeName == 802) {
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "viewredbag_view", "list");
                            }
                        } else if (type == 7) {
                            if(typeName == 705 || typeName == 701) {
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "shareredbag_view", "detail");
                            } else if(typeName == 702) {
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "shareredbag_view", "list");
                            }
                        }
                    }
                }
            }

        });

    }

    /**
     * Defaults to no callback and the dialog shown.
     */
    public static void requestRedEnvelope(int type, int eventCode, String title) {
        requestRedEnvelope(type, eventCode, title, null, true);
    }

    /**
     * Same defaults, but forwards typeName and num.
     */
    public static void requestRedEnvelope(int type, int eventCode, String title, int typeName, int num) {
        requestRedEnvelope(type, eventCode, title, null, true, typeName, num);
    }

    /**
     * typeName and num default to 0.
     */
    public static void requestRedEnvelope(int type, int eventCode, String title, CodeCallback codeCallback, boolean showDialog) {
        requestRedEnvelope(type, eventCode, title, codeCallback, showDialog, 0, 0);
    }

    /**
     * Earlier claim flow, with the same newbie skip, endpoint and account fields as
     * requestEventRedEnvelope. It sends no page, area or xcx_id, reports only the code through
     * CodeCallback, and opens RedPackageDialogActivity instead of the event dialog.
     */
    public static void requestRedEnvelope(int type, int eventCode, String title, CodeCallback codeCallback, boolean showDialog, int typeName, int num) {
        boolean isNewHand = type == 1;
        if (isNewHand && ConfigStore.getBoolean("new_hand_" + eventCode, false)) {
            return;
        }
        RedEnvelopeParams redEnvelopeParams = new RedEnvelopeParams(RED_ENVELOPE_ONE_URL);
        redEnvelopeParams.appid = appId;
        redEnvelopeParams.channel = AppConfig.getChannelId();
        redEnvelopeParams.type = type;
        redEnvelopeParams.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            redEnvelopeParams.accid = ConfigStore.getString("user_id", "");
            switch (ConfigStore.getInt("account_type", 0)) {
                case 1:
                    redEnvelopeParams.wxopenid = ConfigStore.getString("account", "");
                    break;
                case 2:
                    redEnvelopeParams.tbopenid = ConfigStore.getString("account", "");
                    break;
                default:
                    break;
            }
        }
        redEnvelopeParams.event_code = eventCode;
        redEnvelopeParams.type_name = typeName;
        redEnvelopeParams.num = num;
        x.http().post(redEnvelopeParams, new SimpleCallback<RedEnvelopeResponse>() {
            @Override
            public void onSuccess(RedEnvelopeResponse result) {
                handleRedEnvelope(result);
            }

            public void handleRedEnvelope(RedEnvelopeResponse response) {
                if (response != null) {
                    AppLog.info("whHHH", "获取红包" + new Gson().toJson(response));
                    int code = response.getCode();
                    AppLog.debug("redEnvelope", "code = " + code + " findCount : " + (response.data!=null ? response.data.find_coupon_count : "") + " event_code " + eventCode);
                    if (codeCallback != null) {
                        codeCallback.onCode(code);
                    }
                    if (code == 200) {
                        if (showDialog && response.data != null) {
                            RedPackageDialogActivity.start(GsonUtils.getAppContext(), title, type, eventCode, response.data.envelope_code);
                            // The type 2 analytics event is logged only when the dialog was
                            // actually started.
                            if (type == 2) {
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "supredbag_view");
                            }
                        }
                    }
                }
            }
        });
    }

    //拉取好友的红包
    public static boolean shouldShowFriendPacket = true;

    /**
     * Does nothing unless a user_id is stored. On a 200 response with data it clears
     * shouldShowFriendPacket, resumes MainTabFragment's coupon timer, logs an analytics event and
     * opens the event dialog as type 5 with the response's code and id. Within this class the flag
     * is only ever set to false here.
     */
    public static void fetchFriendsRedPacket() {
        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", null))) {
            FriendsRedPacketParams packetParams = new FriendsRedPacketParams(NEW_ACCOUNT_URL);
            packetParams.appid = appId;
            packetParams.channel = AppConfig.getChannelId();
            packetParams.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
            packetParams.accid = ConfigStore.getString("user_id", null);
            x.http().post(packetParams, new SimpleCallback<FriendsRedPacketResponse>() {
                @Override
                public void onSuccess(FriendsRedPacketResponse result) {
                    handleFriendsRedPacket(result);
                }

                public void handleFriendsRedPacket(FriendsRedPacketResponse response) {
                    AppLog.info("whRRR", "getFriendsPacket:" + new Gson().toJson(response));
                    if (response != null && response.data != null) {

                        if (response.getCode() == 200) {
                            if(response.data != null) {//领取成功
                                shouldShowFriendPacket = false;
                                MainTabFragment.resumeCouponTimer();
                                MobclickAgent.onEvent(GsonUtils.getAppContext(), "invited_redbag_view");
                                EventRedPackageDialogActivity.start(GsonUtils.getAppContext(), "邀请成功\n获得1个现金红包", "成功邀请1位好友\n下载并登录app", 5,
                                        response.data.code, response.data.id, "邀请成功，获得1个现金红包", 0);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    // Errors are only logged; the flag and timer stay unchanged, so a later call
                    // can try again.
                    AppLog.debug("friend", "FriendsRedPacket code error : " + Log.getStackTraceString(e));
                }
            });
        }
    }

    /**
     * Posts the user_id and device uuid to CHANGE_MONEY_STATUS_URL; without a stored user_id,
     * accid is an empty string. The response is only logged, and no caller is notified.
     */
    public static void changeMoneyStatus() {
        ChangeMoneyStatusParams params = new ChangeMoneyStatusParams(CHANGE_MONEY_STATUS_URL);
        params.appid = appId;
        params.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
        params.accid = ConfigStore.getString("user_id", "");
        x.http().post(params, new SimpleCallback<CommonCodeResponse>() {
            @Override
            public void onSuccess(CommonCodeResponse result) {
                handleChangeMoneyStatus(result);
            }

            public void handleChangeMoneyStatus(CommonCodeResponse response) {
                if (response != null) {
                    response.getCode();
                    AppLog.debug("wh###", "登录后红包同步：" + new Gson().toJson(response));
                }
            }
        });
    }

    //同步已领取红包状态
    public static void syncAllRed() {
        // Same sync with no completion callback.
        syncAllRed(null);
    }

    /**
     * Called once after a 200 response, after every returned entry has been written locally.
     */
    public interface ClaimCallback {
        void onClaim();
    }

    /**
     * Empties the local red-packet table first, unconditionally, then refills it from the server's
     * claimed envelopes (status 1) when a user_id is stored. With no user_id, a failed request or
     * a non-200 code, the table stays empty: hasRedPacket reports false for everything and
     * claimCallback is not called.
     */
    public static void syncAllRed(ClaimCallback claimCallback) {
        clearRedPacketDb();
        if (ConfigStore.getString("user_id", "").length() > 0) {
            GetAllRedParams params = new GetAllRedParams(ALL_RED_URL);
            params.appid = appId;
            params.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
            params.accid = ConfigStore.getString("user_id", "");
            params.status = 1;
            x.http().post(params, new SimpleCallback<GetAllRedResponse>() {
                @Override
                public void onSuccess(GetAllRedResponse result) {
                    handleAllRed(result);
                }

                public void handleAllRed(GetAllRedResponse response) {
                    if (response != null) {
                        AppLog.info("whHHH", "获取已经领取红包状态" + new Gson().toJson(response));
                        int code = response.getCode();
                        if (code == 200) {
                            if (response.data != null && response.data.data != null) {
                                List<GetAllRedResponse.AllRedList> list = response.data.data;
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        // Each entry is written through resetRedPacketState, which
                                        // turns a num of 0 or below into 1.
                                        resetRedPacketState(list.get(i).type, list.get(i).page, list.get(i).num, list.get(i).type_name);
                                    }
                                }
                            }
                            if (claimCallback != null) {
                                claimCallback.onClaim();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The span covers only the first character of source. An empty source makes setSpan throw,
     * because the end index 1 is past its length.
     */
    public static SpannableString createIconSpannable(Context context, String source, int imageDrawableId) {
        SpannableString spannableString = new SpannableString(source);
        CenteredDrawableSpan imageSpan = new CenteredDrawableSpan(context, imageDrawableId, 2);
        spannableString.setSpan(imageSpan, 0, 1, 1);
        return spannableString;
    }

    /**
     * Receives two stages of requestEventRedEnvelope. The int form gets every response code, and
     * the String form gets envelope_code after a successful claim.
     */
    public interface ResultCallback {

        void onResult(int code);

        void onResult(String envelope_code);

    }

    /**
     * createTime is Unix seconds as a decimal string, multiplied by 1000 into milliseconds. A new
     * formatter per call uses the device's default locale and time zone. Example: 0 formats as
     * 1970-01-01 00:00 in UTC. Null or non-numeric input throws NumberFormatException.
     */
    public static String formatDate(String createTime) {
        long millisecond = Long.parseLong(createTime) * 1000L;
        Date date = new Date(millisecond);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Stores bound names as wxname:tbname per user_id, where 0 marks an unbound side. A side that
     * already holds a real name is kept; only sides that are 0 or empty take the value from res,
     * so a name once saved is not overwritten here. Example: stored 0:t1 with res names w2 and t2
     * becomes w2:t1.
     */
    public static void saveBindAccountInfo(LoginRes res) {
        String uuid = ConfigStore.getString("user_id", "");
        String oriInfo = ConfigStore.getString(BIND_ACCOUNT_INFO_KEY + uuid, "0:0");
        String wxname = res.getWxname();
        String tbname = res.getTbname();
        String[] oris = oriInfo.split(":");
        // Each side is checked separately, so one login can fill the wx side while the stored tb
        // side stays put.
        if (TextUtils.isEmpty(oris[0]) || oris[0].equals("0")) {
            if (TextUtils.isEmpty(wxname)) {
                wxname = "0";
            }
        } else {
            wxname = oris[0];
        }
        if (TextUtils.isEmpty(oris[1]) || oris[1].equals("0")) {
            if (TextUtils.isEmpty(tbname)) {
                tbname = "0";
            }
        } else {
            tbname = oris[1];
        }
        String info = wxname + ":" + tbname;
        ConfigStore.put(BIND_ACCOUNT_INFO_KEY + uuid, info);
    }

    /**
     * Type 1 returns the first stored side and type 2 the second. An unbound side (0 or empty) and
     * any other type return an empty string.
     */
    public static String getBoundAccountName(int type) {
        String uuid = ConfigStore.getString("user_id", "");
        String oriInfo = ConfigStore.getString(BIND_ACCOUNT_INFO_KEY + uuid, "0:0");
        AppLog.debug("sp bind_account_info" + uuid + " : " + oriInfo);
        String[] oris = oriInfo.split(":");
        if (type == 1) {
            if (TextUtils.isEmpty(oris[0]) || oris[0].equals("0")) {
                return "";
            } else {
                return oris[0];
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(oris[1]) || oris[1].equals("0")) {
                return "";
            } else {
                return oris[1];
            }
        }
        return "";
    }

    /**
     * Posts a sign record for the current user with the given platform and num. rewardCallback is
     * called without a null check, only on a 200 response, so it must be non-null whenever a
     * success can arrive. Failures are not reported to the caller.
     */
    public static void addCoinAndJdReward(int platform, int num, RewardCallback rewardCallback) {
        AddCoinAndJDParams addCoinAndJDParams = new AddCoinAndJDParams(SIGN_ADD_URL);
        addCoinAndJDParams.appid = appId;
        addCoinAndJDParams.channel = AppConfig.getChannelId();
        addCoinAndJDParams.account = ConfigStore.getString("user_id", "");
        addCoinAndJDParams.platform = platform;
        addCoinAndJDParams.num = num;
        x.http().post(addCoinAndJDParams, new SimpleCallback<CommonCodeResponse>() {
            @Override
            public void onSuccess(CommonCodeResponse result) {
                handleAddCoin(result);
            }

            public void handleAddCoin(CommonCodeResponse response) {
                AppLog.info("whBean", "上传领取记录:" + new Gson().toJson(response));
                if (response != null && response.getCode() == 200) {
                    rewardCallback.onReward();
                }
            }
        });
    }

    public interface RewardCallback {
        void onReward();
    }

    /**
     * Returns a whole-number string for whole prices and two decimals otherwise; empty input gives
     * 0. Examples: 12.0 gives 12, 12.5 gives 12.50, and 0.5 gives .50 because the pattern has no
     * integer digit.
     */
    public static String formatPrice(String price) {
        String temp = "0";
        if (!TextUtils.isEmpty(price)) {
            float f = AccessFitUtils.formatString2Float(price);
            // The fractional test runs in float arithmetic. A value like 12.001 scales to about
            // 1200.1, counts as fractional and formats as 12.00.
            if (f * 100 % 100 > 0) {
                DecimalFormat df = new DecimalFormat(".00");
                temp = df.format(f);
            } else {
                temp = (int) f + "";
            }
        }
        return temp;
    }

    /**
     * placeholder and error share defDrawable, and the image is fitted inside the view.
     * DiskCacheStrategy.SOURCE caches the original download, not the transformed result.
     */
    public static void loadImage(Context context, String url, int defDrawable, ImageView imgView) {
        Glide.with(context).load(url).placeholder(
                defDrawable)
                .error(defDrawable)
                .transform(new FitCenter(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imgView);
    }

    /**
     * Center-crops first, then rounds the corners through RoundedCornerTransformation with an
     * argument of 4; the transformations run in the order given.
     */
    public static void loadImageRounded(Context context, String newIcon, int defDrawable, ImageView imageView) {
        Glide.with(context).load(newIcon).placeholder(
                defDrawable)
                .error(defDrawable)
                .transform(new CenterCrop(context), new RoundedCornerTransformation(context, 4))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageView);
    }

    /**
     * Same crop-and-round chain as loadImageRounded, but decoded at w by h through override and
     * cached as both source and result with DiskCacheStrategy.ALL.
     */
    public static void loadImageResized(Context context, String urlRedpacket, int defDrawable, ImageView imgView, int w, int h) {
        Glide.with(context).load(urlRedpacket).placeholder(
                defDrawable)
                .error(defDrawable)
                .transform(new CenterCrop(context), new RoundedCornerTransformation(context, 4))
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().override(w, h)
                .into(imgView);
    }

    /**
     * Center-crop only, caching the original download.
     */
    public static void loadImageCropped(Context context, String url, int defDrawable, ImageView imgView) {
        Glide.with(context).load(url).placeholder(
                defDrawable)
                .error(defDrawable)
                .transform(new CenterCrop(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imgView);
    }

    /**
     * Delivers the cropped, bordered bitmap at w by h to a SimpleTarget instead of a view, so the
     * caller's target decides what to do with it.
     */
    public static void loadImageTarget(Context context, String coupon_pic, int defDrawable, int w, int h, SimpleTarget simpleTarget) {
        Glide.with(context).load(coupon_pic).placeholder(
                defDrawable)
                .error(defDrawable)
                .transform(new CenterCrop(context), new BorderTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().override(w, h)
                .into(simpleTarget);
    }


    /**
     * 顶部圆角
     */
    public static void loadImageTopRounded(Context context, String url, int defDrawable, ImageView imgView) {
        // Rounds only the top corners, with a radius of 4 dp converted to pixels by DensityUtil.
        Glide.with(context).load(url).placeholder(
                defDrawable)
                .error(defDrawable)
                .bitmapTransform(new CenterCrop(context), new RoundCornersTransformation(context, DensityUtil.dip2px(4.0F), RoundCornersTransformation.CornerType.TOP))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imgView);
    }

    /**
     * Asks the Alibc login SDK to log out. Both callbacks are empty, so the outcome is not
     * observed, and ConfigStore values such as user_id are not touched here.
     */
    public static void logout() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {

            //登出失败回调
            @Override
            public void onFailure(int code, String msg) {
            }

            //登出成功回调
            @Override
            public void onSuccess(int code) {
            }
        });
    }

    /**
     * Receives the raw response code from requestRedEnvelope for every non-null response.
     */
    public interface CodeCallback {
        void onCode(int code);
    }

    /**
     * Posts caller-built params unchanged; this method adds no appid, uuid or account fields. A
     * 200 response is only logged.
     */
    public static void uploadCouponLog(CouponLogParams params) {
        x.http().post(params, new SimpleCallback<CommonCodeResponse>() {
            @Override
            public void onSuccess(CommonCodeResponse result) {
                handleCouponLog(result);
            }

            public void handleCouponLog(CommonCodeResponse response) {
                if (response.getCode() == 200) {
                    AppLog.debug("wh***", "浏览记录上传成功");

                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Logs the stack trace and then hands the error on to SimpleCallback's onError.
                AppLog.debug("wh***", "浏览记录上传失败:" + Log.getStackTraceString(e));
                super.onError(e, isOnCallback);
            }
        });
    }

    /**
     * Returns true when RedPacketDao.find returns a row for a RedPacketInfo built from the four
     * values. syncAllRed fills that table from the server.
     */
    public static boolean hasRedPacket(int type, int page, int num, int typeName) {
        AppLog.info("whRed", "findRedState:type:" + type + ",page:" + page + ",num:" + num + ",type_name:" + typeName);
        RedPacketInfo redPacketInfo = RedPacketDao.getInstance().find(new RedPacketInfo(type, page, num, typeName));
        if (redPacketInfo != null) {
            AppLog.info("whRed", "redPacketInfo: not null");
            return true;
        } else
            return false;
    }

    /**
     * Stores a num of 0 or below as 1. Example: type 8, page 2, num 0 and typeName 802 are saved
     * with num 1.
     */
    public static void resetRedPacketState(int type, int page, int num, int typeName) {
        AppLog.info("whRed", "resetRedState:type:" + type + ",page:" + page + ",num:" + num + ",type_name:" + typeName);
        if (num > 0) {
            RedPacketDao.getInstance().replace(new RedPacketInfo(type, page, num, typeName));
        } else {
            RedPacketDao.getInstance().replace(new RedPacketInfo(type, page, 1, typeName));
        }
    }

    /**
     * Removes every stored red-packet row; syncAllRed calls this before each fetch.
     */
    public static void clearRedPacketDb() {
        RedPacketDao.getInstance().clearAll();
    }


    /**
     * While no user is logged in, NewbieToLoginDialogActivity opens on each call as long as
     * new_bie_dialog is false. This method sets that flag only when a user_id exists.
     */
    public static void showNewbieDialog(Context context) {
        if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            if (!ConfigStore.getBoolean("new_bie_dialog", false)) {
                context.startActivity(new Intent(context, NewbieToLoginDialogActivity.class));
            }
        } else {
            ConfigStore.put("new_bie_dialog", true);
        }
    }


    /**
     * Runs once per user_id. The have_show_newuser_redp_<user_id> flag is set only after a 200
     * response with data, right before NewUserRpByShareActivity opens with data.num, so failed or
     * empty responses leave a later call free to retry. The given context is held by the callback
     * until the request finishes and is used to start the activity.
     */
    public static void fetchNewUserRedPacket(Context context) {
        String uuid = ConfigStore.getString("user_id", "");
        if (!TextUtils.isEmpty(uuid)) {
            if (!ConfigStore.getBoolean("have_show_newuser_redp_" + uuid, false)) {
                GetRandNumParams getRandNumParams = new GetRandNumParams(RAND_NUM_URL);
                getRandNumParams.accid = ConfigStore.getString("user_id", "");
                getRandNumParams.appid = appId;
                getRandNumParams.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
                getRandNumParams.type = 2;
                x.http().post(getRandNumParams, new SimpleCallback<GetRandNumRes>() {
                    @Override
                    public void onSuccess(GetRandNumRes result) {
                        handleRandNum(result);
                    }

                    public void handleRandNum(GetRandNumRes result) {
                        AppLog.debug("GetRandNumRes result " + GsonUtils.getGson().toJson(result));
                        if (result.getCode() == 200) {
                            if (result.data != null) {//领取成功
                                ConfigStore.put("have_show_newuser_redp_" + uuid, true);
                                NewUserRpByShareActivity.startWithPrice(context, result.data.num);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        super.onError(e, isOnCallback);
                        AppLog.debug("GetRandNumRes onError " + e);
                    }
                });
            }
        }
    }
    /**
     * Requests the share count for type 2 and type_name 805; with no stored user_id, accid is sent
     * as the default null. Only a 200 response with data is acted on.
     */
    public static void checkShareCount() {
        ShareCountParams params = new ShareCountParams(SHARE_COUNT_NEW_URL);
        params.appid = appId;
        params.channel = AppConfig.getChannelId();
        params.uuid = DeviceIdHelper.getInstance(GsonUtils.getAppContext()).getUuid();
        params.accid = ConfigStore.getString("user_id", null);
        params.type = 2;
        params.type_name = 805;
        params.flag = 1;
        x.http().post(params, new SimpleCallback<ShareCountResponse>() {
            @Override
            public void onSuccess(ShareCountResponse result) {
                handleShareCount(result);
            }

            public void handleShareCount(ShareCountResponse response) {
                if (response != null) {
                    AppLog.info("whHHH", "浏览次数：" + new Gson().toJson(response));
                    int code = response.getCode();
                    if (code == 200) {
                        int shareCount = 0;
                        if (response.data != null) {
                            shareCount = response.data.share_count;
                        }
                        // Example: a count of 29 does nothing, while 31 requests an event envelope
                        // of type 8 with event code and typeName 805, num 31 and area 1. The third
                        // string goes into that overload's couponInfo parameter.
                        if (shareCount >= 30) {
                            //触发领取红包
                            requestEventRedEnvelope(8, 805, 805, shareCount,
                                    "浏览有效\n获得1个现金红包", "今天查看了30个识惠信息\n得到1个额外红包", "浏览有效，获得1个现金红包", 1);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                AppLog.debug("share", "share get code error : " + Log.getStackTraceString(e));
            }
        });
    }
}
