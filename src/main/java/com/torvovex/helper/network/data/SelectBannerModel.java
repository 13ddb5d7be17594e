package com.torvovex.helper.network.data;

/**
 * A banner of the category screen: its title and image.
 */
public class SelectBannerModel {
    public String title;
    public String img;
    public String label;
}
