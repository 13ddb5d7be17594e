/*
 * Draws a grey track, a red filled part up to the thumb, a red thumb circle and the rounded
 * percentage above the thumb. All sizes come from dp values multiplied by the screen density.
 * setProgress clamps the value and invalidates, and onDraw then works the thumb position out again
 * from the stored progress.
 */
package com.torvovex.helper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar from 0 to 100 with a thumb and, above it, an indicator with the progress in percent.
 */
public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float progress;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * density);
    }

    public void setProgress(float progress) {
        // Out-of-range input is pinned to the ends: 130 becomes 100 and -5 becomes 0, so onDraw
        // never places the thumb past the track.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height asks for 40dp but yields to an exact or smaller
        // limit from the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 6 * density;
        // Both ends are inset by the thumb radius, so at 0 and 100 the whole circle stays inside
        // the padded width.
        float left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r;
        float y = getHeight() - r - getPaddingBottom();
        // Linear position along the track: with left 18, right 318 and progress 25 the thumb sits
        // at 18 + 300 * 0.25 = 93.
        float x = left + (right - left) * progress / 100f;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.parseColor("#ff5548"));
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, r, paint);
        // Centred on the thumb because of the CENTER text align, two radii above the track, and
        // drawn with the red colour still set on the paint.
        canvas.drawText(Math.round(progress) + "%", x, y - 2 * r, paint);
    }
}
