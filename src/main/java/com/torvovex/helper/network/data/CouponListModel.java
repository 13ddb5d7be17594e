/*
 * Holds the settings for one coupon list. type is fixed at construction, while act, cat and dstate
 * can be changed later, and label is a public field.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;

/**
 * What a coupon list loads: the load type, its act (category key), label, search category and dstate.
 */
public class CouponListModel implements Serializable {
    private int type;
    private String act;
    public String label;
    private int cat;
    private int dstate = 1;

    public CouponListModel(int type) {
        // The shorter constructors fill act and label with empty strings, so neither starts null.
        // cat starts at 0 and dstate at 1.
        this(type, "", "");
    }

    public CouponListModel(int type, String act) {
        this(type, act, "");
    }

    public CouponListModel(int type, String act, String label) {
        this.type = type;
        this.act = act;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getDstate() {
        return dstate;
    }

    public void setDstate(int dstate) {
        this.dstate = dstate;
    }
}
