package com.torvovex.helper.network.data;

/**
 * A coupon list label: its title, the label value it filters by, and whether it is selected.
 */
public class CouponnLabelModel {
    public String title;
    public String data;
    public boolean ischeck;
}
