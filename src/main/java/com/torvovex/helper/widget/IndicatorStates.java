/*
 * Integer constants naming indicator states, from idle through dragging, settling, fling and hold.
 */
package com.torvovex.helper.widget;

@SuppressWarnings("WeakerAccess")
public interface IndicatorStates {

    int STATE_IDLE = 0;
    int STATE_DRAGGING = 1;
    int STATE_SETTLING = 2;
    int STATE_FLING = 3;
    int STATE_HOLD = 4;

}
