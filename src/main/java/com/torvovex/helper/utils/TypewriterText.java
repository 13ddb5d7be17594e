package com.torvovex.helper.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Types a text into a TextView one character at a time, starting at once.
 */
public class TypewriterText {
    public interface OnFinishListener {
        void onFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private final String text;
    private final int delayMillis;
    private final OnFinishListener listener;
    private final boolean showCursor;
    private int shown;

    /**
     * @param delayMillis pause before each character
     * @param showCursor  whether a "|" follows the typed part until the end
     */
    public TypewriterText(TextView textView, String text, int delayMillis, OnFinishListener listener, boolean showCursor) {
        this.textView = textView;
        this.text = text == null ? "" : text;
        this.delayMillis = delayMillis;
        this.listener = listener;
        this.showCursor = showCursor;
        handler.post(step);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            boolean done = shown >= text.length();
            textView.setText(text.substring(0, shown) + (showCursor && !done ? "|" : ""));
            if (done) {
                if (listener != null) listener.onFinished();
            } else {
                shown++;
                handler.postDelayed(this, delayMillis);
            }
        }
    };
}
