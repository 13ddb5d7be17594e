/*
 * Glide transformation that copies the source bitmap onto a same-sized bitmap, taken from the pool
 * when one is free, and strokes a rectangle in BORDER_COLOR along its edges. The stroke width is
 * fixed at construction and is also part of the cache id.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws a thin light-grey border around a Glide image.
 */
public class BorderTransformation extends BitmapTransformation {
    private static final int BORDER_COLOR = 0xFFEEEEEE;
    private final float width;

    public BorderTransformation(Context context) {
        super(context);
        // Half a dp rounded to pixels, never below 1: at density 1.5 this is 0.75 + 0.5 = 1.25,
        // giving 1; at density 3 it gives 2.
        width = Math.max(1, DensityUtils.dip2px(context, 0.5f));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result always keeps the source's size.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(BORDER_COLOR);
        // A stroke is centred on its path, so insetting by half the width keeps the whole line
        // inside the bitmap; with width 2 the rectangle runs from 1 to size minus 1.
        float half = width / 2;
        canvas.drawRect(half, half, source.getWidth() - half, source.getHeight() - half, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys its cache by this id, so borders of different widths get separate cache
        // entries.
        return "BorderTransformation" + width;
    }
}
