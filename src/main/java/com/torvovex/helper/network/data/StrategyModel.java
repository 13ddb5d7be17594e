package com.torvovex.helper.network.data;

import java.io.Serializable;

/**
 * A shopping strategy card: picture, title, description and the page it opens.
 */
public class StrategyModel implements Serializable {
    private String pic;
    private String title;
    public String description;
    public String url;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }
}
