/*
 * Item record that can travel in a Parcel between Android components or by Java serialization,
 * holding text fields, int app and m codes, and three float prices.
 */
package com.torvovex.helper.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BuyArticleItemModel implements Parcelable, Serializable {
    public String url;
    public String pic;
    public String title;
    public String price;
    public String priceOld;
    public String id;
    public String h5;
    public String couponprice;
    public String commission;
    public int app;

    public int m;

    public float last_price;
    public float rebate_price;
    public float history_price;

    /**
     * Leaves every field at its default, for code that assigns fields directly.
     */
    public BuyArticleItemModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back exactly. m
        // sits between rebate_price and history_price in both methods, so any new field must go at
        // the same position in each.
        dest.writeString(this.url);
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.price);
        dest.writeString(this.priceOld);
        dest.writeString(this.id);
        dest.writeString(this.h5);
        dest.writeString(this.couponprice);
        dest.writeString(this.commission);
        dest.writeInt(this.app);
        dest.writeFloat(this.last_price);
        dest.writeFloat(this.rebate_price);
        dest.writeInt(this.m);
        dest.writeFloat(this.history_price);
    }

    /**
     * Used by CREATOR; Parcel values are read by position, so one field out of order would shift
     * every later value.
     */
    protected BuyArticleItemModel(Parcel in) {
        this.url = in.readString();
        this.pic = in.readString();
        this.title = in.readString();
        this.price = in.readString();
        this.priceOld = in.readString();
        this.id = in.readString();
        this.h5 = in.readString();
        this.couponprice = in.readString();
        this.commission = in.readString();
        this.app = in.readInt();
        this.last_price = in.readFloat();
        this.rebate_price = in.readFloat();
        this.m = in.readInt();
        this.history_price = in.readFloat();
    }

    /**
     * Static CREATOR that Parcel requires to rebuild single instances and arrays.
     */
    public static final Creator<BuyArticleItemModel> CREATOR = new Creator<BuyArticleItemModel>() {
        @Override
        public BuyArticleItemModel createFromParcel(Parcel source) {
            return new BuyArticleItemModel(source);
        }

        @Override
        public BuyArticleItemModel[] newArray(int size) {
            return new BuyArticleItemModel[size];
        }
    };
}
