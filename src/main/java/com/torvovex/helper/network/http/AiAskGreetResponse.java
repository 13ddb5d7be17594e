package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * The chat robot's welcome line; "UU" in it stands for the robot's name.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AiAskGreetResponse extends CommonResponse {
    public int code;
    public String data;
}
