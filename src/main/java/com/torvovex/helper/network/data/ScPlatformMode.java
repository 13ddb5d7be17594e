package com.torvovex.helper.network.data;

/**
 * A shopping platform: its name, icon url and app package.
 */
public class ScPlatformMode {
    public String name;
    public String image;
    public String pkg;
}
