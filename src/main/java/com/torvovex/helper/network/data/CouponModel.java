/*
 * Coupon and product record that can travel in a Parcel or by Java serialization. Core fields are
 * private behind getters and setters, while price extras, ids, red packet flags and paging
 * counters are public. writeToParcel and the Parcel constructor share one field order, which
 * differs from declaration order and begins with nid, itemid, h5, autoId and id.
 */
package com.torvovex.helper.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CouponModel implements Parcelable, Serializable{
    private String dstate;
    private String code;
    private String pic;
    private String url;
    private String title;
    private float oldprice;
    private float price;
    private float couponcount;
    private long id;
    private String longurl;
    private String iosurl;
    private String buyurl;
    private String couponend;
    private String commission;
    private String couponName;
    public String ctype;
    public String h5;
    public float last_price;
    public float history_price;
    public float rebate_price;

    public int label;
    /**
     * A new instance starts with m at -1 rather than 0; a parceled copy carries whatever value was
     * written.
     */
    public int m = -1;
    public float low_price;


    /**
     * Has no accessor in this class; only the Parcel methods copy it.
     */
    private int autoId;
    public String nid;
    public String itemid;


    /**
     * Written to the Parcel as one byte, 1 for true and 0 for false.
     */
    public boolean shareRedPakage = false;

    public boolean schemeRedPakage = false;

    /**
     * Both counters are carried through the Parcel along with the flags above.
     */
    public int pageNum = 1;
    public int redNum = 0;

    public int plat;

    /**
     * Leaves fields at their declared or default values, for code that fills them through setters.
     */
    public CouponModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel stores values by
     * position, not by name, so a single mismatch corrupts every later field.
     */
    protected CouponModel(Parcel in) {
        this.nid = in.readString();
        this.itemid = in.readString();
        this.h5 = in.readString();
        this.autoId = in.readInt();
        this.id = in.readLong();
        this.dstate = in.readString();
        this.code = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.oldprice = in.readFloat();
        this.price = in.readFloat();
        this.couponcount = in.readFloat();
        this.couponName = in.readString();
        this.longurl = in.readString();
        this.iosurl = in.readString();
        this.buyurl = in.readString();
        this.couponend = in.readString();
        this.commission = in.readString();
        this.last_price = in.readFloat();
        this.ctype = in.readString();
        this.rebate_price = in.readFloat();
        this.m = in.readInt();
        this.history_price = in.readFloat();
        this.low_price = in.readFloat();
        // Any non-zero byte reads back as true.
        this.shareRedPakage = in.readByte() != 0;
        this.schemeRedPakage = in.readByte() != 0;
        this.pageNum = in.readInt();
        this.redNum = in.readInt();
        this.plat = in.readInt();
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getDstate() {
        return dstate;
    }

    public void setDstate(String dstate) {
        this.dstate = dstate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public float getCouponcount() {
        return couponcount;
    }

    public void setCouponcount(float couponcount) {
        this.couponcount = couponcount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLongurl() {
        return longurl;
    }

    public void setLongurl(String longurl) {
        this.longurl = longurl;
    }

    public String getIosurl() {
        return iosurl;
    }

    public void setIosurl(String iosurl) {
        this.iosurl = iosurl;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    public String getCouponend() {
        return couponend;
    }

    public void setCouponend(String couponend) {
        this.couponend = couponend;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    /**
     * Returns 0 because no field is a file descriptor or other special Parcel object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor: the ids and h5 come first,
        // then autoId and id, and plat last after the flags and counters.
        dest.writeString(this.nid);
        dest.writeString(this.itemid);
        dest.writeString(this.h5);
        dest.writeInt(this.autoId);
        dest.writeLong(this.id);
        dest.writeString(this.dstate);
        dest.writeString(this.code);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeFloat(this.oldprice);
        dest.writeFloat(this.price);
        dest.writeFloat(this.couponcount);
        dest.writeString(this.couponName);
        dest.writeString(this.longurl);
        dest.writeString(this.iosurl);
        dest.writeString(this.buyurl);
        dest.writeString(this.couponend);
        dest.writeString(this.commission);
        dest.writeFloat(this.last_price);
        dest.writeString(this.ctype);
        dest.writeFloat(this.rebate_price);
        dest.writeInt(this.m);
        dest.writeFloat(this.history_price);
        dest.writeFloat(this.low_price);
        // Booleans become single bytes, since the constructor reads them with readByte.
        dest.writeByte(this.shareRedPakage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.schemeRedPakage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pageNum);
        dest.writeInt(this.redNum);
        dest.writeInt(this.plat);
    }

    /**
     * Static CREATOR that Parcel requires to rebuild instances and arrays.
     */
    public static final Creator<CouponModel> CREATOR = new Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel source) {
            return new CouponModel(source);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };
}
