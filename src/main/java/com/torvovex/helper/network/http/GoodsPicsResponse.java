/*
 * Response parsed with JsonRespParser from this package rather than ClipJsonRespParser; the image
 * links arrive as a list in item.string.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonCodeResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonRespParser.class)
public class GoodsPicsResponse extends CommonCodeResponse {
	
	public GoodsPicsItem item;
	
	public static class GoodsPicsItem {
		/**
		 * 图片链接
		 */
		public List<String> string;
	}
}
