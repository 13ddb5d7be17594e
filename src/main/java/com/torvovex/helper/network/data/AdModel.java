package com.torvovex.helper.network.data;

/**
 * An ad: its id, image, target url, the app package it opens and whether that is Taobao.
 */
public class AdModel {
    private String id;
    private String image;
    private String url;
    public String pkg;
    public int istaobao;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
