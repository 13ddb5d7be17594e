package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * The current share picture; its title names the cached file.
 */
@HttpResponse(parser = JsonRespParser.class)
public class ShareImgResponse extends CommonCodeResponse {
    public ShareImgModel data;

    public static class ShareImgModel {
        public String title;
        public String img;
    }
}
