package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Low-price badge of a compared item: "全网新低", "电商新低" or anything else for none.
 */
@HttpResponse(parser = JsonRespParser.class)
public class BoutiqueTagRes extends CommonResponse {
    public int code;
    public String data;
}
