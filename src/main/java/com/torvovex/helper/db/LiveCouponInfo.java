package com.torvovex.helper.db;

/**
 * A stored chat message: its row id, time, type and the message as JSON.
 */
public class LiveCouponInfo {
    public long id;
    public long createTime;
    public int msgtype;
    public String data;
}
