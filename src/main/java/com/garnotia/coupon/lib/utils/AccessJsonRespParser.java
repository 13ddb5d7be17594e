/*
 * Turns a response page holding a _sfpageinit call into a JdSoResponse via Gson. It does no
 * response checking, and any other result class gets null.
 */
package com.garnotia.coupon.lib.utils;

import com.garnotia.coupon.lib.network.http.JdSoResponse;
import com.common.cliplib.util.ClipLogUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class AccessJsonRespParser implements ResponseParser {

	@Override
	public void checkResponse(UriRequest request) throws Throwable {

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object parse(Type resultType, Class<?> resultClass, String result)
			throws Throwable {
		ClipLogUtil.log("aaaaaaresultClass:" + resultClass
				+ "---parse result before: " + result);
		String responseObj = null;
		if (resultClass == JdSoResponse.class) {
			// The greedy capture runs from after the opening "_sfpageinit({" to the last ");" on
			// the line, and the eaten brace is put back before parsing. So "_sfpageinit({"a":1});"
			// parses as "{"a":1}".
			Pattern patten = Pattern.compile("_sfpageinit\\(\\{(.*)\\);");
			Matcher matcher = patten.matcher(result);

			while (matcher.find()) {
				responseObj = matcher.group(1);
				break;
			}
			
			if (responseObj == null) {
				return new Gson().fromJson("{}", resultClass);
			}
			return new Gson().fromJson("{"+responseObj, resultClass);
		}

		return responseObj;
	}

}
