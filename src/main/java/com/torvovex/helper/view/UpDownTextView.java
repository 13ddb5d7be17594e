/*
 * Two TextViews share the frame: shownView holds the visible line, nextView receives the following
 * one, and each step swaps the two references. startScroll shows a line at once and, for more than
 * one line, posts scrollTask, which animates a step and reposts itself every stillTime until a
 * restart or detach removes it. setupTextViews has to run first, since startScroll does nothing
 * while the views are missing.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line ticker: shows the lines of a text list one at a time, each rolling up out of view as
 * the next one rolls in, with a pause of stillTime between them.
 */
public class UpDownTextView extends FrameLayout {
    private List<String> textList = new ArrayList<>();
    private int stillTime = 2000;
    /**
     * Example: with the default 0 and three lines, the first line shown is index 1; setting it to
     * 2 makes the first shown line index 0.
     */
    private int currentIndex = 0;
    private float textSize = 13;
    private int textColor = Color.BLACK;
    private TextView shownView, nextView;
    /**
     * Made with the no-argument constructor, so tasks run on the looper of the thread that built
     * the view.
     */
    private final Handler handler = new Handler();
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            showNext(true);
            // stillTime is read on every repost, so a new value takes effect from the next step.
            handler.postDelayed(this, stillTime);
        }
    };

    public UpDownTextView(Context context) {
        super(context);
    }

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextList(List<String> textList) {
        this.textList = textList;
    }

    public void setStillTime(int stillTime) {
        this.stillTime = stillTime;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (shownView != null) {
            shownView.setTextSize(textSize);
            nextView.setTextSize(textSize);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (shownView != null) {
            shownView.setTextColor(textColor);
            nextView.setTextColor(textColor);
        }
    }

    /** The index of the line shown last; the next step shows the one after it. */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setupTextViews() {
        removeAllViews();
        shownView = createTextView();
        nextView = createTextView();
        addView(shownView);
        addView(nextView);
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        return textView;
    }

    /** Shows the next line at once, then rolls on every stillTime while there is more than one. */
    public void startScroll() {
        // Removing first keeps a repeated call from starting a second chain of steps.
        handler.removeCallbacks(scrollTask);
        if (shownView == null || textList == null || textList.isEmpty()) {
            return;
        }
        showNext(false);
        if (textList.size() > 1) {
            handler.postDelayed(scrollTask, stillTime);
        }
    }

    private void showNext(boolean animate) {
        currentIndex = (currentIndex + 1) % textList.size();
        nextView.setText(textList.get(currentIndex));
        nextView.setVisibility(VISIBLE);
        int height = getHeight();
        // Height is 0 before layout, so steps taken that early swap the lines without animation.
        if (animate && height > 0) {
            // Both views move by the full height over 400ms: the old line up and away, the new one
            // from below into place.
            shownView.animate().translationY(-height).setDuration(400);
            nextView.setTranslationY(height);
            nextView.animate().translationY(0).setDuration(400);
        } else {
            // Without animation the old line is simply hidden and the new one put straight in
            // place.
            shownView.setVisibility(INVISIBLE);
            nextView.setTranslationY(0);
        }
        TextView shown = shownView;
        shownView = nextView;
        nextView = shown;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(scrollTask);
    }
}
