package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Soft-text ad that a share can carry instead of the default content.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AdSoftTextResponse extends CommonCodeResponse {
    public AdSoftText data;

    public static class AdSoftText {
        public String link;
        public String title;
        public String description;
        public String img;
    }
}
