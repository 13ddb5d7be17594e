/*
 * Builds one child view per adapter item and places the children side by side, shifted left by
 * scrollOffset, which drags change within bounds set by the measured content width. Each
 * setAdapter and each data change discards all children and asks the adapter for fresh views, so
 * child index equals adapter position. Touches go first to a gesture detector, whose scroll
 * callback moves the offset and whose tap callback clicks the child under the finger.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out in one row and scrolls sideways; a tap clicks the item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * How far the content is shifted left, in pixels; scrollTo keeps it between 0 and contentWidth
     * minus the view width.
     */
    private int scrollOffset;
    private int contentWidth;
    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Stops a scrolling parent from taking over once the detector reports a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // dx is the last x minus the new x, so dragging the finger left gives a positive
                // dx, raises the offset and moves the content left.
                scrollTo(scrollOffset + (int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                return true;
            }
        });
    }

    /** Clicks the item under the tap, if any. */
    protected void onTap(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                // The child index serves as the adapter position, which holds because fillViews
                // adds one child per item in order.
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    private void scrollTo(int offset) {
        // Example: content 1000px wide in a 400px view gives a maximum of 600, so an offset of -50
        // becomes 0 and 700 becomes 600; content narrower than the view cannot scroll.
        int max = Math.max(0, contentWidth - getWidth());
        scrollOffset = Math.max(0, Math.min(max, offset));
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        scrollOffset = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Nothing is recycled: convertView is always null, so the adapter makes every item
                // view anew.
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                // Items without layout params get wrap-content width and full height; adding in
                // layout skips a layout request per child, and a single one follows the loop.
                addViewInLayout(child, -1, lp != null ? lp
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // The child's left plus the current offset, less the padding, gives its place from the
            // content start; for example left 250 at offset 100 with padding 10 scrolls to 340.
            scrollTo(getChildAt(position).getLeft() + scrollOffset - getPaddingLeft());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int height = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive fixed width is forced; match-parent and wrap-content both let the
            // child take the width it wants.
            int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes both the detector and the normal dispatch to children see
        // every event.
        return gestures.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming all touches keeps the event stream coming to this view even where no child
        // takes it.
        return true;
    }
}
