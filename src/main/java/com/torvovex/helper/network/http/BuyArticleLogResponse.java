package com.torvovex.helper.network.http;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted list of hot search keywords.
 */
@HttpResponse(parser = JsonRespParser.class)
public class BuyArticleLogResponse extends EncryptCommonResponse {
    public List<String> data;
}
