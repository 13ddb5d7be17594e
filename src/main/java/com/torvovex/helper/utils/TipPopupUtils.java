/*
 * Shows a small dark popup with white text below an anchor view, optionally followed by a red text
 * button. Its dismissal is posted to the main looper three seconds later. Every entry point ends
 * in the four-argument show. The tip also closes on an outside touch, and the button closes it
 * before calling its listener.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip shown in a popup under a view, closing by itself after a few seconds.
 */
public class TipPopupUtils {
    /**
     * Delay before the automatic dismissal.
     */
    private static final long SHOW_MILLIS = 3000;

    public static void show(View anchor, int textRes) {
        show(anchor, anchor.getContext().getString(textRes), null, null);
    }

    public static void showTip(View anchor, int textRes) {
        show(anchor, textRes);
    }

    public static void showTip(View anchor, String text) {
        show(anchor, text, null, null);
    }

    /** With a button whose click also closes the tip. */
    public static void show(View anchor, String text, String buttonText, final View.OnClickListener listener) {
        Context context = anchor.getContext();
        int pad = DensityUtils.dip2px(context, 10);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        // An alpha of 0xCC makes the black about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        layout.addView(textView);
        // The popup is created before the button so that the button's click handler can close it.
        // WRAP_CONTENT sizes the popup to its text and button.
        final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (buttonText != null) {
            TextView button = new TextView(context);
            button.setTextColor(0xFFFF4941);
            button.setPadding(pad, 0, 0, 0);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) listener.onClick(v);
                }
            });
            layout.addView(button);
        }
        // A background drawable lets outside touches close the popup on older platform versions.
        // It is transparent, so only the layout's own colour shows.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAsDropDown(anchor);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check skips a popup that the button or an outside touch has
                // already closed.
                if (popup.isShowing()) popup.dismiss();
            }
        }, SHOW_MILLIS);
    }
}
