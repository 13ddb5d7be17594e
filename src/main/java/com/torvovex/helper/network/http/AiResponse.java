package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * The chat robot's reply: msg is the text, state tells whether the robot understood.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AiResponse extends CommonResponse {
}
