/*
 * Reply for the main info stream, decoded by ClipJsonRespParser. Here data returns the choice mode
 * alongside the MainInfoStreamModel list.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ClipJsonRespParser.class)
public class MainInfoStreamRes extends CommonCodeResponse {


    /**
     * Static nested, so Gson can build it without an enclosing reply.
     */
    public static class MainInfoStream{
        public int if_choice;
        public List<MainInfoStreamModel> list;
    }


    public MainInfoStream data;
}
