/*
 * Serializable, like the radio model that lists it, so the whole radio can be written as one
 * serialized object.
 */
package com.common.cliplib.network.http;

import java.io.Serializable;

/**
 * The radio's good as sold on one platform.
 */
public class BoutiqueRadioItemModel implements Serializable {
    public String id;
    public String title;
    public String image_list;
    public String price;
    public String last_price;
    public String history_label;
    public String plat;
    public String platform;
    public String link;
    public String href;
}
