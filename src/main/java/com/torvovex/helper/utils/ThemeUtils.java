package com.torvovex.helper.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.shihui.ai.R;

/**
 * 加载主题中色彩的辅助类
 */
public class ThemeUtils {

    /**
     * 将dp转换成px
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, which gives 5. Negative results are not rounded the same way: -4.5 becomes
        // -4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 将sp转换成px
     */
    public static int spToPx(Context context, int sp) {
        // Same rounding as dpToPx, with the user's font scale applied on top of density.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static TypedValue cachedTypedValue;

    /**
     * 加载当前主题中的一个颜色属性
     *
     * @param context      当前的context
     * @param attr         一个属性的Id
     * @param defaultColor 后备的默认值，当attr指定属性无法获取时返回
     * @return The requested color, or {@code defaultColor} if it was not found
     */
    private static int getThemeColor(final Context context, final int attr, final int defaultColor) {
        // Every call reuses and overwrites this one TypedValue; nothing reads it after the method
        // returns.
        if (cachedTypedValue == null)
            cachedTypedValue = new TypedValue();
        // The default survives when the theme is null, the attribute is unset, its type is neither
        // int nor string, or any exception is thrown.
        int themeColor = defaultColor;
        try {
            final Resources.Theme currentTheme = context.getTheme();
            if (currentTheme != null) {
                // References are resolved, so an attribute that points at another attribute or at
                // a color resource yields its final value.
                if (currentTheme.resolveAttribute(attr, cachedTypedValue, true)) {
                    // 这个值是在0x10到0x1F之间则使用int值
                    if (cachedTypedValue.type >= TypedValue.TYPE_FIRST_INT &&
                            cachedTypedValue.type <= TypedValue.TYPE_LAST_INT) {
                        themeColor = cachedTypedValue.data;
                    }
                    // 这个值在类型0x3中读取颜色资源ID
                    else if (cachedTypedValue.type == TypedValue.TYPE_STRING) {
                        themeColor = context.getResources().getColor(cachedTypedValue.resourceId);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return themeColor;
    }

    /**
     * 加载当前主题的背景色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值, 当背景色无法加载时返回.
     * @return The requested color, or {@code defaultColor} if background color was not found
     */
    public static int getWindowBackgroundColor(final Context context, final int defaultColor) {
        return getThemeColor(context, android.R.attr.windowBackground, defaultColor);
    }

    /**
     * 加载当前主题的主要文字内容的颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值, 当文字颜色无法加载时返回.
     * @return The requested color, or {@code defaultColor} if text color was not found
     */
    public static int getPrimaryTextColor(final Context context, final int defaultColor) {
        return getThemeColor(context, android.R.attr.textColorPrimary, defaultColor);
    }

    /**
     * 加载当前主题的次要文字内容的颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当次要文字颜色无法加载时返回.
     * @return The requested color, or {@code defaultColor} if text color was not found
     */
    public static int getSecondaryTextColor(final Context context, final int defaultColor) {
        return getThemeColor(context, android.R.attr.textColorSecondary, defaultColor);
    }

    /**
     * 加载当前主题的主要颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当主要颜色无法加载时返回.
     * @return The requested color, or {@code defaultColor} if primary color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getPrimaryColor(final Context context, final int defaultColor) {
        // From API 21 the framework attribute is read; below that, the app's own attribute of the
        // same name.
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorPrimary, defaultColor)
                : getThemeColor(context, R.attr.colorPrimary, defaultColor);
    }

    /**
     * 加载当前主题主要的颜色,但是这个颜色是更深的变体
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当深颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if primary color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getPrimaryDarkColor(final Context context, final int defaultColor) {
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorPrimaryDark, defaultColor)
                : getThemeColor(context, R.attr.colorPrimaryDark, defaultColor);
    }

    /**
     * 加载当前主题的重点或者强调的颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当强调的颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if accent color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAccentColor(final Context context, final int defaultColor) {
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorAccent, defaultColor)
                : getThemeColor(context, R.attr.colorAccent, defaultColor);
    }

    /**
     * 加载当前主题控件的默认的颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当该颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlNormalColor(final Context context, final int defaultColor) {
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorControlNormal, defaultColor)
                : getThemeColor(context, R.attr.colorControlNormal, defaultColor);
    }

    /**
     * 返回控件被激活部分（高亮）的色彩
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当该颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlActivatedColor(final Context context, final int defaultColor) {
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorControlActivated, defaultColor)
                : getThemeColor(context, R.attr.colorControlActivated, defaultColor);
    }

    /**
     * 返回控件波纹高亮的色彩
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当该颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlHighlightColor(final Context context, final int defaultColor) {
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorControlHighlight, defaultColor)
                : getThemeColor(context, R.attr.colorControlHighlight, defaultColor);
    }

    /**
     * 返回主题里一个正在被允许的按钮颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当该颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getButtonNormalColor(final Context context, final int defaultColor) {
        return Build.VERSION.SDK_INT >= 21
                ? getThemeColor(context, android.R.attr.colorButtonNormal, defaultColor)
                : getThemeColor(context, R.attr.colorButtonNormal, defaultColor);
    }

    /**
     * 从主题中返回一个正在被允许的swith控件的颜色
     *
     * @param context      当前的context.
     * @param defaultColor 后备的默认值. 当该颜色无法加载的时候返回.
     * @return The requested color, or {@code defaultColor} if color was not found
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getSwitchThumbNormalColor(final Context context, final int defaultColor) {
        // Always reads the app's attribute; the framework attribute is never consulted here.
        return getThemeColor(context, R.attr.colorSwitchThumbNormal, defaultColor);
    }


    /**
     * 一个用于在API21之前获取{@link TypedArray#getType(int)}值的辅助方法
     */
    public static int getResourceType(TypedArray styledAttrs, int index) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = styledAttrs.getType(index);
        } else {
            final TypedValue value = styledAttrs.peekValue(index);
            // With no value present, 0 is returned, which equals TypedValue.TYPE_NULL.
            result = value == null ? 0 : value.type;
        }
        return result;
    }

    /**
     * 一个用于从样式中获取字符串属性的辅助方法，如果字符串不存在，就会返回默认值。
     */
    public static CharSequence getStringOrDefault(TypedArray styledAttrs, int index,
                                                  CharSequence defValue) {
        final String value = styledAttrs.getString(index);
        // Only null falls back to defValue; an empty string is returned unchanged.
        return value != null ? value : defValue;
    }
}
