package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted collect state of an article; articleStatus is "true" when collected.
 */
@HttpResponse(parser = JsonRespParser.class)
public class ArticleStatusResponse extends EncryptCommonResponse {
    public String articleStatus;
}
