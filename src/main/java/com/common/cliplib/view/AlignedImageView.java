/*
 * ImageView that, when its scale type is MATRIX, scales the drawable to fill the view's height
 * (LEFT, RIGHT) or width (TOP, BOTTOM) and pins it to that edge. The alignment comes from the
 * alignType XML attribute or from setAlignType. The matrix is rebuilt in setFrame each time the
 * view gets its bounds.
 */
package com.common.cliplib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.common.cliplib.R;

public class AlignedImageView extends ImageView {
    public enum AlignType {
        LEFT(0), TOP(1), RIGHT(2), BOTTOM(3);

        /**
         * This is the position in values(); readAttributes maps the XML integer back by index, so
         * 0 to 3 give LEFT, TOP, RIGHT and BOTTOM.
         */
        final int nativeInt;

        private AlignType(int ni) {
            nativeInt = ni;
        }
    }

    private AlignType alignType;

    public AlignedImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes alignType stays null, which applyAlignMatrix treats like TOP.
        if (attrs == null) return;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AlignedImageView, 0, 0);
        try {
            int aligntTypeInt = typedArray.getInt(R.styleable.AlignedImageView_alignType, AlignType.TOP.nativeInt);
            alignType = AlignType.values()[aligntTypeInt];
        } finally {
            typedArray.recycle();
        }
    }

    public void setAlignType(AlignType alignType) {
        this.alignType = alignType;
        // requestLayout leads to a layout pass, and its setFrame call rebuilds the matrix with the
        // new type.
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix is built after super.setFrame, so getWidth and getHeight already return the
        // new bounds. Any Throwable, such as when no drawable is set, is ignored.
        boolean result = super.setFrame(l, t, r, b);
        try {
            if (getScaleType() == ScaleType.MATRIX) applyAlignMatrix();
        } catch (Throwable e) {

        }
        return result;
    }

    private void applyAlignMatrix() {
        Matrix matrix = getImageMatrix();
        matrix.reset();

        float height = getHeight();
        float width = getWidth();

        float actualHeight = getDrawable().getIntrinsicHeight();
        float actualWidth = getDrawable().getIntrinsicWidth();
        float wScale = width / actualWidth;
        float hScale = height / actualHeight;

        if (alignType == AlignType.LEFT) {
            float scale = hScale;
            matrix.postScale(scale, scale, 0, 0);
        } else if (alignType == AlignType.RIGHT) {
            float scale = hScale;
            // Example: a 200×100 view, a 50×50 drawable and a scale of 2. The shift puts the image
            // at x 150–200, then scaling about (200, 0) stretches it to x 100–200 and y 0–100,
            // flush right.
            matrix.postTranslate((width - actualWidth), 0);
            matrix.postScale(scale, scale, width, 0);
        } else if (alignType == AlignType.BOTTOM) {
            float scale = wScale;
            // The same idea vertically: the bottom edge moves to the view's bottom, and scaling
            // about (0, height) keeps it there.
            matrix.postTranslate(0, height - actualHeight);
            matrix.postScale(scale, scale, 0, height);
        } else {
            // TOP and a null type both scale by width from the top-left corner.
            float scale = wScale;
            matrix.postScale(scale, scale, 0, 0);
        }

        setImageMatrix(matrix);
    }
}
