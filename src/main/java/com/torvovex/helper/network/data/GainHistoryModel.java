package com.torvovex.helper.network.data;

/**
 * Price history of one good: historical, last and rebate prices, and its mark m.
 */
public class GainHistoryModel {
    private float history_price;
    private float last_price;
    private float rebate_price;
    private int m;

    public float getHistory_price() {
        return history_price;
    }

    public float getLast_price() {
        return last_price;
    }

    public float getRebate_price() {
        return rebate_price;
    }

    public int getM() {
        return m;
    }
}
