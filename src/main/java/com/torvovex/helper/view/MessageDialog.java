package com.torvovex.helper.view;

import android.content.Context;

/**
 * A message with one OK button, which reports a confirm to the listener.
 */
public class MessageDialog extends ConfirmDialog {
    public MessageDialog(Context context, int theme, String msg, ConfirmListener listener) {
        super(context, theme, msg, listener, false);
    }
}
