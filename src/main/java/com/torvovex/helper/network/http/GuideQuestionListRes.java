/*
 * Reply for the guide questions, decoded by ClipJsonRespParser. The payload wraps the
 * GuideQuestionModel list one level down, in data.list.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.ClipJsonRespParser;
import com.common.cliplib.network.http.CommonCodeResponse;
import com.torvovex.helper.network.data.GuideQuestionModel;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 操作指南
 */
@HttpResponse(parser = ClipJsonRespParser.class)
public class GuideQuestionListRes extends CommonCodeResponse {

    public GuideQuestionListModel data;


    /**
     * A non-static inner class, so an instance made with new needs an enclosing
     * GuideQuestionListRes.
     */
    public class GuideQuestionListModel implements Serializable {

        public List<GuideQuestionModel> list;
    }
}
