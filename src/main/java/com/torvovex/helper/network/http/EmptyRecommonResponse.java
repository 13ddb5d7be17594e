/*
 * Reply for the empty-page recommendation, decoded by ClipJsonRespParser. The result code comes
 * from CommonCodeResponse and the payload is a single EmptyRecommonModel.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * 缺省页推荐
 */

@HttpResponse(parser = ClipJsonRespParser.class)
public class EmptyRecommonResponse extends CommonCodeResponse {

    public EmptyRecommonModel data;


    /**
     * This is a non-static inner class, so creating one with new needs an enclosing
     * EmptyRecommonResponse. Every field is a String, so values such as id or time must be parsed
     * by whoever reads them.
     */
    public class EmptyRecommonModel {
        public String benefit_text;
        public String brand_name;
        public String url;
        public String logo;
        public String label;
        public String id;
        public String h5;
        public String pic;
        public String platform;
        public String title;
        public String time;
        public String img;
        public String type;
        public String plat;
    }
}
