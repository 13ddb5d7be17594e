package com.torvovex.helper.widget;

/**
 * Only code in this package can create one, but every field is public and mutable. Until assigned,
 * progress, position and maxValue read 0, pressed reads false and text reads null.
 */
public class SeekBarState {
    /**
     * the progress of seekBar
     */
    public int progress;

    /**
     * the progress text of seekBar
     */
    public String text;

    public boolean pressed;

    /**
     * get IndicatorSeekBar object
     */
    public IndicatorSeekBar seekBar;

    public float position;

    public int maxValue;

    SeekBarState(IndicatorSeekBar seekBar){
        this.seekBar = seekBar;
    }
}
