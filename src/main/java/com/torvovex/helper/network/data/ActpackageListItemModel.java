/*
 * Plain holder for one list entry with a cash amount, a time string and integer codes.
 */
package com.torvovex.helper.network.data;

public class ActpackageListItemModel {
    public float cash;
    public String ctime;
    public int source;
    public int type;
    public int type_name;
}
