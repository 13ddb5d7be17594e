package com.common.cliplib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the clip library: installed apps, number parsing, links and ids in shared text.
 */
public class AppUtils {
    private static final Pattern LINK = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final Pattern ID = Pattern.compile("\\d+");
    private static final Pattern SHARE_ID = Pattern.compile("/i(\\d+)\\.htm");
    private static final Pattern JD_ID = Pattern.compile("jd\\.com/(?:product/)?(\\d+)\\.html");

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTaobaoInstalled(Context context) {
        return isAppInstalled(context, "com.taobao.taobao");
    }

    public static boolean isLitetaoInstalled(Context context) {
        return isAppInstalled(context, "com.taobao.litetao");
    }

    /** Lookups need a network. */
    public static boolean isEnabled() {
        return NetWork.getNetType(AppConfig.getContext()) != NetWork.NetType.None;
    }

    /** 0 for text that is not a number. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 for text that is not a number. */
    public static float toFloat(String s) {
        return CouponUtils.parsePrice(s);
    }

    /** A bare item id (digits only). */
    public static boolean isIdUrl(String text) {
        return text != null && ID.matcher(text).matches();
    }

    /** The first http(s) link in the text, or null. */
    public static String extractLink(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = LINK.matcher(text);
        return m.find() ? m.group() : null;
    }

    /** The title of shared text: what stands in 【】, else the text without its link. */
    public static String extractTitle(String text) {
        int start = text.indexOf('【');
        int end = text.indexOf('】', start + 1);
        if (start >= 0 && end > start) {
            return text.substring(start + 1, end);
        }
        String link = extractLink(text);
        return (link == null ? text : text.replace(link, "")).trim();
    }

    /** The text with its link replaced by the new one; the new link alone when there is none. */
    public static String buildClipText(String text, String newUrl) {
        String link = extractLink(text);
        return link == null ? newUrl : text.replace(link, newUrl);
    }

    /** The query parameters of a url, decoded. */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return map;
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    /** The item id in a Taobao share path (".../i12345.htm"), or null. */
    public static String extractShareId(String url) {
        return group(SHARE_ID, url);
    }

    /** The item id in a JD item url (".../12345.html", ".../product/12345.html"), or null. */
    public static String extractJdId(String url) {
        return group(JD_ID, url);
    }

    private static String group(Pattern pattern, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
