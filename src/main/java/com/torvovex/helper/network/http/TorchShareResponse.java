package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of a torch activity share report.
 */
@HttpResponse(parser = JsonRespParser.class)
public class TorchShareResponse extends CommonCodeResponse {
}
