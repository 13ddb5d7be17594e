/*
 * Draws a triangle filled in a fixed red. Its base spans the view's full top edge and its tip sits
 * at the bottom centre, so the arrow scales with whatever size the layout gives the view.
 */
package com.torvovex.helper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small downward triangle, the pointer under a seek bar's indicator.
 */
public class ArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#ff5548"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is a field reused on every draw, so it must be cleared first; without the reset
        // each frame would append another triangle to the old ones.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() / 2f, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
