package com.torvovex.helper.widget;

/**
 * Start and stop receive the bar itself, while changes receive a SeekBarState, which carries the
 * bar in its seekBar field.
 */
public interface IndicatorSeekListener {
    /**
     * on onSeekStart
     *
     * @param seekBar seekBar
     */
    void onSeekStart(final IndicatorSeekBar seekBar);

    /**
     * on onSeekChanged
     *
     * @param seekParams seekParams
     */
    void onSeekChanged(final SeekBarState seekParams);

    /**
     * on onSeekStop
     *
     * @param seekBar seekBar
     */
    void onSeekStop(final IndicatorSeekBar seekBar);
}
