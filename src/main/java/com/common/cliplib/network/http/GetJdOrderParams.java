package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

/**
 * One page of the signed-in user's JD order list, answered as JSONP wrapped in the callback name.
 */
public class GetJdOrderParams extends RequestParams {
    public int start_page;
    public int last_page;
    public int page_size = 10;
    public int order_type = 3;
    private String callback = "dealListCb";

    public GetJdOrderParams() {
        super("https://wqdeal.jd.com/bases/orderlist/list");
    }

    public String getCallBack() {
        return callback;
    }
}
