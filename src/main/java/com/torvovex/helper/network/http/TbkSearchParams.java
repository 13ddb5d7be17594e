/*
 * Search request parameters: a keyword plus int page and limit values, both 0 unless the caller
 * sets them.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

public class TbkSearchParams extends CommonRebateParams {

    public String keyword;
    public int page;
    public int limit;

    public TbkSearchParams(String callbackFlag) {
        super(callbackFlag);
    }
}
