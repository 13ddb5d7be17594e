/*
 * Reply of the greeting-goods request; Gson fills data, whose brand list holds the goods, next to
 * the inherited code and msg.
 */
package com.common.cliplib.network.http;

import com.common.cliplib.network.data.PlatHelloGoodsModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Greeting goods of a platform.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class PlatHelloGoodsRes extends CommonCodeResponse {
    public PlatHelloGoodsModel data;
}
