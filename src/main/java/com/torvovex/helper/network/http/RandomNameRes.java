/*
 * Reply for random names, decoded by ClipJsonRespParser into a list of username and money pairs.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 随机姓名
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class RandomNameRes extends CommonCodeResponse {

    public List<RandomNameModel> data;

    /**
     * money is a String, so any arithmetic on it needs parsing first.
     */
    public class RandomNameModel implements Serializable{
        public String username;
        public String money;
    }
}
