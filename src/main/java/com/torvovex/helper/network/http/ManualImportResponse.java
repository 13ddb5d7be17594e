package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of a hand-imported order: 200 imported, 241 not importable.
 */
@HttpResponse(parser = JsonRespParser.class)
public class ManualImportResponse extends CommonCodeResponse {
}
