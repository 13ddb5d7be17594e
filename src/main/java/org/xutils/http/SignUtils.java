/*
 * Builds an MD5 signature over request key/value pairs. buildSign sorts the pairs by key and
 * converts every value with parseJSONObject, which walks arrays, lists, maps and bean fields
 * through parseKV. It then joins them as key=value separated by &, and hashes the text with md5
 * into upper-case hex.
 */
package org.xutils.http;

import android.os.Parcelable;
import android.text.TextUtils;

import com.common.cliplib.util.ClipLogUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;

public class SignUtils {

  /**
   * Returns null for a null or empty list, or when every pair is skipped. The caller's list is
   * sorted in place.
   */
  public static String buildSign(List<KeyValue> list) {
    String sign = null;
    if (list != null && list.size() != 0) {//继续进行签名生成处理
      // Collections.sort is stable, so values that share a key keep their input order inside the
      // grouped JSONArray.
      Collections.sort(list, new SortComparator());
      StringBuilder params = new StringBuilder();
      Set<String> keySet = new HashSet<String>(list.size());
      Map<String, JSONArray> keyArrayValuesMap = new LinkedHashMap<String, JSONArray>(list.size());
      for (int i = 0; i < list.size(); i++) {
        KeyValue kv = list.get(i);
        String key = kv.key;
        if (TextUtils.isEmpty(key)) continue;
        JSONArray arr;
        if (keyArrayValuesMap.containsKey(key)) {
          arr = keyArrayValuesMap.get(key);
        } else {
          arr = new JSONArray();
          keyArrayValuesMap.put(key, arr);
        }
        arr.put(parseJSONObject(kv.value));
        // Only keys with at least one ArrayItem entry are written as a whole JSON array. Every
        // other key is written with the first value grouped under it.
        if (kv instanceof BaseParams.ArrayItem) {
          keySet.add(key);
        }
      }
      Set<String> concatedKeySet = new HashSet<String>(keySet.size());
      for (KeyValue kv : list) {
        String key = kv.key;
        String value = String.valueOf(kv.value);
        // String.valueOf turns a null value into the text null, so only blank keys or values with
        // blank text are skipped here.
        if (!SignUtils.areNotEmpty(new String[]{key, value})) continue;
        if (keySet.contains(key)) {
          if (!concatedKeySet.contains(key)) {
            // concatedKeySet writes an array key only once even though it has several entries; for
            // example, ids 1 and 2 give ids=[1,2].
            params.append(key).append("=").append(keyArrayValuesMap.get(key));
            params.append("&");
            concatedKeySet.add(key);
          }
        } else {
          try {
            params.append(key).append("=").append(keyArrayValuesMap.get(key).get(0));
            params.append("&");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      // Example: pairs b=2 and a=1 sort to a, b and give a=1&b=2&, and the trailing & is then
      // removed.
      if (params.length() > 0) {// 非空情况下,清除最后一个符号
        params.deleteCharAt(params.length() - 1);
        ClipLogUtil.log("aaaaaaa buildSign : " + params.toString());
        // md5
        sign = SignUtils.md5(params.toString());
      }
    }
    return sign;
  }

  /**
   * Returns null if MD5 or UTF-8 is unavailable, because the exception is swallowed. Otherwise it
   * returns 32 hex characters for the 16-byte digest.
   */
  public static String md5(String input) {
    String md = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      md = byte2hex(digest.digest(input.getBytes("utf-8")));
    } catch (Exception e) {
    }
    return md;
  }


  private static String byte2hex(byte[] b) {
    StringBuilder sbDes = new StringBuilder();
    String tmp;
    for (int n = 0; n < b.length; n++) {
      // Masking with 0xFF maps a negative byte into 0-255. A single digit is padded; for example,
      // byte 10 gives a, written as 0A.
      tmp = (Integer.toHexString(b[n] & 0XFF));
      if (tmp.length() == 1) {
        sbDes.append("0");
      }
      sbDes.append(tmp.toUpperCase());
    }
    return sbDes.toString();
  }

  public static boolean areNotEmpty(String[] args) {
    // A null or zero-length array counts as empty. Otherwise every element must be non-blank by
    // isEmpty's rule.
    boolean result = args != null && args.length != 0;
    if (result) {
      for (String arg : args) {
        result = result && !isEmpty(arg);
      }
    }
    return result;
  }

  /**
   * Whitespace-only text counts as empty, as well as null and "".
   */
  public static boolean isEmpty(String str) {
    if (str == null || str.length() == 0)
      return true;
    else {
      for (int i = 0, len = str.length(); i < len; i++) {
        if (!Character.isWhitespace(str.charAt(i))) return false;
      }
      return true;
    }
  }

  public static boolean isBaseType(Object object) {
    Class<?> className = object.getClass();
    // Matches exact runtime classes only, and calls getClass, so the object must not be null.
    if (className.equals(java.lang.Integer.class)
        || className.equals(java.lang.Byte.class)
        || className.equals(java.lang.Long.class)
        || className.equals(java.lang.Double.class)
        || className.equals(java.lang.Float.class)
        || className.equals(java.lang.Character.class)
        || className.equals(java.lang.Short.class)
        || className.equals(java.lang.Boolean.class)
        || className.equals(java.lang.String.class)) {
      return true;
    }
    return false;
  }

  static void parseKV(
      Object obj,
      Class<?> cls,
      ParseKVListener parseListener) {

    // Recursion stops at RequestParams, at Object, or at a class loaded by String's loader, so
    // only application classes have their fields read.
    if (obj == null
        || cls == null
        || cls == RequestParams.class
        || cls == Object.class) {
      return;
    }
    ClassLoader loader = cls.getClassLoader();
    if (loader == null
        || loader == String.class.getClassLoader()) {
      return;
    }

    //调用Field的get方法取值,需要要设置访问权限
    Field[] fields = cls.getDeclaredFields(); // 返回 Class表示的类或接口所声明的所有字段的 Field 对象，包括公共、保护、默认（包）访问和私有字段
    if (fields != null && fields.length > 0) {
      // Subclass fields are reported before superclass fields, and transient and Creator fields
      // are left out.
      for (Field field : fields) {
        // 不解析Transient字段
        if (Modifier.isTransient(field.getModifiers())) continue;
        // 不解析CREATOR字段
        if (field.getType() == Parcelable.Creator.class) continue;
        field.setAccessible(true);
        try {
          String key = field.getName();
          Object fieldValue = field.get(obj);
          // Null field values are never passed to the listener.
          if (fieldValue != null) {
            parseListener.onParseKV(key, fieldValue);
          }
        } catch (IllegalAccessException ex) {
          LogUtil.e(ex.getMessage(), ex);
        }
      }
    }
    //父类域
    parseKV(obj, cls.getSuperclass(), parseListener);
  }

  /**
   * Returns null for null, a JSONArray for arrays and Lists, and a JSONObject for Maps and
   * application beans. Anything else, such as boxed numbers and Strings, is returned unchanged.
   */
  static Object parseJSONObject(final Object value) {
    Object result = null;
    if (value != null) {
      result = value;
      Class<?> cls = value.getClass();
      if (cls.isArray()) {
        result = new JSONArray();
        int len = Array.getLength(value);
        for (int i = 0; i < len; i++) {
          ((JSONArray) result).put(parseJSONObject(Array.get(value, i)));
        }
      } else if (value instanceof List) {
        result = new JSONArray();
        for (Object obj : (List<?>) value) {
          ((JSONArray) result).put(parseJSONObject(obj));
        }
      } else if (value instanceof Map) {
        result = new JSONObject();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          Object objKey = entry.getKey();
          Object objValue = entry.getValue();
          // Entries with a null key or value are dropped, and other keys are stored under their
          // String.valueOf text.
          if (objKey == null || objValue == null) continue;
          try {
            ((JSONObject) result).put(String.valueOf(objKey), parseJSONObject(objValue));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      } else {
        ClassLoader loader = cls.getClassLoader();
        if (loader != null && loader != String.class.getClassLoader()) {
          // bean类转化为JSONObject
          result = new JSONObject();
          final JSONObject jo = (JSONObject) result;
          parseKV(value, cls, new ParseKVListener() {
            @Override
            public void onParseKV(String key, Object value) {
              try {
                Object obj = parseJSONObject(value);
                jo.put(key, obj);
              } catch (JSONException e) {}
            }
          });
        }
      }
    }
    return result;
  }

  interface ParseKVListener {
    void onParseKV(String key, Object value);
  }

  public static final class SortComparator implements Comparator<KeyValue> {
    @Override
    public int compare(KeyValue lhs, KeyValue rhs) {
      // String.compareTo orders by UTF-16 code units, so upper-case keys sort before lower-case
      // ones.
      return lhs.key.compareTo(rhs.key);
    }
  }
}
