/*
 * Draws score values as a stepped line: from each point the line runs flat at that value to the
 * next point's x, then straight up or down to the next value. Points are spread evenly across the
 * width inside a 20dp margin and scaled between minScore and maxScore inside 20dp top and bottom
 * margins. A touch stores the point nearest on x in touched and redraws, so onDraw adds a dot and
 * a label for that point until the finger lifts.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A stepped price history chart between a min and max score, with date labels under it; touching
 * it shows the date and price of the nearest point.
 */
public class HisChartView extends View {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float minScore;
    private float maxScore;
    private float[] score = new float[0];
    private String[] xText = new String[0];
    private String[] xShowText = new String[0];
    private int touched = -1;

    public HisChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        line.setColor(Color.parseColor("#ff5548"));
        line.setStrokeWidth(2 * density);
        line.setStyle(Paint.Style.STROKE);
        text.setColor(Color.parseColor("#999999"));
        text.setTextSize(10 * density);
    }

    public void setMinScore(float minScore) {
        this.minScore = minScore;
        invalidate();
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
        invalidate();
    }

    public void setScore(float[] score) {
        this.score = score;
        invalidate();
    }

    /** Labels drawn under the points; an empty one leaves its point unlabelled. */
    public void setXText(String[] xText) {
        this.xText = xText;
        invalidate();
    }

    /** Labels of every point, shown for the touched point. */
    public void setXShowText(String[] xShowText) {
        this.xShowText = xShowText;
    }

    private float xAt(int i) {
        float left = 20 * density, right = getWidth() - 20 * density;
        // Example: 400px wide at density 1 gives left 20 and right 380, so the middle one of five
        // points sits at 20 + 360 * 2 / 4 = 200; a single point sits at the left margin.
        return score.length < 2 ? left : left + (right - left) * i / (score.length - 1);
    }

    private float yAt(float value) {
        float top = 20 * density, bottom = getHeight() - 20 * density;
        float range = maxScore - minScore;
        // Example: 200px high at density 1 gives top 20 and bottom 180; with min 10 and max 20, a
        // value of 15 lands at 180 - 160 * 5 / 10 = 100. Equal min and max put every point on the
        // bottom line instead of dividing by zero.
        return range == 0 ? bottom : bottom - (bottom - top) * (value - minScore) / range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (score.length == 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(xAt(0), yAt(score[0]));
        for (int i = 1; i < score.length; i++) {
            // The flat segment keeps the previous value, and only the next lineTo changes height,
            // which gives the steps.
            path.lineTo(xAt(i), yAt(score[i - 1]));
            path.lineTo(xAt(i), yAt(score[i]));
        }
        canvas.drawPath(path, line);
        float base = getHeight() - 4 * density;
        text.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xText.length && i < score.length; i++) {
            if (xText[i] != null && !xText[i].isEmpty()) {
                canvas.drawText(xText[i], xAt(i), base, text);
            }
        }
        if (touched >= 0 && touched < score.length) {
            // When xShowText has no entry for the point, only the price is shown, at two decimals,
            // for example 12.5 as ¥12.50.
            String label = (touched < xShowText.length ? xShowText[touched] + " " : "")
                    + String.format(Locale.CHINA, "¥%.2f", score[touched]);
            canvas.drawCircle(xAt(touched), yAt(score[touched]), 3 * density, line);
            canvas.drawText(label, xAt(touched), 12 * density, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (score.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else {
            int nearest = 0;
            for (int i = 1; i < score.length; i++) {
                // Only the x distance counts; on a tie the lower index wins because the comparison
                // is strict.
                if (Math.abs(xAt(i) - event.getX()) < Math.abs(xAt(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            touched = nearest;
        }
        invalidate();
        // Returning true keeps move events coming, so the highlight follows the finger.
        return true;
    }
}
