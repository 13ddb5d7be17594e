/*
 * Keeps one text tab per page of the bound pager's adapter in a horizontally scrolling row and
 * follows the pager through a page change listener. Scroll callbacks store the current page and
 * drag fraction, from which onDraw slides the underline between two tabs; selection recolours the
 * titles, may clear that tab's dot and centers the tab. Tabs are built only in setViewPager, so
 * the pager needs its adapter before that call.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of page titles bound to a ViewPager, with a line under the current tab and optional
 * message dots; a tap on a tab opens its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#ff5548");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final LinearLayout tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<Integer> dots = new HashSet<>();
    private final float density;
    private ViewPager pager;
    private int current;
    /**
     * Fraction from 0 to 1 of the way from page current towards the next page during a drag.
     */
    private float offset;
    private boolean msgToastPager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Stretches the tab row to at least the strip's width, so the weighted tabs share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the strip may skip onDraw, and the underline and dots would not appear.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                current = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                current = position;
                offset = 0;
                if (msgToastPager) {
                    // Set.remove boxes the int, so this removes the tab position itself, not an
                    // element by index.
                    dots.remove(position);
                }
                updateTabs();
                View tab = tabs.getChildAt(position);
                if (tab != null) {
                    // Example: a 100px tab at left 300 in a 400px strip scrolls to 150, which
                    // places it in the middle; the scroll view clamps targets past either end.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so that each click listener opens its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Read from the pager so the first draw marks the right tab before any page event.
        current = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == current ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    /**
     * Shows or hides a small dot on the tab at position.
     */
    public void showMsgDot(int position, boolean show) {
        if (show) {
            // Dots are a set, so showing one twice still draws one dot; dots also outlive a
            // rebuild of the tabs.
            dots.add(position);
        } else {
            dots.remove(position);
        }
        invalidate();
    }

    /**
     * When set, opening a tab's page clears that tab's dot.
     */
    public void setMsgToastPager(boolean msgToastPager) {
        this.msgToastPager = msgToastPager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabs.getChildAt(current + 1);
        if (offset > 0 && next != null) {
            // Example: tab 0 spans 0 to 100 and tab 1 spans 100 to 200; at offset 0.25 the
            // underline spans 25 to 125.
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        paint.setColor(SELECTED_COLOR);
        int h = getHeight();
        canvas.drawRect(left, h - 2 * density, right, h, paint);
        for (int position : dots) {
            View t = tabs.getChildAt(position);
            if (t != null) {
                // Dots with no matching tab are skipped; each drawn one sits 10dp in from its
                // tab's right edge and 10dp down from the top.
                canvas.drawCircle(t.getRight() - 10 * density, 10 * density, 3 * density, paint);
            }
        }
    }
}
