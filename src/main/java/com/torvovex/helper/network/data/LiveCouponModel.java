/*
 * Declared Serializable, as is the nested LiveCouponData. The message's type, direction, time,
 * text and coupon data are private behind accessors, while display flags and attached payloads are
 * public fields that callers set directly. Nothing in the class ties msgtype or contentType to
 * which payload is filled, so coupons, strategy, command and data may each be null on any message.
 */
package com.torvovex.helper.network.data;

import android.support.v4.util.Pair;

import com.torvovex.helper.network.http.AiFindCommandResponse;

import java.io.Serializable;
import java.util.List;

/**
 * One chat message of the live coupon screen: text, a coupon, a coupon list, a strategy or a command.
 */
public class LiveCouponModel implements Serializable {
    private int msgtype;
    /**
     * direct can be set here but has no getter in this class.
     */
    private int direct;
    private long createTime;
    private String content;
    private LiveCouponData data;

    /**
     * The public fields below are plain state set by callers. They start as false, 0 or null until
     * assigned.
     */
    public boolean isHideMore;
    public boolean isNewMsg;
    public int contentType;
    public Pair<Integer, String> keywordPair;
    public List<CouponModel> coupons;
    public StrategyModel strategy;
    public AiFindCommandResponse.CommandModel command;

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null until setData is called, because nothing in the class creates the data on its own.
     */
    public LiveCouponData getData() {
        return data;
    }

    public void setData(LiveCouponData data) {
        this.data = data;
    }

    /**
     * The coupon a coupon message shows.
     */
    public static class LiveCouponData implements Serializable {
        /**
         * Title, picture, long url, code and the two prices go through getters and setters. The
         * price-history figures are public and have getters only, so they are assigned directly.
         */
        private String title;
        private String pic;
        private String longurl;
        private String code;
        private float oldprice;
        private float price;
        public String itemid;
        public String commission;
        public float last_price;
        public float history_price;
        public float rebate_price;
        public int m;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getLongurl() {
            return longurl;
        }

        public void setLongurl(String longurl) {
            this.longurl = longurl;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public float getOldprice() {
            return oldprice;
        }

        public void setOldprice(float oldprice) {
            this.oldprice = oldprice;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getLast_price() {
            return last_price;
        }

        public float getHistory_price() {
            return history_price;
        }

        public float getRebate_price() {
            return rebate_price;
        }

        public int getM() {
            return m;
        }
    }
}
