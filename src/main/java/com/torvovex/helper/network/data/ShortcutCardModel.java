/*
 * Serializable card state with a type and a loading state code, JSON payloads kept as strings, a
 * lastpkg string, a loadingBefore string and two flags.
 */
package com.torvovex.helper.network.data;

import java.io.Serializable;

public class ShortcutCardModel implements Serializable {
    public int type;
    public int loadingState;
    public String jsonObject;
    public String jsonHistoryPrice;
    public String lastpkg;

    public String loadingBefore;
    public boolean mIsInTaobaoOrTmall;
    public boolean mIsFirst;



}
