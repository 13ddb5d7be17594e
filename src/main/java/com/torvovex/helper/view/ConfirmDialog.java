/*
 * A dialog built in code: a centred message above a row of equal-width buttons, an optional cancel
 * and then OK. Both buttons report to one listener with a flag saying whether confirm was tapped.
 * A click does not dismiss the dialog; the listener receives the dialog so it can close it.
 */
package com.torvovex.helper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with cancel and confirm buttons; the listener hears which one was tapped.
 */
public class ConfirmDialog extends Dialog {
    /**
     * The button row; it is protected so subclasses can add more buttons to it.
     */
    protected final LinearLayout buttons;
    private Button confirmButton;

    public interface ConfirmListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public ConfirmDialog(Context context, int theme, String msg, ConfirmListener listener) {
        this(context, theme, msg, listener, true);
    }

    /**
     * withCancel false builds only the confirm button.
     */
    ConfirmDialog(Context context, int theme, String msg, ConfirmListener listener, boolean withCancel) {
        super(context, theme);
        // 20 dp in pixels, truncated; the bottom padding is half of it.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);
        TextView message = new TextView(context);
        message.setText(msg);
        message.setTextColor(Color.parseColor("#333333"));
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        root.addView(buttons);
        if (withCancel) {
            // Cancel is added first, so it sits to the left of OK.
            addButton(context.getString(android.R.string.cancel), false, listener);
        }
        confirmButton = addButton(context.getString(android.R.string.ok), true, listener);
        setContentView(root);
    }

    private Button addButton(String text, final boolean confirm, final ConfirmListener listener) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, confirm);
                }
            }
        });
        // Width 0 with weight 1 makes all buttons share the row equally.
        buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public void setConfirmText(String text) {
        // confirmButton is set in the constructor, so it is never null here.
        confirmButton.setText(text);
    }
}
