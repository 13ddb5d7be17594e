/*
 * Plain holder for one list entry with an app id, time strings, item and order strings, a float
 * amount and a type string.
 */
package com.torvovex.helper.network.data;

public class RebateListItemModel {
    public int appid;
    public String ctime;
    public String freeString;
    public String item;
    public float money;
    public String mtime;
    public String orderid;
    public String type;

}
