// Stand-in for the JD trade SDK's global settings.
package com.kepler.jd.sdk.bean;

public class KeplerGlobalParameter {
    private static final KeplerGlobalParameter SINGLETON = new KeplerGlobalParameter();

    public static KeplerGlobalParameter getSingleton() {
        return SINGLETON;
    }

    public void setJDappBackTagID(String tagId) {
    }
}
