package com.torvovex.helper.db;

/**
 * A red packet the user has opened, keyed by type, page, num and type name.
 */
public class RedPacketInfo {
    public int type;
    public int page;
    public int num;
    public int typeName;

    public RedPacketInfo(int type, int page, int num, int typeName) {
        this.type = type;
        this.page = page;
        this.num = num;
        this.typeName = typeName;
    }
}
