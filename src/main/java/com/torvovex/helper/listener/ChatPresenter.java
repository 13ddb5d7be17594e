package com.torvovex.helper.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard and tells the attached ActionListener.
 */
public class ChatPresenter implements ViewTreeObserver.OnGlobalLayoutListener {
    private View root;
    private ActionListener listener;
    private boolean keyboardShown;

    public void attach(Activity activity, ActionListener listener) {
        detach();
        this.listener = listener;
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        root = null;
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (root == null || listener == null) {
            return;
        }
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        // The keyboard is taken as open when it hides more than a quarter of the screen.
        boolean shown = root.getRootView().getHeight() - r.bottom > root.getRootView().getHeight() / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (shown) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
