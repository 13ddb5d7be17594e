package com.torvovex.helper.utils;

import android.content.res.Resources;

/**
 * Pixel sizes from dp for code without a Context.
 */
public class ViewUtils {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
