/*
 * Before passing a tap on to the item click, tells an optional listener whether the first item's
 * left edge lies at or right of the left padding, which means the row is not scrolled.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A HorizontalListView that, before each item tap, tells whether its first item is fully in view.
 */
public class HorizontalListView1 extends HorizontalListView {
    private OnFirstClickListener firstClickListener;

    public interface OnFirstClickListener {
        void onFirstClick(boolean fullyVisibility);
    }

    public HorizontalListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFirstClickListener(OnFirstClickListener listener) {
        this.firstClickListener = listener;
    }

    @Override
    protected void onTap(MotionEvent e) {
        if (firstClickListener != null && getChildCount() > 0) {
            View first = getChildAt(0);
            // Only the left edge is checked, and the listener runs before the item click.
            firstClickListener.onFirstClick(first.getLeft() >= getPaddingLeft());
        }
        super.onTap(e);
    }
}
