package com.torvovex.helper.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the banner cards beside the centre one, so that they peek in smaller at the sides.
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
