/*
 * Changes how long ViewPager page changes take and can turn swiping off. At construction,
 * reflection replaces the pager's private scroller with a DurationScroller, which ignores the
 * duration each scroll asks for and uses its own value, 1200 ms unless setDuration changes it. A
 * Scroller's interpolator is fixed when it is created, so setInterpolator builds and injects a new
 * scroller and carries the old duration over.
 */
package com.torvovex.helper.view.InfiniteVP;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CommonViewPager extends ViewPager {

    private DurationScroller scroller;
    private boolean scanScroll = true;
    private Interpolator interpolator;

    public CommonViewPager(Context context) {
        this(context, null);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    /**
     * 通过反射替换ViewPager内部的滚动器
     */
    private void initScroller(Context context) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // When called from the constructor, interpolator is still null, so the first scroller
            // uses Scroller's default easing.
            scroller = new DurationScroller(context, interpolator);
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置切换时间差
     */
    public void setDuration(int duration) {
        // If the reflection failed at construction, scroller is null and this call does nothing.
        if (scroller != null) scroller.duration = duration;
    }

    /**
     * 改变切换特效
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        DurationScroller old = scroller;
        initScroller(getContext());
        if (old != null && scroller != null) scroller.duration = old.duration;
    }

    /**
     * 设置是否可以滑动
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scanScroll is false, both touch methods return false, so swipes are neither
        // intercepted from children nor turned into page drags.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }

    public class DurationScroller extends Scroller {
        private int duration = 1200;

        public DurationScroller(Context context) {
            this(context, null);
        }

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is replaced by the field, so the timing ViewPager computes
            // from distance is dropped for scrolls started through either overload.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
