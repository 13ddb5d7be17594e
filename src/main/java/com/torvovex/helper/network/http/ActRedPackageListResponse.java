/*
 * Response type that xUtils parses with ClipJsonRespParser, as the annotation declares. The status
 * code comes from CommonCodeResponse and the payload sits in data.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.ActpackageListItemModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Activity red envelopes of a user: their total and the records.
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class ActRedPackageListResponse extends CommonCodeResponse {
    public DataBean data;

    /**
     * money is a float and count an int. count arrives as its own field and is not derived from
     * the list's size.
     */
    public static class DataBean {
        public float money;
        public int count;
        public List<ActpackageListItemModel> list;
    }
}
