package com.torvovex.helper.utils;

import android.view.View;

/**
 * A tip shown under a view.
 */
public class TipUtils {
    public static void showTip(View anchor, String text) {
        TipPopupUtils.showTip(anchor, text);
    }
}
