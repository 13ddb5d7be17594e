package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of an account registration or profile edit.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CommonRes extends EncryptCommonResponse {
}
