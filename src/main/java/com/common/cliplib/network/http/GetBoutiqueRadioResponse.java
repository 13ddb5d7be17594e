package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Price-comparison radio for a good title; callers read code directly, so it declares its own.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class GetBoutiqueRadioResponse {
    public int code;
    public String msg;
    public BoutiqueRadioModel data;
}
