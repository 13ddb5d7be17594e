package com.common.cliplib.network.http;

import com.common.cliplib.util.AppConfig;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * Maps a plain JSON body onto the result class with Gson.
 */
public class ClipJsonRespParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return AppConfig.getGson().fromJson(result, resultClass);
    }
}
