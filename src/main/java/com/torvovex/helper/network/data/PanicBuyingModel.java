package com.torvovex.helper.network.data;

/**
 * A flash sale item with its start time in milliseconds; select marks it as chosen in the list.
 */
public class PanicBuyingModel {
    private String id;
    private String title;
    private String image;
    private String content;
    private long starttime;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public long getStarttime() {
        return starttime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
