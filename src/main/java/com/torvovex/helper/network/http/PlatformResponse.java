package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply type kept on JsonRespParser's decrypt list.
 */
@HttpResponse(parser = JsonRespParser.class)
public class PlatformResponse extends EncryptCommonResponse {
}
