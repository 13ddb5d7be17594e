package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.AppUserModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Wallet data of a user from the user centre.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AppGetUserResponse extends CommonCodeResponse {
    public AppUserModel data;
}
