package com.torvovex.helper.network.data;

import java.util.List;

/**
 * A good's price record: lowest and current price and the price history.
 */
public class GoodPriceModel {
    public String title;
    public String pic;
    public String url;
    public float lowerPrice;
    public float currentPrice;
    public List<HisPrice> history;

    public float getLowerPrice() {
        return lowerPrice;
    }

    public float getCurrentPrice() {
        return currentPrice;
    }

    /**
     * One history point: a time and the whole-yuan price at that time.
     */
    public static class HisPrice {
        private long time;
        private int money;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = (int) money;
        }
    }
}
