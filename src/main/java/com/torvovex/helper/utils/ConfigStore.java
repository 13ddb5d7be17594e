/*
 * Stores app settings in Android SharedPreferences through static put and get helpers that pick
 * the typed call by value type. Most methods go through getPreferences, which ignores its argument
 * and always opens the private file named by configSwitchKey, so every plain key shares that one
 * file. The InFile variants instead open a file named by their first argument and use the second
 * argument as the entry name. Both resolvers get the application Context lazily from GsonUtils and
 * return null while none is available; in that case writes do nothing and reads return the
 * caller's default. Of the key constants, only configSwitchKey is used here.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.RequiresApi;

import java.util.Set;

public class ConfigStore {
  public static final String getBuyArticleContentKey = "get_buyarticle_content";
  public static final String getMainInfoStreamContentKey = "get_maininfostream_content";
  public static final String adFourKey = "ad_four";
  public static final String adFiveKey = "ad_five";
  public static final String rbConfigKey = "rb_config";
  public static final String rbConfigKeyName = "rb_config_key";
  public static final String rbConfigFileKey = "rb_config_file";
  public static final String updateVersionKey = "update_version";
  public static final String clickUpdateVersionKey = "click_update_version";
  public static final String showGuideVersionKey = "show_guide_version";
  public static final String mainIsEventOutKey = "main_is_event_out";
  public static final String splashImgUrlKey = "splash_img_url";
  public static final String consultKey = "consult";
  public static final String onlineCardKey = "online_card";
  public static final String configSwitchKey = "config_switch";
  public static final String couponCacheKey = "coupon_cache";
  public static final String couponCacheTagKey = "coupon_cache_tag";
  public static final String buyArticleTagKey = "buyarticle_tag";
  public static final String mainInfoStreamKey = "main_info_stream";
  public static final String experDlTimeKey = "exper_dl_time";
  public static final String experDataKey = "exper_data";
  public static final String ssKey = "SS";
  public static final String stKey = "ST";
  public static final String wechatNumKey = "wechat_num";
  public static final String wechatNameKey = "wechat_name";
  public static final String redCodeKey = "red_code";
  public static final String codeCmdKey = "code_cmd";
  public static final String scCompNameKey = "sc_comp_name";
  public static final String scTaxNumKey = "sc_tax_num";
  public static final String shortcutDataKey = "shortcutData";
  public static final String scRemGoodCouponTimeKey = "sc_rem_good_coupon_time";
  public static final String scRemShpArticleTimeKey = "sc_rem_shp_article_time";
  public static final String scRemShpArticleDataKey = "sc_rem_shp_article_data";
  public static final String scMainShpRangeTimeKey = "sc_main_shp_range_time";
  public static final String scMainShpRangeDataKey = "sc_main_shp_range_data";
  public static final String scRemDaysShpTimeKey = "sc_rem_days_shp_time";
  public static final String scRemDaysShpDataKey = "sc_rem_days_shp_data";
  public static final String scMainShpPlatDataKey = "sc_main_shp_plat_data";
  public static final String searchHistoryDataKey = "search_history_data";
  public static final String getBuyArticleTimeKey = "get_buyarticle_time";
  /**
   * Read once at class load and may still be null then, so both resolvers call
   * GsonUtils.getContext() again on each call until they get a Context.
   */
  private static Context appContext = GsonUtils.getContext();

  /**
   * Writes value under key in the config_switch file, with the runtime class choosing the typed
   * setter. The ifs are separate, but the types are disjoint, so at most one setter runs. A null
   * value, or any other type such as a Double, matches none of them, and the commit still runs
   * with no change. A Set is stored as a string set without checking its elements. commit writes
   * synchronously, and its boolean result is discarded.
   */
  @RequiresApi(api = 11)
  public static synchronized <T> void put(String key, T value) {
    SharedPreferences preferences = getPreferences(key);

    // Null means no Context has been obtained yet, and the write is dropped without any report.
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();

      if ((value instanceof Boolean)) {
        editor.putBoolean(key, ((Boolean) value));
      }

      if ((value instanceof String)) {
        editor.putString(key, ((String) value));
      }

      if ((value instanceof Integer)) {
        editor.putInt(key, ((Integer) value));
      }

      if ((value instanceof Long)) {
        editor.putLong(key, ((Long) value));
      }

      if ((value instanceof Float)) {
        editor.putFloat(key, ((Float) value));
      }

      if ((value instanceof Set)) {
        editor.putStringSet(key, ((Set) value));
      }

      editor.commit();
    }
  }

  /**
   * Uses the same type dispatch as put, but the file is named by key and the entry inside it by
   * fileKey. For example, putInFile("prefs", "flag", true) stores flag=true in the file prefs.
   * Values written here are never seen by get, contains, remove or clear, which only use the
   * config_switch file.
   */
  @RequiresApi(api = 11)
  public static synchronized <T> void putInFile(String key, String fileKey, T value) {
    SharedPreferences preferences = getPreferencesNamed(key, fileKey);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();

      if ((value instanceof Boolean)) {
        editor.putBoolean(fileKey, ((Boolean) value));
      }

      if ((value instanceof String)) {
        editor.putString(fileKey, ((String) value));
      }

      if ((value instanceof Integer)) {
        editor.putInt(fileKey, ((Integer) value));
      }

      if ((value instanceof Long)) {
        editor.putLong(fileKey, ((Long) value));
      }

      if ((value instanceof Float)) {
        editor.putFloat(fileKey, ((Float) value));
      }

      if ((value instanceof Set)) {
        editor.putStringSet(fileKey, ((Set) value));
      }

      editor.commit();
    }
  }

  /**
   * Reads key and turns it into text, with type choosing the getter case-insensitively from
   * string, boolean, int, long or float. For example, a stored int 7 read with "INT" gives "7",
   * and a boolean gives "true" or "false". It returns null when the key is absent or type is none
   * of these, such as "set". If the stored value has a different type from the one requested,
   * SharedPreferences throws ClassCastException.
   */
  public static String getValueAsString(String key, String type) {
    String result = null;

    // This is checked first so that a missing key gives null rather than a default such as "0" or
    // "false".
    if (contains(key)) {
      if (type.equalsIgnoreCase("string")) {
        result = getString(key, null);
      } else if (type.equalsIgnoreCase("boolean")) {
        result = "" + getBoolean(key, false);
      } else if (type.equalsIgnoreCase("int")) {
        result = "" + getInt(key, 0);
      } else if (type.equalsIgnoreCase("long")) {
        result = "" + getLong(key, 0L);
      } else if (type.equalsIgnoreCase("float")) {
        result = "" + getFloat(key, 0.0F);
      }
    }

    return result;
  }

  /**
   * This getter and the ones below return defVal both when the key is absent and when no Context
   * is available, so callers cannot tell these two cases apart.
   */
  public static String getString(String key, String defVal) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences != null) ? preferences.getString(key, defVal) : defVal;
  }

  /**
   * Looks for the entry fileKey in the file named by key, the same layout putInFile writes.
   */
  public static String getStringInFile(String key, String fileKey, String defVal) {
    SharedPreferences preferences = getPreferencesNamed(key, fileKey);

    return (preferences != null) ? preferences.getString(fileKey, defVal) : defVal;
  }

  public static int getInt(String key, int defVal) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences != null) ? preferences.getInt(key, defVal) : defVal;
  }

  public static float getFloat(String key, float defVal) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences != null) ? preferences.getFloat(key, defVal)
        : defVal;
  }

  public static boolean getBoolean(String key, boolean defVal) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences != null) ? preferences.getBoolean(key, defVal)
        : defVal;
  }

  public static boolean getBooleanInFile(String key, String fileKey, boolean defVal) {
    SharedPreferences preferences = getPreferencesNamed(key, fileKey);

    return (preferences != null) ? preferences.getBoolean(fileKey, defVal)
        : defVal;
  }

  public static long getLong(String key, long defVal) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences != null) ? preferences.getLong(key, defVal) : defVal;
  }

  public static long getLongInFile(String key, String fileKey, long defVal) {
    SharedPreferences preferences = getPreferencesNamed(key, fileKey);

    return (preferences != null) ? preferences.getLong(fileKey, defVal) : defVal;
  }

  /**
   * Returns defValue when there is no Context; otherwise it reads the string set stored under key
   * in the config_switch file.
   */
  @RequiresApi(api = 11)
  public static Set<String> getStringSet(String key, Set<String> defValue) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences != null) ? preferences.getStringSet(key, defValue) : defValue;
  }

  /**
   * Returns false when there is no Context. Only the config_switch file is checked, so entries
   * written by putInFile are never found here.
   */
  public static boolean contains(String key) {
    SharedPreferences preferences = getPreferences(key);

    return (preferences == null) ? false : preferences.contains(key);
  }

  /**
   * Removes key from the config_switch file and commits synchronously; removing a key that is
   * absent changes nothing.
   */
  public static void remove(String key) {
    SharedPreferences preferences = getPreferences(key);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.remove(key);
      editor.commit();
    }
  }

  /**
   * Empties the whole config_switch file. Passing null is harmless because getPreferences ignores
   * its argument, and files written by putInFile are left unchanged.
   */
  public static void clear() {
    SharedPreferences preferences = getPreferences(null);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.clear();
      editor.commit();
    }
  }

  /**
   * The key is unused, so every key maps to the same private file named by configSwitchKey.
   */
  private static SharedPreferences getPreferences(String key) {
    if (appContext == null) {
      appContext = GsonUtils.getContext();
    }

    SharedPreferences preferences = (appContext == null) ? null
        : appContext.getSharedPreferences(configSwitchKey, Context.MODE_PRIVATE);

    return preferences;
  }

  /**
   * Opens the private file named fileName, leaving key unused, and returns null while no Context
   * can be obtained.
   */
  private static SharedPreferences getPreferencesNamed(String fileName, String key) {
    if (appContext == null) {
      appContext = GsonUtils.getContext();
    }

    SharedPreferences preferences = (appContext == null) ? null
        : appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);

    return preferences;
  }
}
