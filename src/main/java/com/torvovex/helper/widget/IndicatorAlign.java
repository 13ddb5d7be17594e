package com.torvovex.helper.widget;

/**
 * Plain int constants, not an enum, so any int is accepted where an alignment is expected.
 */
@SuppressWarnings("WeakerAccess")
public interface IndicatorAlign {
    /**
     * the alignment of moving Indicator
     */
    int ALIGN_LEFT = 0;

    int ALIGN_RIGHT = 1;

    int ALIGN_TOP = 2;

    int ALIGN_BOTTOM = 3;
}
