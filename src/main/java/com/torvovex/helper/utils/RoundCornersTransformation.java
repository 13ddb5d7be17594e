/*
 * Glide transformation that redraws a bitmap with some or all of its corners rounded. transform
 * paints shapes filled with a BitmapShader of the source onto a pooled or new ARGB_8888 bitmap of
 * the same size, and drawCorners picks those shapes by CornerType. For each rounded corner, two
 * rectangles leave a radius-sized square free at that corner, and a quarter-circle arc fills it.
 * getId builds the cache key from radius, diameter and corner type.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundCornersTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int    radius;
    /**
     * Kept as 2 * radius, because each arc is drawn inside a diameter-sized square.
     */
    private int    diameter;
    private CornerType cornerType = CornerType.ALL;

    public RoundCornersTransformation(Context context, int radius,CornerType cornerType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.cornerType = cornerType;
        this.radius = radius;
        this.diameter = this.radius * 2;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();

        // The pool can return null when it has no matching bitmap, and then a new one is
        // allocated.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Since the result is the same size as the source, the CLAMP shader maps source pixels one
        // to one, and each shape drawn shows the source pixels under it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawCorners(canvas, paint, width, height);

        // Wraps the new bitmap in a resource tied to the pool. The input resource is not released
        // here.
        return BitmapResource.obtain(result, bitmapPool);
    }

    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {
        // Arc angles run clockwise from the 3 o'clock direction. A start of 180 covers the
        // top-left quadrant, 270 the top-right, 0 the bottom-right and 90 the bottom-left.
        switch (cornerType) {
            case LEFT_TOP:
                drawLeftTop(canvas, paint, width, height);
                break;
            case LEFT_BOTTOM:
                drawLeftBottom(canvas, paint, width, height);
                break;
            case RIGHT_TOP:
                drawRightTop(canvas, paint, width, height);
                break;
            case RIGHT_BOTTOM:
                drawRightBottom(canvas, paint, width, height);
                break;
            case LEFT:
                drawLeftSide(canvas, paint, width, height);
                break;
            case RIGHT:
                drawRightSide(canvas, paint, width, height);
                break;
            case BOTTOM:
                drawBottomSide(canvas, paint, width, height);
                break;
            case TOP:
                drawTopSide(canvas, paint, width, height);
                break;
            case ALL:
            default:
                canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
                break;
        }
    }

    /**
     * With width 100, height 80 and radius 10: the first rect covers x 10..100, the second covers
     * x 0..10 for y 10..80, and the arc fills the quarter circle in the 0..20 square. Only the
     * top-left 10 by 10 area outside the circle is left undrawn.
     */
    private void drawLeftTop(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(radius, 0, width, height), paint);
        canvas.drawRect(new RectF(0, radius, radius, height), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
    }

    private void drawLeftBottom(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
        canvas.drawRect(new RectF(radius, height - radius, width, height), paint);
        canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
    }

    private void drawRightTop(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width - radius, height), paint);
        canvas.drawRect(new RectF(width - radius, radius, width, height), paint);
        canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
    }

    private void drawRightBottom(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
        canvas.drawRect(new RectF(0, height - radius, width - radius, height), paint);
        canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
    }

    /**
     * The strip along the rounded side is shortened by radius at both ends, so the two arcs cover
     * those ends without overlapping it.
     */
    private void drawLeftSide(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(radius, 0, width, height), paint);
        canvas.drawRect(new RectF(0, radius, radius, height - radius), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
        canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
    }

    private void drawRightSide(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width - radius, height), paint);
        canvas.drawRect(new RectF(width - radius, radius, width, height - radius), paint);
        canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
        canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
    }

    private void drawTopSide(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, radius, width, height), paint);
        canvas.drawRect(new RectF(radius, 0, width - radius, radius), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
        canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
    }

    private void drawBottomSide(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
        canvas.drawRect(new RectF(radius, height - radius, width - radius, height), paint);
        canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
        canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
    }

    /**
     * Glide uses this string as the cache key, so it must change whenever any value that affects
     * the output changes.
     */
    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", diameter=" + diameter + ", cornerType=" + cornerType.name() + ")";
    }

    /**
     * ALL uses a single drawRoundRect. The four single-corner values round one corner, and LEFT,
     * RIGHT, TOP and BOTTOM round the two corners of that side.
     */
    public enum CornerType {
        ALL,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }
}
