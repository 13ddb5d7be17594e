package com.torvovex.helper.network.data;

/**
 * One withdrawal record: its time and amount.
 */
public class WithdrawalsListItemModel {
    public String ctime;
    public float money;
}
