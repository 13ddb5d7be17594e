/*
 * Reply to a command lookup. JsonRespParser reads it as plain JSON because this class is not on
 * its decrypt list.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonRespParser.class)
public class AiFindCommandResponse extends CommonResponse{


    public int code;

    public boolean statue;

    public CommandModel data;


    public static class CommandModel {
        public String title;
        /**
         * Stays 1 when the reply has no type key, because Gson builds CommandModel through its
         * no-argument constructor.
         */
        public int type = 1;
        public String img;
        public String url;
    }

}
