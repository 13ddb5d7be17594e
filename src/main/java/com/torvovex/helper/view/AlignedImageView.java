/*
 * An ImageView that, when its scale type is MATRIX, rebuilds its image matrix on each frame change
 * so the drawable fills one dimension and is pinned to a chosen edge. The edge comes from XML
 * attribute index 0, defaulting to TOP, or from setAlignType.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvovex.helper.R;

/**
 * Aligns the drawable inside the view when the scale type is MATRIX.
 */
public class AlignedImageView extends ImageView {
	/**
	 * nativeInt equals the ordinal, and readAttributes indexes values() with the attribute value,
	 * so the declaration order must match the XML values.
	 */
	public enum AlignType {
		LEFT(0), TOP(1), RIGHT(2), BOTTOM(3);
		AlignType(int ni) {
			nativeInt = ni;
		}

		final int nativeInt;
	}

	/**
	 * Null when built from code without attributes; applyAlignMatrix then takes the else branch
	 * and aligns to the top.
	 */
	private AlignType alignType;

	public AlignedImageView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public AlignedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public AlignedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.AlignedImageView, 0, 0);
			try {
				// A value outside 0 to 3 would throw ArrayIndexOutOfBoundsException here.
				alignType = AlignType.values()[a.getInt(0, AlignType.TOP.nativeInt)];
			} finally {
				a.recycle();
			}
		}
	}

	// In case you want to dynamically load the value or change it during
	// runtime call this
	public void setAlignType(AlignType newAlignType) {
		alignType = newAlignType;
		requestLayout();
		invalidate();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// super.setFrame runs first so getWidth and getHeight reflect the new bounds.
		boolean changed = super.setFrame(l, t, r, b);
		// here you know the view width,height
		try {
			// Any exception, such as a null drawable in applyAlignMatrix, is swallowed and leaves
			// the matrix as it was.
			if (getScaleType() == ScaleType.MATRIX) {
				applyAlignMatrix();
			}
		} catch (Throwable e) {
			// ignore
		}
		return changed;
	}

	private void applyAlignMatrix() {
		Matrix matrix = getImageMatrix();
		// Cleared first so transforms from earlier frames do not compound.
		matrix.reset();
		float vHeight = getHeight();
		float vWidth = getWidth();
		float drawHeight = this.getDrawable().getIntrinsicHeight();
		float drawWidth = this.getDrawable().getIntrinsicWidth();
		// Example: a 300x200 view with a 100x100 drawable gives scaleX 3 and scaleY 2; TOP scales
		// by 3 about (0,0) to 300x300 with the top 200 visible, and LEFT scales by 2 to a 200x200
		// image at the left.
		float scaleX = vWidth / drawWidth;
		float scaleY = vHeight / drawHeight;
		if (alignType == AlignType.LEFT) {
			matrix.postScale(scaleY, scaleY, 0, 0);
		} else if (alignType == AlignType.RIGHT) {
			// In the same example, RIGHT moves x 0..100 to 200..300, then scaling by 2 about
			// (300,0) maps it to 100..300, keeping the right edge fixed.
			matrix.postTranslate(vWidth - drawWidth, 0);
			matrix.postScale(scaleY, scaleY, vWidth, 0);
		} else if (alignType == AlignType.BOTTOM) {
			// In the same example, BOTTOM moves y to 100..200, then scaling by 3 about (0,200)
			// maps it to -100..200, keeping the bottom edge fixed.
			matrix.postTranslate(0, vHeight - drawHeight);
			matrix.postScale(scaleX, scaleX, 0, vHeight);
		} else {
			// TOP
			matrix.postScale(scaleX, scaleX, 0, 0);
		}
		setImageMatrix(matrix);
	}

}
